/*
 * Keeps the server-wide saved state for the odyssey features. It holds per-player ledgers for
 * coins, free raid passes and research, egg reservations, profiles and a bounded audit log. It
 * also holds records for POIs, gyms, defender and PowerSpot assignments, territorial combat
 * sessions, pokestops, placements, Rocket invasions and active lures. get obtains the shared
 * instance through FACTORY, which pairs the no-argument constructor with load; method_75 writes
 * every collection into one class_2487 under fixed key names, and load reads the same names back.
 * Most methods that change state call method_80 after the change, and lookups by a secondary field
 * scan a whole map. Only the Dynamax claim, rollback and spin methods are synchronized.
 */
package com.renmerix.data;

import com.renmerix.audit.OdysseyAuditEvent;
import com.renmerix.audit.OdysseyAuditEventCodec;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.DefenderAssignmentCodec;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.GymRecordCodec;
import com.renmerix.gym.TerritorialCombatSession;
import com.renmerix.gym.TerritorialCombatSessionCodec;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiRecordCodec;
import com.renmerix.pokestop.OdysseyPokestopPlacement;
import com.renmerix.pokestop.OdysseyPokestopPlacementCodec;
import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.OdysseyPokestopRecordCodec;
import com.renmerix.powerspot.PowerSpotStationedAssignment;
import com.renmerix.powerspot.PowerSpotStationedAssignmentCodec;
import com.renmerix.rocket.RocketInvasionRecord;
import com.renmerix.rocket.RocketInvasionRecordCodec;

import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Deque;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_4284;
import net.minecraft.class_7225;
import net.minecraft.server.MinecraftServer;

public final class OdysseySavedData extends class_18 {
    /**
     * Name passed to method_17924 in get alongside FACTORY; changing it points the server at a
     * different stored entry.
     */
    public static final String ID = "cobble_go_odyssey";
    /**
     * Upper bound on auditEvents, enforced both when appending and after loading, by dropping the
     * oldest events from the front of the deque.
     */
    public static final int MAX_AUDIT_EVENTS = 200;
    /**
     * Used only by get: the constructor supplies an empty instance and load rebuilds one from a
     * saved tag.
     */
    public static final class_18.class_8645<OdysseySavedData> FACTORY = new class_18.class_8645<>(
        OdysseySavedData::new,
        OdysseySavedData::load,
        class_4284.field_19212
    );

    /**
     * Entries are keyed by "<player uuid>_<source>", each holding a "day" long and a "used" int,
     * so every coin source has its own daily count.
     */
    private class_2487 economyLedger = new class_2487();
    /**
     * One entry per player UUID string, holding the "day" of the last recorded pass and how many
     * were "used" on that day.
     */
    private class_2487 freeRaidPassLedger = new class_2487();
    /**
     * One sub-tag per player UUID string, handed out by researchState; the Dynamax claim and spin
     * keys live inside these sub-tags.
     */
    private class_2487 researchLedger = new class_2487();

    /**
     * Adds an empty class_2487 under the player's UUID string when method_10573 finds none, then
     * returns the stored entry. Creating it does not call method_80, so a caller that only reads
     * leaves nothing to save.
     */
    public class_2487 researchState(UUID player) {
        String key = player.toString();
        if (!researchLedger.method_10573(key, 10)) researchLedger.method_10566(key, new class_2487());
        return researchLedger.method_10562(key);
    }
    /**
     * For callers that edit a tag from researchState directly, since researchState never calls
     * method_80 on its own.
     */
    public void markResearchDirty() { method_80(); }

    // Starter Dynamax one-time reward: synchronized claim/rollback, stored in the player's
    // research state under the "StarterDynamax*" keys.
    public boolean hasClaimedStarterDynamax(UUID player) {
        // A null player answers false here instead of reaching player.toString() inside
        // researchState.
        if (player == null) return false;
        return researchState(player).method_10577("StarterDynamaxClaimed");
    }

    /**
     * Synchronized with the rollback, so of two racing callers only the first sees the flag unset
     * and gets true; the second gets false. A null player is refused before any tag is created.
     */
    public synchronized boolean tryClaimStarterDynamax(UUID player, String species) {
        if (player == null) return false;
        class_2487 tag = researchState(player);
        if (tag.method_10577("StarterDynamaxClaimed")) return false;
        tag.method_10556("StarterDynamaxClaimed", true);
        // A null species is stored as an empty string, so the key always exists once a claim
        // succeeds.
        tag.method_10582("StarterDynamaxSpecies", species != null ? species : "");
        tag.method_10544("StarterDynamaxClaimedAt", System.currentTimeMillis());
        method_80();
        return true;
    }

    /**
     * Removes all three StarterDynamax keys, so hasClaimedStarterDynamax turns false and a later
     * tryClaimStarterDynamax can succeed again.
     */
    public synchronized void rollbackStarterDynamax(UUID player) {
        if (player == null) return;
        class_2487 tag = researchState(player);
        tag.method_10551("StarterDynamaxClaimed");
        tag.method_10551("StarterDynamaxSpecies");
        tag.method_10551("StarterDynamaxClaimedAt");
        method_80();
    }

    /**
     * Null player yields an empty string; otherwise the stored species comes back through
     * method_10558.
     */
    public String getClaimedStarterDynamaxSpecies(UUID player) {
        if (player == null) return "";
        return researchState(player).method_10558("StarterDynamaxSpecies");
    }

