// Stand-in for Cobblemon's OpenPCPacket: tells a client to open a PC on a box. Sent to the client's own player,
// it opens Cobblemon's PC screen there; every send is recorded per player.
package com.cobblemon.mod.common.net.messages.client.storage.pc;

import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.client.gui.pc.PCGUI;
import com.cobblemon.mod.common.client.CobblemonClient;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_310;
import net.minecraft.class_3222;

public class OpenPCPacket {
    public static final Map<UUID, List<OpenPCPacket>> SENT = new ConcurrentHashMap<>();
    private final PCStore pc;
    private final int box;

    public OpenPCPacket(PCStore pc, int box) {
        this.pc = pc;
        this.box = box;
    }

    public void sendToPlayer(class_3222 player) {
        // The packet is recorded, and the screen opens directly only when the target is the local
        // client's own player, unlike Cobblemon, which sends the packet over the network.
        SENT.computeIfAbsent(player.method_5667(), id -> new CopyOnWriteArrayList<>()).add(this);
        class_310 client = class_310.method_1551();
        if (client != null && client.field_1724 != null && client.field_1724.method_5667().equals(player.method_5667())) {
            client.execute(() -> client.method_1507(new PCGUI(pc, CobblemonClient.INSTANCE.getStorage().getParty(), box)));
        }
    }
}
