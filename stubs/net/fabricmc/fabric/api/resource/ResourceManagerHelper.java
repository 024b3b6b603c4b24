// Stand-in for Fabric API's ResourceManagerHelper: reload listeners per resource type. reload(manager) is the
// launcher's hook: it runs every synchronous listener of that type in registration order.
package net.fabricmc.fabric.api.resource;

import java.util.ArrayList;
import java.util.EnumMap;
import java.util.List;
import java.util.Map;
import net.minecraft.class_3264;
import net.minecraft.class_3300;

public final class ResourceManagerHelper {
    private static final Map<class_3264, ResourceManagerHelper> HELPERS = new EnumMap<>(class_3264.class);

    private final List<IdentifiableResourceReloadListener> listeners = new ArrayList<>();

    private ResourceManagerHelper() {
    }

    public static synchronized ResourceManagerHelper get(class_3264 type) {
        return HELPERS.computeIfAbsent(type, t -> new ResourceManagerHelper());
    }

    public synchronized void registerReloadListener(IdentifiableResourceReloadListener listener) {
        for (IdentifiableResourceReloadListener existing : listeners) {
            if (existing.getFabricId().equals(listener.getFabricId())) {
                // A second listener with the same id is ignored, as the real helper does.
                return;
            }
        }
        listeners.add(listener);
    }

    public void reload(class_3300 manager) {
        List<IdentifiableResourceReloadListener> current;
        synchronized (this) {
            current = List.copyOf(listeners);
        }
        for (IdentifiableResourceReloadListener listener : current) {
            // Listeners of other kinds are skipped, and the order ignores dependencies, unlike
            // Fabric API.
            if (listener instanceof SimpleSynchronousResourceReloadListener simple) {
                simple.method_14491(manager);
            }
        }
    }
}