    // Mission Dynamax progress and reward, kept apart from the starter Dynamax by the
    // "MissionDynamax*" key prefix; the claim uses the same synchronized claim/rollback pattern.
    public boolean hasClaimedMissionDynamax(UUID player) {
        if (player == null) return false;
        return researchState(player).method_10577("MissionDynamaxClaimed");
    }

    /**
     * Read-only view of the counter that recordPokestopSpinForDynamaxMission raises.
     */
    public int getPokestopSpinsForDynamaxMission(UUID player) {
        if (player == null) return 0;
        return researchState(player).method_10550("DynamaxMissionSpins");
    }

    /** Increments the spin counter (capped at maxRequired) and returns the current value. */
    public synchronized int recordPokestopSpinForDynamaxMission(UUID player, int maxRequired) {
        // Once the mission is claimed the call reports maxRequired and leaves the counter alone.
        // Otherwise the counter rises by one only while below maxRequired. For example, with
        // maxRequired 5 a stored 4 becomes 5, is saved and returned, while a stored 5 returns 5
        // without calling method_80. A stored value above maxRequired is returned as it is.
        if (player == null) return 0;
        class_2487 tag = researchState(player);
        if (tag.method_10577("MissionDynamaxClaimed")) return maxRequired;
        int current = tag.method_10550("DynamaxMissionSpins");
        if (current < maxRequired) {
            current++;
            tag.method_10569("DynamaxMissionSpins", current);
            method_80();
        }
        return current;
    }

    /**
     * Same claim pattern as the starter reward but under the MissionDynamax keys. The spin counter
     * is not consulted here, so callers check progress before claiming.
     */
    public synchronized boolean tryClaimMissionDynamax(UUID player, String species) {
        if (player == null) return false;
        class_2487 tag = researchState(player);
        if (tag.method_10577("MissionDynamaxClaimed")) return false;
        tag.method_10556("MissionDynamaxClaimed", true);
        tag.method_10582("MissionDynamaxSpecies", species != null ? species : "");
        tag.method_10544("MissionDynamaxClaimedAt", System.currentTimeMillis());
        method_80();
        return true;
    }

    /**
     * Clears the claim keys but not DynamaxMissionSpins, so after a rollback the spin progress
     * remains and a new claim can follow.
     */
    public synchronized void rollbackMissionDynamax(UUID player) {
        if (player == null) return;
        class_2487 tag = researchState(player);
        tag.method_10551("MissionDynamaxClaimed");
        tag.method_10551("MissionDynamaxSpecies");
        tag.method_10551("MissionDynamaxClaimedAt");
        method_80();
    }

    /**
     * Player to reserved egg id; reserveInfiniteEgg refuses a second entry, so each player holds
     * at most one reservation.
     */
    private final Map<UUID, UUID> infiniteEggReservations = new HashMap<>();
    /**
     * Saved egg state per player; storeInfiniteEgg, load, cancel and release keep an entry only
     * alongside a matching reservation.
     */
    private final Map<UUID, class_2487> infiniteEggs = new HashMap<>();

    public class_2487 storedInfiniteEgg(UUID player) {
        class_2487 egg = infiniteEggs.get(player);
        // An empty class_2487 stands for "nothing stored", so callers never receive null.
        return egg == null ? new class_2487() : egg.method_10553();
    }

    public boolean storeInfiniteEgg(UUID player, UUID egg, class_2487 state) {
        // Three conditions must all hold: the player reserved this exact egg, the state carries an
        // EggInstanceId, and that id equals egg. If any fails, nothing is stored and false is
        // returned.
        if (!ownsInfiniteEggReservation(player, egg) || !state.method_25928("EggInstanceId")
                || !egg.equals(state.method_25926("EggInstanceId"))) return false;
        infiniteEggs.put(player, state.method_10553());
        method_80();
        return true;
    }

    /**
     * Incubator id to reserved egg id, one reservation per incubator, independent of the
     * per-player infinite reservations.
     */
    private final Map<UUID, UUID> physicalEggReservations = new HashMap<>();

    public boolean hasInfiniteEggReservation(UUID player) { return infiniteEggReservations.containsKey(player); }
    /**
     * Calls equals on egg, so egg must be non-null; a player with no reservation compares against
     * null and gets false.
     */
    public boolean ownsInfiniteEggReservation(UUID player, UUID egg) { return egg.equals(infiniteEggReservations.get(player)); }

    /**
     * Drops the reservation whatever egg it names and also discards any stored egg state; false
     * when no reservation exists.
     */
    public boolean cancelInfiniteEggReservation(UUID player) {
        if (infiniteEggReservations.remove(player) == null) return false;
        infiniteEggs.remove(player);
        method_80(); return true;
    }
    /**
     * Refuses while any reservation exists for the player, even for the same egg, so an existing
     * reservation is never overwritten.
     */
    public boolean reserveInfiniteEgg(UUID player, UUID egg) { if (infiniteEggReservations.containsKey(player)) return false; infiniteEggReservations.put(player, egg); method_80(); return true; }
    /**
     * A mismatched egg id is ignored without calling method_80, leaving the other egg's
     * reservation and stored state intact.
     */
    public void releaseInfiniteEgg(UUID player, UUID egg) { if (egg.equals(infiniteEggReservations.get(player))) { infiniteEggReservations.remove(player); infiniteEggs.remove(player); method_80(); } }
    /**
     * One reservation per incubator; a second request fails until releasePhysicalEgg removes the
     * first.
     */
    public boolean reservePhysicalEgg(UUID incubator, UUID egg) {
        if (physicalEggReservations.containsKey(incubator)) return false;
        physicalEggReservations.put(incubator, egg); method_80(); return true;
    }
    public boolean hasPhysicalEggReservation(UUID incubator) { return physicalEggReservations.containsKey(incubator); }
    public boolean ownsPhysicalEggReservation(UUID incubator, UUID egg) { return egg.equals(physicalEggReservations.get(incubator)); }
    /**
     * Only the egg holding the reservation can release it.
     */
    public void releasePhysicalEgg(UUID incubator, UUID egg) { if (egg.equals(physicalEggReservations.get(incubator))) { physicalEggReservations.remove(incubator); method_80(); } }

