/*
 * Immutable capture of a party Pokémon's UUID, species, level and base stat total.
 */
package com.renmerix.core.api;

import java.util.UUID;

public record PartySlotPokemon(
        UUID pokemonUuid,
        String speciesIdSnapshot,
        int levelSnapshot,
        int baseStatTotalSnapshot
) {
}
