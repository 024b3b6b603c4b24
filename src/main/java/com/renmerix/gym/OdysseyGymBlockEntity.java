/*
 * Runs the server-side state of a gym marker block: the controlling team, owner, defender count, a
 * raid cycle (none, egg, active raid, then cooldown) and the photo-disc reward spin. Timed
 * transitions happen in serverTick, which works once per 20-tick window per block: it hatches
 * eggs, ends expired raids, rolls new eggs from the weighted boss list, and mirrors team, defender
 * count and display from the gym registry. Raid transitions mark the entity changed and push a
 * block update so clients see them. All persisted state round-trips through method_11007 and
 * method_11014, and loading repairs inconsistent flag combinations. Times are TestTimerClock
 * milliseconds, and pausing freezes the remaining time of the current stage.
 */
package com.renmerix.gym;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseyConfig;
import com.renmerix.core.TestTimerClock;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.pokestop.PhotoDiscInventoryGrant;
import com.renmerix.pokestop.PokestopRewardRoll;
import com.renmerix.pokestop.PokestopRewardTable;
import com.renmerix.pokestop.RolledReward;
import com.renmerix.rocket.RocketTrainerService;
import com.renmerix.team.TeamId;

import java.nio.charset.StandardCharsets;
import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ThreadLocalRandom;
import java.util.stream.Collectors;

import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1935;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_243;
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
import net.minecraft.server.MinecraftServer;

public class OdysseyGymBlockEntity extends class_2586 {

    /**
     * Mirrors the TEAM property of the block state. The constructor and setTeam keep the two in
     * step, and serverTick overwrites both from the gym record.
     */
    private TeamId team = TeamId.NONE;
    /**
     * Set while Team Rocket holds the gym. While it is set, non-shadow eggs and raids are refused
     * and automatic spawning in serverTick is skipped.
     */
    private boolean rocketOccupied = false;
    /**
     * Read together with raidStage. isRaidActive only trusts it for stage 1 or 2, and loading
     * treats it plus a raid expiry as stage 2.
     */
    private boolean raidActive = false;
    private String gymName = "Gimnasio Territorial";
    private UUID ownerUuid = null;
    private String ownerName = "";
    private int defendersCount = 0;

    // Raid state
    private int raidStage = 0; // 0=None, 1=Egg, 2=Active
    /**
     * Defaults that apply until startEgg, startRaid or a load replaces them.
     */
    private String raidBossSpecies = "charizard";
    private boolean isMegaRaid = true;
    private boolean shadowRaid = false; // true cuando hay líder de Team Rocket
    private int raidTier = 6;
    private int raidBossCp = 54200;
    /**
     * Absolute expiry times in clock milliseconds. Zero means unset, and every timer check
     * requires a value above zero.
     */
    private long eggExpiresAt = 0;
    private long raidExpiresAt = 0;
    /**
     * Full length of the current stage, used only as the denominator of getRaidRemainingFraction.
     * It is zero outside that stage.
     */
    private long eggDurationMillis = 0;
    private long raidDurationMillis = 0;
    /**
     * New for each started egg or raid. Hatching keeps it, so victories in the active phase belong
     * to the egg's event.
     */
    private UUID raidEventId;
    /**
     * Players who won the current event, persisted so hasWonRaid survives restarts. It is cleared
     * only when a new egg or raid starts.
     */
    private final Set<UUID> victoriousRaidPlayers = new HashSet<>();

    // Cooldowns & Timers
    private long cooldownUntil = 0;
    /**
     * Last time the automatic spawn roll ran. It throttles rolls to config.checkIntervalMinutes.
     */
    private long lastRaidCheckTime = 0;
    /**
     * While paused, remaining-time getters read the clock at raidTimerPausedAt, and serverTick
     * skips every timed branch.
     */
    private boolean raidTimerPaused = false;
    private long raidTimerPausedAt = 0;
    /**
     * Player to time of their last successful spin, the basis for the per-player cooldown.
     */
    private final Map<UUID, Long> photoDiscSpins = new HashMap<>();
    /**
     * Player to UTC epoch day on which this gym last gave them a free raid pass.
     */
    private final Map<UUID, Long> dailyRaidPassAwarded = new HashMap<>();
    /**
     * Player to a summary "itemId=count;..." of their last spin. It is kept only in memory,
     * because method_11007 never writes it.
     */
    private final Map<UUID, String> lastSpinItems = new HashMap<>();

    /**
     * Fallback spin cooldown of 5 minutes, used when no config is loaded.
     */
    public static final int PHOTO_DISC_COOLDOWN_MILLIS = 300_000;

    public OdysseyGymBlockEntity(class_2338 pos, class_2680 state) {
        super(OdysseyBlocks.ODYSSEY_GYM_BE, pos, state);
        // Takes the initial team from the block state when it carries TEAM, so a freshly placed
        // marker matches its block.
        if (state.method_28498(OdysseyGymMarkerBlock.TEAM)) {
            this.team = (TeamId)((Object)state.method_11654(OdysseyGymMarkerBlock.TEAM));
        }
    }

    public TeamId getTeam() {
        return this.team;
    }

    public void setTeam(TeamId newTeam) {
        this.team = newTeam;
        // Writes the new team into the block property as well. Without a world, only the field
        // changes.
        if (this.field_11863 != null && this.method_11010().method_28498(OdysseyGymMarkerBlock.TEAM)) {
            this.field_11863.method_8652(this.field_11867, this.method_11010().method_11657(OdysseyGymMarkerBlock.TEAM, newTeam), 3);
        }
        this.method_5431();
    }

