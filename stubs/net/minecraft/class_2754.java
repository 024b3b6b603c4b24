// Stand-in for Minecraft's EnumProperty (class_2754): values are enum constants, named by their asString.
package net.minecraft;

import java.util.Arrays;
import java.util.Collection;
import java.util.List;
import java.util.Optional;

public class class_2754<T extends Enum<T> & class_3542> extends class_2769<T> {
    private final List<T> values;

    protected class_2754(String name, Collection<T> values) {
        super(name);
        // Does not check whether two constants share a name, which the game's EnumProperty rejects
        // with IllegalArgumentException; here parse returns the first match.
        this.values = List.copyOf(values);
    }

    /** of(name, type): every constant of the enum. */
    public static <T extends Enum<T> & class_3542> class_2754<T> method_11850(String name, Class<T> type) {
        return new class_2754<>(name, Arrays.asList(type.getEnumConstants()));
    }

    @Override
    public Collection<T> method_11898() {
        return values;
    }

    @Override
    public String method_11901(T value) {
        return value.method_15434();
    }

    @Override
    public Optional<T> method_11900(String value) {
        for (T candidate : values) {
            if (candidate.method_15434().equals(value)) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }
}
