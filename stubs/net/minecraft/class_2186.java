// Stand-in for Minecraft's EntityArgumentType (class_2186): a player argument typed as a name, a UUID, or @s/@p;
// it is resolved against the online players when the command runs.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.List;
import java.util.UUID;

public class class_2186 implements ArgumentType<String> {
    private static final SimpleCommandExceptionType PLAYER_NOT_FOUND = new SimpleCommandExceptionType(() -> "No player was found");
    private static final SimpleCommandExceptionType EXPECTED = new SimpleCommandExceptionType(() -> "Expected a player");

    private class_2186() {
    }

    public static class_2186 method_9305() {
        return new class_2186();
    }

    @Override
    public String parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && reader.peek() != ' ') {
            reader.skip();
        }
        if (reader.getCursor() == start) {
            throw EXPECTED.createWithContext(reader);
        }
        return reader.getString().substring(start, reader.getCursor());
    }

    public static class_3222 method_9315(CommandContext<class_2168> context, String name) throws CommandSyntaxException {
        String selector = context.getArgument(name, String.class);
        class_2168 source = context.getSource();
        if (selector.equals("@s")) {
            class_3222 self = source.method_44023();
            if (self == null) {
                throw PLAYER_NOT_FOUND.create();
            }
            return self;
        }
        class_3324 players = source.method_9211().method_3760();
        // @p returns the first online player and @r is not random, unlike Minecraft, which picks
        // the nearest and a random player. @a, @e and other selectors fall through to the name
        // lookup.
        if (selector.equals("@p") || selector.equals("@r")) {
            List<class_3222> online = players.method_14571();
            if (online.isEmpty()) {
                throw PLAYER_NOT_FOUND.create();
            }
            return online.get(0);
        }
        class_3222 player = players.method_14566(selector);
        if (player == null) {
            try {
                player = players.method_14602(UUID.fromString(selector));
            } catch (IllegalArgumentException ignored) {
                player = null;
            }
        }
        if (player == null) {
            throw PLAYER_NOT_FOUND.create();
        }
        return player;
    }
}