    public boolean isRocketOccupied() {
        return this.rocketOccupied;
    }

    /**
     * Occupies with a random SHADOW catalog species (falling back to "mewtwo") at the fixed tier
     * and CP preset below. The egg length comes from config, or 30 minutes.
     */
    public void setRocketOccupied(boolean occupied) {
        // Pick random Shadow species from catalog
        String defaultSpecies = "mewtwo";
        try {
            List<String> shadowSp = AdminRaidCatalog.species("SHADOW");
            if (shadowSp != null && !shadowSp.isEmpty()) {
                defaultSpecies = shadowSp.get(ThreadLocalRandom.current().nextInt(shadowSp.size()));
            }
        } catch (Throwable ignored) {}
        GymRaidConfig config = getRaidConfig();
        int defaultMins = (config != null && config.eggDurationMinutes > 0) ? config.eggDurationMinutes : 30;
        setRocketOccupied(occupied, defaultSpecies, 5, 54148, defaultMins);
    }

    public void setRocketOccupied(boolean occupied, String species, int tier, int cp, int minutes) {
        // Returns early when nothing would change: clearing an already clear gym, or occupying
        // while a stage runs. Occupying with stage 0 continues even if the flag is already set, so
        // an idle Rocket gym gets a fresh shadow egg.
        if (this.rocketOccupied == occupied && (!occupied || this.raidStage != 0)) {
            return;
        }

        this.rocketOccupied = occupied;
        if (occupied) {
            // If no raid is running, start an Egg
            if (this.raidStage == 0) {
                String actualSpecies = (species != null && !species.isBlank()) ? species : "mewtwo";
                int actualTier = tier > 0 ? tier : 5;
                // Non-positive arguments fall back to defaults. The tier becomes 5, the CP preset
                // depends on whether the tier is at least 5, and the minutes come from config or
                // 30.
                int actualCp = cp > 0 ? cp : (actualTier >= 5 ? 54148 : 28300);
                int actualMins = minutes > 0 ? minutes : (getRaidConfig() != null && getRaidConfig().eggDurationMinutes > 0 ? getRaidConfig().eggDurationMinutes : 30);

                // Start an Egg phase natively, forced as Shadow
                startEgg(actualTier, actualMins, actualSpecies, false, true, actualCp);
            } else {
                // If a raid is already running, allow it to be upgraded to shadow/rocket raid
                this.shadowRaid = true;
                // Upgrading a running stage keeps its timers, species and event id. Shadow always
                // clears mega in this class.
                this.isMegaRaid = false;
            }
        } else {
            // If there was a raid or Rocket raid, end it (resets shadowRaid and rocketOccupied).
            if (this.raidActive || this.shadowRaid) {
                // endRaid also clears rocketOccupied, resets the pause and starts the cooldown.
                // When neither flag was set, only the occupation flag changes.
                endRaid();
            }
        }
        this.method_5431();
        if (this.field_11863 != null) {
            // Client update plus a resync with RocketTrainerService on server worlds, for both
            // occupying and releasing.
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
            if (this.field_11863 instanceof class_3218 sPlayer) {
                RocketTrainerService.syncGym(sPlayer, this.field_11867, this);
            }
        }
    }

    public UUID getOwnerUuid() {
        return this.ownerUuid;
    }

    public void setOwnerUuid(UUID newOwnerUuid) {
        this.ownerUuid = newOwnerUuid;
        this.method_5431();
    }

    public String getOwnerName() {
        // Maps a null name to "", matching what method_11007 leaves out.
        return this.ownerName == null ? "" : this.ownerName;
    }

    public void setOwnerName(String newOwnerName) {
        this.ownerName = newOwnerName;
        this.method_5431();
    }

    public boolean isRaidActive() {
        // raidActive alone can disagree with the stage, so both must hold. For example, stage 0
        // with raidActive true reports false.
        return this.raidActive && (this.raidStage == 1 || this.raidStage == 2);
    }

    public void setRaidActive(boolean active) {
        this.raidActive = active;
        this.method_5431();
    }

    public int getRaidStage() {
        return raidStage;
    }

    public void setRaidStage(int stage) {
        this.raidStage = stage;
        // Derives raidActive from the stage but touches no timers. Setting stage 2 without an
        // expiry means serverTick never ends that raid.
        this.raidActive = stage > 0;
        this.method_5431();
    }

    public long getEggExpiresAt() {
        return eggExpiresAt;
    }

    public void setEggExpiresAt(long expiresAt) {
        this.eggExpiresAt = expiresAt;
        this.method_5431();
    }

    public long getCooldownUntil() {
        return cooldownUntil;
    }

    public void setCooldownUntil(long until) {
        this.cooldownUntil = until;
        this.method_5431();
    }

    public String getRaidBossSpecies() {
        return this.raidBossSpecies;
    }

    public boolean isMegaRaid() {
        return this.isMegaRaid;
    }

    public boolean isShadowRaid() {
        return this.shadowRaid;
    }

    public int getRaidTier() {
        return this.raidTier;
    }

    public int getRaidBossCp() {
        return this.raidBossCp;
    }

