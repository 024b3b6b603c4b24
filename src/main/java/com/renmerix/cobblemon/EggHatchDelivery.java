/*
 * Creates a new Pokémon of a named species at a given level with its default moves and full
 * health, adds it to an online player's party, and reports whether the player ended up with it.
 */
package com.renmerix.cobblemon;

import com.renmerix.core.RenmeRix;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import net.minecraft.class_3222;

public final class EggHatchDelivery {
    private EggHatchDelivery() {}

    public static boolean deliver(class_3222 player, String speciesPath, int visibleLevel) {
        Pokemon pokemon = null;
        try {
            Species species = PokemonSpecies.getByName(speciesPath);
            // An unknown species name returns false before any Pokémon exists, so the recovery
            // path below has nothing to look for.
            if (species == null) return false;

            pokemon = new Pokemon();
            pokemon.setSpecies(species);
            pokemon.setLevel(visibleLevel);
            pokemon.initializeMovesetFromDefault();
            pokemon.heal();

            return Cobblemon.INSTANCE.getStorage().getParty(player).add(pokemon);
        } catch (Exception exception) {
            RenmeRix.LOGGER.error("No se pudo entregar el Pokémon eclosionado a {}",
                    player.method_5820(), exception);
            // El Pokémon pudo haberse guardado aunque fallara algo después
            if (pokemon != null) {
                // A non-null lookup by the new Pokémon's UUID counts as delivered even though an
                // exception was thrown. The lookup itself failing returns false.
                try {
                    return CobblemonMaxBattleHelper.findPokemonInPartyOrPc(player,
                            pokemon.getUuid()) != null;
                } catch (Exception ignored) {
                    return false;
                }
            }
            return false;
        }
    }
}
