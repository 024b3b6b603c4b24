/*
 * Static catalog mapping raid type keys to candidate species ids, boss tier and CP. TYPES and
 * LABELS are parallel arrays, so the entry at index i of one pairs with index i of the other.
 * species filters the Cobblemon species registry per type using label checks, a hard-coded Ultra
 * Beast set, a shadow list loaded once from a bundled JSON resource, and RaidBossForm.mega.
 * LOST_LORE is handed off to LostLoreRaidCatalog. An unknown type yields an empty list, tier 5 and
 * 48,000 CP.
 */
package com.renmerix.gym;

import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;

/**
 * Raid types offered to admins, with the species, tier and CP used for each type.
 */
public final class AdminRaidCatalog {
    public static final String[] TYPES = {
            "T1", "T3", "LEGENDARY", "MEGA", "ULTRA", "SHADOW", "LOST_LORE"
    };
    public static final String[] LABELS = {
            "Normal · T1", "Normal · T3", "Legendaria · T5", "Mega", "Ultraente · T5", "Oscura · T5",
            "Lost Lore · Especial"
    };

    private static final Set<String> ULTRA = Set.of("nihilego", "buzzwole", "pheromosa", "xurkitree", "celesteela",
            "kartana", "guzzlord", "poipole", "naganadel", "stakataka", "blacephalon");
    /**
     * Loaded once at class initialization. A missing or malformed resource leaves the set empty,
     * so SHADOW then yields no species.
     */
    private static final Set<String> SHADOW_SPECIES = loadShadowSpecies();

    public static boolean isUltraBeast(String species) {
        if (species == null) {
            return false;
        }
        String normalized = species.toLowerCase(Locale.ROOT);
        // Strips any namespace before the lookup, so "cobblemon:Kartana" becomes "kartana". With
        // no colon, indexOf returns -1 and the whole string is used.
        return ULTRA.contains(normalized.substring(normalized.indexOf(':') + 1));
    }

    private static Set<String> loadShadowSpecies() {
        try (InputStream stream = AdminRaidCatalog.class
                .getResourceAsStream("/assets/cobble_go_odyssey/shadow_species.json")) {
            if (stream == null) {
                return Set.of();
            }
            JsonArray array = JsonParser.parseReader(new InputStreamReader(stream, StandardCharsets.UTF_8))
                    .getAsJsonArray();
            var set = new HashSet<String>();
            for (JsonElement element : array) {
                set.add(element.getAsString());
            }
            return Set.copyOf(set);
        } catch (Exception ignored) {
            return Set.of();
        }
    }

    private AdminRaidCatalog() {
    }

    public static List<String> species(String type) {
        ArrayList<String> result = new ArrayList<>();
        if ("LOST_LORE".equals(type)) {
            // LOST_LORE skips the registry and returns LostLoreRaidCatalog's list as it is,
            // without sorting.
            return LostLoreRaidCatalog.ids();
        }
        for (Species species : PokemonSpecies.getSpecies()) {
            // Unimplemented species are skipped for every type.
            if (!species.getImplemented()) {
                continue;
            }
            String id = species.getResourceIdentifier().method_12832();
            // Registry ids are compared directly against ULTRA and the shadow set, so those lists
            // must use the same id form.
            boolean include = switch (type) {
                case "MEGA" -> RaidBossForm.mega(id) != null;
                case "ULTRA" -> ULTRA.contains(id);
                case "LEGENDARY" -> species.getLabels().contains("legendary") || species.getLabels().contains("mythical");
                case "SHADOW" -> SHADOW_SPECIES.contains(id);
                // T1 and T3 share one pool: every species that is not an Ultra Beast, legendary or
                // mythical. Mega-capable and shadow species stay in it.
                case "T1", "T3" -> !ULTRA.contains(id)
                        && !species.getLabels().contains("legendary")
                        && !species.getLabels().contains("mythical");
                default -> false;
            };
            if (include) {
                result.add(id);
            }
        }
        // Sorting keeps the order of the returned list stable from call to call.
        Collections.sort(result);
        return result;
    }

    public static int tier(String type) {
        return switch (type) {
            case "T1" -> 1;
            case "T3" -> 3;
            // Only MEGA uses tier 6; LOST_LORE and every other type, including unknown ones, map
            // to 5.
            case "MEGA" -> 6;
            case "LOST_LORE" -> 5;
            default -> 5;
        };
    }

    public static int cp(String type) {
        return switch (type) {
            case "T1" -> 5_400;
            case "T3" -> 28_300;
            case "MEGA" -> 54_200;
            case "LOST_LORE" -> 56_000;
            // LEGENDARY, ULTRA, SHADOW and unknown types all share 48,000 CP.
            default -> 48_000;
        };
    }
}