    /**
     * Segundos restantes del evento activo (huevo o incursi\u00f3n). 0 si no hay.
     */
    public int getRaidRemainingSeconds() {
        // A paused timer reports the value frozen at the pause moment. Integer division truncates,
        // so 59,999 ms left gives 59.
        long now = this.raidTimerPaused ? this.raidTimerPausedAt : TestTimerClock.now();
        if (this.raidStage == 1 && this.eggExpiresAt > 0L) {
            return (int) Math.max(0L, (this.eggExpiresAt - now) / 1000L);
        }
        if (this.raidStage == 2 && this.raidExpiresAt > 0L) {
            return (int) Math.max(0L, (this.raidExpiresAt - now) / 1000L);
        }
        return 0;
    }

    /**
     * Fracci\u00f3n de tiempo restante del evento activo (1.0 = todo el tiempo, 0.0 = expirado). 0 si no hay raid/huevo.
     */
    public float getRaidRemainingFraction() {
        // Zero total covers stage 0 and unset durations, and returns 0 instead of dividing.
        // Example: a 30-minute egg (1,800,000 ms) with 450,000 ms left gives 0.25, and an overdue
        // stage clamps to 0.
        long total = this.raidStage == 1 ? this.eggDurationMillis : (this.raidStage == 2 ? this.raidDurationMillis : 0L);
        if (total <= 0L) {
            return 0.0f;
        }
        long expiresAt = this.raidStage == 1 ? this.eggExpiresAt : this.raidExpiresAt;
        long now = this.raidTimerPaused ? this.raidTimerPausedAt : TestTimerClock.now();
        return (float) Math.max(0.0, Math.min(1.0, (double) (expiresAt - now) / (double) total));
    }

    public UUID getRaidEventId() {
        return this.raidEventId;
    }

    public boolean hasWonRaid(UUID playerUuid) {
        return playerUuid != null && this.victoriousRaidPlayers.contains(playerUuid);
    }

    public void recordRaidVictory(UUID eventId, Collection<UUID> playerUuids) {
        // Victories count only during the active stage of the same event. Reports for an earlier
        // event are ignored once a new id exists.
        if (this.raidStage != 2 || eventId == null || !eventId.equals(this.raidEventId) || playerUuids == null) {
            return;
        }
        // addAll is true only when at least one player is new, so repeated reports neither mark
        // changes nor send updates.
        if (this.victoriousRaidPlayers.addAll(playerUuids)) {
            this.method_5431();
            if (this.field_11863 != null && !this.field_11863.method_8608()) {
                this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
            }
        }
    }

    public boolean isRaidTimerPaused() {
        return this.raidTimerPaused;
    }

