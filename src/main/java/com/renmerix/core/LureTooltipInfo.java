/*
 * Caches lure tooltip lines received as JSON that maps lure names to lists of lines, and gives one
 * fallback line for names that are not present.
 */
package com.renmerix.core;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;

import java.util.List;
import java.util.Map;

public final class LureTooltipInfo {
    private static Map<String, List<String>> descriptions = Map.of();

    public static void receive(String json) {
        Map<String, List<String>> parsed = new Gson().fromJson(json, new TypeToken<Map<String, List<String>>>(){}.getType());
        // A null parse result resets the cache to empty; malformed JSON throws before the
        // assignment and leaves the old map in place.
        descriptions = parsed == null ? Map.of() : parsed;
    }

    public static void clear() { descriptions = Map.of(); }

    public static List<String> lines(String lure) {
        return descriptions.getOrDefault(lure, List.of("\u00A77Consulta el balance del servidor al conectarte."));
    }
}
