// Stand-in for Cobblemon's FormData: a species form with its name, aspects, types, stats and size.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class FormData {
    private final String name;
    private final List<String> aspects;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final AbilityPool abilities;
    private final float baseScale;
    private final float width;
    private final float height;
    private final Set<String> labels;
    Species species;

    public FormData(String name, List<String> aspects, ElementalType primaryType, ElementalType secondaryType,
            Map<Stat, Integer> baseStats, AbilityPool abilities, float baseScale, float width, float height,
            Set<String> labels) {
        this.name = name;
        this.aspects = List.copyOf(aspects);
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = baseStats;
        this.abilities = abilities;
        this.baseScale = baseScale;
        this.width = width;
        this.height = height;
        this.labels = labels;
    }

    public String getName() {
        return name;
    }

    public List<String> getAspects() {
        return aspects;
    }

    public Species getSpecies() {
        return species;
    }

    public ElementalType getPrimaryType() {
        return primaryType != null ? primaryType : species.getPrimaryType();
    }

    public ElementalType getSecondaryType() {
        return primaryType != null ? secondaryType : species.getSecondaryType();
    }

    public Iterable<ElementalType> getTypes() {
        List<ElementalType> types = new ArrayList<>();
        types.add(getPrimaryType());
        if (getSecondaryType() != null) {
            types.add(getSecondaryType());
        }
        return types;
    }

    public Map<Stat, Integer> getBaseStats() {
        return baseStats != null ? baseStats : species.getBaseStats();
    }

    public AbilityPool getAbilities() {
        return abilities != null && !abilities.isEmpty() ? abilities : species.getAbilities();
    }

    /**
     * The form's own value is returned with no fallback, whereas Cobblemon's form uses the
     * species' base scale when the form sets none.
     */
    public float getBaseScale() {
        return baseScale;
    }

    /** The hitbox size; EntityDimensions has no stand-in, so this record carries its width and height accessors. */
    public Hitbox getHitbox() {
        // Built from the form's own width and height, while Cobblemon falls back to the species'
        // hitbox when the form has none.
        return new Hitbox(width, height);
    }

    public Set<String> getLabels() {
        return labels;
    }

    @Override
    public String toString() {
        return name;
    }

    /** Width (comp_2185) and height (comp_2186) of a hitbox, named like EntityDimensions' record components. */
    public record Hitbox(float comp_2185, float comp_2186) {
    }
}
