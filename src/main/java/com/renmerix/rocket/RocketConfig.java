/*
 * Holds the tunable settings for Rocket invasions together with the built-in rosters, grunt
 * encounters and Forest Lab stage rewards behind them. Fields are public and start from the
 * private default factories. getRoster maps a RocketLeaderType to its field, rebuilding a default
 * when the field is null. For the four leaders it also fills missing rotation lineups through
 * ensureCurrentLeaderRotation and slotRotations. Grunt encounters come from a fixed static list,
 * either drawn at random or matched by a normalized type name.
 */
package com.renmerix.rocket;

import java.text.Normalizer;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Optional;
import java.util.Random;

public final class RocketConfig {
    public boolean enabled = true;
    public double invasionChance = 0.08;
    public int invasionDurationMinutes = 30;
    public int checkIntervalSeconds = 60;
    public int maxConcurrentInvasions = 6;
    public int componentsToCraftRadar = 6;

    /**
     * Chance de que el Pokémon oscuro rescatado sea además Shiny (1/96 por defecto).
     */
    public double shadowShinyChance = 0.010416666666666666;

    public RocketRosterEntry grunt = defaultGrunt();
    public RocketRosterEntry cliff = defaultCliff();
    public RocketRosterEntry sierra = defaultSierra();
    public RocketRosterEntry arlo = defaultArlo();
    public RocketRosterEntry giovanni = defaultGiovanni();

    /**
     * The default matches the species that closes every default Giovanni lineup.
     */
    public String forestLabRewardSpecies = "zekrom";
    public boolean forestLabRewardShadow = true;

    public RocketRosterEntry proton = defaultProton();
    public RocketRosterEntry petrel = defaultPetrel();
    public RocketRosterEntry jessie = defaultJessie();

    /**
     * Five stages by default, held in an immutable List.of, so changing the stages means assigning
     * a new list rather than adding to this one.
     */
    public List<ForestLabStageReward> forestLabRewards = defaultForestLabRewards();

    /**
     * When the field is null, the matching default factory builds a new entry that is returned but
     * not stored, so repeated calls give distinct objects. The switch has no default branch, so
     * adding a RocketLeaderType constant stops this compiling until a case is added.
     */
    public RocketRosterEntry getRoster(RocketLeaderType type) {
        RocketRosterEntry roster = switch (type) {
            case GRUNT -> grunt != null ? grunt : defaultGrunt();
            case CLIFF -> cliff != null ? cliff : defaultCliff();
            case SIERRA -> sierra != null ? sierra : defaultSierra();
            case ARLO -> arlo != null ? arlo : defaultArlo();
            case GIOVANNI -> giovanni != null ? giovanni : defaultGiovanni();
            case PROTON -> proton != null ? proton : defaultProton();
            case PETREL -> petrel != null ? petrel : defaultPetrel();
            case JESSIE -> jessie != null ? jessie : defaultJessie();
        };
        // Only these four leaders get the lineup check. A roster whose rotationLineups is null or
        // empty gets the built-in lineups written into it, which changes the very object held in
        // the field.
        if (type == RocketLeaderType.CLIFF || type == RocketLeaderType.SIERRA || type == RocketLeaderType.ARLO || type == RocketLeaderType.GIOVANNI) {
            ensureCurrentLeaderRotation(type, roster);
        }
        return roster;
    }

    /**
     * Ignores the configured grunt roster and draws uniformly from the 21 fixed encounters:
     * nextInt(21) yields 0 to 20, so each has a 1/21 chance.
     */
    public RocketGruntEncounter chooseGruntEncounter(Random random) {
        return CURRENT_GRUNT_ROTATIONS.get(random.nextInt(CURRENT_GRUNT_ROTATIONS.size()));
    }

