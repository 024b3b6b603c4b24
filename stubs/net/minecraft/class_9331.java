// Stand-in for Minecraft's ComponentType (class_9331): the key of an item stack component. The stand-in keeps a name
// and, for the types the mod saves, how the value is written to and read from NBT (its "codec").
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Function;

public final class class_9331<T> {
    private final String name;
    private final Function<T, class_2520> encoder;
    private final BiFunction<class_2487, String, T> decoder;

    class_9331(String name, Function<T, class_2520> encoder, BiFunction<class_2487, String, T> decoder) {
        this.name = name;
        this.encoder = encoder;
        this.decoder = decoder;
    }

    String name() {
        return name;
    }

    /** The value as NBT, or null when this type is not saved. */
    class_2520 encode(Object value) {
        @SuppressWarnings("unchecked")
        T typed = (T) value;
        return encoder == null ? null : encoder.apply(typed);
    }

    /** The value saved under key in the compound, or null when this type is not saved or the NBT does not fit. */
    T decode(class_2487 compound, String key) {
        // Any read error gives null here, so a bad saved value is dropped without notice;
        // Minecraft's codecs report it as an error result.
        try {
            return decoder == null ? null : decoder.apply(compound, key);
        } catch (RuntimeException e) {
            return null;
        }
    }

    @Override
    public String toString() {
        return "minecraft:" + name;
    }
}
