// Stand-in for Minecraft's Registries (class_7923): the static registries the mod registers into and looks up.
// Item and block lookups of unknown ids return air, as the game's defaulted registries do.
package net.minecraft;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.function.Supplier;

public class class_7923 {
    private static final Map<class_5321<?>, class_2378<?>> ALL = new LinkedHashMap<>();

    public static final class_2378<class_3414> field_41172 = create("sound_event", null);
    public static final class_2378<class_1291> field_41174 = create("mob_effect", null);
    public static final class_2378<class_2248> field_41175 = create("block", () -> class_2246.field_10124);
    public static final class_2378<class_1299<?>> field_41177 = create("entity_type", null);
    public static final class_2378<class_1792> field_41178 = create("item", () -> class_1802.field_8162);
    public static final class_2378<class_2396<?>> field_41180 = create("particle_type", null);
    public static final class_2378<class_2591<?>> field_41181 = create("block_entity_type", null);
    public static final class_2378<class_3917<?>> field_41187 = create("menu", null);
    public static final class_2378<class_1761> field_44687 = create("creative_mode_tab", null);

    static {
        // Cobblemon's items are there as soon as the item registry is, as the loaded mod puts them there.
        com.cobblemon.mod.common.CobblemonItems.register();
    }

    private class_7923() {
    }

    private static <T> class_2378<T> create(String name, Supplier<T> defaultEntry) {
        class_5321<class_2378<T>> key = class_5321.method_29180(class_2960.method_60656(name));
        class_2378<T> registry = new class_2370<>(key, defaultEntry);
        ALL.put(key, registry);
        return registry;
    }

    // The registry with this key; an empty one is made for keys the game fills from data (e.g. structures).
    @SuppressWarnings("unchecked")
    static synchronized <T> class_2378<T> byKey(class_5321<? extends class_2378<? extends T>> key) {
        return (class_2378<T>) ALL.computeIfAbsent(key, k -> new class_2370<>((class_5321<class_2378<Object>>) k, null));
    }
}
