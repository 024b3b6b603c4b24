// Stand-in for Cobblemon's PokemonProperties: a partial description of a Pokémon (species, form, level, shiny,
// aspects, scale, Gigantamax factor) that parses from "species level=5 shiny" and creates Pokémon and entities.
package com.cobblemon.mod.common.api.pokemon;

import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.HashSet;
import java.util.Locale;
import java.util.Set;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_3222;

public class PokemonProperties {
    public static final Companion Companion = new Companion();

    private String species;
    private String form;
    private Integer level;
    private Boolean shiny;
    private Set<String> aspects = Set.of();
    private Float scaleModifier;
    private Boolean gmaxFactor;
    private Integer dmaxLevel;

    public String getSpecies() {
        return species;
    }

    public void setSpecies(String species) {
        this.species = species;
    }

    public String getForm() {
        return form;
    }

    public void setForm(String form) {
        this.form = form;
    }

    public Integer getLevel() {
        return level;
    }

    public void setLevel(Integer level) {
        this.level = level;
    }

    public Boolean getShiny() {
        return shiny;
    }

    public void setShiny(Boolean shiny) {
        this.shiny = shiny;
    }

    public Set<String> getAspects() {
        return aspects;
    }

    public void setAspects(Set<String> aspects) {
        this.aspects = Set.copyOf(aspects);
    }

    public Float getScaleModifier() {
        return scaleModifier;
    }

    public void setScaleModifier(Float scaleModifier) {
        this.scaleModifier = scaleModifier;
    }

    public Boolean getGmaxFactor() {
        return gmaxFactor;
    }

    public void setGmaxFactor(Boolean gmaxFactor) {
        this.gmaxFactor = gmaxFactor;
    }

    public Integer getDmaxLevel() {
        return dmaxLevel;
    }

    public void setDmaxLevel(Integer dmaxLevel) {
        this.dmaxLevel = dmaxLevel;
    }

    /** Writes the properties that are set onto the Pokémon. */
    public void apply(Pokemon pokemon) {
        Species resolved = species == null ? null : PokemonSpecies.getByName(species);
        if (resolved != null) {
            pokemon.setSpecies(resolved);
        }
        if (level != null) {
            pokemon.setLevel(level);
        }
        Set<String> forced = new HashSet<>(pokemon.getForcedAspects());
        forced.addAll(aspects);
        if (form != null && pokemon.getSpecies() != null) {
            FormData formData = pokemon.getSpecies().getFormByName(form);
            if (formData != null) {
                forced.addAll(formData.getAspects());
            }
        }
        pokemon.setForcedAspects(forced);
        if (shiny != null) {
            pokemon.setShiny(shiny);
        }
        if (scaleModifier != null) {
            pokemon.setScaleModifier(scaleModifier);
        }
        if (gmaxFactor != null) {
            pokemon.setGmaxFactor(gmaxFactor);
        }
        if (dmaxLevel != null) {
            pokemon.setDmaxLevel(dmaxLevel);
        }
    }

    /** A new Pokémon with these properties (the default species when the species is unknown), at full health. */
    public Pokemon create() {
        Pokemon pokemon = new Pokemon();
        apply(pokemon);
        pokemon.initializeMovesetFromDefault();
        pokemon.heal();
        return pokemon;
    }

    public Pokemon create(class_3222 player) {
        return create();
    }

    /** A new wild Pokémon entity in the world (not yet added to it). */
    public PokemonEntity createEntity(class_1937 world) {
        return new PokemonEntity(world, create());
    }

    public RenderablePokemon asRenderablePokemon() {
        Pokemon pokemon = create();
        return new RenderablePokemon(pokemon.getSpecies(), pokemon.getAspects(), class_1799.field_8037);
    }

    public static final class Companion {
        private Companion() {
        }

        public PokemonProperties parse(String text) {
            return parse(text, " ", "=");
        }

        /** Parses "species key=value flag ..."; a bare word that names a species sets it, "shiny" sets shiny. */
        public PokemonProperties parse(String text, String delimiter, String assigner) {
            PokemonProperties properties = new PokemonProperties();
            Set<String> aspects = new HashSet<>();
            for (String token : text.trim().split(java.util.regex.Pattern.quote(delimiter))) {
                if (token.isBlank()) {
                    continue;
                }
                int split = token.indexOf(assigner);
                String key = (split < 0 ? token : token.substring(0, split)).toLowerCase(Locale.ROOT);
                String value = split < 0 ? null : token.substring(split + assigner.length());
                switch (key) {
                    case "species" -> properties.species = value;
                    case "level", "lvl", "l" -> properties.level = Integer.parseInt(value);
                    case "shiny", "s" -> properties.shiny = value == null || Boolean.parseBoolean(value);
                    case "form" -> properties.form = value;
                    case "aspect", "aspects" -> aspects.addAll(java.util.Arrays.asList(value.split(",")));
                    case "scale_modifier", "scale" -> properties.scaleModifier = Float.parseFloat(value);
                    case "gmax_factor", "gmax" -> properties.gmaxFactor = value == null || Boolean.parseBoolean(value);
                    case "dmax_level", "dmax" -> properties.dmaxLevel = Integer.parseInt(value);
                    // Keys not listed above, such as gender or nature, are dropped in this stub,
                    // while Cobblemon's parser reads them; here a bare word becomes the species
                    // only while none is set, and apply later ignores it if PokemonSpecies finds
                    // no such name.
                    default -> {
                        if (value == null && properties.species == null) {
                            properties.species = token;
                        }
                    }
                }
            }
            properties.aspects = Set.copyOf(aspects);
            return properties;
        }
    }
}
