// Stand-in for Cobblemon's ElementalType: a Pokémon type with its name.
package com.cobblemon.mod.common.api.types;

import net.minecraft.class_2561;
import net.minecraft.class_5250;

public final class ElementalType {
    private final String name;

    public ElementalType(String name) {
        this.name = name;
    }

    public String getName() {
        return name;
    }

    public class_5250 getDisplayName() {
        // Literal capitalised name here; Cobblemon's display name is translatable.
        return class_2561.method_43470(name.isEmpty() ? name : Character.toUpperCase(name.charAt(0)) + name.substring(1));
    }

    @Override
    public String toString() {
        return name;
    }
}
