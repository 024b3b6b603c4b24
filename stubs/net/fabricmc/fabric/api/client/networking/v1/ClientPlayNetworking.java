// Stand-in for Fabric API's ClientPlayNetworking: client receivers of server payloads and sending to the server.
// Sending goes through LocalNetwork: encoded and decoded with the registered codec, then handed to the server
// receiver with the client's player as sender. Receivers run at once; the mod moves work onto client.execute itself.
package net.fabricmc.fabric.api.client.networking.v1;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.impl.networking.LocalNetwork;
import net.minecraft.class_310;
import net.minecraft.class_746;
import net.minecraft.class_8710;

public final class ClientPlayNetworking {
    private ClientPlayNetworking() {
    }

    @SuppressWarnings("unchecked")
    public static <T extends class_8710> boolean registerGlobalReceiver(class_8710.class_9154<T> type, PlayPayloadHandler<T> handler) {
        if (PayloadTypeRegistry.playS2C().get(type) == null) {
            throw new IllegalArgumentException("Cannot register handler as no payload type has been registered for "
                    + type + " in play S2C");
        }
        return LocalNetwork.addClientReceiver(type, payload -> {
            class_310 client = class_310.method_1551();
            handler.receive((T) payload, new Context(client, client != null ? client.field_1724 : null));
        });
    }

    public static void send(class_8710 payload) {
        LocalNetwork.toServer(payload);
    }

    /** True while the client is in game and the server has a receiver for this payload type. */
    public static boolean canSend(class_8710.class_9154<?> type) {
        return LocalNetwork.clientPlayer() != null && LocalNetwork.hasServerReceiver(type);
    }

    @FunctionalInterface
    public interface PlayPayloadHandler<T extends class_8710> {
        /**
         * Fabric API calls this on the client thread; here it runs at once wherever LocalNetwork
         * delivers.
         */
        void receive(T payload, Context context);
    }

    /**
     * Fabric API's Context also offers a responseSender, which this record lacks.
     */
    public record Context(class_310 client, class_746 player) {
    }
}