    public boolean canClaimFreeRaidPass(UUID player, int limit, long day) {
        // A zero or negative daily limit means no free pass can be claimed.
        if (limit <= 0) return false;
        class_2487 entry = freeRaidPassLedger.method_10562(player.toString());
        long savedDay = entry.method_10537("day");
        // A saved day later than the given day refuses; an earlier saved day allows, since it is a
        // new day; the same day allows only while used is below limit. With limit 2 and day 10:
        // saved day 10 with used 1 gives true, used 2 gives false, and saved day 9 gives true.
        return savedDay <= day && (savedDay != day || entry.method_10550("used") < limit);
    }

    /**
     * Does not check the limit itself, so callers pair it with canClaimFreeRaidPass. The count
     * restarts on a new day; saved day 9 with used 3, recorded on day 10, becomes used 1.
     */
    public void recordFreeRaidPass(UUID player, long day) {
        String key = player.toString();
        class_2487 entry = freeRaidPassLedger.method_10562(key);
        int used = entry.method_10537("day") == day ? Math.max(0, entry.method_10550("used")) : 0;
        entry.method_10544("day", day); entry.method_10569("used", used + 1);
        freeRaidPassLedger.method_10566(key, entry); method_80();
    }

    /**
     * Marks one pass as used for day, but only when the saved day is earlier; an entry already at
     * or past day is left unchanged.
     */
    public void migrateFreeRaidPass(UUID player, long day) {
        String key = player.toString();
        class_2487 entry = freeRaidPassLedger.method_10562(key);
        if (entry.method_10537("day") >= day) return;
        entry.method_10544("day", day); entry.method_10569("used", 1);
        freeRaidPassLedger.method_10566(key, entry); method_80();
    }

    /**
     * Reads without writing; the count applies only when the saved day equals day, and a negative
     * stored count reads as 0.
     */
    public int dailyCoinsUsed(UUID player, String source, long day) {
        class_2487 entry = economyLedger.method_10562(player + "_" + source);
        return entry.method_10537("day") == day ? Math.max(0, entry.method_10550("used")) : 0;
    }

    /**
     * Grants min(requested, limit - used), never below zero, and adds it to the day's count. With
     * limit 100, used 70 and requested 50, the grant is 30 and used becomes 100. A saved day later
     * than day returns 0 with no write. Otherwise the entry is written and method_80 is called
     * even when the grant is 0.
     */
    public int claimDailyCoins(UUID player, String source, int requested, int limit, long day) {
        String key = player + "_" + source;
        class_2487 entry = economyLedger.method_10562(key);
        long savedDay = entry.method_10537("day");
        if (savedDay > day) return 0;
        int used = savedDay == day ? Math.max(0, entry.method_10550("used")) : 0;
        int grant = Math.max(0, Math.min(Math.max(0, requested), Math.max(0, limit - used)));
        entry.method_10544("day", day); entry.method_10569("used", used + grant);
        economyLedger.method_10566(key, entry); method_80(); return grant;
    }

    /**
     * Keyed by playerUuid, both in load and in updateProfile.
     */
    private final Map<UUID, OdysseyProfile> profiles = new HashMap<>();
    /**
     * Oldest event at the head and newest at the tail; the trimming and recentAuditEvents both
     * rely on that order.
     */
    private final Deque<OdysseyAuditEvent> auditEvents = new ArrayDeque<>();
    /**
     * Every record map below is keyed by the record's own id field, and both load and the matching
     * put method use that same id, so re-putting a record replaces it.
     */
    private final Map<UUID, PoiRecord> pois = new HashMap<>();
    private final Map<UUID, GymRecord> gyms = new HashMap<>();
    private final Map<UUID, DefenderAssignment> defenderAssignments = new HashMap<>();
    private final Map<UUID, PowerSpotStationedAssignment> powerSpotAssignments = new HashMap<>();
    private final Map<UUID, TerritorialCombatSession> territorialCombatSessions = new HashMap<>();
    private final Map<UUID, OdysseyPokestopRecord> pokestops = new HashMap<>();
    private final Map<UUID, OdysseyPokestopPlacement> pokestopPlacements = new HashMap<>();

    /**
     * Callers share whichever instance method_17924 returns for FACTORY and ID rather than
     * building their own, so all state changes land on one object.
     */
    public static OdysseySavedData get(MinecraftServer server) {
        return server.method_30002().method_17983().method_17924(FACTORY, ID);
    }

