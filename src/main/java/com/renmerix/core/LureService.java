/*
 * Tracks lures placed on pokestops in a static concurrent map keyed by a "dimension@x,y,z" string,
 * with OdysseySavedData as the persistent copy. activateLure writes both stores. isLureActive
 * reads the map first and pulls unseen saved records into it. serverTick imports saved records
 * once, then on every 20th tick drops expired entries from both stores. A global pause freezes
 * expiry: while paused, lures count as active and are not pruned, and resuming moves every
 * in-memory expiry forward by the paused span and tells pokestop block entities to do the same.
 */
package com.renmerix.core;

import com.renmerix.cobblemon.LureTooltipServer;
import com.renmerix.core.api.ConfigService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.util.Iterator;
import java.util.Map;
import java.util.Optional;
import java.util.concurrent.ConcurrentHashMap;
import java.util.function.Consumer;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_2338;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public class LureService {
    /**
     * activateLure, isLureActive, removeLure and ensureLoadedFromSavedData all build keys the same
     * way, so a lure at (10, 64, -5) in dimension string d is stored as "d@10,64,-5"; changing the
     * format in one place breaks lookups in the others.
     */
    private static final Map<String, LureEntry> ACTIVE_LURES = new ConcurrentHashMap<>();
    private static volatile boolean wildSpawnsEnabled = true;
    private static volatile boolean timersPaused = false;
    private static volatile long timersPausedAt = 0;

    public static boolean wildSpawnsEnabled() { return wildSpawnsEnabled; }
    public static void setWildSpawnsEnabled(boolean enabled) { wildSpawnsEnabled = enabled; }
    public static boolean timersPaused() { return timersPaused; }

    public static void setTimersPaused(MinecraftServer server, boolean paused) {
        // Calls that repeat the current state return early, so a second pause cannot overwrite
        // timersPausedAt and shorten the time credited on resume.
        if (timersPaused == paused) return;
        long now = System.currentTimeMillis();
        if (paused) {
            timersPaused = true;
            timersPausedAt = now;
            forEachActivePokestop(server, be -> be.setLureTimerPaused(true));
        } else {
            // Example: pausing at 1,000 and resuming at 6,000 gives an elapsed time of 5,000,
            // which is added to every expiry; the max keeps a clock that stepped backwards from
            // shortening lures.
            long elapsed = Math.max(0, now - timersPausedAt);
            for (var entry : ACTIVE_LURES.entrySet()) {
                LureEntry lure = entry.getValue();
                // LureEntry is an immutable record, so each entry is replaced with a copy whose
                // expiry is shifted.
                entry.setValue(new LureEntry(lure.dimension(), lure.pos(), lure.type(), lure.expiryTime() + elapsed));
            }
            forEachActivePokestop(server, be -> { be.extendLureExpiry(elapsed); be.setLureTimerPaused(false); });
            // The flag is cleared only after the expiries are shifted, so readers of the flag
            // still treat lures as paused rather than expired partway through the update.
            timersPaused = false;
            timersPausedAt = 0;
        }
    }

    /**
     * Levels are matched by the same dimension string used in keys, and the action runs only where
     * the block entity at the lure's position is an OdysseyPokestopBlockEntity.
     */
    private static void forEachActivePokestop(MinecraftServer server, Consumer<OdysseyPokestopBlockEntity> action) {
        for (LureEntry lure : ACTIVE_LURES.values()) {
            for (class_3218 level : server.method_3738()) {
                if (level.method_27983().method_29177().toString().equals(lure.dimension())) {
                    if (level.method_8321(lure.pos()) instanceof OdysseyPokestopBlockEntity be) action.accept(be);
                }
            }
        }
    }

    public record LureEntry(String dimension, class_2338 pos, String type, long expiryTime) {}

    /**
     * Clamps lureModuleDurationMinutes to 1..120 and converts it to milliseconds, so 0 becomes
     * 60,000 and 200 becomes 7,200,000. A missing config or any thrown error gives the 1,800,000
     * default.
     */
    public static long durationMillis() {
        try {
            ConfigService cs = RenmeRix.configService();
            if (cs == null || cs.config() == null || cs.config().exploration == null) return 1800000L;
            return Math.max(1, Math.min(120, cs.config().exploration.lureModuleDurationMinutes)) * 60000L;
        } catch (Throwable ignored) {
            return 1800000L;
        }
    }

    public static boolean activateLure(class_3218 level, class_2338 pos, class_3222 player) {
        return activateLure(level, pos, player, "normal");
    }

    public static boolean activateLure(class_3218 level, class_2338 pos, class_3222 player, String type) {
        String dim = level.method_27983().method_29177().toString();
        String key = dim + "@" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
        long now = System.currentTimeMillis();
        // Activation is refused only while an unexpired lure is on this spot; an expired entry
        // still in the map is overwritten.
        if (ACTIVE_LURES.containsKey(key) && ACTIVE_LURES.get(key).expiryTime() > now) return false;
        long expiry = now + durationMillis();
        ACTIVE_LURES.put(key, new LureEntry(dim, pos, type, expiry));
        if (level.method_8503() != null) {
            OdysseySavedData data = OdysseySavedData.get(level.method_8503());
            data.putActiveLure(new OdysseySavedData.ActiveLureRecord(dim, pos, type, expiry));
        }
        return true;
    }

    public static boolean isLureActive(class_3218 level, class_2338 pos) {
        String dim = level.method_27983().method_29177().toString();
        String key = dim + "@" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
        // A map hit is final and saved data is not read; while paused, any entry counts as active
        // whatever its expiry.
        if (ACTIVE_LURES.containsKey(key)) {
            return timersPaused || ACTIVE_LURES.get(key).expiryTime() > System.currentTimeMillis();
        }
        if (level.method_8503() != null) {
            OdysseySavedData data = OdysseySavedData.get(level.method_8503());
            Optional<OdysseySavedData.ActiveLureRecord> opt = data.findActiveLure(dim, pos);
            if (opt.isPresent()) {
                if (timersPaused || opt.get().expiryTime() > System.currentTimeMillis()) {
                    // Caching the saved record lets later calls take the map path; an expired
                    // record is deleted from saved data instead.
                    ACTIVE_LURES.put(key, new LureEntry(dim, pos, opt.get().lureType(), opt.get().expiryTime()));
                    return true;
                } else {
                    data.removeActiveLure(dim, pos);
                }
            }
        }
        return false;
    }

    public static void removeLure(MinecraftServer server, String dimension, class_2338 pos) {
        String key = dimension + "@" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
        ACTIVE_LURES.remove(key);
        if (server != null) OdysseySavedData.get(server).removeActiveLure(dimension, pos);
    }

    private static volatile boolean loadedFromSavedData = false;

    public static void ensureLoadedFromSavedData(MinecraftServer server) {
        if (loadedFromSavedData || server == null) return;
        OdysseySavedData data = OdysseySavedData.get(server);
        long now = System.currentTimeMillis();
        for (OdysseySavedData.ActiveLureRecord record : data.allActiveLures()) {
            if (record.expiryTime() > now) {
                String key = record.dimensionKey() + "@" + record.pos().method_10263() + "," + record.pos().method_10264() + "," + record.pos().method_10260();
                // putIfAbsent keeps any entry already in the map, such as one activated before the
                // import ran.
                ACTIVE_LURES.putIfAbsent(key, new LureEntry(record.dimensionKey(), record.pos(), record.lureType(), record.expiryTime()));
            } else {
                data.removeActiveLure(record.dimensionKey(), record.pos());
            }
        }
        loadedFromSavedData = true;
    }

    public static void serverTick(MinecraftServer server) {
        ensureLoadedFromSavedData(server);
        // Everything below runs only when method_3780() is a multiple of 20, while the import
        // above is tried on every call until it has run.
        if (server.method_3780() % 20 != 0) return;
        if (FabricLoader.getInstance().isModLoaded("cobblemon")) LureTooltipServer.tick(server);
        long now = System.currentTimeMillis();
        Iterator<Map.Entry<String, LureEntry>> it = ACTIVE_LURES.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, LureEntry> entry = it.next();
            LureEntry lure = entry.getValue();
            // Pausing stops pruning entirely; otherwise a lure survives through the millisecond
            // equal to its expiryTime and is removed after it.
            if (!timersPaused && now > lure.expiryTime()) {
                it.remove();
                if (server != null) OdysseySavedData.get(server).removeActiveLure(lure.dimension(), lure.pos());
            }
        }
    }
}
