// Stand-in for Minecraft's ServerAdvancementLoader (class_2989): advancements by id. An id not yet known is looked up
// on the classpath at data/<namespace>/advancement/<path>.json, as the game loads it from data packs.
package net.minecraft;

import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UncheckedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Collection;
import java.util.LinkedHashMap;
import java.util.Map;

public class class_2989 {
    private final Map<class_2960, class_8779> advancements = new LinkedHashMap<>();

    public void add(class_8779 advancement) {
        advancements.put(advancement.comp_1919(), advancement);
    }

    public class_8779 method_12896(class_2960 id) {
        class_8779 known = advancements.get(id);
        if (known != null || id == null) {
            return known;
        }
        String path = "data/" + id.method_12836() + "/advancement/" + id.method_12832() + ".json";
        try (InputStream in = class_2989.class.getClassLoader().getResourceAsStream(path)) {
            if (in == null) {
                return null;
            }
            // A malformed file throws from this lookup, while the game logs a bad advancement file
            // when it loads data and carries on without it.
            JsonObject json = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonObject();
            class_8779 loaded = new class_8779(id, json);
            advancements.put(id, loaded);
            return loaded;
        } catch (IOException e) {
            throw new UncheckedIOException(e);
        }
    }

    public Collection<class_8779> method_12893() {
        return advancements.values();
    }
}
