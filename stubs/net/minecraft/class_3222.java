// Stand-in for Minecraft's ServerPlayerEntity (class_3222): a player on the server with a settable permission
// level, the messages sent to it, its network handler (which keeps packets), advancements, and the screens opened.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.minecraft.server.MinecraftServer;

public class class_3222 extends class_1657 implements fr.harmex.cobbledollars.common.utils.CobbleDollarsPlayer {
    private java.math.BigInteger cobbleDollars = java.math.BigInteger.ZERO;

    public final MinecraftServer field_13995;
    public class_3244 field_13987;
    /** Every message sent to this player, chat and overlay, in order. */
    public final List<class_2561> messages = new ArrayList<>();
    /** The messages of {@link #messages} that were sent as overlay (action bar) text. */
    public final List<class_2561> overlayMessages = new ArrayList<>();
    public final List<class_3908> openedFactories = new ArrayList<>();
    public final List<class_1703> openedHandlers = new ArrayList<>();

    private final class_2985 advancementTracker = new class_2985();
    private int permissionLevel;
    private class_2338 spawnPoint;

    /** A player standing at the world's spawn. */
    public class_3222(MinecraftServer server, class_3218 world, GameProfile profile) {
        super(world, world == null ? class_2338.field_10980 : world.method_43126(), 0.0F, profile);
        this.field_13995 = server;
        this.field_13987 = new class_3244(this);
    }

    @Override
    protected int cooldownClock() {
        return field_13995 == null ? field_6012 : field_13995.method_3780();
    }

    @Override
    public MinecraftServer method_5682() {
        return field_13995;
    }

    public class_3218 method_51469() {
        return (class_3218) method_37908();
    }

    public class_2985 method_14236() {
        return advancementTracker;
    }

    public void setPermissionLevel(int level) {
        this.permissionLevel = level;
    }

    @Override
    public int method_5691() {
        // The level comes only from setPermissionLevel and starts at 0, while Minecraft takes it
        // from the server's operator list.
        return permissionLevel;
    }

    @Override
    public void method_43496(class_2561 message) {
        messages.add(message);
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        // No packet goes to a client here; the text is only kept, while Minecraft sends it through
        // the network handler.
        messages.add(message);
        if (overlay) {
            overlayMessages.add(message);
        }
    }

    @Override
    protected void onScreenOpened(class_3908 factory, class_1703 handler) {
        openedFactories.add(factory);
        openedHandlers.add(handler);
    }

    public void method_14251(class_3218 world, double x, double y, double z, float yaw, float pitch) {
        method_48105(world, x, y, z, Set.of(), yaw, pitch);
    }

    public class_2338 method_26280() {
        return spawnPoint;
    }

    public void setSpawnPoint(class_2338 pos) {
        this.spawnPoint = pos;
    }

    @Override
    public java.math.BigInteger cobbleDollars$getCobbleDollars() {
        return cobbleDollars;
    }

    @Override
    public void cobbleDollars$setCobbleDollars(java.math.BigInteger value) {
        cobbleDollars = value;
    }
}