    /**
     * Each section is written under a fixed key name that load reads back. A new field needs
     * matching code in both methods, or it is silently lost on the next load.
     */
    public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
        tag.method_10566("economyLedger", economyLedger.method_10553());
        tag.method_10566("freeRaidPassLedger", freeRaidPassLedger.method_10553());
        tag.method_10566("researchLedger", researchLedger.method_10553());
        class_2487 eggReservations = new class_2487();
        infiniteEggReservations.forEach((player, egg) -> eggReservations.method_25927(player.toString(), egg));
        tag.method_10566("infiniteEggReservations", eggReservations);
        class_2487 storedEggs = new class_2487();
        infiniteEggs.forEach((player, egg) -> storedEggs.method_10566(player.toString(), egg.method_10553()));
        tag.method_10566("infiniteEggs", storedEggs);
        class_2487 physicalReservations = new class_2487();
        physicalEggReservations.forEach((incubator, egg) -> physicalReservations.method_25927(incubator.toString(), egg));
        tag.method_10566("physicalEggReservations", physicalReservations);
        // load never reads schemaVersion; record upgrades happen in the codecs' readWithMigration
        // methods instead.
        tag.method_10569("schemaVersion", 4);
        class_2499 profilesTag = new class_2499();
        for (OdysseyProfile profile : profiles.values()) profilesTag.add(OdysseyProfileCodec.write(profile));
        tag.method_10566("profiles", profilesTag);
        class_2499 auditTag = new class_2499();
        // Written in deque order, oldest first, so load's addLast restores the same order.
        for (OdysseyAuditEvent event : auditEvents) auditTag.add(OdysseyAuditEventCodec.write(event));
        tag.method_10566("auditEvents", auditTag);
        class_2499 poisTag = new class_2499();
        for (PoiRecord poi : pois.values()) poisTag.add(PoiRecordCodec.write(poi));
        tag.method_10566("pois", poisTag);
        class_2499 gymsTag = new class_2499();
        for (GymRecord gym : gyms.values()) gymsTag.add(GymRecordCodec.write(gym));
        tag.method_10566("gyms", gymsTag);
        class_2499 defenderAssignmentsTag = new class_2499();
        for (DefenderAssignment assignment : defenderAssignments.values()) defenderAssignmentsTag.add(DefenderAssignmentCodec.write(assignment));
        tag.method_10566("defenderAssignments", defenderAssignmentsTag);
        class_2499 powerSpotAssignmentsTag = new class_2499();
        for (PowerSpotStationedAssignment assignment : powerSpotAssignments.values()) powerSpotAssignmentsTag.add(PowerSpotStationedAssignmentCodec.write(assignment));
        tag.method_10566("powerSpotAssignments", powerSpotAssignmentsTag);
        class_2499 territorialSessionsTag = new class_2499();
        for (TerritorialCombatSession session : territorialCombatSessions.values()) territorialSessionsTag.add(TerritorialCombatSessionCodec.write(session));
        tag.method_10566("territorialCombatSessions", territorialSessionsTag);
        class_2499 pokestopsTag = new class_2499();
        for (OdysseyPokestopRecord pokestop : pokestops.values()) pokestopsTag.add(OdysseyPokestopRecordCodec.write(pokestop));
        tag.method_10566("pokestops", pokestopsTag);
        class_2499 pokestopPlacementsTag = new class_2499();
        for (OdysseyPokestopPlacement placement : pokestopPlacements.values()) pokestopPlacementsTag.add(OdysseyPokestopPlacementCodec.write(placement));
        tag.method_10566("pokestopPlacements", pokestopPlacementsTag);

        // Team Rocket invasions, keyed by pokestop id.
        class_2499 rocketInvasionsTag = new class_2499();
        for (RocketInvasionRecord invasion : rocketInvasions.values()) rocketInvasionsTag.add(RocketInvasionRecordCodec.write(invasion));
        tag.method_10566("rocketInvasions", rocketInvasionsTag);

