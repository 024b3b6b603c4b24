/*
 * Loads the mod's JSON config, upgrades older files in place and writes the result back. reload
 * reads the file into current, then runs a series of schema checks against the raw JSON tree. Each
 * check fills or resets a section, often after copying the untouched file to a one-time backup,
 * and then calls save. The constructor calls reload, so config() is usable as soon as the service
 * exists. A missing file is created from defaults, while an unreadable one is left alone and
 * defaults are served from memory.
 */
package com.renmerix.core;

import com.renmerix.core.api.ConfigService;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;
import com.google.gson.JsonObject;
import com.google.gson.JsonParseException;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.LinkedHashMap;

public final class FileConfigService implements ConfigService {
    private static final Gson GSON = new GsonBuilder().setPrettyPrinting().create();

    private final Path configFile;
    /**
     * Replaced as a whole on each reload; save always writes this object.
     */
    private OdysseyConfig current;

    public FileConfigService(Path configDir) {
        this.configFile = configDir.resolve("cobble_go_odyssey.json");
        reload();
    }

    @Override
    public OdysseyConfig config() {
        return current;
    }

    @Override
    public void reload() {
        try {
            if (Files.exists(configFile)) {
                String json = Files.readString(configFile);
                OdysseyConfig loaded = GSON.fromJson(json, OdysseyConfig.class);
                current = loaded != null ? loaded : OdysseyConfig.defaults();

                // The presence checks use the raw tree because Gson fills absent fields with the
                // class defaults, so in the parsed object a missing key looks the same as a
                // default value.
                JsonObject root = JsonParser.parseString(json).getAsJsonObject();
                if (current.pokestop != null
                        && (!root.has("pokestop") || !root.get("pokestop").isJsonObject()
                        || !root.getAsJsonObject("pokestop").has("eggRewardsVersion")
                        || current.pokestop.eggRewardsVersion < 1)) {
                    // Backups are copied only when absent, so a later run never overwrites the
                    // copy taken before the first migration.
                    Path backup = configFile.resolveSibling(configFile.getFileName() + ".before-egg-rewards.bak");
                    if (!Files.exists(backup)) Files.copy(configFile, backup);
                    current.pokestop.migrateEggRewards();
                    save();
                }
                if (current.gym != null
                        && (!root.has("gym") || !root.get("gym").isJsonObject()
                        || !root.getAsJsonObject("gym").has("dailyFreeRaidPassLimit")
                        || !root.getAsJsonObject("gym").has("gymControlBonusPicks"))) {
                    Path backup = configFile.resolveSibling(configFile.getFileName() + ".before-photodisc-rewards.bak");
                    if (!Files.exists(backup)) Files.copy(configFile, backup);
                    // Nothing changes in memory here; saving writes the newly added gym keys into
                    // the file with their defaults.
                    save();
                }
                if (current.structureAmbience != null
                        && (!root.has("structureAmbience") || !root.get("structureAmbience").isJsonObject()
                        || !root.getAsJsonObject("structureAmbience").has("typedParticlesVersion"))) {
                    if (current.structureAmbience.lureParticlesByType == null) current.structureAmbience.lureParticlesByType = new LinkedHashMap<>();
                    // Default particle entries are added only for types the file lacks, so entries
                    // the user edited are kept.
                    new StructureAmbienceConfig().lureParticlesByType.forEach(current.structureAmbience.lureParticlesByType::putIfAbsent);
                    save();
                }
                if (!root.has("economy") || !root.get("economy").isJsonObject() || !root.getAsJsonObject("economy").has("shopPrices")) {
                    Path backup = configFile.resolveSibling(configFile.getFileName() + ".before-shop-economy.bak");
                    if (!Files.exists(backup)) Files.copy(configFile, backup);
                    if (current.economy == null) current.economy = new EconomyConfig();
                    save();
                }
                if (!root.has("currencyExchange") || !root.get("currencyExchange").isJsonObject()) {
                    if (current.currencyExchange == null) current.currencyExchange = new CurrencyExchangeConfig();
                    save();
                }
                if (!root.has("exploration") || !root.get("exploration").isJsonObject()
                        || !root.getAsJsonObject("exploration").has("incubationSchemaVersion")) {
                    if (current.exploration == null) current.exploration = new ExplorationConfig();
                    if (current.economy != null && current.economy.shopPrices != null) {
                        // Adds a default price for the super incubator without replacing a price
                        // the user already set.
                        current.economy.shopPrices.putIfAbsent("cobble_go_odyssey:super_egg_incubator", 200);
                    }
                    save();
                }
                // A lureSpawns section with a schemaVersion below 3 has its multipliers, chance
                // and source reset to the new values, while its other fields stay. A section
                // without schemaVersion, or no section at all, is replaced entirely by defaults.
                if (root.has("lureSpawns") && root.get("lureSpawns").isJsonObject()
                        && root.getAsJsonObject("lureSpawns").has("schemaVersion")) {
                    if (current.lureSpawns.schemaVersion < 3) {
                        Path backup = configFile.resolveSibling(configFile.getFileName() + ".before-snack-balance.bak");
                        if (!Files.exists(backup)) Files.copy(configFile, backup);
                        current.lureSpawns.schemaVersion = 3;
                        current.lureSpawns.bucketMultipliers = new LureSpawnConfig().bucketMultipliers;
                        current.lureSpawns.spawnChance = 0.85;
                        current.lureSpawns.bucketSource = "poke_snack";
                        save();
                    }
                } else {
                    Path backup = configFile.resolveSibling(configFile.getFileName() + ".before-natural-lures.bak");
                    if (!Files.exists(backup)) Files.copy(configFile, backup);
                    current.lureSpawns = new LureSpawnConfig();
                    save();
                }
            } else {
                current = OdysseyConfig.defaults();
                save();
            }
        } catch (IOException | JsonParseException | IllegalStateException e) {
            // No sobrescribir un config malformado, para que se pueda corregir.
            RenmeRix.LOGGER.error("No se pudo leer {}, se usan valores por defecto sin tocar el archivo existente.", configFile, e);
            // IllegalStateException covers a file whose top level isn't a JSON object. In each
            // caught case, defaults are used in memory and this branch does not write the file.
            current = OdysseyConfig.defaults();
        }
    }

    @Override
    public void save() {
        try {
            // Creates the config directory first so the first save works on a fresh setup. Write
            // failures are logged, not thrown, so callers can't tell whether the file changed.
            Files.createDirectories(configFile.getParent());
            Files.writeString(configFile, GSON.toJson(current));
        } catch (IOException e) {
            RenmeRix.LOGGER.error("No se pudo escribir {}", configFile, e);
        }
    }
}
