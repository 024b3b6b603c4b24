// Stand-in for Minecraft's PersistentStateManager (class_26): persistent states by id, loaded from and saved to
// <dimension folder>/data/<id>.dat as compressed NBT {data: ..., DataVersion: ...}.
package net.minecraft;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_26 {
    private static final int DATA_VERSION = 3955;

    private final Map<String, class_18> loadedStates = new LinkedHashMap<>();
    private final Path directory;
    private final class_7225.class_7874 registries;

    public class_26(Path directory, class_7225.class_7874 registries) {
        this.directory = directory;
        this.registries = registries;
    }

    /** getOrCreate(type, id): the loaded state, else the one saved on disk, else a new one. */
    public <T extends class_18> T method_17924(class_18.class_8645<T> type, String id) {
        T state = method_20786(type, id);
        if (state == null) {
            state = type.constructor().get();
            method_123(id, state);
        }
        return state;
    }

    /** get(type, id): the loaded or saved state, or null. */
    public <T extends class_18> T method_20786(class_18.class_8645<T> type, String id) {
        class_18 loaded = loadedStates.get(id);
        if (loaded == null && !loadedStates.containsKey(id)) {
            loaded = readFromFile(type, id);
            loadedStates.put(id, loaded);
        }
        @SuppressWarnings("unchecked")
        T typed = (T) loaded;
        return typed;
    }

    /** set(id, state). */
    public void method_123(String id, class_18 state) {
        loadedStates.put(id, state);
    }

    private Path file(String id) {
        return directory.resolve(id + ".dat");
    }

    private <T extends class_18> T readFromFile(class_18.class_8645<T> type, String id) {
        Path file = file(id);
        if (!Files.exists(file)) {
            return null;
        }
        try (InputStream in = Files.newInputStream(file)) {
            // Reads the data as saved, without the game's step that runs older data through the
            // data fixer by its DataVersion.
            class_2487 root = class_2507.method_10629(in, class_2505.method_53898());
            return type.deserializer().apply(root.method_10562("data"), registries);
        } catch (IOException | RuntimeException e) {
            System.err.println("Error loading saved data: " + id + ": " + e);
            return null;
        }
    }

    /** save: writes every dirty state to its file and marks it clean. */
    public void method_125() {
        for (Map.Entry<String, class_18> entry : loadedStates.entrySet()) {
            class_18 state = entry.getValue();
            if (state == null || !state.method_79()) {
                continue;
            }
            class_2487 root = new class_2487();
            root.method_10566("data", state.method_75(new class_2487(), registries));
            // Writes a fixed number, where the game writes its current save version.
            root.method_10569("DataVersion", DATA_VERSION);
            try {
                Files.createDirectories(directory);
                try (OutputStream out = Files.newOutputStream(file(entry.getKey()))) {
                    class_2507.method_10634(root, out);
                }
                state.method_78(false);
            } catch (IOException e) {
                System.err.println("Could not save data " + entry.getKey() + ": " + e);
            }
        }
    }
}
