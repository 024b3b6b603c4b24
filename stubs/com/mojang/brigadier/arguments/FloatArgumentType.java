// Stand-in for brigadier's FloatArgumentType: a float within optional bounds.
package com.mojang.brigadier.arguments;

import com.mojang.brigadier.StringReader;
import com.mojang.brigadier.context.CommandContext;
import com.mojang.brigadier.exceptions.CommandSyntaxException;
import com.mojang.brigadier.exceptions.SimpleCommandExceptionType;

public class FloatArgumentType implements ArgumentType<Float> {
    private final float minimum;
    private final float maximum;

    private FloatArgumentType(float minimum, float maximum) {
        this.minimum = minimum;
        this.maximum = maximum;
    }

    public static FloatArgumentType floatArg() {
        return new FloatArgumentType(-Float.MAX_VALUE, Float.MAX_VALUE);
    }

    public static float getFloat(CommandContext<?> context, String name) {
        return context.getArgument(name, float.class);
    }

    @Override
    public Float parse(StringReader reader) throws CommandSyntaxException {
        int start = reader.getCursor();
        float result = reader.readFloat();
        if (result < minimum || result > maximum) {
            reader.setCursor(start);
            String text = result < minimum
                    ? "Float must not be less than " + minimum + ", found " + result
                    : "Float must not be more than " + maximum + ", found " + result;
            // The message text matches brigadier's, but the exception is built from a
            // SimpleCommandExceptionType instead of brigadier's built-in floatTooLow or
            // floatTooBig types.
            throw new SimpleCommandExceptionType(() -> text).createWithContext(reader);
        }
        return result;
    }
}
