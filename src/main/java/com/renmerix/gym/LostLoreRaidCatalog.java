/*
 * Builds, once when the class is first used, a map of form variants from the lost_lore mod's
 * Cobblemon species_additions JSON files. load walks the mod's root paths, and readFile parses
 * each file, adding one Variant per form that has a name and aspects. The public methods only read
 * that map. It stays empty when the mod is absent or the listing fails.
 */
package com.renmerix.gym;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Stream;

import net.fabricmc.loader.api.FabricLoader;

/**
 * Catálogo de formas de Lost Lore leídas del datapack Cobblemon del mod.
 * Cada archivo {@code .json} de {@code species_additions} define una o más {@code forms}; cada
 * forma con nombre y aspects se registra como variante.
 */
public final class LostLoreRaidCatalog {

    /**
     * species is the target without its namespace and lowercased. form is the name as written.
     * aspects is an immutable copy in file order.
     */
    public record Variant(String id, String species, String displayName, String form, Set<String> aspects) {
    }

    /**
     * Filled once during class initialisation and never reloaded.
     */
    private static final Map<String, Variant> VARIANTS = load();

    private LostLoreRaidCatalog() {
    }

    /**
     * Returns a copy in insertion order: root path order, then file name order, then form index.
     */
    public static List<String> ids() {
        return new ArrayList<>(VARIANTS.keySet());
    }

    public static Optional<Variant> find(String id) {
        // Ids are stored lowercased, so lookup is case-insensitive. A null id gives an empty
        // result.
        return Optional.ofNullable(id == null ? null : VARIANTS.get(id.toLowerCase(Locale.ROOT)));
    }

    public static boolean available() {
        return !VARIANTS.isEmpty();
    }

    private static Map<String, Variant> load() {
        LinkedHashMap<String, Variant> variants = new LinkedHashMap<>();
        // Without the mod, the map stays empty and available() returns false.
        if (!FabricLoader.getInstance().isModLoaded("lost_lore")) {
            return variants;
        }
        try {
            var container = FabricLoader.getInstance().getModContainer("lost_lore");
            if (container.isEmpty()) return variants;
            for (Path root : container.get().getRootPaths()) {
                Path additions = root.resolve("data/cobblemon/species_additions");
                if (!Files.isDirectory(additions)) continue;
                try (Stream<Path> files = Files.list(additions)) {
                    // Sorting by file name fixes the insertion order. With putIfAbsent, the first
                    // file producing an id wins.
                    files.filter(p -> p.getFileName().toString().endsWith(".json"))
                            .sorted(Comparator.comparing(p -> p.getFileName().toString()))
                            .forEach(file -> readFile(file, variants));
                }
            }
        } catch (Exception ignored) {
        }
        // An exception while listing stops the scan but keeps the variants already added.
        return variants;
    }

    private static void readFile(Path file, Map<String, Variant> variants) {
        try (var reader = Files.newBufferedReader(file)) {
            JsonObject json = JsonParser.parseReader(reader).getAsJsonObject();
            String target = json.has("target") ? json.get("target").getAsString() : "";
            int colon = target.indexOf(':');
            // "cobblemon:pikachu" becomes "pikachu". A target with no colon is kept whole.
            target = (colon >= 0 ? target.substring(colon + 1) : target).toLowerCase(Locale.ROOT);
            // A file with no target, a blank target or no forms array adds nothing.
            if (target.isBlank() || !json.has("forms") || !json.get("forms").isJsonArray()) return;

            String fileName = file.getFileName().toString().replaceFirst("\\.json$", "");
            JsonArray forms = json.getAsJsonArray("forms");
            for (int i = 0; i < forms.size(); i++) {
                JsonElement formElement = forms.get(i);
                if (!formElement.isJsonObject()) continue;
                JsonObject form = formElement.getAsJsonObject();
                String formName = form.has("name") ? form.get("name").getAsString() : "";
                LinkedHashSet<String> aspects = new LinkedHashSet<>();
                if (form.has("aspects") && form.get("aspects").isJsonArray()) {
                    // A non-string aspect throws and ends this file at the catch below, but forms
                    // already added from the file stay.
                    for (JsonElement aspect : form.getAsJsonArray("aspects")) aspects.add(aspect.getAsString());
                }
                // Skipped forms still use up their index i, so each id keeps the form's position
                // in the array.
                if (formName.isBlank() || aspects.isEmpty()) continue;
                // A file "alpha.json" with its form at index 2 yields "lost_lore:alpha:2".
                String id = ("lost_lore:" + fileName + ":" + i).toLowerCase(Locale.ROOT);
                String display = pretty(target) + " · " + pretty(formName);
                variants.putIfAbsent(id, new Variant(id, target, display, formName, Set.copyOf(aspects)));
            }
        } catch (Exception ignored) {
            // Un archivo inválido se ignora.
        }
    }

    /**
     * "mega_form-x" becomes "mega form x", then "Mega Form X". Only the first character and
     * characters after a space are uppercased, and the others keep their case.
     */
    private static String pretty(String value) {
        String spaced = value.replace('_', ' ').replace('-', ' ').trim();
        StringBuilder out = new StringBuilder(spaced.length());
        boolean upper = true;
        for (char c : spaced.toCharArray()) {
            out.append(upper ? Character.toUpperCase(c) : c);
            upper = c == ' ';
        }
        return out.toString();
    }
}
