// Stand-in for Cobblemon's PokemonSpecies registry: species read from a small JSON data file.
// The file is the system property "cobblemon.species" if set, else the classpath resource
// /cobblemon-species.json, else stubs/cobblemon-species.json relative to the working directory.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.abilities.AbilityTemplate;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.api.types.ElementalType;
import com.cobblemon.mod.common.api.types.ElementalTypes;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;
import com.cobblemon.mod.common.pokemon.abilities.CommonAbility;
import com.cobblemon.mod.common.pokemon.abilities.HiddenAbility;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.Reader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2960;

public final class PokemonSpecies {
    private static Map<String, Species> byName;

    private PokemonSpecies() {
    }

    public static Species getByName(String name) {
        if (name == null) {
            return null;
        }
        String key = name.toLowerCase(Locale.ROOT).trim();
        if (key.contains(":")) {
            key = key.substring(key.indexOf(':') + 1);
        }
        return species().get(key.replaceAll("[^a-z0-9_]", ""));
    }

    public static Species getByIdentifier(class_2960 identifier) {
        // This stub gives null for any namespace other than cobblemon, unlike Cobblemon, which
        // keys species by their full identifier.
        if (identifier == null || !"cobblemon".equals(identifier.method_12836())) {
            return null;
        }
        return species().get(identifier.method_12832());
    }

    public static Collection<Species> getSpecies() {
        return Collections.unmodifiableCollection(species().values());
    }

    private static synchronized Map<String, Species> species() {
        if (byName == null) {
            byName = load();
        }
        return byName;
    }

    private static Map<String, Species> load() {
        Map<String, Species> result = new LinkedHashMap<>();
        try (Reader reader = open()) {
            JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
            for (JsonElement element : root.getAsJsonArray("species")) {
                Species species = parse(element.getAsJsonObject());
                result.put(species.getResourceIdentifier().method_12832(), species);
            }
        } catch (java.io.IOException | RuntimeException exception) {
            throw new IllegalStateException("Could not read the Cobblemon species data", exception);
        }
        return result;
    }

    private static Reader open() throws java.io.IOException {
        String property = System.getProperty("cobblemon.species");
        if (property != null) {
            return Files.newBufferedReader(Path.of(property), StandardCharsets.UTF_8);
        }
        InputStream stream = PokemonSpecies.class.getResourceAsStream("/cobblemon-species.json");
        if (stream != null) {
            return new InputStreamReader(stream, StandardCharsets.UTF_8);
        }
        Path file = Path.of("stubs", "cobblemon-species.json");
        if (!Files.isRegularFile(file)) {
            throw new java.io.FileNotFoundException("No Cobblemon species data: set -Dcobblemon.species=FILE, put "
                    + "cobblemon-species.json on the classpath, or run from the project folder (stubs/cobblemon-species.json)");
        }
        return Files.newBufferedReader(file, StandardCharsets.UTF_8);
    }

    private static Species parse(JsonObject json) {
        String name = json.get("name").getAsString();
        String id = json.has("id") ? json.get("id").getAsString()
                : name.toLowerCase(Locale.ROOT).replaceAll("[^a-z0-9]", "");
        ElementalType[] types = types(json.getAsJsonArray("types"));
        float height = json.has("height") ? json.get("height").getAsFloat() : 1.0F;
        float width = json.has("width") ? json.get("width").getAsFloat() : Math.min(height, 1.5F) * 0.8F;
        float scale = json.has("scale") ? json.get("scale").getAsFloat() : 1.0F;
        List<FormData> forms = new ArrayList<>();
        if (json.has("forms")) {
            for (JsonElement element : json.getAsJsonArray("forms")) {
                JsonObject form = element.getAsJsonObject();
                ElementalType[] formTypes = form.has("types") ? types(form.getAsJsonArray("types")) : new ElementalType[2];
                float formHeight = form.has("height") ? form.get("height").getAsFloat() : height;
                forms.add(new FormData(
                        form.get("name").getAsString(),
                        strings(form.getAsJsonArray("aspects")),
                        formTypes[0], formTypes[1],
                        form.has("stats") ? stats(form.getAsJsonArray("stats")) : null,
                        form.has("abilities") ? abilities(form.getAsJsonArray("abilities")) : null,
                        form.has("scale") ? form.get("scale").getAsFloat() : scale,
                        form.has("width") ? form.get("width").getAsFloat() : Math.min(formHeight, 1.5F) * 0.8F,
                        formHeight,
                        new HashSet<>(strings(form.getAsJsonArray("labels")))));
            }
        }
        Set<String> labels = new HashSet<>(strings(json.getAsJsonArray("labels")));
        return new Species(name, class_2960.method_60655("cobblemon", id), json.get("dex").getAsInt(), types[0], types[1],
                stats(json.getAsJsonArray("stats")), abilities(json.getAsJsonArray("abilities")), labels,
                scale, width, height, strings(json.getAsJsonArray("moves")), forms);
    }

    private static ElementalType[] types(JsonArray array) {
        ElementalType[] types = new ElementalType[2];
        for (int i = 0; i < Math.min(2, array.size()); i++) {
            types[i] = ElementalTypes.get(array.get(i).getAsString());
        }
        return types;
    }

    private static Map<Stat, Integer> stats(JsonArray array) {
        Map<Stat, Integer> stats = new LinkedHashMap<>();
        Stats[] order = Stats.values();
        for (int i = 0; i < order.length; i++) {
            stats.put(order[i], array.get(i).getAsInt());
        }
        return stats;
    }

    private static AbilityPool abilities(JsonArray array) {
        AbilityPool pool = new AbilityPool();
        for (String ability : strings(array)) {
            pool.add(ability.startsWith("h:")
                    ? new HiddenAbility(AbilityTemplate.of(ability.substring(2)))
                    : new CommonAbility(AbilityTemplate.of(ability)));
        }
        return pool;
    }

    private static List<String> strings(JsonArray array) {
        List<String> result = new ArrayList<>();
        if (array != null) {
            array.forEach(element -> result.add(element.getAsString()));
        }
        return result;
    }
}
