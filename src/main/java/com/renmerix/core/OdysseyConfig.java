/*
 * Forms the root of the mod's configuration tree, with one section object per feature, each built
 * with its own defaults, plus a map of feature flags. defaults creates a fresh instance and fills
 * in the flags. A plain constructor call leaves featureFlags empty, while defaults enables teams
 * and pokestops and disables the other listed features.
 */
package com.renmerix.core;

import com.renmerix.gym.GymConfig;
import com.renmerix.lobby.LobbyConfigEntry;
import com.renmerix.poi.PoiConfig;
import com.renmerix.pokestop.PokestopConfig;
import com.renmerix.powerspot.PowerSpotConfig;
import com.renmerix.rocket.RocketConfig;
import com.renmerix.team.TeamConfig;

import java.util.LinkedHashMap;
import java.util.Map;

public final class OdysseyConfig {
    public static final int CONFIG_VERSION = 4;

    /**
     * Each new instance starts with CONFIG_VERSION, so a freshly built config carries 4.
     */
    public int configVersion = CONFIG_VERSION;
    /**
     * A LinkedHashMap keeps insertion order, so the flags iterate in the order defaults adds them.
     */
    public Map<String, Boolean> featureFlags = new LinkedHashMap<>();
    public long networkResyncCooldownMillis = 5_000L;
    public Map<String, LobbyConfigEntry> lobbies = defaultLobbies();
    public PoiConfig poi = new PoiConfig();
    public GymConfig gym = new GymConfig();
    public PokestopConfig pokestop = new PokestopConfig();
    public PowerSpotConfig powerspot = new PowerSpotConfig();
    public RocketConfig rocket = new RocketConfig();
    public ExplorationConfig exploration = new ExplorationConfig();
    public EconomyConfig economy = new EconomyConfig();
    public CurrencyExchangeConfig currencyExchange = new CurrencyExchangeConfig();
    public TeamConfig team = new TeamConfig();
    public LureSpawnConfig lureSpawns = new LureSpawnConfig();
    public StructureAmbienceConfig structureAmbience = new StructureAmbienceConfig();

    public static OdysseyConfig defaults() {
        OdysseyConfig config = new OdysseyConfig();
        config.featureFlags.put("teams", true);
        config.featureFlags.put("lobbies", false);
        config.featureFlags.put("gym", false);
        config.featureFlags.put("gymCobblemonDefenders", false);
        config.featureFlags.put("gymCobblemonBattles", false);
        config.featureFlags.put("gymTerritorialCombat", false);
        config.featureFlags.put("gymMotivation", false);
        config.featureFlags.put("pokestops", true);
        config.featureFlags.put("rocket", false);
        return config;
    }

    /**
     * Three lobby entries keyed mystic, valor and instinct, each a default LobbyConfigEntry in
     * insertion order.
     */
    private static Map<String, LobbyConfigEntry> defaultLobbies() {
        Map<String, LobbyConfigEntry> map = new LinkedHashMap<>();
        map.put("mystic", new com.renmerix.lobby.LobbyConfigEntry());
        map.put("valor", new com.renmerix.lobby.LobbyConfigEntry());
        map.put("instinct", new com.renmerix.lobby.LobbyConfigEntry());
        return map;
    }
}