    /**
     * Each entry holds three species in basic, middle, evolved order. Species repeat across
     * entries (dragonite twice, snorlax twice). The titles built by grunt are what
     * currentGruntEncounter matches against.
     */
    private static final List<RocketGruntEncounter> CURRENT_GRUNT_ROTATIONS = List.of(
            grunt("Normal", "¡La normalidad también puede aplastarte!", "teddiursa", "stufful", "ursaring"),
            grunt("Fuego", "¿Sabes lo caliente que puede llegar a estar el aliento de un Pokémon?", "torchic", "magmar", "magmortar"),
            grunt("Agua", "¡Estas aguas son traicioneras!", "mudkip", "swampert", "greninja"),
            grunt("Eléctrico", "¡Prepárate para recibir una descarga!", "shinx", "electabuzz", "ampharos"),
            grunt("Planta", "No te enredes con nosotros.", "tangela", "sceptile", "trevenant"),
            grunt("Hielo", "Te voy a congelar hasta los huesos.", "spheal", "froslass", "aurorus"),
            grunt("Lucha", "¡Esta forma física no es solo para aparentar!", "makuhita", "hitmonlee", "conkeldurr"),
            grunt("Tierra", "¡Cavaré hasta tu derrota!", "trapinch", "vibrava", "flygon"),
            grunt("Volador", "¡Mi belleza no tiene rival!", "taillow", "scyther", "dragonite"),
            grunt("Psíquico", "¿Sabes lo aterrador que pueden ser los psíquicos?", "ralts", "duosion", "malamar"),
            grunt("Bicho", "¡Ve, mi súper Pokémon Bicho!", "wimpod", "pinsir", "vikavolt"),
            grunt("Roca", "¡Prepárate para la derrota, roca!", "cranidos", "graveler", "tyrantrum"),
            grunt("Fantasma", "Ke... ke... ke... ke... ke...", "duskull", "sableye", "gengar"),
            grunt("Dragón", "¡ROAR! ¿Cómo te suena eso?", "deino", "gabite", "salamence"),
            grunt("Siniestro", "Donde hay luz, también hay sombra.", "poochyena", "houndour", "hydreigon"),
            grunt("Acero", "¿Conoces el tipo Acero?", "aron", "skarmory", "aggron"),
            grunt("Hada", "¡Mira a mis lindos Pokémon!", "snubbull", "kirlia", "granbull"),
            grunt("Veneno", "¡Enróllate y prepárate para ser derrotado!", "zubat", "nidorina", "toxicroak"),
            grunt("Clásico", "¡No hay lugar para la debilidad!", "bulbasaur", "ivysaur", "venusaur"),
            grunt("Veterana", "No subestimes a una recluta Rocket.", "snorlax", "gardevoir", "dragonite"),
            grunt("Señuelo", "¿Team GO Rocket? Nunca he oído hablar de ellos.", "bellsprout", "weepinbell", "snorlax"));

    /**
     * The title is a fixed prefix plus the type, for example "Recluta Rocket · Tipo Fuego".
     * RocketGruntEncounter rejects any party that is not exactly three species.
     */
    private static RocketGruntEncounter grunt(String type, String dialogue, String basic, String middle, String evolved) {
        return new RocketGruntEncounter(
                "Recluta Rocket · Tipo " + type,
                dialogue,
                List.of(basic, middle, evolved));
    }

    /**
     * Null or blank input yields empty. Otherwise the input and each title are both normalized,
     * and the first title ending in "tipo " plus the input wins. For example, " Eléctrico" becomes
     * "electrico", and "Recluta Rocket · Tipo Eléctrico" becomes "recluta rocket · tipo
     * electrico", so the Eléctrico grunt is returned. Because the match is on that suffix, a
     * partial name such as "uego" finds nothing.
     */
    public static Optional<RocketGruntEncounter> currentGruntEncounter(String recruitmentType) {
        if (recruitmentType == null || recruitmentType.isBlank()) return Optional.empty();
        String normalizedType = normalizeType(recruitmentType);
        return CURRENT_GRUNT_ROTATIONS.stream()
                .filter(encounter -> normalizeType(encounter.title()).endsWith("tipo " + normalizedType))
                .findFirst();
    }

    /**
     * NFD splits accented letters into a base letter plus a combining mark, and \p{M} then strips
     * every mark. Lowercasing with Locale.ROOT keeps the result independent of the default locale,
     * so "Psíquico" becomes "psiquico". Only outer whitespace is trimmed.
     */
    private static String normalizeType(String text) {
        return Normalizer.normalize(text.trim(), Normalizer.Form.NFD)
                .replaceAll("\\p{M}", "")
                .toLowerCase(Locale.ROOT);
    }

