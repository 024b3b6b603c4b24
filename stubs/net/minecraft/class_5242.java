// Stand-in for Minecraft's UuidArgumentType (class_5242): a UUID in its usual hyphenated form.
package net.minecraft;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.arguments.ArgumentType;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

import java.util.UUID;

public class class_5242 implements ArgumentType<UUID> {
    private static final SimpleCommandExceptionType INVALID = new SimpleCommandExceptionType(() -> "Invalid UUID");

    private class_5242() {
    }

    public static class_5242 method_27643() {
        return new class_5242();
    }

    public static UUID method_27645(CommandContext<class_2168> context, String name) {
        return context.getArgument(name, UUID.class);
    }

    @Override
    public UUID parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        while (reader.canRead() && (Character.digit(reader.peek(), 16) >= 0 || reader.peek() == '-')) {
            reader.skip();
        }
        String text = reader.getString().substring(start, reader.getCursor());
        try {
            UUID uuid = UUID.fromString(text);
            // Only the full 8-4-4-4-12 form passes, compared ignoring case. Minecraft returns
            // whatever UUID.fromString accepts, so short groups such as 1-2-3-4-5 pass there but
            // fail here.
            if (uuid.toString().equalsIgnoreCase(text)) {
                return uuid;
            }
        } catch (IllegalArgumentException ignored) {
            // falls through to the error
        }
        reader.setCursor(start);
        throw INVALID.createWithContext(reader);
    }
}