    public void setRaidTimerPaused(boolean paused) {
        // Ignoring repeated calls keeps the original pause moment. Otherwise a second pause would
        // lose the paused time already accrued.
        if (this.raidTimerPaused == paused) {
            return;
        }
        long now = TestTimerClock.now();
        if (paused) {
            this.raidTimerPaused = true;
            this.raidTimerPausedAt = now;
        } else {
            // Resuming pushes the current stage's expiry back by the paused span. Example: paused
            // at 100,000 and resumed at 190,000 moves the expiry 90,000 ms later. With stage 0,
            // only the flags reset.
            long elapsed = Math.max(0L, now - this.raidTimerPausedAt);
            if (this.raidStage == 1 && this.eggExpiresAt > 0L) {
                this.eggExpiresAt += elapsed;
            }
            if (this.raidStage == 2 && this.raidExpiresAt > 0L) {
                this.raidExpiresAt += elapsed;
            }
            this.raidTimerPaused = false;
            this.raidTimerPausedAt = 0L;
        }

        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    public void startEgg(int tier, int eggDurationMins, String species, boolean isMega, int cp) {
        // Overload defaulting shadow to false
        this.startEgg(tier, eggDurationMins, species, isMega, false, cp);
    }

    public void startEgg(int tier, int eggDurationMins, String species, boolean isMega, boolean shadow, int cp) {
        // Refused silently while Rocket occupies the gym, and the caller gets no signal. Shadow
        // eggs pass and reassert occupation below.
        if (this.rocketOccupied && !shadow) return; // Do not allow player Egg unless shadow is requested

        long now = TestTimerClock.now();
        this.raidStage = 1;
        this.raidActive = true;
        this.raidTier = tier;
        // Minutes are widened to long before multiplying. The duration floor of 1 ms keeps the
        // fraction defined: a 0-minute egg expires at once and hatches on the next tick.
        this.eggExpiresAt = now + (eggDurationMins * 60L * 1000L);
        this.eggDurationMillis = Math.max(1L, eggDurationMins * 60L * 1000L);
        this.raidDurationMillis = 0L;
        // Each egg starts a new event with no winners, so hasWonRaid answers only for this egg and
        // its hatched raid.
        this.raidEventId = UUID.randomUUID();
        this.victoriousRaidPlayers.clear();
        this.raidExpiresAt = 0L;
        this.raidBossSpecies = species;
        this.isMegaRaid = isMega;
        this.shadowRaid = shadow;
        // A shadow egg always marks the gym as Rocket-occupied and can't be mega.
        if (shadow) {
            this.rocketOccupied = true;
            this.isMegaRaid = false;
        }
        this.raidBossCp = cp;
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    public void startRaid(String species, boolean isMega, int tier, int cp, int activeDurationMins) {
        // Overload defaulting shadow to false
        this.startRaid(species, isMega, false, tier, cp, activeDurationMins);
    }
    
    public void startRaid(String species, boolean isMega, boolean shadow, int tier, int cp, int activeDurationMins) {
        // Same Rocket guard as startEgg. This path skips the egg and starts stage 2 immediately.
        if (this.rocketOccupied && !shadow) return; // Do not allow starting active raid if rocket occupied and not shadow

        long now = TestTimerClock.now();
        this.raidStage = 2;
        this.raidActive = true;
        this.raidBossSpecies = species;
        this.isMegaRaid = isMega;
        this.shadowRaid = shadow;
        if (shadow) {
            this.rocketOccupied = true;
            this.isMegaRaid = false;
        }
        this.raidTier = tier;
        this.raidBossCp = cp;
        // Active-raid timers replace any egg timers, which are zeroed so the egg branch of
        // serverTick and the fraction ignore them.
        this.raidExpiresAt = now + (activeDurationMins * 60L * 1000L);
        this.raidDurationMillis = Math.max(1L, activeDurationMins * 60L * 1000L);
        this.eggDurationMillis = 0L;
        this.raidEventId = UUID.randomUUID();
        this.victoriousRaidPlayers.clear();
        this.eggExpiresAt = 0L;
        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    /**
     * Returns to stage 0 from any stage, clears Rocket occupation and starts the cooldown from
     * now. The event id and winners stay until the next start.
     */
    public void endRaid() {
        long now = TestTimerClock.now();
        boolean wasRocket = this.shadowRaid || this.rocketOccupied;

        this.raidStage = 0;
        this.raidActive = false;
        this.raidExpiresAt = 0L;
        this.eggExpiresAt = 0L;
        this.shadowRaid = false;
        this.rocketOccupied = false;
        // The raid's pause ends with it, so the next egg's timer runs.
        this.raidTimerPaused = false;
        this.raidTimerPausedAt = 0L;

        // Apply Cooldown
        GymRaidConfig config = getRaidConfig();
        // serverTick rolls no new egg before cooldownUntil. The minimum spawn interval is also
        // measured from this time.
        this.cooldownUntil = now + (config.cooldownMinutes * 60L * 1000L);

        this.method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
            // On server worlds, RocketTrainerService is told the gym is free.
            if (this.field_11863 instanceof class_3218 sPlayer) {
                RocketTrainerService.syncGym(sPlayer, this.field_11867, this);
            }
        }
    }

    public String getGymName() {
        return this.gymName;
    }

    public void setGymName(String newGymName) {
        this.gymName = newGymName;
        this.method_5431();
    }

    public int getDefendersCount() {
        return this.defendersCount;
    }

    public void setDefendersCount(int count) {
        this.defendersCount = count;
        this.method_5431();
    }

    /**
     * Whole seconds left, rounded up, with a configured cooldown overriding the constant. Example:
     * 300,000 ms cooldown and 61,500 ms elapsed leave 238,500 ms, which gives 239.
     */
    public int getPhotoDiscCooldownSeconds(UUID playerUuid) {
        Long lastSpin = this.photoDiscSpins.get(playerUuid);
        if (lastSpin == null) {
            return 0;
        }
        long now = TestTimerClock.now();
        long elapsed = Math.max(0L, now - lastSpin);
        long cooldownMillis = PHOTO_DISC_COOLDOWN_MILLIS;
        if (RenmeRix.configService() != null && RenmeRix.configService().config() != null) {
            cooldownMillis = RenmeRix.configService().config().pokestop.defaultSpinCooldownMillis;
        }
        // A negative config becomes 0, which means no cooldown. The cap keeps the second count
        // within int range.
        cooldownMillis = Math.max(0L, Math.min(cooldownMillis, (long) Integer.MAX_VALUE * 1000L));
        if (elapsed >= cooldownMillis) {
            return 0;
        }
        return (int) Math.ceil((cooldownMillis - elapsed) / 1000.0);
    }

    /**
     * Falls back to a fresh default GymRaidConfig when the config service is missing or throws, so
     * callers need not check for it.
     */
    private GymRaidConfig getRaidConfig() {
        try {
            if (RenmeRix.configService() != null && RenmeRix.configService().config() != null) {
                return RenmeRix.configService().config().gym.raids;
            }
        } catch (Throwable ignored) {}
        return new GymRaidConfig();
    }

    /**
     * Returns "" for players who have never spun here since the last load or clear.
     */
    public String lastSpinItems(UUID playerUuid) {
        return this.lastSpinItems.getOrDefault(playerUuid, "");
    }

    /**
     * Validates, rolls, filters, optionally adds a free raid pass, checks inventory space, then
     * grants and records. It returns true only when items were given, and any earlier failure
     * leaves the cooldown untouched.
     */
    public boolean spinPhotoDisc(class_3222 player) {
        // Spins are handled server-side only, for players in this block's world.
        if (this.field_11863 == null || this.field_11863.method_8608() || player.method_37908() != this.field_11863) {
            return false;
        }
        // Compares the squared distance to the block centre, so the player must be within 8
        // blocks.
        if (player.method_5707(class_243.method_24953(this.field_11867)) > 64.0) {
            return false;
        }

        UUID playerUuid = player.method_5667();
        int cooldownSeconds = this.getPhotoDiscCooldownSeconds(playerUuid);
        if (cooldownSeconds > 0) {
            // Example: 239 seconds are shown as "3m 59s".
            int minutes = cooldownSeconds / 60;
            int seconds = cooldownSeconds % 60;
            player.method_43496(class_2561.method_43470("\u00a7cEl Fotodisco a\u00fan se est\u00e1 enfriando. Espera " + minutes + "m " + seconds + "s."));
            return false;
        }

        Random random = new Random();

        TeamId dbTeam = RenmeRix.teams().currentTeam(player.field_13995, playerUuid);
        // A gym with no team never grants the control bonus, even to players without a team.
        boolean isControllingTeam = this.team != TeamId.NONE && this.team == dbTeam;
        OdysseyConfig config = RenmeRix.configService().config();
        Map<String, PokestopRewardTable> tablesByCategory = config.pokestop.rewardTablesByCategory;
        PokestopRewardTable configTable = tablesByCategory == null ? null : tablesByCategory.get("default");
        // Only the "default" category table is used. A missing or empty table aborts before any
        // roll.
        if (configTable == null || configTable.entries == null || configTable.entries.isEmpty()) {
            player.method_43496(class_2561.method_43470("\u00a7cNo hay premios configurados para el fotodisco."));
            return false;
        }

        // A fresh table carries the bonus picks without altering the config table. Its entries
        // list is the same list, not a copy.
        PokestopRewardTable table = new PokestopRewardTable();
        table.entries = configTable.entries;
        // The bonus applies only to the controlling team while Rocket is absent. Example: picksMin
        // 3, picksMax 4 and a bonus of 2 roll between 5 and 6.
        int controlBonusPicks = isControllingTeam && !this.rocketOccupied ? Math.clamp(config.gym.gymControlBonusPicks, 0, 16) : 0;
        table.picksMin = Math.clamp(configTable.picksMin, 0, 48) + controlBonusPicks;
        table.picksMax = Math.clamp(configTable.picksMax, 0, 48) + controlBonusPicks;

        ArrayList<class_1799> roll = new ArrayList<>();
        for (RolledReward reward : PokestopRewardRoll.roll(table, random)) {
            class_2960 id = class_2960.method_12829(reward.itemId());
            // Skips rewards whose id doesn't parse, isn't registered or resolves to air, instead
            // of failing the whole spin.
            if (id == null || !class_7923.field_41178.method_10250(id) || class_7923.field_41178.method_10223(id) == class_1802.field_8162) continue;
            roll.add(new class_1799((class_1935)class_7923.field_41178.method_10223(id), reward.count()));
        }

        // Fails when every rolled reward was dropped, including a roll of zero picks.
        if (roll.isEmpty()) {
            player.method_43496(class_2561.method_43470("\u00a7cLos premios configurados no existen en el registro."));
            return false;
        }

        // The day boundary is UTC, so the daily pass resets at midnight UTC for every player.
        long today = LocalDate.now(ZoneOffset.UTC).toEpochDay();
        OdysseySavedData data = OdysseySavedData.get(player.field_13995);
        Long lastPassDay = this.dailyRaidPassAwarded.get(playerUuid);
        // When this gym's own record already says today, migrateFreeRaidPass on the saved data is
        // called for that player and day before the claim check.
        if (lastPassDay != null && lastPassDay == today) {
            data.migrateFreeRaidPass(playerUuid, today);
        }
        boolean hasRaidPassInInventory = player.method_31548().method_7379(new class_1799(OdysseyItems.RAID_PASS));
        int freePassDaily = Math.clamp(config.gym.dailyFreeRaidPassLimit, 0, 100);
        // The pass is added only when the player holds none and the saved data allows another
        // claim today, under the limit clamped to 0..100.
        boolean giveFreeRaidPass = !hasRaidPassInInventory && data.canClaimFreeRaidPass(playerUuid, freePassDaily, today);
        if (giveFreeRaidPass) {
            roll.add(new class_1799(OdysseyItems.RAID_PASS));
        }

        // Checks space for the whole roll, pass included, before granting. A full inventory aborts
        // with nothing given and no cooldown.
        if (!PhotoDiscInventoryGrant.fits(player.method_31548(), roll)) {
            player.method_43496(class_2561.method_43470("\u00a7cInventario lleno: libera espacio antes de girar el Fotodisco."));
            return false;
        }
        LinkedHashMap<String, Integer> grantSummary = new LinkedHashMap<>();
        for (class_1799 stack : roll) {
            // Merges counts per item id in roll order. Example: two stacks of 3 and 2 of one item
            // become "id=5".
            grantSummary.merge(class_7923.field_41178.method_10221(stack.method_7909()).toString(), stack.method_7947(), Integer::sum);
        }
        // Caps memory by dropping every stored summary once the map grows past 128 players.
        if (this.lastSpinItems.size() > 128) {
            this.lastSpinItems.clear();
        }
        this.lastSpinItems.put(playerUuid, grantSummary.entrySet().stream()
            .map(e -> e.getKey() + "=" + e.getValue()).collect(Collectors.joining(";")));
        PhotoDiscInventoryGrant.grant(player, roll);
        // The cooldown starts only after a successful grant.
        this.photoDiscSpins.put(playerUuid, TestTimerClock.now());
        this.method_5431();

        if (controlBonusPicks > 0) {
            player.method_43496(class_2561.method_43470("\u00a7eBonus de equipo: " + controlBonusPicks + " sorteos adicionales."));
        }

        if (giveFreeRaidPass) {
            // The claim is recorded in the world saved data and in this gym's map, which
            // method_11007 persists.
            data.recordFreeRaidPass(playerUuid, today);
            this.dailyRaidPassAwarded.put(playerUuid, today);
            this.method_5431();
            player.method_43496(class_2561.method_43470("\u00a7a\u00a7l\u2726 \u00a1Obtuviste tu Pase de Incursi\u00f3n Diario gratuito! \u2726"));
            player.method_43496(class_2561.method_43470("\u00a77\u00dasalo para participar en Incursiones y Mega Incursiones."));
        }

        // Sound and particles play above the block on server worlds only.
        if (this.field_11863 instanceof class_3218 sl) {
            sl.method_43128(null, (double)this.field_11867.method_10263() + 0.5, (double)this.field_11867.method_10264() + 1.5, (double)this.field_11867.method_10260() + 0.5, class_3417.field_14709, class_3419.field_15245, 0.8f, 1.3f);
            sl.method_14199(class_2398.field_11211, (double)this.field_11867.method_10263() + 0.5, (double)this.field_11867.method_10264() + 1.2, (double)this.field_11867.method_10260() + 0.5, 25, 0.6, 0.6, 0.6, 0.1);
        }

        // The total sums stack sizes, the free pass included.
        player.method_43496(class_2561.method_43470("\u00a7b\u2726 \u00a1Has girado el Fotodisco del Gimnasio! \u00a7f(" + roll.stream().mapToInt(z -> z.method_7947()).sum() + " objetos obtenidos)"));
        return true;
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        // Writes every field except lastSpinItems. Owner fields are omitted when unset, and
        // method_11014 then keeps their current values.
        super.method_11007(tag, registries);
        tag.method_10582("Team", this.team.name());
        tag.method_10556("RocketOccupied", this.rocketOccupied);
        tag.method_10556("RaidActive", this.raidActive);
        tag.method_10582("GymName", this.gymName);
        if (this.ownerUuid != null) {
            tag.method_25927("OwnerUuid", this.ownerUuid);
        }
        if (this.ownerName != null && !this.ownerName.isEmpty()) {
            tag.method_10582("OwnerName", this.ownerName);
        }
        tag.method_10569("DefendersCount", this.defendersCount);

        tag.method_10569("RaidStage", this.raidStage);
        tag.method_10582("RaidBossSpecies", this.raidBossSpecies);
        tag.method_10556("IsMegaRaid", this.isMegaRaid);
        tag.method_10556("ShadowRaid", this.shadowRaid);
        tag.method_10569("RaidTier", this.raidTier);
        tag.method_10569("RaidBossCp", this.raidBossCp);
        tag.method_10544("EggExpiresAt", this.eggExpiresAt);
        tag.method_10544("RaidExpiresAt", this.raidExpiresAt);
        tag.method_10544("EggDurationMillis", this.eggDurationMillis);
        tag.method_10544("RaidDurationMillis", this.raidDurationMillis);
        if (this.raidEventId != null) {
            tag.method_25927("RaidEventId", this.raidEventId);
        }
        // Winners are stored as a list of compounds, each holding one UUID.
        class_2499 victoriousList = new class_2499();
        for (UUID playerUuid : this.victoriousRaidPlayers) {
            class_2487 playerTag = new class_2487();
            playerTag.method_25927("UUID", playerUuid);
            victoriousList.add(playerTag);
        }
        tag.method_10566("VictoriousRaidPlayers", victoriousList);
        tag.method_10556("RaidTimerPaused", this.raidTimerPaused);
        tag.method_10544("RaidTimerPausedAt", this.raidTimerPausedAt);

        tag.method_10544("CooldownUntil", this.cooldownUntil);
        tag.method_10544("LastRaidCheckTime", this.lastRaidCheckTime);

        // Per-player maps are stored as compounds keyed by the UUID string.
        class_2487 spinsTag = new class_2487();
        for (Map.Entry<UUID, Long> entry : this.photoDiscSpins.entrySet()) {
            spinsTag.method_10544(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("PhotoDiscSpins", spinsTag);
        class_2487 dailyPassTag = new class_2487();
        for (Map.Entry<UUID, Long> entry : this.dailyRaidPassAwarded.entrySet()) {
            dailyPassTag.method_10544(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("DailyRaidPassAwarded", dailyPassTag);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        super.method_11014(tag, registries);
        // Unknown team names load as NONE instead of failing.
        if (tag.method_10545("Team")) {
            this.team = TeamId.parse(tag.method_10558("Team")).orElse(TeamId.NONE);
        }
        // Keys that are absent read as false or 0, so older saves load with no raid and no
        // cooldown.
        this.rocketOccupied = tag.method_10577("RocketOccupied");
        this.raidActive = tag.method_10577("RaidActive");
        if (tag.method_10545("GymName")) {
            this.gymName = tag.method_10558("GymName");
        }
        if (tag.method_25928("OwnerUuid")) {
            this.ownerUuid = tag.method_25926("OwnerUuid");
        }
        if (tag.method_10545("OwnerName")) {
            this.ownerName = tag.method_10558("OwnerName");
        }
        this.defendersCount = tag.method_10550("DefendersCount");

        this.raidStage = tag.method_10550("RaidStage");
        if (tag.method_10545("RaidBossSpecies")) {
            this.raidBossSpecies = tag.method_10558("RaidBossSpecies");
        }
        this.isMegaRaid = tag.method_10577("IsMegaRaid");
        this.shadowRaid = tag.method_10577("ShadowRaid");
        // Reconciles the flags: a running stage with either Rocket flag becomes shadow, occupied
        // and non-mega, the same rule startEgg and startRaid enforce.
        if (this.shadowRaid && this.raidStage > 0) this.rocketOccupied = true;
        if (this.rocketOccupied && this.raidStage > 0) {
            this.shadowRaid = true;
            this.isMegaRaid = false;
        }
        if (tag.method_10545("RaidTier")) {
            this.raidTier = tag.method_10550("RaidTier");
        }
        if (tag.method_10545("RaidBossCp")) {
            this.raidBossCp = tag.method_10550("RaidBossCp");
        }
        this.eggExpiresAt = tag.method_10537("EggExpiresAt");
        this.raidExpiresAt = tag.method_10537("RaidExpiresAt");
        long nowDur = TestTimerClock.now();
        // Saves without durations use the time still left at load, so the progress fraction starts
        // near 1.0.
        this.eggDurationMillis = tag.method_10545("EggDurationMillis") ? tag.method_10537("EggDurationMillis") : Math.max(0L, this.eggExpiresAt - nowDur);
        this.raidDurationMillis = tag.method_10545("RaidDurationMillis") ? tag.method_10537("RaidDurationMillis") : Math.max(0L, this.raidExpiresAt - nowDur);
        this.raidEventId = tag.method_25928("RaidEventId") ? tag.method_25926("RaidEventId") : null;
        this.victoriousRaidPlayers.clear();
        // Only compound entries with a UUID are restored into the cleared set.
        class_2499 victoriousList = tag.method_10554("VictoriousRaidPlayers", 10);
        for (int i = 0; i < victoriousList.size(); ++i) {
            class_2487 playerTag = victoriousList.method_10602(i);
            if (playerTag.method_25928("UUID")) {
                this.victoriousRaidPlayers.add(playerTag.method_25926("UUID"));
            }
        }
        this.raidTimerPaused = tag.method_10577("RaidTimerPaused");
        this.raidTimerPausedAt = tag.method_10537("RaidTimerPausedAt");

        this.cooldownUntil = tag.method_10537("CooldownUntil");
        this.lastRaidCheckTime = tag.method_10537("LastRaidCheckTime");

        // A raid flagged active with an expiry but stage 0 is promoted to stage 2, so serverTick
        // can expire it.
        if (this.raidStage == 0 && this.raidActive && this.raidExpiresAt > 0L) {
            this.raidStage = 2;
        }
        if (this.raidEventId == null && this.raidStage > 0) {
            // A missing id is rebuilt from the position and expiries, so repeated loads of the
            // same save derive the same event id.
            String stableKey = this.field_11867.method_23854() + ":" + this.eggExpiresAt + ":" + this.raidExpiresAt;
            this.raidEventId = UUID.nameUUIDFromBytes(stableKey.getBytes(StandardCharsets.UTF_8));
        }

        this.photoDiscSpins.clear();
        if (tag.method_10545("PhotoDiscSpins")) {
            class_2487 spinsTag = tag.method_10562("PhotoDiscSpins");
            // Keys that aren't valid UUIDs are skipped one by one, keeping the rest.
            for (String key : spinsTag.method_10541()) {
                try {
                    this.photoDiscSpins.put(UUID.fromString(key), spinsTag.method_10537(key));
                }
                catch (IllegalArgumentException illegalArgumentException) {}
            }
        }
        this.dailyRaidPassAwarded.clear();
        if (tag.method_10545("DailyRaidPassAwarded")) {
            class_2487 dailyPassTag = tag.method_10562("DailyRaidPassAwarded");
            for (String key : dailyPassTag.method_10541()) {
                try {
                    this.dailyRaidPassAwarded.put(UUID.fromString(key), dailyPassTag.method_10537(key));
                }
                catch (IllegalArgumentException illegalArgumentException) {}
            }
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        // The update packet carries this entity's initial chunk data, built below.
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = super.method_16887(registries);
        // Clients receive the full saved state, so the getters read the same values on both sides.
        this.method_11007(tag, registries);
        return tag;
    }

    public static void serverTick(class_1937 world, class_2338 pos, class_2680 state, OdysseyGymBlockEntity be) {
        if (world.method_8608() || world.method_8503() == null) return;
        // Adding the packed position staggers gyms across the 20-tick window, so each block works
        // about once per second, not all on the same tick.
        if ((world.method_8510() + pos.method_10063()) % 20 != 0) return;

        if (world instanceof class_3218 sWorld) {
            // Sincronizar con RocketTrainerService si corresponde (controlado para no hacerlo por cada tick)
            if ((world.method_8510() + pos.method_10063()) % 100 == 0) {
                // The sync runs only when the same sum is also a multiple of 100, so about every 5
                // seconds.
                RocketTrainerService.syncGym(sWorld, pos, be);
            }
        }

        long now = TestTimerClock.now();
        GymRaidConfig config = be.getRaidConfig();

        // The three branches are exclusive and all of them skip while paused. An idle gym spawns
        // only when it is free of Rocket and spawning is enabled.
        if (!be.raidTimerPaused && be.raidStage == 1) {
            if (be.eggExpiresAt > 0 && now >= be.eggExpiresAt) {
                be.raidStage = 2;
                be.raidActive = true;
                // Hatching keeps species, tier, CP and event id. The active length comes from the
                // config at hatch time, not from startEgg's caller.
                be.raidExpiresAt = now + (config.activeRaidDurationMinutes * 60L * 1000L);
                be.raidDurationMillis = Math.max(1L, config.activeRaidDurationMinutes * 60L * 1000L);
                be.eggDurationMillis = 0L;
                be.eggExpiresAt = 0L;
                be.method_5431();
                if (world instanceof class_3218 sl) {
                    sl.method_43128(null, (double)pos.method_10263() + 0.5, (double)pos.method_10264() + 5.0, (double)pos.method_10260() + 0.5, class_3417.field_14671, class_3419.field_15245, 1.0f, 1.0f);
                    sl.method_14199(class_2398.field_11221, (double)pos.method_10263() + 0.5, (double)pos.method_10264() + 5.5, (double)pos.method_10260() + 0.5, 2, 0.3, 0.3, 0.3, 0.0);
                }
                world.method_8413(pos, state, state, 3);
            }
        } else if (!be.raidTimerPaused && be.raidStage == 2) {
            if (be.raidExpiresAt > 0 && now >= be.raidExpiresAt) {
                // An expired raid goes through endRaid, so it starts the cooldown and releases
                // Rocket occupation.
                be.endRaid();
                world.method_8413(pos, state, state, 3);
            }
        } else if (!be.raidTimerPaused && !be.rocketOccupied && config.enabled) {
            if (now >= be.cooldownUntil) {
                // The interval is at least one minute, even when the config says 0 or less.
                long checkInterval = (long) Math.max(1, config.checkIntervalMinutes) * 60L * 1000L;
                if (now - be.lastRaidCheckTime >= checkInterval) {
                    // The check time is recorded before the roll, so a failed roll waits a full
                    // interval.
                    be.lastRaidCheckTime = now;
                    be.method_5431();

                    long minInterval = (long) Math.max(1, config.minIntervalBetweenRaidsMinutes) * 60L * 1000L;
                    // Example: the cooldown ended at T with a 60-minute minimum, so rolls are
                    // refused until T+60 min. A gym that has never ended a raid is exempt.
                    boolean passedMinInterval = (now - be.cooldownUntil >= minInterval) || be.cooldownUntil == 0L;
                    Random rng = new Random();
                    // Each check spawns with probability raidSpawnChancePerCheck. An empty boss
                    // list never spawns.
                    if (passedMinInterval && rng.nextDouble() < config.raidSpawnChancePerCheck && !config.bosses.isEmpty()) {
                        int totalWeight = config.bosses.stream().mapToInt(b -> Math.max(1, b.weight)).sum();
                        // Weighted pick, with weights below 1 counted as 1. Example: weights 3, 1
                        // and 0 give a total of 5, where rand 0-2 picks the first, 3 the second
                        // and 4 the third.
                        int rand = rng.nextInt(Math.max(1, totalWeight));

                        GymRaidConfig.RaidBossEntry selectedBoss = config.bosses.get(0);
                        int accumulated = 0;
                        for (GymRaidConfig.RaidBossEntry boss : config.bosses) {
                            accumulated += Math.max(1, boss.weight);
                            if (rand < accumulated) {
                                selectedBoss = boss;
                                break;
                            }
                        }

                        // Auto-spawned eggs are never shadow and use the config egg length with
                        // the entry's base CP.
                        be.startEgg(selectedBoss.tier, config.eggDurationMinutes, selectedBoss.species, selectedBoss.isMega, selectedBoss.baseCp);
                        world.method_8413(pos, state, state, 3);
                    }
                }
            }
        }

        MinecraftServer server = world.method_8503();
        String dimension = world.method_27983().method_29177().toString();
        // Looks up the registered gym by dimension and position. Without a match, team and
        // defenders stay as they are.
        Optional<GymRecord> gym = OdysseyGymMarkerBlock.findNearbyGym(server, dimension, pos);

        // Compared against the block property rather than the field, so a stale block is corrected
        // too.
        TeamId currentTeam = state.method_11654(OdysseyGymMarkerBlock.TEAM);
        List<DefenderAssignment> defenders = List.of();
        if (gym.isPresent()) {
            GymRecord g = gym.get();
            if (currentTeam != g.ownerTeam()) {
                currentTeam = g.ownerTeam();
                be.setTeam(currentTeam); // Esto ya invoca method_8652 y method_5431
                world.method_8652(pos, state.method_11657(OdysseyGymMarkerBlock.TEAM, currentTeam), 3);
            }
            defenders = RenmeRix.gymDefenders().defendersOf(server, g.gymId());
            // Updated only on change, to avoid marking the entity changed every second.
            if (be.defendersCount != defenders.size()) {
                be.setDefendersCount(defenders.size());
            }
        }

        // Sincronizar el visual del Minimon con el estado actual
        // Si hay Gimnasio o Incursión, mostrar al Minimon. Si hay Huevo en curso, ocultarlo.
        if (be.raidStage == 2) {
            // Incursión activa: Crear un "falso" defensor representativo de la especie del raid
            List<DefenderAssignment> raidDisplay = List.of(new DefenderAssignment(
                    UUID.randomUUID(), gym.map(GymRecord::gymId).orElse(UUID.randomUUID()), 
                    UUID.randomUUID(), UUID.randomUUID(),
                    be.raidBossSpecies, now, 100, 1
            ));
            // The placeholder's ids are new random values on each pass. Its gym id falls back to a
            // random one when no record was found.
            GymMinimonIntegration.syncDefenderDisplay(world, pos, currentTeam, raidDisplay);
        } else if (be.raidStage == 1) {
            // Huevo en curso: el minimon se oculta
            GymMinimonIntegration.removeDisplay(world, pos);
        } else {
            // Modo normal: Defensores reales del Gimnasio
            GymMinimonIntegration.syncDefenderDisplay(world, pos, currentTeam, defenders);
        }
    }
}
