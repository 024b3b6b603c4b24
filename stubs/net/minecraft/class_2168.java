// Stand-in for Minecraft's ServerCommandSource (class_2168): who runs a command (a player, another entity or the
// console), where, and with which permission level. Feedback and errors go to the player's messages or to the
// server's console output.
package net.minecraft;

import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public class class_2168 implements class_2172 {
    private static final SimpleCommandExceptionType REQUIRES_PLAYER =
            new SimpleCommandExceptionType(() -> "A player is required to run this command here");

    private final MinecraftServer server;
    private final class_3218 world;
    private final class_1297 entity;
    private final class_243 position;
    private final int level;
    private final String name;
    private final class_2561 displayName;

    public class_2168(MinecraftServer server, class_3218 world, class_1297 entity, class_243 position, int level,
            String name, class_2561 displayName) {
        this.server = server;
        this.world = world;
        this.entity = entity;
        this.position = position;
        this.level = level;
        this.name = name;
        this.displayName = displayName;
    }

    public MinecraftServer method_9211() {
        return server;
    }

    public class_3218 method_9225() {
        return world != null ? world : server == null ? null : server.method_30002();
    }

    public class_243 method_9222() {
        return position;
    }

    public class_1297 method_9228() {
        return entity;
    }

    public class_3222 method_44023() {
        return entity instanceof class_3222 player ? player : null;
    }

    public class_3222 method_9207() throws CommandSyntaxException {
        if (entity instanceof class_3222 player) {
            return player;
        }
        throw REQUIRES_PLAYER.create();
    }

    public boolean method_9259(int level) {
        return this.level >= level;
    }

    public class_2168 method_9206(int level) {
        return new class_2168(server, world, entity, position, level, name, displayName);
    }

    public void method_9226(Supplier<class_2561> feedback, boolean broadcastToOps) {
        // broadcastToOps is ignored and the feedback is always sent, while Minecraft also checks
        // the sendCommandFeedback game rule and can echo the feedback to operators.
        send(feedback.get());
    }

    public void method_9213(class_2561 message) {
        // The error goes out exactly as given, without the red formatting Minecraft adds.
        send(message);
    }

    private void send(class_2561 message) {
        if (entity != null) {
            entity.method_43496(message);
        } else if (server != null) {
            server.method_43496(message);
        }
    }
}
