// Stand-in for Minecraft's Property (class_2769): a named block state property with a fixed, ordered set of values.
package net.minecraft;

import java.util.Collection;
import java.util.Optional;

/**
 * Uses identity equals and hashCode, so two properties built with the same name and values are
 * different map keys, unlike the game's Property, which compares them by value.
 */
public abstract class class_2769<T extends Comparable<T>> {
    private final String name;

    protected class_2769(String name) {
        this.name = name;
    }

    /** getName. */
    public String method_11899() {
        return name;
    }

    /** getValues, in order; the first is the default. */
    public abstract Collection<T> method_11898();

    /** name(value): the value as written in NBT and commands. */
    public abstract String method_11901(T value);

    /** parse(name). */
    public abstract Optional<T> method_11900(String value);

    @Override
    public String toString() {
        return name;
    }
}
