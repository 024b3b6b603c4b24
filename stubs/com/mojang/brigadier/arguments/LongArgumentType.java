// Stand-in for brigadier's LongArgumentType: a long within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class LongArgumentType implements ArgumentType<Long> {
    private final long minimum;
    private final long maximum;

    private LongArgumentType(long minimum, long maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static LongArgumentType longArg(long min) {
        return new LongArgumentType(min, Long.MAX_VALUE);
    }

    public static long getLong(CommandContext<?> context, String name) {
        return context.getArgument(name, long.class);
    }

    @Override
    public Long parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        long result = reader.readLong();
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            String text = result < minimum
                    ? "Long must not be less than " + minimum + ", found " + result
                    : "Long must not be more than " + maximum + ", found " + result;
            // Brigadier throws its shared built-in long-too-low or long-too-high exception type
            // here, but this stub makes a new exception type on each failure, so checks on the
            // exception's type differ.
            throw new SimpleCommandExceptionType(() -> text).createWithContext(reader);
        }
        return result;
    }
}