        // Active lures.
        class_2499 luresTag = new class_2499();
        // Lures are written by hand rather than through a codec; the key names dim, x, y, z, type
        // and expiryTime must match what load reads.
        for (ActiveLureRecord lure : activeLures.values()) {
            class_2487 lTag = new class_2487();
            lTag.method_10582("dim", lure.dimensionKey());
            lTag.method_10569("x", lure.pos().method_10263());
            lTag.method_10569("y", lure.pos().method_10264());
            lTag.method_10569("z", lure.pos().method_10260());
            lTag.method_10582("type", lure.lureType());
            lTag.method_10544("expiryTime", lure.expiryTime());
            luresTag.add(lTag);
        }
        tag.method_10566("activeLures", luresTag);
        return tag;
    }

    // Active lures, keyed by dimension and block position, each with its type and expiry time.
    public record ActiveLureRecord(String dimensionKey, class_2338 pos, String lureType, long expiryTime) {}
    /**
     * Keyed by lureKey, so a dimension and position hold at most one lure and putActiveLure
     * replaces the previous one.
     */
    private final Map<String, ActiveLureRecord> activeLures = new HashMap<>();

    /**
     * Joins dimension and coordinates into one map key; dimension "d" and position (1, 64, -3)
     * give "d@1,64,-3".
     */
    public static String lureKey(String dimensionKey, class_2338 pos) {
        return dimensionKey + "@" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260();
    }

    public void putActiveLure(ActiveLureRecord record) {
        activeLures.put(lureKey(record.dimensionKey(), record.pos()), record);
        method_80();
    }

    /**
     * Calls method_80 only when a lure was actually removed.
     */
    public void removeActiveLure(String dimensionKey, class_2338 pos) {
        if (activeLures.remove(lureKey(dimensionKey, pos)) != null) method_80();
    }

    public java.util.Optional<ActiveLureRecord> findActiveLure(String dimensionKey, class_2338 pos) {
        return java.util.Optional.ofNullable(activeLures.get(lureKey(dimensionKey, pos)));
    }

    public java.util.List<ActiveLureRecord> allActiveLures() {
        // List.copyOf yields an unmodifiable snapshot, so later lure changes do not show up in it.
        return java.util.List.copyOf(activeLures.values());
    }

    /**
     * Builds a fresh instance and fills it section by section from the saved tag. The ledgers are
     * stored as method_10553 results of the saved sub-tags. Keys that are not valid UUID strings
     * make UUID.fromString throw IllegalArgumentException; that entry is skipped and loading goes
     * on.
     */
    private static OdysseySavedData load(class_2487 tag, class_7225.class_7874 provider) {
        OdysseySavedData data = new OdysseySavedData();
        data.economyLedger = tag.method_10562("economyLedger").method_10553();
        data.freeRaidPassLedger = tag.method_10562("freeRaidPassLedger").method_10553();
        data.researchLedger = tag.method_10562("researchLedger").method_10553();
        class_2487 reservations = tag.method_10562("infiniteEggReservations");
        for (String player : reservations.method_10541()) try {
            data.infiniteEggReservations.put(UUID.fromString(player), reservations.method_25926(player));
        } catch (IllegalArgumentException ignored) {}
        class_2487 storedEggs = tag.method_10562("infiniteEggs");
        for (String player : storedEggs.method_10541()) try {
            UUID owner = UUID.fromString(player);
            class_2487 egg = storedEggs.method_10562(player);
            // Reservations are loaded first because this check consults them: a stored egg whose
            // EggInstanceId does not match its owner's reservation is dropped.
            if (egg.method_25928("EggInstanceId") && data.ownsInfiniteEggReservation(owner, egg.method_25926("EggInstanceId")))
                data.infiniteEggs.put(owner, egg.method_10553());
        } catch (IllegalArgumentException ignored) {}
        class_2487 physicalReservations = tag.method_10562("physicalEggReservations");
        for (String incubator : physicalReservations.method_10541()) try {
            data.physicalEggReservations.put(UUID.fromString(incubator), physicalReservations.method_25926(incubator));
        } catch (IllegalArgumentException ignored) {}
        class_2499 profilesTag = tag.method_10554("profiles", 10);
        for (int i = 0; i < profilesTag.size(); i++) {
            OdysseyProfile profile = OdysseyProfileCodec.readWithMigration(profilesTag.method_10602(i));
            // If two saved profiles share a playerUuid, the later one in the list replaces the
            // earlier.
            data.profiles.put(profile.playerUuid(), profile);
        }
        class_2499 auditTag = tag.method_10554("auditEvents", 10);
        for (int i = 0; i < auditTag.size(); i++) data.auditEvents.addLast(OdysseyAuditEventCodec.read(auditTag.method_10602(i)));
        while (data.auditEvents.size() > MAX_AUDIT_EVENTS) data.auditEvents.removeFirst();
        class_2499 poisTag = tag.method_10554("pois", 10);
        for (int i = 0; i < poisTag.size(); i++) {
            PoiRecord poi = PoiRecordCodec.readWithMigration(poisTag.method_10602(i));
            data.pois.put(poi.poiId(), poi);
        }
        class_2499 gymsTag = tag.method_10554("gyms", 10);
        for (int i = 0; i < gymsTag.size(); i++) {
            GymRecord gym = GymRecordCodec.readWithMigration(gymsTag.method_10602(i));
            data.gyms.put(gym.gymId(), gym);
        }
        class_2499 defenderAssignmentsTag = tag.method_10554("defenderAssignments", 10);
        for (int i = 0; i < defenderAssignmentsTag.size(); i++) {
            DefenderAssignment assignment = DefenderAssignmentCodec.read(defenderAssignmentsTag.method_10602(i));
            data.defenderAssignments.put(assignment.assignmentId(), assignment);
        }
        // Empty when the key is absent, so saves without it still load.
        class_2499 powerSpotAssignmentsTag = tag.method_10554("powerSpotAssignments", 10);
        for (int i = 0; i < powerSpotAssignmentsTag.size(); i++) {
            PowerSpotStationedAssignment assignment = PowerSpotStationedAssignmentCodec.read(powerSpotAssignmentsTag.method_10602(i));
            data.powerSpotAssignments.put(assignment.assignmentId(), assignment);
        }
        // Empty when the key is absent, so saves without it still load.
        class_2499 territorialSessionsTag = tag.method_10554("territorialCombatSessions", 10);
        for (int i = 0; i < territorialSessionsTag.size(); i++) {
            TerritorialCombatSession session = TerritorialCombatSessionCodec.read(territorialSessionsTag.method_10602(i));
            data.territorialCombatSessions.put(session.sessionId(), session);
        }
        class_2499 pokestopsTag = tag.method_10554("pokestops", 10);
        for (int i = 0; i < pokestopsTag.size(); i++) {
            OdysseyPokestopRecord pokestop = OdysseyPokestopRecordCodec.readWithMigration(pokestopsTag.method_10602(i));
            data.pokestops.put(pokestop.pokestopId(), pokestop);
        }
        // Load placements.
        class_2499 pokestopPlacementsTag = tag.method_10554("pokestopPlacements", 10);
        for (int i = 0; i < pokestopPlacementsTag.size(); i++) {
            OdysseyPokestopPlacement placement = OdysseyPokestopPlacementCodec.readWithMigration(pokestopPlacementsTag.method_10602(i));
            data.pokestopPlacements.put(placement.placementId(), placement);
        }
        // Restore Rocket invasions, if any.
        class_2499 rocketTag = tag.method_10554("rocketInvasions", 10);
        for (int i = 0; i < rocketTag.size(); i++) {
            RocketInvasionRecord invasion = RocketInvasionRecordCodec.read(rocketTag.method_10602(i));
            // Keyed by pokestopId, so one invasion per pokestop survives and a later duplicate
            // wins.
            data.rocketInvasions.put(invasion.pokestopId(), invasion);
        }

        // Restore active lures; a missing type falls back to "normal".
        class_2499 luresTag = tag.method_10554("activeLures", 10);
        for (int i = 0; i < luresTag.size(); i++) {
            class_2487 lTag = luresTag.method_10602(i);
            String dim = lTag.method_10558("dim");
            class_2338 pos = new class_2338(lTag.method_10550("x"), lTag.method_10550("y"), lTag.method_10550("z"));
            // Checked with method_10545 so lure entries without a type still load as "normal".
            String type = lTag.method_10545("type") ? lTag.method_10558("type") : "normal";
            long expiry = lTag.method_10537("expiryTime");
            data.activeLures.put(lureKey(dim, pos), new ActiveLureRecord(dim, pos, type, expiry));
        }
        return data;
    }

    /**
     * Creates, stores and calls method_80 only on the first request for a player; later calls
     * return the same stored profile.
     */
    public OdysseyProfile getOrCreateProfile(UUID playerUuid) {
        OdysseyProfile existing = profiles.get(playerUuid);
        if (existing != null) {
            return existing;
        }
        OdysseyProfile fresh = OdysseyProfile.createNew(playerUuid, System.currentTimeMillis());
        profiles.put(playerUuid, fresh);
        method_80();
        return fresh;
    }

    public Optional<OdysseyProfile> findProfile(UUID playerUuid) {
        return Optional.ofNullable(profiles.get(playerUuid));
    }

    /**
     * Replaces any profile stored for the same playerUuid.
     */
    public void updateProfile(OdysseyProfile profile) {
        profiles.put(profile.playerUuid(), profile);
        method_80();
    }

    /**
     * Appends, then trims from the head; at 200 events, adding one drops the oldest.
     */
    public void addAuditEvent(OdysseyAuditEvent event) {
        auditEvents.addLast(event);
        while (auditEvents.size() > MAX_AUDIT_EVENTS) {
            auditEvents.removeFirst();
        }
        method_80();
    }

    /**
     * Newest first. limit must not be negative, as subList(0, limit) would throw; with 5 events
     * and limit 3, the three newest come back.
     */
    public List<OdysseyAuditEvent> recentAuditEvents(int limit) {
        List<OdysseyAuditEvent> ordered = new ArrayList<>(auditEvents);
        Collections.reverse(ordered);
        if (ordered.size() > limit) {
            return ordered.subList(0, limit);
        }
        return ordered;
    }

    // ---- POI records -----------------------------------------------------

    public List<PoiRecord> allPois() {
        // Unmodifiable snapshot via List.copyOf.
        return List.copyOf(pois.values());
    }

    public Optional<PoiRecord> findPoi(UUID poiId) {
        return Optional.ofNullable(pois.get(poiId));
    }

    /**
     * Linear scan; result order follows HashMap iteration and has no defined order.
     */
    public List<PoiRecord> poisByStatus(NominationStatus status) {
        List<PoiRecord> result = new ArrayList<>();
        for (PoiRecord poi : pois.values()) {
            if (poi.nominationStatus() == status) {
                result.add(poi);
            }
        }
        return result;
    }

    public List<PoiRecord> poisByRequester(UUID requesterUuid) {
        List<PoiRecord> result = new ArrayList<>();
        for (PoiRecord poi : pois.values()) {
            if (poi.requesterUuid().equals(requesterUuid)) {
                result.add(poi);
            }
        }
        return result;
    }

    public void putPoi(PoiRecord poi) {
        pois.put(poi.poiId(), poi);
        method_80();
    }

    /**
     * Calls method_80 even when no POI had that id.
     */
    public void removePoi(UUID poiId) {
        pois.remove(poiId);
        method_80();
    }

    // ---- Gym records -----------------------------------------------------

    public List<GymRecord> allGyms() {
        return List.copyOf(gyms.values());
    }

    public Optional<GymRecord> findGym(UUID gymId) {
        return Optional.ofNullable(gyms.get(gymId));
    }

    /**
     * Returns the first match in HashMap iteration order; if several gyms shared a POI, which one
     * comes back is not defined.
     */
    public Optional<GymRecord> findGymByPoi(UUID poiId) {
        for (GymRecord gym : gyms.values()) {
            if (gym.poiId().equals(poiId)) {
                return Optional.of(gym);
            }
        }
        return Optional.empty();
    }

    public void putGym(GymRecord gym) {
        gyms.put(gym.gymId(), gym);
        method_80();
    }

    public void removeGym(UUID gymId) {
        gyms.remove(gymId);
        method_80();
    }

    // ---- Defender assignment records -------------------------------------

    public Optional<DefenderAssignment> findDefenderAssignment(UUID assignmentId) {
        return Optional.ofNullable(defenderAssignments.get(assignmentId));
    }

    public List<DefenderAssignment> defenderAssignmentsByGym(UUID gymId) {
        List<DefenderAssignment> result = new ArrayList<>();
        for (DefenderAssignment assignment : defenderAssignments.values()) {
            if (assignment.gymId().equals(gymId)) {
                result.add(assignment);
            }
        }
        // Assignments are stored in a HashMap, so sort by the assignedAt timestamp
        // to give callers a stable order across repeated calls and loads.
        result.sort(Comparator.comparingLong(DefenderAssignment::assignedAt));
        return result;
    }

    /**
     * Returns the first assignment that matches both gym and player; the scan is linear.
     */
    public Optional<DefenderAssignment> findDefenderAssignmentByGymAndPlayer(UUID gymId, UUID playerUuid) {
        for (DefenderAssignment assignment : defenderAssignments.values()) {
            if (assignment.gymId().equals(gymId) && assignment.playerUuid().equals(playerUuid)) {
                return Optional.of(assignment);
            }
        }
        return Optional.empty();
    }

    public List<DefenderAssignment> allDefenderAssignments() {
        return List.copyOf(defenderAssignments.values());
    }

    public void putDefenderAssignment(DefenderAssignment assignment) {
        defenderAssignments.put(assignment.assignmentId(), assignment);
        method_80();
    }

    public void removeDefenderAssignment(UUID assignmentId) {
        // Calls method_80 only when an assignment was actually removed.
        if (defenderAssignments.remove(assignmentId) != null) {
            method_80();
        }
    }

    /**
     * Unlike defenderAssignmentsByGym, this result is not sorted.
     */
    public List<DefenderAssignment> defenderAssignmentsByPlayer(UUID playerUuid) {
        List<DefenderAssignment> result = new ArrayList<>();
        for (DefenderAssignment assignment : defenderAssignments.values()) {
            if (assignment.playerUuid().equals(playerUuid)) {
                result.add(assignment);
            }
        }
        return result;
    }

    // ---- PowerSpot stationed assignments ---------------------------------

    /** All stationed assignments at once. */
    public List<PowerSpotStationedAssignment> allPowerSpotStationedAssignments() {
        return List.copyOf(powerSpotAssignments.values());
    }

    public List<PowerSpotStationedAssignment> powerSpotAssignmentsByPlayer(UUID playerUuid) {
        List<PowerSpotStationedAssignment> result = new ArrayList<>();
        for (PowerSpotStationedAssignment assignment : powerSpotAssignments.values()) {
            if (assignment.playerUuid().equals(playerUuid)) {
                result.add(assignment);
            }
        }
        return result;
    }

    /**
     * Requires both the dimension key and the position to match.
     */
    public List<PowerSpotStationedAssignment> powerSpotAssignmentsByPos(String dimensionKey, class_2338 pos) {
        List<PowerSpotStationedAssignment> result = new ArrayList<>();
        for (PowerSpotStationedAssignment assignment : powerSpotAssignments.values()) {
            if (assignment.dimensionKey().equals(dimensionKey) && assignment.spotPos().equals(pos)) {
                result.add(assignment);
            }
        }
        return result;
    }

    /** Stationed assignments at a spot position, regardless of dimension. */
    public List<PowerSpotStationedAssignment> powerSpotAssignmentsBySpot(class_2338 pos) {
        List<PowerSpotStationedAssignment> result = new ArrayList<>();
        for (PowerSpotStationedAssignment assignment : powerSpotAssignments.values()) {
            if (assignment.spotPos().equals(pos)) result.add(assignment);
        }
        return result;
    }

    public Optional<PowerSpotStationedAssignment> findPowerSpotAssignment(UUID assignmentId) {
        return Optional.ofNullable(powerSpotAssignments.get(assignmentId));
    }

    /** The first stationed assignment of a player at a spot position. */
    public Optional<PowerSpotStationedAssignment> findPowerSpotAssignmentByPlayerAndPos(UUID playerUuid, class_2338 pos) {
        // Dimension is not compared, and with several matches the one returned depends on HashMap
        // iteration order.
        for (PowerSpotStationedAssignment assignment : powerSpotAssignments.values()) {
            if (assignment.playerUuid().equals(playerUuid) && assignment.spotPos().equals(pos)) {
                return Optional.of(assignment);
            }
        }
        return Optional.empty();
    }

    public void putPowerSpotAssignment(PowerSpotStationedAssignment assignment) {
        powerSpotAssignments.put(assignment.assignmentId(), assignment);
        method_80();
    }

    public void removePowerSpotAssignment(UUID assignmentId) {
        if (powerSpotAssignments.remove(assignmentId) != null) {
            method_80();
        }
    }

    /**
     * Whether a Pokemon is stationed, either as a gym defender or at a PowerSpot.
     */
    public boolean isPokemonStationed(UUID pokemonUuid) {
        // Scans gym defenders first, then PowerSpot assignments, and returns on the first hit; a
        // null id is answered false before either scan.
        if (pokemonUuid == null) return false;
        for (DefenderAssignment da : defenderAssignments.values()) {
            if (pokemonUuid.equals(da.pokemonUuid())) return true;
        }
        for (PowerSpotStationedAssignment pa : powerSpotAssignments.values()) {
            if (pokemonUuid.equals(pa.pokemonUuid())) return true;
        }
        return false;
    }

    // ---- Territorial combat sessions -------------------------------------

    public Optional<TerritorialCombatSession> findTerritorialCombatSession(UUID sessionId) {
        return Optional.ofNullable(territorialCombatSessions.get(sessionId));
    }

    /** Sorted oldest first by startedAt. */
    public List<TerritorialCombatSession> territorialCombatSessionsByGym(UUID gymId) {
        List<TerritorialCombatSession> result = new ArrayList<>();
        for (TerritorialCombatSession session : territorialCombatSessions.values()) {
            if (session.gymId().equals(gymId)) {
                result.add(session);
            }
        }
        result.sort(Comparator.comparingLong(TerritorialCombatSession::startedAt));
        return result;
    }

    /** Whether the gym has any session in a non-terminal state. */
    public boolean hasUnresolvedTerritorialCombatSession(UUID gymId) {
        // Stops at the first session for the gym whose state is not terminal.
        for (TerritorialCombatSession session : territorialCombatSessions.values()) {
            if (session.gymId().equals(gymId) && !session.state().isTerminal()) {
                return true;
            }
        }
        return false;
    }

    public List<TerritorialCombatSession> allTerritorialCombatSessions() {
        return List.copyOf(territorialCombatSessions.values());
    }

    /**
     * Replaces any session with the same sessionId; sessions are only ever put, never removed,
     * through this class.
     */
    public void putTerritorialCombatSession(TerritorialCombatSession session) {
        territorialCombatSessions.put(session.sessionId(), session);
        method_80();
    }

    // ---- Pokéstop records -----------------------------------------------

    public List<OdysseyPokestopRecord> allPokestops() {
        return List.copyOf(pokestops.values());
    }

    public Optional<OdysseyPokestopRecord> findPokestop(UUID pokestopId) {
        return Optional.ofNullable(pokestops.get(pokestopId));
    }

    /**
     * First match in HashMap iteration order; the scan is linear.
     */
    public Optional<OdysseyPokestopRecord> findPokestopByPoi(UUID poiId) {
        for (OdysseyPokestopRecord pokestop : pokestops.values()) {
            if (pokestop.poiId().equals(poiId)) {
                return Optional.of(pokestop);
            }
        }
        return Optional.empty();
    }

    public void putPokestop(OdysseyPokestopRecord pokestop) {
        pokestops.put(pokestop.pokestopId(), pokestop);
        method_80();
    }

    // ---- Pokéstop placement records -------------------------------------

    public List<OdysseyPokestopPlacement> allPokestopPlacements() {
        return List.copyOf(pokestopPlacements.values());
    }

    public Optional<OdysseyPokestopPlacement> findPokestopPlacement(UUID placementId) {
        return Optional.ofNullable(pokestopPlacements.get(placementId));
    }

    /**
     * Exact match on dimension key and all three coordinates; linear scan.
     */
    public Optional<OdysseyPokestopPlacement> findPokestopPlacementByPosition(String dimensionKey, int x, int y, int z) {
        for (OdysseyPokestopPlacement placement : pokestopPlacements.values()) {
            if (placement.dimensionKey().equals(dimensionKey) && placement.x() == x && placement.y() == y && placement.z() == z) {
                return Optional.of(placement);
            }
        }
        return Optional.empty();
    }

    public void putPokestopPlacement(OdysseyPokestopPlacement placement) {
        pokestopPlacements.put(placement.placementId(), placement);
        method_80();
    }

    // ---- Team Rocket invasions ------------------------------------------

    private final Map<UUID, RocketInvasionRecord> rocketInvasions = new HashMap<>();

    /**
     * Keyed by pokestopId, so a new invasion at a pokestop replaces the previous one.
     */
    public void putRocketInvasion(RocketInvasionRecord invasion) {
        rocketInvasions.put(invasion.pokestopId(), invasion);
        method_80();
    }

    public java.util.Optional<RocketInvasionRecord> findRocketInvasion(UUID pokestopId) {
        return java.util.Optional.ofNullable(rocketInvasions.get(pokestopId));
    }

    /**
     * Linear scan, since the map is keyed by pokestop rather than by invasion id.
     */
    public java.util.Optional<RocketInvasionRecord> findRocketInvasionById(UUID invasionId) {
        for (RocketInvasionRecord r : rocketInvasions.values()) {
            if (r.invasionId().equals(invasionId)) return java.util.Optional.of(r);
        }
        return java.util.Optional.empty();
    }

    public java.util.List<RocketInvasionRecord> allRocketInvasions() {
        // Returns a new mutable ArrayList; changing it does not touch the stored map.
        return new java.util.ArrayList<>(rocketInvasions.values());
    }

    public void removeRocketInvasion(UUID pokestopId) {
        // Calls method_80 only when an invasion was stored for that pokestop.
        if (rocketInvasions.remove(pokestopId) != null) method_80();
    }

    /**
     * Clears every Rocket invasion record, marking the data dirty only if any existed.
     */
    public void clearAllRocketInvasions() {
        if (!rocketInvasions.isEmpty()) {
            rocketInvasions.clear();
            method_80();
        }
    }
}
