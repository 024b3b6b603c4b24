package com.renmerix.core;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/** Config de exploración: compañero, huevos, incienso y módulos cebo. */
public final class ExplorationConfig {
    /** Versión del esquema de incubación. */
    public int incubationSchemaVersion = 1;
    /** Bloques caminados (con compañero fuera) por caramelo raro. */
    public double buddyBlocksPerCandy = 3000.0;
    /** Bloques andados necesarios para que un huevo eclosione. */
    public double eggBlocksToHatch = 2000.0;
    /** Especies base posibles para los huevos. */
    public List<String> eggSpecies = new ArrayList<>(List.of("bulbasaur", "charmander", "squirtle",
            "caterpie", "pidgey", "rattata", "oddish", "geodude", "magikarp",
            "sentret", "hoothoot", "wurmple"));
    /** Km de caminata del huevo -> especies base posibles. */
    public Map<Integer, List<String>> eggSpeciesByKm = new LinkedHashMap<>(Map.of(
            2, List.of("caterpie", "pidgey", "rattata", "sentret", "hoothoot", "wurmple"),
            5, List.of("bulbasaur", "charmander", "squirtle", "oddish", "geodude", "magikarp"),
            7, List.of("cleffa", "igglybuff", "togepi", "tyrogue", "smoochum", "elekid", "magby"),
            10, List.of("dratini", "larvitar", "bagon", "beldum", "gible"),
            12, List.of("pawniard", "vullaby", "scraggy", "sandile", "deino")));
    /** Minutos que dura un incienso. */
    public int incenseDurationMinutes = 30;
    /** Segundos entre atracciones del incienso. */
    public int incenseSpawnIntervalSeconds = 120;
    /** Duración del módulo cebo (minutos). */
    public int lureModuleDurationMinutes = 30;
    /** Cadencia de atracción del módulo cebo (segundos). */
    public int lureModuleSpawnIntervalSeconds = 180;
}