    /**
     * A roster that already has lineups is left alone, so configured rotations win. Otherwise the
     * built-in lineups are assigned, and these match what the default factories attach. Other
     * types would get an empty list, though getRoster calls this only for the four leaders.
     */
    private static void ensureCurrentLeaderRotation(RocketLeaderType type, RocketRosterEntry roster) {
        if (roster.rotationLineups != null && !roster.rotationLineups.isEmpty()) return;
        roster.rotationLineups = switch (type) {
            case CLIFF -> slotRotations(
                    "cubone",
                    List.of("snorlax", "golurk", "weezing@galarian"),
                    List.of("tyranitar", "camerupt", "gallade"));
            case SIERRA -> slotRotations(
                    "pancham",
                    List.of("blastoise", "flygon", "ferrothorn"),
                    List.of("milotic", "houndoom", "steelix"));
            case ARLO -> slotRotations(
                    "grimer@alolan",
                    List.of("steelix", "golurk", "slowbro"),
                    List.of("alakazam", "charizard", "scizor"));
            case GIOVANNI -> List.of(
                    List.of("persian", "kangaskhan", "zekrom"),
                    List.of("persian", "rhyperior", "zekrom"),
                    List.of("persian", "machamp", "zekrom"));
            default -> List.of();
        };
    }

    /**
     * Builds every first-middle-last combination with the middle in the outer loop. Three middles
     * times three lasts gives nine lineups, starting [cubone, snorlax, tyranitar] and then
     * [cubone, snorlax, camerupt]. List.copyOf makes the result immutable.
     */
    private static List<List<String>> slotRotations(String first, List<String> second, List<String> third) {
        ArrayList<List<String>> lineups = new ArrayList<>();
        for (String middle : second) {
            for (String last : third) {
                lineups.add(List.of(first, middle, last));
            }
        }
        return List.copyOf(lineups);
    }

    /**
     * The grunt roster carries no rotation lineups, and getRoster adds none for GRUNT.
     */
    private static RocketRosterEntry defaultGrunt() {
        return new RocketRosterEntry(
                "Recluta Team GO Rocket",
                List.of("koffing", "ekans", "meowth", "zubat", "houndour", "sneasel", "murkrow", "machop", "grimer", "drowzee", "golbat"),
                List.of("¡Los Pokémon son herramientas para la dominación del mundo!", "¡Ríndete ahora o prepárate para ser aplastado por el Team GO Rocket!",
                        "¡No tienes la menor oportunidad contra nuestra tecnología corrupta!", "¡Esta Poképarada ha sido tomada bajo control del Team GO Rocket!"),
                20, 35, 50, 5, true);
    }

    /**
     * The species list is the union of all slots. withRotationLineups attaches the same nine
     * lineups that ensureCurrentLeaderRotation would build, so the default and the fallback agree.
     */
    private static RocketRosterEntry defaultCliff() {
        return new RocketRosterEntry(
                "Líder Cliff",
                List.of("cubone", "snorlax", "golurk", "weezing@galarian", "tyranitar", "camerupt", "gallade"),
                List.of("¡Mi fuerza bruta arrasará con tu patético equipo! ¡Acepta el desafío!", "¡Los músculos y el poder indiscutible son la verdadera ley del combate!",
                        "¡No subestimes el entrenamiento de élite del Team GO Rocket!"),
                45, 55, 150, 10, false).withRotationLineups(slotRotations(
                "cubone",
                List.of("snorlax", "golurk", "weezing@galarian"),
                List.of("tyranitar", "camerupt", "gallade")));
    }

    /**
     * Same shape as Cliff: pancham is fixed first, with three-by-three choices for the other two
     * slots.
     */
    private static RocketRosterEntry defaultSierra() {
        return new RocketRosterEntry(
                "Líder Sierra",
                List.of("pancham", "blastoise", "flygon", "ferrothorn", "milotic", "houndoom", "steelix"),
                List.of("¡Tu falta de elegancia y estrategia es lamentable! Te daré una lección de disciplina.",
                        "La oscuridad de mis Pokémon Oscuros es implacable con los ingenuos.", "Demuéstrame si tienes la destreza necesaria para rozar mi nivel."),
                45, 55, 150, 10, false).withRotationLineups(slotRotations(
                "pancham",
                List.of("blastoise", "flygon", "ferrothorn"),
                List.of("milotic", "houndoom", "steelix")));
    }

    /**
     * Same shape as Cliff, with grimer@alolan fixed in the first slot.
     */
    private static RocketRosterEntry defaultArlo() {
        return new RocketRosterEntry(
                "Líder Arlo",
                List.of("grimer@alolan", "steelix", "golurk", "slowbro", "alakazam", "charizard", "scizor"),
                List.of("¡Un verdadero genio del cálculo nunca pierde! ¿Crees poder sorprenderme?", "Cada movimiento que hagas ya fue previsto en mis algoritmos de combate.",
                        "El fuego de mi ambición consumirá cualquier esperanza que tengas."),
                45, 55, 150, 10, false).withRotationLineups(slotRotations(
                "grimer@alolan",
                List.of("steelix", "golurk", "slowbro"),
                List.of("alakazam", "charizard", "scizor")));
    }

