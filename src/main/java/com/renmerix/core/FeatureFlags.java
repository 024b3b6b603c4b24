/*
 * Immutable snapshot of the on/off switches in the config's featureFlags map. fromConfig is the
 * only way to build one and reads each key once. The accessors then return the stored values, so a
 * changed config takes effect only through a new snapshot.
 */
package com.renmerix.core;

public final class FeatureFlags {
    private final boolean teamsEnabled;
    private final boolean lobbiesEnabled;
    private final boolean gymEnabled;
    private final boolean gymCobblemonDefendersEnabled;
    private final boolean gymCobblemonBattlesEnabled;
    private final boolean gymTerritorialCombatEnabled;
    private final boolean gymMotivationEnabled;
    private final boolean pokestopsEnabled;
    private final boolean rocketEnabled;

    /**
     * Private, so every instance comes from fromConfig.
     */
    private FeatureFlags(boolean teamsEnabled, boolean lobbiesEnabled, boolean gymEnabled,
                         boolean gymCobblemonDefendersEnabled, boolean gymCobblemonBattlesEnabled,
                         boolean gymTerritorialCombatEnabled, boolean gymMotivationEnabled,
                         boolean pokestopsEnabled, boolean rocketEnabled) {
        this.teamsEnabled = teamsEnabled;
        this.lobbiesEnabled = lobbiesEnabled;
        this.gymEnabled = gymEnabled;
        this.gymCobblemonDefendersEnabled = gymCobblemonDefendersEnabled;
        this.gymCobblemonBattlesEnabled = gymCobblemonBattlesEnabled;
        this.gymTerritorialCombatEnabled = gymTerritorialCombatEnabled;
        this.gymMotivationEnabled = gymMotivationEnabled;
        this.pokestopsEnabled = pokestopsEnabled;
        this.rocketEnabled = rocketEnabled;
    }

    public static FeatureFlags fromConfig(OdysseyConfig config) {
        // getOrDefault supplies the default only when the key is absent. Teams, pokestops and
        // rocket are on unless switched off, while lobbies and the five gym-related switches stay
        // off unless switched on.
        boolean teams = config.featureFlags.getOrDefault("teams", true);
        boolean lobbies = config.featureFlags.getOrDefault("lobbies", false);
        boolean gym = config.featureFlags.getOrDefault("gym", false);
        // The gym sub-switches are read on their own. Nothing here ties them to the main gym
        // switch, so a check that needs both must test both.
        boolean gymCobblemonDefenders = config.featureFlags.getOrDefault("gymCobblemonDefenders", false);
        boolean gymCobblemonBattles = config.featureFlags.getOrDefault("gymCobblemonBattles", false);
        boolean gymTerritorialCombat = config.featureFlags.getOrDefault("gymTerritorialCombat", false);
        boolean gymMotivation = config.featureFlags.getOrDefault("gymMotivation", false);
        boolean pokestops = config.featureFlags.getOrDefault("pokestops", true);
        boolean rocket = config.featureFlags.getOrDefault("rocket", true);
        // The arguments must follow the constructor's order exactly; swapping two booleans here
        // would still compile but assign the wrong feature.
        return new FeatureFlags(teams, lobbies, gym, gymCobblemonDefenders, gymCobblemonBattles,
                gymTerritorialCombat, gymMotivation, pokestops, rocket);
    }

    public boolean teamsEnabled() { return teamsEnabled; }
    public boolean lobbiesEnabled() { return lobbiesEnabled; }
    public boolean gymEnabled() { return gymEnabled; }
    public boolean gymCobblemonDefendersEnabled() { return gymCobblemonDefendersEnabled; }
    public boolean gymCobblemonBattlesEnabled() { return gymCobblemonBattlesEnabled; }
    public boolean gymTerritorialCombatEnabled() { return gymTerritorialCombatEnabled; }
    public boolean gymMotivationEnabled() { return gymMotivationEnabled; }
    public boolean pokestopsEnabled() { return pokestopsEnabled; }
    public boolean rocketEnabled() { return rocketEnabled; }
}
