package com.renmerix.rocket;

import java.util.List;
import java.util.Random;

/**
 * Configuración declarativa de un recluta Rocket. La cuadrilla tiene exactamente
 * tres Pokémon. De esa misma composición se elige con igual probabilidad la especie
 * rescatada: la primera o la última.
 */
public record RocketGruntEncounter(String title, String dialogue, List<String> partySpecies) {

    /**
     * Copies the party before the check, so later changes to the caller's list cannot break the
     * three-species rule.
     */
    public RocketGruntEncounter {
        partySpecies = List.copyOf(partySpecies);
        if (partySpecies.size() != 3) {
            throw new IllegalArgumentException("Un recluta Rocket debe tener exactamente tres Pokémon.");
        }
    }

    /**
     * Picks index 0 or 2, each with probability 1/2; the middle species is never rescued.
     */
    public String chooseRescue(Random random) {
        return partySpecies.get(random.nextBoolean() ? 0 : 2);
    }
}
