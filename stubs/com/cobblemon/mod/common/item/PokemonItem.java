// Stand-in for Cobblemon's PokemonItem: the item that shows a Pokémon as an icon; its stacks are named after
// the species (and aspects) they show.
package com.cobblemon.mod.common.item;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import java.util.Arrays;
import java.util.Set;
import java.util.TreeSet;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_7923;
import net.minecraft.class_9334;

public class PokemonItem extends class_1792 {
    public static final PokemonItem INSTANCE = class_2378.method_10230(class_7923.field_41178,
            class_2960.method_60655("cobblemon", "pokemon_model"), new PokemonItem(new class_1792.class_1793()));

    public PokemonItem(class_1792.class_1793 settings) {
        super(settings);
    }

    public static class_1799 from(Species species, Set<String> aspects) {
        if (species == null) {
            return class_1799.field_8037;
        }
        class_1799 stack = new class_1799(INSTANCE);
        String shown = aspects.isEmpty() ? species.getName() : species.getName() + " " + new TreeSet<>(aspects);
        // The stack here only gets a custom name built from the species and sorted aspects, unlike
        // Cobblemon's PokemonItem, which keeps the species and aspects as item data and draws the
        // Pokémon model.
        stack.method_57379(class_9334.field_49631, class_2561.method_43470(shown));
        return stack;
    }

    public static class_1799 from(Species species, String... aspects) {
        return from(species, Set.copyOf(Arrays.asList(aspects)));
    }

    public static class_1799 from(Pokemon pokemon) {
        return from(pokemon.getSpecies(), pokemon.getAspects());
    }

    public static class_1799 from(PokemonProperties properties) {
        Pokemon pokemon = properties.create();
        return from(pokemon.getSpecies(), pokemon.getAspects());
    }
}
