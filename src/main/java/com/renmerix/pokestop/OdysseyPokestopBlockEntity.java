/*
 * Block entity behind a placed pokestop, holding its record id, display text, per-player spin
 * times, lure state and timestamps that drive its visuals. serverTick runs on the server only: it
 * expires lures, schedules lure spawn attempts once per second, matches the pokestop against
 * active Rocket invasions to set the corrupted flag, refreshes display text from the stored
 * pokestop record and emits smoke particles while corrupted. Each setter marks the entity changed,
 * and visual changes also issue a block update so clients redraw. method_11007 writes every field
 * to the tag and method_11014 reads it back. method_16887 reuses that same tag for client sync.
 */
package com.renmerix.pokestop;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.cobblemon.LureSpawnHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.LureService;
import com.renmerix.core.LureSpawnConfig;
import com.renmerix.rocket.RocketInvasionRecord;

import java.util.HashMap;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2398;
import net.minecraft.class_2487;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_3218;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public class OdysseyPokestopBlockEntity extends class_2586 {

    /**
     * 300,000 ms, used both as each player's spin cooldown and as the visual recharge window.
     */
    public static final long DEFAULT_COOLDOWN_MILLIS = 5L * 60L * 1000L;

    private UUID pokestopId = null;
    private UUID placementId = null;
    private String name = "Poképarada";
    private String description = "Punto de interacción de Cobble GO Odyssey";
    private String category = "LANDMARK";
    private boolean corrupted = false;
    
    /**
     * Maps a player UUID to the epoch millis of that player's last spin. It is persisted as a
     * nested tag.
     */
    private final Map<UUID, Long> playerSpins = new HashMap<>();

    /**
     * 0 means no spawn is scheduled; serverTick fills it in on the first tick that sees an active
     * lure.
     */
    private long nextLureSpawnAt = 0L;
    /**
     * Compared against LureSpawnConfig.totalCap() and reset by activateLure.
     */
    private int lureSpawnedCount = 0;
    /**
     * Epoch millis; 0 means no lure. serverTick writes 0 back when the lure expires.
     */
    private long lureExpiryTime = 0;
    private String lureType = "";

    public long getLureExpiryTime() {
        return lureExpiryTime;
    }

    public String getLureType() {
        // An expired lure reads as blank unless the timer is paused, in which case it stays active
        // past its expiry time.
        if (!lureTimerPaused && lureExpiryTime <= System.currentTimeMillis()) {
            return "";
        }
        return lureType;
    }

    public long getVisualSpinUntil() {
        return visualSpinUntil;
    }

    private long visualLureChangedAt = 0;
    private long visualSpinUntil = 0;
    private long visualSpinStartedAt = 0;
    private long visualCooldownUntil = 0;

    public long getVisualLureChangedAt() { return visualLureChangedAt; }
    public long getVisualSpinStartedAt() { return visualSpinStartedAt; }
    public boolean isVisuallyRecharging() { return System.currentTimeMillis() < visualCooldownUntil; }

    public void activateLure(long expiryTime) {
        activateLure("normal", expiryTime);
    }

    public void activateLure(String type, long expiryTime) {
        // A null type falls back to "normal".
        this.lureType = type != null ? type : "normal";
        this.lureExpiryTime = expiryTime;
        // Clearing the schedule and the count makes a new or replaced lure start its spawn delay
        // and its cap from scratch.
        this.nextLureSpawnAt = 0;
        this.lureSpawnedCount = 0;
        this.visualLureChangedAt = System.currentTimeMillis();
        syncVisual();
    }

    private boolean lureTimerPaused = false;

    public void setLureTimerPaused(boolean paused) {
        // Returning on an unchanged value avoids sending a block update for nothing.
        if (this.lureTimerPaused == paused) {
            return;
        }
        this.lureTimerPaused = paused;
        syncVisual();
    }

    public void extendLureExpiry(long millis) {
        // Only a lure that is running is extended, and only by a positive amount. This marks the
        // entity changed but sends no block update.
        if (lureExpiryTime > 0 && millis > 0) {
            this.lureExpiryTime += millis;
            method_5431();
        }
    }

    public OdysseyPokestopBlockEntity(class_2338 pos, class_2680 blockState) {
        super(OdysseyBlocks.ODYSSEY_POKESTOP_BE, pos, blockState);
    }

    public UUID getPokestopId() {
        return pokestopId;
    }

    public void setPokestopId(UUID pokestopId) {
        this.pokestopId = pokestopId;
        method_5431();
    }

    public UUID getPlacementId() {
        return placementId;
    }

    public void setPlacementId(UUID placementId) {
        this.placementId = placementId;
        method_5431();
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name != null ? name : "Poképarada";
        method_5431();
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description != null ? description : "";
        method_5431();
    }

    public String getCategory() {
        return category;
    }

    public void setCategory(String category) {
        this.category = category != null ? category : "LANDMARK";
        method_5431();
    }

    public boolean isCorrupted() {
        return corrupted;
    }

    public void setCorrupted(boolean corrupted) {
        // serverTick calls this every second, so the early return keeps an unchanged flag from
        // sending a block update each time.
        if (this.corrupted == corrupted) {
            return;
        }
        this.corrupted = corrupted;
        method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    public long getCooldownRemainingSeconds(UUID playerUuid) {
        Long lastSpin = playerSpins.get(playerUuid);
        if (lastSpin == null) {
            return 0L;
        }
        // For example, a spin 90 s ago leaves (300000 − 90000) / 1000 = 210 s. Integer division
        // floors, so 500 ms remaining reads as 0.
        long elapsed = System.currentTimeMillis() - lastSpin;
        if (elapsed >= DEFAULT_COOLDOWN_MILLIS) {
            return 0L;
        }
        return (DEFAULT_COOLDOWN_MILLIS - elapsed) / 1000L;
    }

    public void recordSpin(UUID playerUuid) {
        playerSpins.put(playerUuid, System.currentTimeMillis());
        this.visualSpinStartedAt = System.currentTimeMillis();
        // Adds 3,600 to a millisecond timestamp, so the spin animation window lasts 3.6 s.
        this.visualSpinUntil = this.visualSpinStartedAt + 60 * 60;
        // Mirrors the spin cooldown so the client can show the recharging state without the
        // per-player map.
        this.visualCooldownUntil = System.currentTimeMillis() + DEFAULT_COOLDOWN_MILLIS;
        syncVisual();
    }

    private void syncVisual() {
        method_5431();
        if (this.field_11863 != null && !this.field_11863.method_8608()) {
            this.field_11863.method_8413(this.field_11867, this.method_11010(), this.method_11010(), 3);
        }
    }

    public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, OdysseyPokestopBlockEntity be) {
        // Client-side ticks, or a world that is not a server world, do nothing.
        if (level.method_8608() || !(level instanceof class_3218 serverLevel)) {
            return;
        }

        // A paused timer keeps the lure alive past its expiry time. Once expiry passes unpaused,
        // type and time are cleared and the change is pushed to clients.
        if (!be.lureTimerPaused && !be.lureType.isBlank() && be.lureExpiryTime > 0 && be.lureExpiryTime <= System.currentTimeMillis()) {
            be.lureType = "";
            be.lureExpiryTime = 0;
            be.visualLureChangedAt = System.currentTimeMillis();
            be.syncVisual();
        }

        MinecraftServer mcServer = serverLevel.method_8503();
        if (mcServer == null) return;

        // Spawns del señuelo cada 20 ticks; sin señuelo activo se reinicia el temporizador
        String levelType = be.getLureType();
        // Runs once per 20 server ticks. getLureType already reports a blank type for an unpaused
        // expired lure.
        if (mcServer.method_3780() % 20 == 0 && !levelType.isBlank()) {
            long now = System.currentTimeMillis();
            LureSpawnConfig spawnConfig = LureSpawnConfig.current();
            // The first check after a lure starts only schedules a spawn, delayed by the
            // configured amount from a random double, and does not spawn yet.
            if (be.nextLureSpawnAt == 0L) {
                be.nextLureSpawnAt = now + spawnConfig.delayMillis(serverLevel.field_9229.method_43058());
                be.method_5431();
            }

            if (now >= be.nextLureSpawnAt) {
                // The next time is rescheduled before the attempt, so the following attempt waits
                // a full delay even if this one spawns nothing or is skipped by the cap.
                be.nextLureSpawnAt = now + spawnConfig.delayMillis(serverLevel.field_9229.method_43058());
                be.method_5431();

                if (LureService.wildSpawnsEnabled() && be.lureSpawnedCount < spawnConfig.totalCap()) {
                    // attempt returns how many Pokémon it spawned, and that number is added toward
                    // the cap.
                    be.lureSpawnedCount += LureSpawnHelper.attempt(serverLevel, pos, levelType);
                    be.method_5431();
                }
            }
        } else if (levelType.isBlank() && be.nextLureSpawnAt != 0L) {
            be.nextLureSpawnAt = 0L;
            be.method_5431();
        }

        // Revisar invasiones cada 1 segundo
        if (mcServer.method_3780() % 20 == 0) {
            boolean hasInvasion = false;
            String dim = level.method_27983().method_29177().toString();
            for (RocketInvasionRecord inv : RenmeRix.rocket().getActiveInvasions(mcServer)) {
                // A match needs both the same dimension key and the same pokestop id; an entity
                // without an id is never corrupted.
                if (inv.dimensionKey().equals(dim) && be.pokestopId != null && be.pokestopId.equals(inv.pokestopId())) {
                    hasInvasion = true;
                    break;
                }
            }
            be.setCorrupted(hasInvasion);

            if (be.pokestopId != null) {
                Optional<OdysseyPokestopRecord> recordOpt = RenmeRix.pokestops().find(mcServer, be.pokestopId);
                if (recordOpt.isPresent()) {
                    OdysseyPokestopRecord rec = recordOpt.get();
                    // Only a name difference triggers the refresh, and then description and
                    // category are copied along with the name.
                    if (!rec.name().equals(be.name)) {
                        be.name = rec.name();
                        be.description = rec.description();
                        be.category = rec.category();
                        be.method_5431();
                    }
                }
            }
        }

        // Efecto de humo / corrupción
        if (mcServer.method_3780() % 10 == 0) {
            double cx = pos.method_10263() + 0.5;
            double cy = pos.method_10264() + 0.75;
            double cz = pos.method_10260() + 0.5;

            if (be.corrupted) {
                serverLevel.method_14199(class_2398.field_11251, cx, cy, cz, 2, 0.15, 0.2, 0.15, 0.01);
                serverLevel.method_14199(class_2398.field_22246, cx, cy, cz, 1, 0.1, 0.1, 0.1, 0.02);
            }
        }
    }

    @Override
    protected void method_11007(class_2487 tag, class_7225.class_7874 registries) {
        // Lure and visual fields are written before super and the identity fields; the order of
        // keys does not matter to method_11014.
        tag.method_10544("LureExpiryTime", this.lureExpiryTime);
        tag.method_10544("NextLureSpawnAt", this.nextLureSpawnAt);
        tag.method_10569("LureSpawnedCount", this.lureSpawnedCount);
        tag.method_10556("LureTimerPaused", this.lureTimerPaused);
        tag.method_10582("LureType", this.lureType);
        tag.method_10544("VisualLureChangedAt", this.visualLureChangedAt);
        tag.method_10544("VisualSpinUntil", this.visualSpinUntil);
        tag.method_10544("VisualSpinStartedAt", this.visualSpinStartedAt);
        tag.method_10544("VisualCooldownUntil", this.visualCooldownUntil);
        super.method_11007(tag, registries);
        // Null ids are left out, and method_11014 reads them only when the key holds a UUID.
        if (pokestopId != null) {
            tag.method_25927("PokestopId", pokestopId);
        }
        if (placementId != null) {
            tag.method_25927("PlacementId", placementId);
        }
        tag.method_10582("Name", name);
        tag.method_10582("Description", description);
        tag.method_10582("Category", category);
        tag.method_10556("Corrupted", corrupted);

        // Spin times are stored under the player's UUID string as keys.
        class_2487 spinsTag = new class_2487();
        for (Map.Entry<UUID, Long> entry : playerSpins.entrySet()) {
            spinsTag.method_10544(entry.getKey().toString(), entry.getValue());
        }
        tag.method_10566("PlayerSpins", spinsTag);
    }

    @Override
    protected void method_11014(class_2487 tag, class_7225.class_7874 registries) {
        // Keys read without a presence check give 0 or false when absent, which leaves no lure
        // scheduled and the timer unpaused.
        this.nextLureSpawnAt = tag.method_10537("NextLureSpawnAt");
        // A negative stored count is clamped to 0.
        this.lureSpawnedCount = Math.max(0, tag.method_10550("LureSpawnedCount"));
        if (tag.method_10545("LureExpiryTime")) this.lureExpiryTime = tag.method_10537("LureExpiryTime");
        this.lureTimerPaused = tag.method_10577("LureTimerPaused");
        if (tag.method_10545("LureType")) this.lureType = tag.method_10558("LureType");
        
        if (tag.method_10545("VisualLureChangedAt")) this.visualLureChangedAt = tag.method_10537("VisualLureChangedAt");
        if (tag.method_10545("VisualSpinUntil")) this.visualSpinUntil = tag.method_10537("VisualSpinUntil");
        // Without a stored start time, it is derived as the spin end minus 3,600 ms, matching the
        // window that recordSpin sets.
        if (tag.method_10545("VisualSpinStartedAt")) {
            this.visualSpinStartedAt = tag.method_10537("VisualSpinStartedAt");
        } else if (this.visualSpinUntil > 0) {
            // Backward compatibility with old data
            this.visualSpinStartedAt = this.visualSpinUntil - 60 * 60;
        }
        this.visualCooldownUntil = tag.method_10537("VisualCooldownUntil");

        super.method_11014(tag, registries);
        if (tag.method_25928("PokestopId")) {
            pokestopId = tag.method_25926("PokestopId");
        }
        if (tag.method_25928("PlacementId")) {
            placementId = tag.method_25926("PlacementId");
        }
        if (tag.method_10545("Name")) {
            name = tag.method_10558("Name");
        }
        if (tag.method_10545("Description")) {
            description = tag.method_10558("Description");
        }
        if (tag.method_10545("Category")) {
            category = tag.method_10558("Category");
        }
        corrupted = tag.method_10577("Corrupted");

        // Cleared first so spins from before this load do not survive it.
        playerSpins.clear();
        if (tag.method_10545("PlayerSpins")) {
            class_2487 spinsTag = tag.method_10562("PlayerSpins");
            for (String key : spinsTag.method_10541()) {
                try {
                    UUID pid = UUID.fromString(key);
                    // Keys that are not valid UUIDs are skipped, and the rest of the map still
                    // loads.
                    playerSpins.put(pid, spinsTag.method_10537(key));
                } catch (IllegalArgumentException ignored) {}
            }
        }
    }

    @Override
    public class_2596<class_2602> method_38235() {
        // Builds the block-entity update packet for this entity, which carries the tag from
        // method_16887.
        return class_2622.method_38585(this);
    }

    @Override
    public class_2487 method_16887(class_7225.class_7874 registries) {
        class_2487 tag = new class_2487();
        // The client gets the full saved tag, including ids, lure state and the spin map.
        method_11007(tag, registries);
        return tag;
    }
}
