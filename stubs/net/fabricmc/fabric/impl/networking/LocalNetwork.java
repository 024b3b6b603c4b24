// Stand-in for the connection between Fabric's server and client networking in one JVM: no sockets. Each payload is
// encoded with its registered codec into a RegistryByteBuf and decoded again (a codec that writes and reads
// differently fails here). Launcher hooks: setClientPlayer (whose payloads reach the client receivers), sentTo
// (server-to-client payloads recorded per player), addListener (observe every payload sent), clearSent.
package net.fabricmc.fabric.impl.networking;

import io.netty.buffer.Unpooled;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.function.BiConsumer;
import java.util.function.Consumer;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public final class LocalNetwork {
    private static final Map<UUID, List<class_8710>> SENT = new HashMap<>();
    private static final Map<class_8710.class_9154<?>, BiConsumer<class_8710, class_3222>> SERVER_RECEIVERS = new HashMap<>();
    private static final Map<class_8710.class_9154<?>, Consumer<class_8710>> CLIENT_RECEIVERS = new HashMap<>();
    private static final List<Listener> LISTENERS = new CopyOnWriteArrayList<>();
    private static volatile class_3222 clientPlayer;

    private LocalNetwork() {
    }

    @FunctionalInterface
    public interface Listener {
        /** {@code toClient} is true for server-to-client payloads; {@code player} is the receiver or the sender. */
        void sent(boolean toClient, class_3222 player, class_8710 payload);
    }

    /** Sets the server player that stands for the client's own player (null when the client leaves). */
    public static void setClientPlayer(class_3222 player) {
        clientPlayer = player;
    }

    public static class_3222 clientPlayer() {
        return clientPlayer;
    }

    public static boolean isClientPlayer(class_3222 player) {
        class_3222 current = clientPlayer;
        return current != null && player != null
                && (current == player || current.method_5667().equals(player.method_5667()));
    }

    public static void addListener(Listener listener) {
        LISTENERS.add(listener);
    }

    /** Server-to-client payloads sent to this player so far (decoded copies), oldest first. */
    public static synchronized List<class_8710> sentTo(class_3222 player) {
        return List.copyOf(SENT.getOrDefault(player.method_5667(), List.of()));
    }

    public static synchronized void clearSent() {
        SENT.clear();
    }

    /** A printable type name: the payload's class name without its package, e.g. "GymRaidProtocol.State". */
    public static String typeName(class_8710 payload) {
        String name = payload.getClass().getName();
        return name.substring(name.lastIndexOf('.') + 1).replace('$', '.');
    }

    public static synchronized boolean addServerReceiver(class_8710.class_9154<?> id, BiConsumer<class_8710, class_3222> receiver) {
        return SERVER_RECEIVERS.putIfAbsent(id, receiver) == null;
    }

    public static synchronized boolean addClientReceiver(class_8710.class_9154<?> id, Consumer<class_8710> receiver) {
        return CLIENT_RECEIVERS.putIfAbsent(id, receiver) == null;
    }

    public static synchronized boolean hasServerReceiver(class_8710.class_9154<?> id) {
        return SERVER_RECEIVERS.containsKey(id);
    }

    /** Server to client: recorded for the player, and handed to the client receivers if it is the client's player. */
    public static void toClient(class_3222 player, class_8710 payload) {
        class_8710 copy = transfer(PayloadTypeRegistry.playS2C(), payload);
        Consumer<class_8710> receiver;
        synchronized (LocalNetwork.class) {
            SENT.computeIfAbsent(player.method_5667(), id -> new ArrayList<>()).add(copy);
            receiver = CLIENT_RECEIVERS.get(copy.method_56479());
        }
        for (Listener listener : LISTENERS) {
            listener.sent(true, player, copy);
        }
        // Client receivers run at once on the sending thread; with Fabric API they run on the
        // client thread after the packet crosses the network.
        if (receiver != null && isClientPlayer(player)) {
            receiver.accept(copy);
        }
    }

    /** Client to server: handed to the server receiver with the client's player as sender. */
    public static void toServer(class_8710 payload) {
        class_3222 player = clientPlayer;
        if (player == null) {
            throw new IllegalStateException("Cannot send packets when not in game!");
        }
        class_8710 copy = transfer(PayloadTypeRegistry.playC2S(), payload);
        BiConsumer<class_8710, class_3222> receiver;
        synchronized (LocalNetwork.class) {
            receiver = SERVER_RECEIVERS.get(copy.method_56479());
        }
        for (Listener listener : LISTENERS) {
            listener.sent(false, player, copy);
        }
        if (receiver != null) {
            receiver.accept(copy, player);
        }
    }

    private static class_8710 transfer(PayloadTypeRegistry<class_9129> registry, class_8710 payload) {
        class_9139<? super class_9129, ? extends class_8710> codec = registry.get(payload.method_56479());
        if (codec == null) {
            throw new IllegalArgumentException("Payload " + typeName(payload) + " (" + payload.method_56479()
                    + ") is not registered in " + registry.name());
        }
        return transfer(codec, payload);
    }

    /** Writes the payload with the codec and reads it back; every byte written must be read. */
    @SuppressWarnings("unchecked")
    public static <T extends class_8710> T transfer(class_9139<? super class_9129, ? extends class_8710> codec, T payload) {
        class_9139<? super class_9129, T> typed = (class_9139<? super class_9129, T>) codec;
        class_9129 buf = new class_9129(Unpooled.buffer());
        // Encoding and decoding both run inside the send call, so a codec error is thrown to the
        // sender; with Fabric API they run in the network pipeline.
        typed.encode(buf, payload);
        T copy = typed.decode(buf);
        if (buf.readableBytes() > 0) {
            throw new IllegalStateException("Payload " + typeName(payload) + " left " + buf.readableBytes()
                    + " bytes unread after decoding: its codec writes more than it reads");
        }
        return copy;
    }
}
