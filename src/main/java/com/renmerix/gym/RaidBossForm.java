/*
 * Maps a configured raid boss identifier to the species, display name, form and aspects used to
 * build the boss. Identifiers found in the built-in LOST_LORE table or in LostLoreRaidCatalog take
 * every value from that entry. Any other identifier is reduced to a species name by dropping a
 * namespace and one mega marker, and its mega form is searched for among that species' forms in
 * Cobblemon's registry. apply writes the combined results onto a PokemonProperties.
 */
package com.renmerix.gym;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Locale;
import java.util.Map;
import java.util.Set;

/** Conversión determinista de identificadores configurables de raids a formas reales. */
public final class RaidBossForm {
    /**
     * One special form: target species, visible name, form name and aspects, each used exactly as
     * given.
     */
    private record Special(String species, String displayName, String form, Set<String> aspects) {}

    /**
     * Consulted before LostLoreRaidCatalog, so an identifier present in both takes its values from
     * this table.
     */
    private static final Map<String, Special> LOST_LORE = Map.of(
            "lost_lore:mewtwo_armored", new Special("mewtwo", "Mewtwo con armadura", "Armored", Set.of("armored")),
            "lost_lore:lugia_shadow", new Special("lugia", "Lugia oscuro", "Shadow", Set.of("shadows")),
            "lost_lore:mewtwo_shadow", new Special("mewtwo", "Mewtwo oscuro", "Shadow", Set.of("shadows")));

    private RaidBossForm() {}

    private static Special special(String configuredSpecies) {
        if (configuredSpecies == null) return null;
        // Lowercased but not trimmed, so an identifier with surrounding spaces matches neither
        // source.
        String normalized = configuredSpecies.toLowerCase(Locale.ROOT);
        Special lost = LOST_LORE.get(normalized);
        if (lost != null) return lost;
        return LostLoreRaidCatalog.find(normalized)
                .map(entry -> new Special(entry.species(), entry.displayName(), entry.form(), entry.aspects()))
                .orElse(null);
    }

    public static boolean isLostLore(String configuredSpecies) {
        return special(configuredSpecies) != null;
    }

    public static String canonicalSpecies(String configuredSpecies) {
        Special special = special(configuredSpecies);
        if (special != null) return special.species();
        // Null or blank identifiers fall back to charizard.
        if (configuredSpecies == null || configuredSpecies.isBlank()) return "charizard";
        String id = configuredSpecies.toLowerCase(Locale.ROOT).trim();
        // Keeps only the text after the last colon, then strips one mega marker, e.g.
        // "cobblemon:mega_charizard" gives "charizard" and "lucario-mega" gives "lucario".
        if (id.contains(":")) id = id.substring(id.lastIndexOf(':') + 1);
        if (id.startsWith("mega_") || id.startsWith("mega-")) id = id.substring("mega_".length());
        else if (id.endsWith("_mega") || id.endsWith("-mega")) id = id.substring(0, id.length() - "_mega".length());
        return id;
    }

    public static String displayName(String configuredSpecies) {
        return displayName(configuredSpecies, false);
    }

    /**
     * Nombre visible: el de la forma especial si la hay; si no, la especie
     * canónica con mayúscula inicial y el prefijo "Mega " cuando corresponde.
     */
    public static String displayName(String configuredSpecies, boolean alreadyActiveMega) {
        Special special = special(configuredSpecies);
        if (special != null) return special.displayName();
        // Underscores become spaces and only the first letter is uppercased, e.g. "mr_mime" gives
        // "Mr mime".
        String base = canonicalSpecies(configuredSpecies).replace('_', ' ');
        // Guards charAt(0) when the identifier is only a namespace, e.g. "cobblemon:"
        // canonicalizes to an empty string.
        if (base.isEmpty()) base = "Pokémon";
        base = Character.toUpperCase(base.charAt(0)) + base.substring(1);
        String normalized = configuredSpecies == null ? "" : configuredSpecies.toLowerCase(Locale.ROOT).trim();
        // Without a colon lastIndexOf returns -1, so the whole string is kept.
        normalized = normalized.substring(normalized.lastIndexOf(':') + 1);
        boolean requestedMega = normalized.startsWith("mega_") || normalized.startsWith("mega-")
                || normalized.endsWith("_mega") || normalized.endsWith("-mega");
        // Example: ("mega_lucario", false) and ("lucario", true) both give "Mega Lucario"; a base
        // already starting with "mega" gets no second prefix.
        return (alreadyActiveMega || requestedMega)
                && !base.toLowerCase(Locale.ROOT).startsWith("mega") ? "Mega " + base : base;
    }

    public static String formName(String configuredSpecies, boolean megaEvolved) {
        Special special = special(configuredSpecies);
        if (special != null) return special.form();
        // Special forms always use their own form name; otherwise a name is returned only when
        // mega-evolved and a mega form exists, else an empty string that apply skips.
        FormData mega = mega(configuredSpecies);
        return megaEvolved && mega != null ? mega.getName() : "";
    }

    public static FormData mega(String configuredSpecies) {
        if (special(configuredSpecies) != null) return null;
        if (configuredSpecies == null) return null;
        Species species = PokemonSpecies.getByName(canonicalSpecies(configuredSpecies));
        if (species == null) return null;
        // Labels are tried in this order before the aspect fallback, so a species with "Mega X"
        // and "Mega Y" but no plain "Mega" yields "Mega X".
        for (String label : new String[]{"Mega", "Mega X", "Mega Y", "Mega-X", "Mega-Y"}) {
            for (FormData form : species.getForms()) if (form.getName().equalsIgnoreCase(label)) return form;
        }
        // Fallback: the first form having any aspect that starts with "mega".
        for (FormData form : species.getForms()) {
            if (form.getAspects().stream().anyMatch(a -> a.startsWith("mega"))) return form;
        }
        return null;
    }

    public static Set<String> aspects(String configuredSpecies, boolean megaEvolved) {
        Special special = special(configuredSpecies);
        if (special != null) return special.aspects();
        FormData form = megaEvolved ? mega(configuredSpecies) : null;
        // Copied into an immutable set; when not mega-evolved or no mega form exists, the set is
        // empty.
        return form == null ? Set.of() : Set.copyOf(form.getAspects());
    }

    public static void apply(PokemonProperties properties, String configuredSpecies, boolean megaEvolved) {
        // Species is always set, while form and aspects are set only when non-empty, so a plain
        // boss leaves those properties as they were.
        properties.setSpecies(canonicalSpecies(configuredSpecies));
        String form = formName(configuredSpecies, megaEvolved);
        Set<String> aspects = aspects(configuredSpecies, megaEvolved);
        if (!form.isBlank()) properties.setForm(form);
        if (!aspects.isEmpty()) properties.setAspects(aspects);
    }
}
