// Stand-in for Cobblemon's ElementalTypes: the known types by name.
package com.cobblemon.mod.common.api.types;

import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public final class ElementalTypes {
    private static final Map<String, ElementalType> TYPES = new ConcurrentHashMap<>();

    static {
        for (String name : new String[]{"normal", "fire", "water", "grass", "electric", "ice", "fighting", "poison",
                "ground", "flying", "psychic", "bug", "rock", "ghost", "dragon", "dark", "steel", "fairy"}) {
            TYPES.put(name, new ElementalType(name));
        }
    }

    private ElementalTypes() {
    }

    public static ElementalType get(String name) {
        // Unknown names make a new type in this stub; Cobblemon's lookup returns null.
        return name == null ? null : TYPES.computeIfAbsent(name.toLowerCase(Locale.ROOT), ElementalType::new);
    }
}
