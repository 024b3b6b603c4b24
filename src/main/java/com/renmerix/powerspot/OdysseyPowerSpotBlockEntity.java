/*
 * Holds the state of one power-spot node: its current boss, a timed cycle that is either a raid or
 * a harvest-only period, a defeat cooldown, the stationed assignment shown on it, per-player
 * collect times and two sets of winning players. serverTick drives the cycle on a staggered
 * schedule. It first copies stationed data from OdysseySavedData, then either waits out the defeat
 * cooldown or starts a raid or harvest-only period when the cycle expires. Changes call
 * method_5431 and, where the display changes, PowerSpotMinimonIntegration.syncPowerSpotDisplay and
 * method_8413. method_11007 and method_11014 persist every field, and method_16887 reuses
 * method_11007 so its tag carries the same fields.
 */
package com.renmerix.powerspot;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.TestTimerClock;
import com.renmerix.data.OdysseySavedData;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public class OdysseyPowerSpotBlockEntity extends class_2586 {
    /**
     * Last collect time per player, read through getLastCollectTime, which returns 0 for unknown
     * players. It is saved under "Cooldowns" and is never cleared by a cycle change.
     */
    private final Map<UUID, Long> playerCooldowns = new HashMap<>();
    private String bossSpecies = "charizard";
    private int bossTier = 6;
    private int bossCp = 62000;
    /**
     * Raw raid flag. isBattleActive also returns false while the defeat cooldown runs, so this
     * field alone does not mean a raid can be fought.
     */
    private boolean battleActive = true;
    /**
     * Both cycle values are in TestTimerClock milliseconds. An expiry of 0 or less makes
     * serverTick open a fresh raid, and the duration is the denominator of
     * getBattleRemainingFraction.
     */
    private long cycleExpiryTime = 0;
    private long cycleDurationMillis = 0;
    /**
     * End of the post-defeat pause in milliseconds. Any positive value makes serverTick skip
     * normal cycle handling until it passes, then reset it to 0.
     */
    private long defeatedCooldownUntil = 0;
    private boolean hasStationedPokemon = false;
    private String stationedPokemonName = "";
    private String stationedOwnerName = "";
    private String stationedSpecies = "";
    private int stationedLevel = 1;
    private long stationedExpiryTime = 0;
    private boolean battleInProgress = false;
    /**
     * victoriousPlayers can be consumed one player at a time by consumeVictory, while
     * raidVictoryPlayers only changes on a full clear or in markDefeated. So hasWonRaid can stay
     * true after the victory itself has been used.
     */
    private final Set<UUID> victoriousPlayers = new HashSet<>();
    private final Set<UUID> raidVictoryPlayers = new HashSet<>();

    public boolean isVictoriousPlayer(UUID playerId) {
        return playerId != null && victoriousPlayers.contains(playerId);
    }

    public boolean hasWonRaid(UUID playerId) {
        return playerId != null && raidVictoryPlayers.contains(playerId);
    }

    /**
     * Share of the cycle left, clamped to 0..1. With a 600000 ms duration and 150000 ms remaining
     * it gives 0.25. Past expiry the negative remainder clamps to 0, and a zero duration returns 0
     * instead of dividing.
     */
    public float getBattleRemainingFraction() {
        if (!isBattleActive() || cycleDurationMillis <= 0) return 0.0f;
        long remaining = cycleExpiryTime - TestTimerClock.now();
        return (float) Math.max(0.0, Math.min(1.0, remaining / (double) cycleDurationMillis));
    }

    public void addVictoriousPlayer(UUID playerId) {
        if (playerId != null) {
            victoriousPlayers.add(playerId);
            method_5431();
        }
    }

    public void addVictoriousPlayers(Collection<UUID> playerIds) {
        if (playerIds != null) {
            victoriousPlayers.addAll(playerIds);
            method_5431();
        }
    }

    /**
     * Removes only this player's entry in victoriousPlayers and calls method_5431 only when
     * something was removed. Their hasWonRaid result is left unchanged.
     */
    public void consumeVictory(UUID playerId) {
        if (playerId != null && victoriousPlayers.remove(playerId)) {
            method_5431();
        }
    }

    public void clearVictoriousPlayers() {
        victoriousPlayers.clear();
        raidVictoryPlayers.clear();
        method_5431();
    }

    public OdysseyPowerSpotBlockEntity(class_2338 pos, class_2680 state) {
        super(OdysseyBlocks.ODYSSEY_POWER_SPOT_BE, pos, state);
    }

    /**
     * Reading can change state: an invalid stored species, such as the null method_11014 sets for
     * a rejected saved name, makes rotateRandomBoss pick a new boss with its own tier and CP
     * before returning.
     */
    public String getBossSpecies() {
        if (!PowerSpotMinimonIntegration.isValidMaxSpecies(bossSpecies)) {
            rotateRandomBoss();
        }
        return bossSpecies;
    }

    /**
     * An invalid species is not stored. A random boss is rolled instead, which also replaces tier
     * and CP.
     */
    public void setBossSpecies(String species) {
        if (PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
            this.bossSpecies = species;
        } else {
            rotateRandomBoss();
        }
        method_5431();
    }

    public int getBossTier() {
        return bossTier;
    }

    public void setBossTier(int bossTier) {
        this.bossTier = bossTier;
        method_5431();
    }

    public int getBossCp() {
        return bossCp;
    }

    public void setBossCp(int bossCp) {
        this.bossCp = bossCp;
        method_5431();
    }

    public boolean isBattleActive() {
        return battleActive && !isDefeatedCooldown();
    }

    /**
     * Both winner sets are cleared only on a false-to-true change, so re-activating an already
     * active spot keeps its winners.
     */
    public void setBattleActive(boolean active) {
        if (active && !this.battleActive) {
            victoriousPlayers.clear();
            raidVictoryPlayers.clear();
        }
        this.battleActive = active;
        method_5431();
    }

    public long getCycleExpiryTime() {
        return cycleExpiryTime;
    }

    /**
     * The duration is recomputed from the current time only while the raw battle flag is set. In
     * harvest-only mode the old duration is kept, which the fraction ignores anyway.
     */
    public void setCycleExpiryTime(long expiryTime) {
        this.cycleExpiryTime = expiryTime;
        if (battleActive) {
            this.cycleDurationMillis = Math.max(0, expiryTime - TestTimerClock.now());
        }
        method_5431();
    }

    public long getDefeatedCooldownUntil() {
        return defeatedCooldownUntil;
    }

    public void setDefeatedCooldownUntil(long defeatedCooldownUntil) {
        this.defeatedCooldownUntil = defeatedCooldownUntil;
        method_5431();
    }

    /**
     * A stored cooldown end still counts as 0 here once its time has passed. serverTick is what
     * resets the field to 0.
     */
    public boolean isDefeatedCooldown() {
        return defeatedCooldownUntil > 0 && TestTimerClock.now() < defeatedCooldownUntil;
    }

    public long getRemainingCooldownSeconds() {
        if (!isDefeatedCooldown()) {
            return 0L;
        }
        long remainingMillis = defeatedCooldownUntil - TestTimerClock.now();
        return Math.max(0L, remainingMillis / 1000L);
    }

    /**
     * Returns 0 during the defeat cooldown and a fixed 1200 seconds (20 × 60) when no cycle has
     * been set yet. Otherwise it returns the whole seconds until cycleExpiryTime, never negative.
     */
    public long getRemainingAvailabilitySeconds() {
        if (isDefeatedCooldown()) {
            return 0L;
        }
        if (cycleExpiryTime <= 0L) {
            return 20 * 60L;
        }
        long remainingMillis = cycleExpiryTime - TestTimerClock.now();
        return Math.max(0L, remainingMillis / 1000L);
    }

    public boolean hasStationedPokemon() {
        return hasStationedPokemon;
    }

    public String getStationedPokemonName() {
        return stationedPokemonName;
    }

    public String getStationedOwnerName() {
        return stationedOwnerName;
    }

    public String getStationedSpecies() {
        return stationedSpecies;
    }

    public int getStationedLevel() {
        return stationedLevel;
    }

    /**
     * When field_11863 is set and its method_8608 is false, the answer comes live from
     * MaxBattleArenaManager for this position. Otherwise it returns the stored flag, which
     * serverTick refreshes from the same manager.
     */
    public boolean isBattleInProgress() {
        if (field_11863 != null && !field_11863.method_8608()) {
            return MaxBattleArenaManager.isBattleInProgress(field_11867);
        }
        return battleInProgress;
    }

    public void setBattleInProgress(boolean battleInProgress) {
        this.battleInProgress = battleInProgress;
        method_5431();
    }

    public long getStationedExpiryTime() {
        return stationedExpiryTime;
    }

    /**
     * Zero when nothing is stationed or no expiry is known. Otherwise it is the whole seconds
     * left, e.g. 95500 ms left gives 95.
     */
    public long getRemainingCustodySeconds() {
        if (!hasStationedPokemon || stationedExpiryTime <= 0L) {
            return 0L;
        }
        long remainingMillis = stationedExpiryTime - TestTimerClock.now();
        return Math.max(0L, remainingMillis / 1000L);
    }

    /**
     * Picks the first timer that applies, in this order: a stored defeat cooldown, then the
     * stationed expiry, then the end of a harvest-only period. An active raid gives 0.
     */
    public long getRemainingNextRaidSeconds() {
        long now = TestTimerClock.now();
        if (defeatedCooldownUntil > 0L) {
            return Math.max(0L, (defeatedCooldownUntil - now) / 1000L);
        }
        if (hasStationedPokemon && stationedExpiryTime > 0L) {
            return Math.max(0L, (stationedExpiryTime - now) / 1000L);
        }
        if (!battleActive && cycleExpiryTime > 0L) {
            return Math.max(0L, (cycleExpiryTime - now) / 1000L);
        }
        return 0L;
    }

    /**
     * Any failure or missing service falls back to a new PowerSpotConfig, so callers always get a
     * non-null config.
     */
    public PowerSpotConfig getConfig() {
        try {
            if (RenmeRix.configService() != null 
                && RenmeRix.configService().config() != null) {
                return RenmeRix.configService().config().powerspot;
            }
        } catch (Throwable ignored) {
        }
        return new PowerSpotConfig();
    }

    /**
     * Builds the candidate pool from configured bosses whose species passes isValidMaxSpecies.
     * Null entries and invalid species are skipped.
     */
    public void rotateRandomBoss() {
        PowerSpotConfig config = getConfig();
        List<PowerSpotConfig.DynamaxBossEntry> pool = new ArrayList<>();
        if (config.bosses != null) {
            for (PowerSpotConfig.DynamaxBossEntry entry : config.bosses) {
                if (entry != null && PowerSpotMinimonIntegration.isValidMaxSpecies(entry.species)) {
                    pool.add(entry);
                }
            }
        }
        
        // With no usable configured entry, a species is drawn uniformly from DYNAMAX_BOSS_POOL and
        // fixed values of tier 5 and CP 42000 are applied.
        if (pool.isEmpty()) {
            Random random = new Random();
            String randomSpecies = PowerSpotMinimonIntegration.DYNAMAX_BOSS_POOL.get(random.nextInt(PowerSpotMinimonIntegration.DYNAMAX_BOSS_POOL.size()));
            this.bossSpecies = randomSpecies;
            this.bossTier = 5;
            this.bossCp = 42000;
            method_5431();
            return;
        }
        
        Random random = new Random();
        // Weighted pick in which each weight counts as at least 1. With weights 3, 0 and 2 the
        // total is 6 and roll is 0..5: rolls 0–2 take the first entry, 3 the second and 4–5 the
        // third.
        int totalWeight = pool.stream().mapToInt(e -> Math.max(1, e.weight)).sum();
        int roll = random.nextInt(Math.max(1, totalWeight));
        PowerSpotConfig.DynamaxBossEntry selected = pool.get(0);
        int cumulative = 0;
        for (PowerSpotConfig.DynamaxBossEntry entry : pool) {
            cumulative += Math.max(1, entry.weight);
            if (roll < cumulative) {
                selected = entry;
                break;
            }
        }
        
        this.bossSpecies = selected.species;
        this.bossTier = selected.tier;
        this.bossCp = selected.baseCp;
        method_5431();
    }

    public void markDefeated() {
        markDefeated(null);
    }

    /**
     * Players are added to both winner sets and the defeat cooldown starts; serverTick opens the
     * next raid when it ends. The display is synced before the block update is sent to clients.
     */
    public void markDefeated(Collection<UUID> playerIds) {
        if (playerIds != null) {
            this.victoriousPlayers.addAll(playerIds);
            this.raidVictoryPlayers.addAll(playerIds);
        }
        // The cooldown is measured from now. For example, defeatedCooldownMinutes of 10 adds
        // 600000 ms. The long multipliers keep the product from overflowing int.
        this.defeatedCooldownUntil = TestTimerClock.now() + getConfig().defeatedCooldownMinutes * 60L * 1000L;
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            PowerSpotMinimonIntegration.syncPowerSpotDisplay(field_11863, field_11867, this);
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    /**
     * Every assignment recorded for this position is removed from OdysseySavedData, including
     * those whose owner is not found by method_14602, who then get no reward or message. The
     * stationed display fields are reset even when the list is empty.
     */
    public static void autoRecallStationedPokemon(class_3218 level, class_2338 pos, OdysseyPowerSpotBlockEntity be, String reason) {
        if (level == null || pos == null || be == null) return;
        OdysseySavedData data = OdysseySavedData.get(level.method_8503());
        List<PowerSpotStationedAssignment> assignments = data.powerSpotAssignmentsBySpot(pos);
        for (PowerSpotStationedAssignment assignment : assignments) {
            // The reward is at least 1 candy and at most 5 per stack. 8 available candies give 5,
            // and 0 give 1.
            int candies = Math.max(1, assignment.getAvailableCandies());
            data.removePowerSpotAssignment(assignment.assignmentId());
            
            class_3222 owner = level.method_8503().method_3760().method_14602(assignment.playerUuid());
            if (owner != null) {
                // Looks up the candy item by id. A null result or class_1802.field_8162 falls back
                // to class_1802.field_16998 with the same count.
                class_1792 candy = class_7923.field_41178.method_10223(class_2960.method_12829("cobblemon:rare_candy"));
                class_1799 stack;
                if (candy != null && candy != class_1802.field_8162) {
                    stack = new class_1799(candy, Math.min(5, candies));
                } else {
                    stack = new class_1799(class_1802.field_16998, Math.min(5, candies));
                }
                // If the inventory cannot take the stack, it is dropped at the player instead. The
                // count is read first, as taking the stack empties it.
                int given = stack.method_7947();
                if (!owner.method_31548().method_7394(stack)) {
                    owner.method_7328(stack, false);
                }
                owner.method_43496(class_2561.method_43470("§a¡Tu " + assignment.displayName() + " ha regresado del Nodo (" + reason + ")! Obtuviste " + given + "x Caramelos Raros."));
                owner.method_37908().method_43128(null, owner.method_23317(), owner.method_23318(), owner.method_23321(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.2f);
            }
        }
        
        // Writes the fields directly rather than through setters. The single method_5431 call
        // below covers all of them.
        be.hasStationedPokemon = false;
        be.stationedPokemonName = "";
        be.stationedOwnerName = "";
        be.stationedSpecies = "";
        be.stationedLevel = 1;
        be.stationedExpiryTime = 0L;
        be.method_5431();
    }

    /**
     * Any stationed assignments are recalled first, so a new raid never keeps a stationed Pokemon.
     * An invalid species makes rotateRandomBoss choose the boss, and in that case tier and cp are
     * ignored.
     */
    public void spawnBattle(String species, int tier, int cp, int durationMinutes) {
        if (field_11863 instanceof class_3218 serverLevel) {
            autoRecallStationedPokemon(serverLevel, field_11867, this, "ha comenzado una nueva incursión");
        }
        if (!PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
            rotateRandomBoss();
        } else {
            this.bossSpecies = species;
            this.bossTier = tier;
            this.bossCp = cp;
        }
        this.battleActive = true;
        this.defeatedCooldownUntil = 0L;
        this.victoriousPlayers.clear();
        this.raidVictoryPlayers.clear();
        // The expiry uses the raw minutes, while the stored duration is at least 1 ms. So
        // durationMinutes of 0 gives an immediately expired cycle that serverTick will replace on
        // its next pass.
        this.cycleExpiryTime = TestTimerClock.now() + durationMinutes * 60L * 1000L;
        this.cycleDurationMillis = Math.max(1, durationMinutes * 60L * 1000L);
        method_5431();
        
        if (field_11863 != null && !field_11863.method_8608()) {
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
            PowerSpotMinimonIntegration.syncPowerSpotDisplay(field_11863, field_11867, this);
        }
    }

    /**
     * Starts a period with no raid. Stationed assignments and the boss are left as they are,
     * unlike in spawnBattle.
     */
    public void setHarvestOnly(int durationMinutes) {
        this.battleActive = false;
        this.defeatedCooldownUntil = 0L;
        this.victoriousPlayers.clear();
        this.raidVictoryPlayers.clear();
        this.cycleExpiryTime = TestTimerClock.now() + durationMinutes * 60L * 1000L;
        this.cycleDurationMillis = Math.max(1, durationMinutes * 60L * 1000L);
        method_5431();
        if (field_11863 != null && !field_11863.method_8608()) {
            PowerSpotMinimonIntegration.syncPowerSpotDisplay(field_11863, field_11867, this);
            field_11863.method_8413(field_11867, method_11010(), method_11010(), 3);
        }
    }

    public long getLastCollectTime(UUID playerUuid) {
        return playerCooldowns.getOrDefault(playerUuid, 0L);
    }

    /**
     * Overwrites any earlier time for the player. No ordering check is made against the previous
     * value.
     */
    public void setLastCollectTime(UUID playerUuid, long time) {
        playerCooldowns.put(playerUuid, time);
        method_5431();
    }

    /**
     * Persists every field. Blank or null strings are left out, so on load the species stays at
     * its prior value and the stationed strings become "".
     */
    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11007(tag, registries);
        class_2487 cdTag = new class_2487();
        for (Map.Entry<UUID, Long> entry : playerCooldowns.entrySet()) {
            cdTag.method_10544(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("Cooldowns", cdTag);
        if (bossSpecies != null && !bossSpecies.isBlank()) {
            tag.method_10582("BossSpecies", bossSpecies);
        }
        tag.method_10569("BossTier", bossTier);
        tag.method_10569("BossCp", bossCp);
        tag.method_10556("BattleActive", battleActive);
        tag.method_10544("CycleExpiry", cycleExpiryTime);
        tag.method_10544("CycleDurationMillis", cycleDurationMillis);
        tag.method_10544("DefeatedCooldown", defeatedCooldownUntil);
        tag.method_10556("HasStationed", hasStationedPokemon);
        if (stationedPokemonName != null && !stationedPokemonName.isBlank()) {
            tag.method_10582("StationedName", stationedPokemonName);
        }
        if (stationedOwnerName != null && !stationedOwnerName.isBlank()) {
            tag.method_10582("StationedOwner", stationedOwnerName);
        }
        if (stationedSpecies != null && !stationedSpecies.isBlank()) {
            tag.method_10582("StationedSpecies", stationedSpecies);
        }
        tag.method_10569("StationedLevel", stationedLevel);
        tag.method_10544("StationedExpiry", stationedExpiryTime);
        // Always written as false. method_11014 also resets the flag, and the live value comes
        // from MaxBattleArenaManager.
        tag.method_10556("BattleInProgress", false);

        // The victorious list is left out entirely when empty. The raid list below is written even
        // when empty, so its presence tells method_11014 not to seed it from victoriousPlayers.
        if (!victoriousPlayers.isEmpty()) {
            class_2499 victoriousList = new class_2499();
            for (UUID uuid : victoriousPlayers) {
                class_2487 pTag = new class_2487();
                pTag.method_25927("UUID", uuid);
                victoriousList.add(pTag);
            }
            tag.method_10566("VictoriousPlayers", victoriousList);
        }

        class_2499 raidVictoryList = new class_2499();
        for (UUID uuid : raidVictoryPlayers) {
            class_2487 pTag = new class_2487();
            pTag.method_25927("UUID", uuid);
            raidVictoryList.add(pTag);
        }
        tag.method_10566("RaidVictoryPlayers", raidVictoryList);
    }

    /**
     * Clears the three collections first, so loading replaces rather than merges earlier contents.
     * Scalar fields without a key keep defaults or read as zero, except for the fallbacks noted
     * below.
     */
    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        playerCooldowns.clear();
        victoriousPlayers.clear();
        raidVictoryPlayers.clear();
        if (tag.method_10545("Cooldowns")) {
            class_2487 cdTag = tag.method_10562("Cooldowns");
            for (String key : cdTag.method_10541()) {
                // Keys that are not valid UUID strings are skipped one by one, without aborting
                // the rest of the map.
                try {
                    playerCooldowns.put(UUID.fromString(key), cdTag.method_10537(key));
                } catch (Exception ignored) {
                }
            }
        }
        // A saved species that fails validation is stored as null, which the next getBossSpecies
        // call replaces with a random boss.
        if (tag.method_10545("BossSpecies")) {
            String savedSpecies = tag.method_10558("BossSpecies");
            if (PowerSpotMinimonIntegration.isValidMaxSpecies(savedSpecies)) {
                this.bossSpecies = savedSpecies;
            } else {
                this.bossSpecies = null;
            }
        }
        if (tag.method_10545("BossTier")) {
            this.bossTier = tag.method_10550("BossTier");
        }
        if (tag.method_10545("BossCp")) {
            this.bossCp = tag.method_10550("BossCp");
        }
        if (tag.method_10545("BattleActive")) {
            this.battleActive = tag.method_10577("BattleActive");
        } else {
            this.battleActive = true;
        }
        this.cycleExpiryTime = tag.method_10537("CycleExpiry");
        // A tag without CycleDurationMillis derives it from the time left. For example, an expiry
        // 300000 ms from now gives a 300000 ms duration, and a past expiry gives 0.
        this.cycleDurationMillis = tag.method_10545("CycleDurationMillis")
            ? tag.method_10537("CycleDurationMillis")
            : Math.max(0, this.cycleExpiryTime - TestTimerClock.now());
        this.defeatedCooldownUntil = tag.method_10537("DefeatedCooldown");
        this.hasStationedPokemon = tag.method_10577("HasStationed");
        this.stationedPokemonName = tag.method_10545("StationedName") ? tag.method_10558("StationedName") : "";
        this.stationedOwnerName = tag.method_10545("StationedOwner") ? tag.method_10558("StationedOwner") : "";
        this.stationedSpecies = tag.method_10545("StationedSpecies") ? tag.method_10558("StationedSpecies") : "";
        this.stationedLevel = tag.method_10545("StationedLevel") ? tag.method_10550("StationedLevel") : 1;
        this.stationedExpiryTime = tag.method_10537("StationedExpiry");
        this.battleInProgress = false;

        if (tag.method_10545("VictoriousPlayers")) {
            class_2499 victoriousList = tag.method_10554("VictoriousPlayers", 10);
            for (int i = 0; i < victoriousList.size(); i++) {
                class_2487 pTag = victoriousList.method_10602(i);
                if (pTag.method_25928("UUID")) {
                    victoriousPlayers.add(pTag.method_25926("UUID"));
                }
            }
        }

        if (tag.method_10545("RaidVictoryPlayers")) {
            class_2499 raidVictoryList = tag.method_10554("RaidVictoryPlayers", 10);
            for (int i = 0; i < raidVictoryList.size(); i++) {
                class_2487 pTag = raidVictoryList.method_10602(i);
                if (pTag.method_25928("UUID")) {
                    raidVictoryPlayers.add(pTag.method_25926("UUID"));
                }
            }
        } else {
            // Without a RaidVictoryPlayers entry, every loaded victorious player also counts as
            // having won the raid.
            raidVictoryPlayers.addAll(victoriousPlayers);
        }
    }

    /**
     * Stationed data is refreshed first, then the defeat cooldown is handled, which returns early.
     * Otherwise a cycle is opened if none exists or if the current one has expired.
     */
    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, OdysseyPowerSpotBlockEntity blockEntity) {
        if (level.method_8608()) return;
        // Runs only when method_8510() plus pos.method_10063() is a multiple of 20, so spots at
        // different positions act on different ticks. A sum of 40 proceeds and 41 returns, and
        // negative multiples also give a remainder of 0.
        if ((level.method_8510() + pos.method_10063()) % 20 != 0) return;

        long now = TestTimerClock.now();
        PowerSpotConfig config = blockEntity.getConfig();

        // Sync stationed Pokemon data from the saved data to the block entity (synced to clients)
        if (level instanceof class_3218 serverLevel) {
            OdysseySavedData data = OdysseySavedData.get(serverLevel.method_8503());
            List<PowerSpotStationedAssignment> assignments = data.powerSpotAssignmentsBySpot(pos);
            if (!assignments.isEmpty()) {
                // When several assignments exist, only the last one in the list is shown.
                PowerSpotStationedAssignment assignment = assignments.get(assignments.size() - 1);
                blockEntity.hasStationedPokemon = true;
                blockEntity.stationedPokemonName = assignment.displayName();
                blockEntity.stationedOwnerName = assignment.playerName();
                blockEntity.stationedSpecies = assignment.speciesId();
                blockEntity.stationedLevel = assignment.level();
                // During a defeat cooldown the custody ends with the cooldown. Otherwise it ends
                // at stationedAt plus maxStationedDurationMinutes, e.g. 30 minutes adds 1800000
                // ms.
                blockEntity.stationedExpiryTime = blockEntity.defeatedCooldownUntil > 0
                    ? blockEntity.defeatedCooldownUntil
                    : assignment.stationedAt() + config.maxStationedDurationMinutes * 60L * 1000L;
            } else {
                blockEntity.hasStationedPokemon = false;
                blockEntity.stationedPokemonName = "";
                blockEntity.stationedOwnerName = "";
                blockEntity.stationedSpecies = "";
                blockEntity.stationedLevel = 1;
                blockEntity.stationedExpiryTime = 0L;
            }
            blockEntity.battleInProgress = MaxBattleArenaManager.isBattleInProgress(pos);
        }

        // When the cooldown ends, winners are cleared, stationed Pokemon are recalled and a new
        // raid opens with a rotated boss. Until then the display is re-synced on each pass and a
        // block update is sent on every fifth pass.
        if (blockEntity.defeatedCooldownUntil > 0) {
            if (now >= blockEntity.defeatedCooldownUntil) {
                blockEntity.defeatedCooldownUntil = 0L;
                blockEntity.victoriousPlayers.clear();
                blockEntity.raidVictoryPlayers.clear();
                if (level instanceof class_3218 serverLevel) {
                    autoRecallStationedPokemon(serverLevel, pos, blockEntity, "ha comenzado la siguiente incursión");
                }
                blockEntity.battleActive = true;
                blockEntity.rotateRandomBoss();
                blockEntity.cycleExpiryTime = now + config.activeBattleDurationMinutes * 60L * 1000L;
                blockEntity.cycleDurationMillis = Math.max(1, config.activeBattleDurationMinutes * 60L * 1000L);
                blockEntity.method_5431();
                
                PowerSpotMinimonIntegration.syncPowerSpotDisplay(level, pos, blockEntity);
                level.method_8413(pos, state, state, 3);
            } else {
                // Same staggered sum as above, but a multiple of 100, so this fires once every
                // five passes.
                if ((level.method_8510() + pos.method_10063()) % 100 == 0) {
                    level.method_8413(pos, state, state, 3);
                }
                PowerSpotMinimonIntegration.syncPowerSpotDisplay(level, pos, blockEntity);
            }
            return;
        }

        // No cycle yet, for example a newly placed spot or a tag with no CycleExpiry. A raid
        // always opens here without rolling eventSpawnChance.
        if (blockEntity.cycleExpiryTime <= 0) {
            if (level instanceof class_3218 serverLevel) {
                autoRecallStationedPokemon(serverLevel, pos, blockEntity, "ha comenzado una nueva incursión");
            }
            blockEntity.rotateRandomBoss();
            blockEntity.battleActive = true;
            blockEntity.victoriousPlayers.clear();
            blockEntity.raidVictoryPlayers.clear();
            blockEntity.cycleExpiryTime = now + config.activeBattleDurationMinutes * 60L * 1000L;
            blockEntity.cycleDurationMillis = Math.max(1, config.activeBattleDurationMinutes * 60L * 1000L);
            blockEntity.method_5431();
            
            PowerSpotMinimonIntegration.syncPowerSpotDisplay(level, pos, blockEntity);
            level.method_8413(pos, state, state, 3);
        } else if (now >= blockEntity.cycleExpiryTime) {
            Random random = new Random();
            boolean spawnBattle = random.nextDouble() < config.eventSpawnChance;
            
            if (spawnBattle) {
                if (level instanceof class_3218 serverLevel) {
                    autoRecallStationedPokemon(serverLevel, pos, blockEntity, "ha comenzado una nueva incursión");
                }
                blockEntity.battleActive = true;
                blockEntity.rotateRandomBoss();
                blockEntity.cycleExpiryTime = now + config.activeBattleDurationMinutes * 60L * 1000L;
                blockEntity.cycleDurationMillis = Math.max(1, config.activeBattleDurationMinutes * 60L * 1000L);
                blockEntity.victoriousPlayers.clear();
                blockEntity.raidVictoryPlayers.clear();
                PowerSpotMinimonIntegration.syncPowerSpotDisplay(level, pos, blockEntity);
            } else {
                blockEntity.battleActive = false;
                blockEntity.cycleExpiryTime = now + config.emptyNodeDurationMinutes * 60L * 1000L;
                blockEntity.cycleDurationMillis = Math.max(1, config.emptyNodeDurationMinutes * 60L * 1000L);
                blockEntity.victoriousPlayers.clear();
                blockEntity.raidVictoryPlayers.clear();
            }
            blockEntity.method_5431();
            level.method_8413(pos, state, state, 3);
        }
        
        // Reached after any cycle change as well as on quiet passes, so the periodic update and
        // display sync run here in both cases.
        if ((level.method_8510() + pos.method_10063()) % 100 == 0) {
            level.method_8413(pos, state, state, 3);
        }
        PowerSpotMinimonIntegration.syncPowerSpotDisplay(level, pos, blockEntity);
    }

    @Override
    public class_2596<class_2602> method_38235() {
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = super.method_16887(registries);
        this.method_11007(tag, registries);
        return tag;
    }
}
