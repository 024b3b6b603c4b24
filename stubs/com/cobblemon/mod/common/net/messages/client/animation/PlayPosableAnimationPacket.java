// Stand-in for Cobblemon's PlayPosableAnimationPacket: asks clients to play animations on an entity; sends are
// recorded per player.
package com.cobblemon.mod.common.net.messages.client.animation;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.CopyOnWriteArrayList;
import net.minecraft.class_3222;

public class PlayPosableAnimationPacket {
    public static final Map<UUID, List<PlayPosableAnimationPacket>> SENT = new ConcurrentHashMap<>();
    private final int entityId;
    private final Set<String> animation;
    private final List<String> expressions;

    public PlayPosableAnimationPacket(int entityId, Set<String> animation, List<String> expressions) {
        this.entityId = entityId;
        this.animation = Set.copyOf(animation);
        this.expressions = List.copyOf(expressions);
    }

    public void sendToPlayer(class_3222 player) {
        // The packet is only recorded here and never reaches a client, unlike Cobblemon, which
        // sends it over the network.
        SENT.computeIfAbsent(player.method_5667(), id -> new CopyOnWriteArrayList<>()).add(this);
    }
}
