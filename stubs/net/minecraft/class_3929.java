// Stand-in for Minecraft's HandledScreens (class_3929): with class_3930 Provider; maps screen handler types to screens.
package net.minecraft;

import java.util.HashMap;
import java.util.Map;

public class class_3929 {
    private static final Map<class_3917<?>, class_3930<?, ?>> PROVIDERS = new HashMap<>();

    public static <M extends class_1703, U extends class_437> void method_17542(class_3917<? extends M> type,
            class_3930<M, U> provider) {
        // A second registration for a type silently replaces the first here; vanilla throws an
        // IllegalStateException on duplicate registration.
        PROVIDERS.put(type, provider);
    }

    /** The screen registered for that handler type, built for the handler, or null if none is registered. */
    @SuppressWarnings("unchecked")
    public static <M extends class_1703> class_437 createScreen(class_3917<?> type, M handler, class_1661 inventory,
            class_2561 title) {
        class_3930<M, ?> provider = (class_3930<M, ?>) PROVIDERS.get(type);
        return provider == null ? null : provider.create(handler, inventory, title);
    }

    public interface class_3930<T extends class_1703, U extends class_437> {
        U create(T handler, class_1661 inventory, class_2561 title);
    }
}
