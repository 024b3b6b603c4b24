// Stand-in for Cobblemon's Species: name, national number, types, base stats, abilities, labels and forms.
package com.cobblemon.mod.common.pokemon;

import com.cobblemon.mod.common.api.abilities.AbilityPool;
import com.cobblemon.mod.common.api.pokemon.stats.Stat;
import com.cobblemon.mod.common.api.types.ElementalType;
import java.util.ArrayList;
import java.util.Collection;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class Species {
    private final String name;
    private final class_2960 resourceIdentifier;
    private final int nationalPokedexNumber;
    private final ElementalType primaryType;
    private final ElementalType secondaryType;
    private final Map<Stat, Integer> baseStats;
    private final AbilityPool abilities;
    private final Set<String> labels;
    private final List<String> moves;
    private final FormData standardForm;
    private final List<FormData> forms = new ArrayList<>();

    public Species(String name, class_2960 resourceIdentifier, int nationalPokedexNumber, ElementalType primaryType,
            ElementalType secondaryType, Map<Stat, Integer> baseStats, AbilityPool abilities, Set<String> labels,
            float baseScale, float width, float height, List<String> moves, List<FormData> forms) {
        this.name = name;
        this.resourceIdentifier = resourceIdentifier;
        this.nationalPokedexNumber = nationalPokedexNumber;
        this.primaryType = primaryType;
        this.secondaryType = secondaryType;
        this.baseStats = Map.copyOf(baseStats);
        this.abilities = abilities;
        this.labels = Set.copyOf(labels);
        this.moves = List.copyOf(moves);
        this.standardForm = new FormData("Normal", List.of(), null, null, null, null, baseScale, width, height, this.labels);
        this.standardForm.species = this;
        for (FormData form : forms) {
            form.species = this;
            this.forms.add(form);
        }
    }

    public String getName() {
        return name;
    }

    public class_2960 getResourceIdentifier() {
        return resourceIdentifier;
    }

    public int getNationalPokedexNumber() {
        return nationalPokedexNumber;
    }

    /**
     * Always true in this stub, whereas Cobblemon takes the implemented flag from each species'
     * data, so there some species report false.
     */
    public boolean getImplemented() {
        return true;
    }

    /**
     * Builds literal text from the raw name here, whereas Cobblemon returns a translatable text
     * keyed on the species, so the shown name can differ from getName there.
     */
    public class_5250 getTranslatedName() {
        return class_2561.method_43470(name);
    }

    public ElementalType getPrimaryType() {
        return primaryType;
    }

    public ElementalType getSecondaryType() {
        return secondaryType;
    }

    public Iterable<ElementalType> getTypes() {
        return standardForm.getTypes();
    }

    public Map<Stat, Integer> getBaseStats() {
        return baseStats;
    }

    public AbilityPool getAbilities() {
        return abilities;
    }

    public Set<String> getLabels() {
        return labels;
    }

    public List<String> getDefaultMoves() {
        return moves;
    }

    public List<FormData> getForms() {
        return forms;
    }

    public FormData getStandardForm() {
        return standardForm;
    }

    /** The form with this name (ignoring case, spaces and dashes), or null. */
    public FormData getFormByName(String formName) {
        if (formName == null) {
            return null;
        }
        String wanted = normalize(formName);
        if (wanted.equals("normal") || wanted.isEmpty()) {
            return standardForm;
        }
        for (FormData form : forms) {
            if (normalize(form.getName()).equals(wanted) || form.getAspects().stream().anyMatch(a -> normalize(a).equals(wanted))) {
                return form;
            }
        }
        return null;
    }

    /** The form whose aspects are all among the given ones (the most specific wins), else the standard form. */
    public FormData getForm(Set<String> aspects) {
        FormData best = standardForm;
        int bestCount = 0;
        for (FormData form : forms) {
            if (!form.getAspects().isEmpty() && aspects.containsAll(form.getAspects()) && form.getAspects().size() > bestCount) {
                best = form;
                bestCount = form.getAspects().size();
            }
        }
        return best;
    }

    public boolean canGmax() {
        for (FormData form : forms) {
            if (form.getAspects().contains("gmax") || normalize(form.getName()).equals("gmax")) {
                return true;
            }
        }
        return false;
    }

    private static String normalize(String value) {
        return value.toLowerCase(Locale.ROOT).replace(" ", "").replace("-", "").replace("_", "");
    }

    @Override
    public String toString() {
        return name;
    }
}
