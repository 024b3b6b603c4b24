// Stand-in for Fabric Loader's FabricLoader: run folders under the system property odyssey.runDir (default run/),
// loaded mod ids (the fabric.mod.json files on the classpath plus the comma list in odyssey.mods, default
// cobblemon), mod containers with their version, and entry points read from fabric.mod.json and created by reflection.
package net.fabricmc.loader.api;

import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.Reader;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.FileSystem;
import java.nio.file.FileSystemAlreadyExistsException;
import java.nio.file.FileSystems;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import net.fabricmc.api.EnvType;
import net.fabricmc.loader.api.metadata.ModMetadata;

/**
 * Here minecraft, fabricloader and java report as loaded but have no container, so getModContainer
 * gives empty for them; Fabric Loader gives these built-in mods containers.
 */
public final class FabricLoader {
    private static final FabricLoader INSTANCE = new FabricLoader();

    private final Map<String, ModContainer> mods = new LinkedHashMap<>();
    private final Map<String, JsonObject> entrypoints = new LinkedHashMap<>();
    private boolean scanned;

    private FabricLoader() {
    }

    public static FabricLoader getInstance() {
        return INSTANCE;
    }

    public Path getGameDir() {
        return directory(Path.of(System.getProperty("odyssey.runDir", "run")).toAbsolutePath().normalize());
    }

    public Path getConfigDir() {
        return directory(getGameDir().resolve("config"));
    }

    public EnvType getEnvironmentType() {
        // One JVM runs the integrated server and the client, as a client install does.
        return EnvType.CLIENT;
    }

    public boolean isModLoaded(String id) {
        if (scan().containsKey(id) || "minecraft".equals(id) || "fabricloader".equals(id) || "java".equals(id)) {
            return true;
        }
        // Ids in odyssey.mods also count as loaded without a container, so isModLoaded and
        // getModContainer can disagree, which they never do in Fabric Loader.
        return Arrays.stream(System.getProperty("odyssey.mods", "cobblemon").split(","))
                .map(String::trim)
                .anyMatch(id::equals);
    }

    public Optional<ModContainer> getModContainer(String id) {
        return Optional.ofNullable(scan().get(id));
    }

    /** Creates the entry points listed under {@code key} in every fabric.mod.json, in classpath order. */
    public <T> List<T> getEntrypoints(String key, Class<T> type) {
        scan();
        List<T> result = new ArrayList<>();
        for (JsonObject points : entrypoints.values()) {
            if (!points.has(key)) {
                continue;
            }
            for (JsonElement entry : points.getAsJsonArray(key)) {
                // An object entry's adapter is ignored here; Fabric Loader creates the entry point
                // through that adapter.
                String value = entry.isJsonObject() ? entry.getAsJsonObject().get("value").getAsString() : entry.getAsString();
                result.add(type.cast(create(value, type)));
            }
        }
        return result;
    }

    private synchronized Map<String, ModContainer> scan() {
        if (scanned) {
            return mods;
        }
        scanned = true;
        ClassLoader loader = loader();
        try {
            for (URL url : Collections.list(loader.getResources("fabric.mod.json"))) {
                JsonObject json;
                try (Reader reader = new InputStreamReader(url.openStream(), StandardCharsets.UTF_8)) {
                    json = JsonParser.parseReader(reader).getAsJsonObject();
                }
                String id = json.get("id").getAsString();
                if (mods.containsKey(id)) {
                    continue;
                }
                String version = json.has("version") ? json.get("version").getAsString() : "0.0.0";
                List<Path> roots = new ArrayList<>();
                Path root = root(url);
                if (root != null) {
                    roots.add(root);
                }
                mods.put(id, new ModContainer(new ModMetadata(new Version(version)), roots));
                entrypoints.put(id, json.has("entrypoints") ? json.getAsJsonObject("entrypoints") : new JsonObject());
            }
        } catch (IOException e) {
            throw new UncheckedIOException("Could not read fabric.mod.json", e);
        }
        return mods;
    }

    private static Path root(URL url) {
        try {
            URI uri = url.toURI();
            if ("file".equals(uri.getScheme())) {
                return Path.of(uri).getParent();
            }
            if ("jar".equals(uri.getScheme())) {
                FileSystem fs;
                try {
                    fs = FileSystems.newFileSystem(uri, Map.of());
                } catch (FileSystemAlreadyExistsException e) {
                    fs = FileSystems.getFileSystem(uri);
                }
                return fs.getPath("/");
            }
        } catch (Exception e) {
            // An unreadable root leaves the container without root paths.
        }
        return null;
    }

    private static Object create(String value, Class<?> type) {
        String className = value;
        String member = null;
        int split = value.indexOf("::");
        if (split >= 0) {
            className = value.substring(0, split);
            member = value.substring(split + 2);
        }
        try {
            Class<?> cls = load(className);
            if (member != null) {
                // Only a static field may follow :: in this stub; Fabric's default adapter also
                // accepts a static method, which here fails as a missing field.
                Field field = cls.getDeclaredField(member);
                field.setAccessible(true);
                return field.get(null);
            }
            if (!type.isAssignableFrom(cls)) {
                throw new IllegalStateException(className + " is not a " + type.getName());
            }
            try {
                // Fabric's default adapter always calls the no-argument constructor, but this stub
                // instead returns the value of a static INSTANCE field whose type is the class
                // itself.
                Field instance = cls.getDeclaredField("INSTANCE");
                if (java.lang.reflect.Modifier.isStatic(instance.getModifiers()) && instance.getType() == cls) {
                    instance.setAccessible(true);
                    return instance.get(null);
                }
            } catch (NoSuchFieldException e) {
                // A plain class: created with its no-argument constructor below.
            }
            var constructor = cls.getDeclaredConstructor();
            constructor.setAccessible(true);
            return constructor.newInstance();
        } catch (ReflectiveOperationException e) {
            throw new RuntimeException("Could not create entry point " + value, e);
        }
    }

    private static Class<?> load(String name) throws ClassNotFoundException {
        String candidate = name;
        while (true) {
            try {
                return Class.forName(candidate, true, loader());
            } catch (ClassNotFoundException e) {
                int dot = candidate.lastIndexOf('.');
                if (dot < 0) {
                    throw new ClassNotFoundException(name);
                }
                // A nested class may be written with dots: retry with the last dot as '$'.
                candidate = candidate.substring(0, dot) + '$' + candidate.substring(dot + 1);
            }
        }
    }

    private static ClassLoader loader() {
        ClassLoader context = Thread.currentThread().getContextClassLoader();
        return context != null ? context : FabricLoader.class.getClassLoader();
    }

    private static Path directory(Path path) {
        try {
            Files.createDirectories(path);
        } catch (IOException e) {
            // The caller gets the path anyway; writing there will report the problem.
        }
        return path;
    }
}
