// Stand-in for Cobblemon's PC screen: the open box and the party as slots; it draws the box label and the
// names of the Pokémon in the box and party.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.api.storage.pc.PCBox;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;
import java.util.ArrayList;
import java.util.List;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_437;

public class PCGUI extends class_437 {
    private final PCStore pc;
    private final ClientParty party;
    private final int box;
    private final List<StorageSlot> slots = new ArrayList<>();

    /**
     * Takes the server's PCStore, where Cobblemon's screen takes a client-side PC.
     */
    public PCGUI(PCStore pc, ClientParty party, int openOnBox) {
        super(class_2561.method_43470("PC"));
        this.pc = pc;
        this.party = party;
        this.box = openOnBox;
    }

    @Override
    protected void method_25426() {
        slots.clear();
        for (int i = 0; i < 6; i++) {
            slots.add(new StorageSlot(10, 30 + i * StorageSlot.SIZE, party.get(i)));
        }
        PCBox shown = box < pc.getBoxes().size() ? pc.getBoxes().get(box) : null;
        for (int i = 0; shown != null && i < PCBox.POKEMON_PER_BOX; i++) {
            slots.add(new StorageSlot(60 + i % 6 * StorageSlot.SIZE, 30 + i / 6 * StorageSlot.SIZE, shown.get(i)));
        }
    }

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        super.method_25394(context, mouseX, mouseY, delta);
        context.method_51433(field_22793, "Box " + (box + 1), 60, 15, 0xFFFFFF, false);
        for (StorageSlot slot : slots) {
            Pokemon pokemon = slot.getPokemon();
            if (pokemon != null) {
                context.method_51433(field_22793, pokemon.getDisplayName(false).getString() + " Lv." + pokemon.getLevel(),
                        slot.method_46426(), slot.method_46427(), 0xFFFFFF, false);
            }
        }
    }
}
