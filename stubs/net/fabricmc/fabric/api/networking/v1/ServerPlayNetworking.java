// Stand-in for Fabric API's ServerPlayNetworking: server receivers of client payloads and sending to a player.
// Sending goes through LocalNetwork: encoded and decoded with the registered codec, recorded for the player, and
// handed to the client receivers when the player is the client's. Receivers run at once on the calling (server) thread.
package net.fabricmc.fabric.api.networking.v1;

import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.server.MinecraftServer;

public final class ServerPlayNetworking {
    private ServerPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playC2S().get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered for "
                    + type + " in play C2S");
        }
        return LocalNetwork.addServerReceiver(type,
                (payload, player) -> handler.receive((T) payload, new Context(player, player.field_13995)));
    }

    public static void send(class_3222 player, class_8710 payload) {
        LocalNetwork.toClient(player, payload);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context also gives a response sender, which this record lacks.
     */
    public record Context(class_3222 player, MinecraftServer server) {
    }
}
