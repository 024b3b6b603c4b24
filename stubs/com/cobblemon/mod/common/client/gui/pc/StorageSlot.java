// Stand-in for Cobblemon's StorageSlot: one party or box slot button of the PC screen.
package com.cobblemon.mod.common.client.gui.pc;

import com.cobblemon.mod.common.pokemon.Pokemon;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;

public class StorageSlot extends class_339 {
    public static final int SIZE = 25;
    private final Pokemon pokemon;

    public StorageSlot(int x, int y, Pokemon pokemon) {
        super(x, y, SIZE, SIZE, pokemon == null ? class_2561.method_43473() : pokemon.getDisplayName(false));
        this.pokemon = pokemon;
    }

    public Pokemon getPokemon() {
        return pokemon;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        renderSlot(context, method_46426(), method_46427(), delta);
    }

    /** Draws the slot's Pokémon (no drawing in the stand-in). */
    public void renderSlot(class_332 context, int x, int y, float partialTicks) {
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
