// Stand-in for Fabric API's ColorProviderRegistry: tint providers per item. ItemColorProvider stands in for
// Minecraft's ItemColorProvider (class_326), which no stand-in provides.
package net.fabricmc.fabric.api.client.rendering.v1;

import java.util.HashMap;
import java.util.Map;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1935;

public final class ColorProviderRegistry<T, P> {
    public static final ColorProviderRegistry<class_1935, ItemColorProvider> ITEM = new ColorProviderRegistry<>();

    private final Map<Object, P> providers = new HashMap<>();

    private ColorProviderRegistry() {
    }

    @SafeVarargs
    public final synchronized void register(P provider, T... objects) {
        for (T object : objects) {
            providers.put(key(object), provider);
        }
    }

    public synchronized P get(T object) {
        return providers.get(key(object));
    }

    private static Object key(Object object) {
        return object instanceof class_1935 convertible ? convertible.method_8389() : object;
    }

    @FunctionalInterface
    public interface ItemColorProvider {
        int getColor(class_1799 stack, int tintIndex);
    }
}