    /**
     * Uses three hand-written lineups instead of slotRotations: persian always leads, zekrom
     * always closes, and only the middle varies.
     */
    private static RocketRosterEntry defaultGiovanni() {
        return new RocketRosterEntry(
                "Jefe Giovanni",
                List.of("persian", "kangaskhan", "rhyperior", "machamp", "zekrom"),
                List.of("¡Soy Giovanni, líder supremo del Team GO Rocket! ¡Siente el poder absoluto de los Pokémon Oscuros legendarios!",
                        "Tu osadía al desafiarme terminará en tu completa ruina.", "¡El mundo entero se doblegará ante el imperio del Team GO Rocket!"),
                70, 75, 500, 20, false).withRotationLineups(List.of(
                List.of("persian", "kangaskhan", "zekrom"),
                List.of("persian", "rhyperior", "zekrom"),
                List.of("persian", "machamp", "zekrom")));
    }

    /**
     * Proton, like Petrel and Jessie, has no lineups, and getRoster adds none for it.
     */
    private static RocketRosterEntry defaultProton() {
        return new RocketRosterEntry("Ejecutivo Proton", List.of("zubat", "golbat", "koffing", "weezing"), List.of("Esta Poképarada pertenece al Team Rocket."), 24, 38, 50, 5, true);
    }

    private static RocketRosterEntry defaultPetrel() {
        return new RocketRosterEntry("Ejecutivo Petrel", List.of("rattata", "raticate", "koffing", "weezing"), List.of("Tu visita termina aquí. Esta Poképarada es nuestra."), 35, 45, 75, 6, true);
    }

    private static RocketRosterEntry defaultJessie() {
        return new RocketRosterEntry("Dúo Rocket Jessie y James", List.of("ekans", "koffing", "meowth", "wobbuffet", "arbok", "weezing"),
                List.of("¡El Team Rocket viaja a la velocidad de la luz! ¡Ríndanse ahora o prepárense para luchar!"), 40, 50, 100, 8, false);
    }

    /**
     * One Forest Lab stage's payout: a pokecoin amount, counts of three items named by namespaced
     * id, and a rare candy count.
     */
    public static final class ForestLabStageReward {
        public int pokecoins;
        public String potionItem;
        public int potionCount;
        public String reviveItem;
        public int reviveCount;
        public String candyItem;
        public int candyCount;
        public int rareCandyCount;

        /**
         * Gives the same values as the first default stage.
         */
        public ForestLabStageReward() {
            this(100, "cobblemon:potion", 2, "cobblemon:revive", 1, "cobblemon:exp_candy_s", 1, 0);
        }

        public ForestLabStageReward(int pokecoins, String potionItem, int potionCount, String reviveItem, int reviveCount, String candyItem, int candyCount, int rareCandyCount) {
            this.pokecoins = pokecoins;
            this.potionItem = potionItem;
            this.potionCount = potionCount;
            this.reviveItem = reviveItem;
            this.reviveCount = reviveCount;
            this.candyItem = candyItem;
            this.candyCount = candyCount;
            this.rareCandyCount = rareCandyCount;
        }
    }

    /**
     * Rewards rise by stage: pokecoins go 100, 150, 200, 300, 500, potions move up a grade, and
     * only the fifth stage sets rareCandyCount to 1.
     */
    public static List<ForestLabStageReward> defaultForestLabRewards() {
        return List.of(
                new ForestLabStageReward(100, "cobblemon:potion", 2, "cobblemon:revive", 1, "cobblemon:exp_candy_s", 1, 0),
                new ForestLabStageReward(150, "cobblemon:super_potion", 2, "cobblemon:revive", 1, "cobblemon:exp_candy_s", 2, 0),
                new ForestLabStageReward(200, "cobblemon:hyper_potion", 2, "cobblemon:revive", 1, "cobblemon:exp_candy_m", 1, 0),
                new ForestLabStageReward(300, "cobblemon:max_potion", 2, "cobblemon:max_revive", 1, "cobblemon:exp_candy_m", 2, 0),
                new ForestLabStageReward(500, "cobblemon:max_potion", 3, "cobblemon:max_revive", 2, "cobblemon:exp_candy_l", 2, 1)
        );
    }
}
