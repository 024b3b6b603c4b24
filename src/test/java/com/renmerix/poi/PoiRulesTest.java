/*
 * Pure unit checks with no server: records are built directly and passed to the duplicate checker,
 * the transition predicates, the parsers and the codec. The at helper gives every record the same
 * radius and timestamps, so only position, dimension and status differ between cases.
 */
package com.renmerix.poi;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2487;

import org.junit.jupiter.api.Test;

/** The rules the POI jobs rest on: duplicates, transitions, parsing and the saved form. */
class PoiRulesTest {
    /**
     * Builds a fresh nomination with random ids and radius 3.0 at time 1; any other status is
     * applied with withStatus at time 2.
     */
    static PoiRecord at(String dim, double x, double y, double z, NominationStatus status) {
        PoiRecord poi = PoiRecord.nominate(UUID.randomUUID(), "P", "d", "c", dim, x, y, z, 3.0, UUID.randomUUID(), 1L);
        return status == NominationStatus.SUBMITTED ? poi : poi.withStatus(status, 2L);
    }

    @Test
    void duplicatesAreSubmittedOrApprovedPoisStrictlyCloserIn3dInTheSameDimension() {
        List<PoiRecord> pois = List.of(at("minecraft:overworld", 0, 64, 0, NominationStatus.SUBMITTED));
        // (9, 64, 12) is exactly 15 blocks from the point at the origin, under 16, so it
        // conflicts.
        assertTrue(PoiDuplicateChecker.findConflict(pois, "minecraft:overworld", 9, 64, 12, 16).isPresent());
        // (0, 80, 0) is exactly 16 away, and the distance must be strictly less, so there is no
        // conflict.
        assertTrue(PoiDuplicateChecker.findConflict(pois, "minecraft:overworld", 0, 80, 0, 16).isEmpty());
        // The same coordinates in another dimension do not conflict.
        assertTrue(PoiDuplicateChecker.findConflict(pois, "minecraft:the_nether", 0, 64, 0, 16).isEmpty());
        // Rejected and archived POIs are ignored even at distance 0.
        for (NominationStatus status : new NominationStatus[] {NominationStatus.REJECTED, NominationStatus.ARCHIVED}) {
            assertTrue(PoiDuplicateChecker.findConflict(List.of(at("minecraft:overworld", 0, 64, 0, status)),
                    "minecraft:overworld", 0, 64, 0, 16).isEmpty(), status.name());
        }
        // Approved POIs count like submitted ones; (1, 64, 1) is about 1.4 blocks away.
        assertTrue(PoiDuplicateChecker.findConflict(List.of(at("minecraft:overworld", 0, 64, 0, NominationStatus.APPROVED)),
                "minecraft:overworld", 1, 64, 1, 16).isPresent());
    }

    @Test
    void transitionsAllowReviewOnlyFromSubmittedAndEditsOnlyWhenApproved() {
        // Every status is checked against each predicate, so a new status value must fit these
        // expectations too.
        for (NominationStatus s : NominationStatus.values()) {
            assertEquals(s == NominationStatus.SUBMITTED, PoiTransitions.canApprove(s));
            assertEquals(s == NominationStatus.SUBMITTED, PoiTransitions.canReject(s));
            assertEquals(s == NominationStatus.APPROVED, PoiTransitions.canMutateApprovedFields(s));
            // Archiving is allowed from APPROVED or REJECTED and from nothing else.
            assertEquals(s == NominationStatus.APPROVED || s == NominationStatus.REJECTED, PoiTransitions.canArchive(s));
        }
        // Parsing trims and ignores case, while unknown text and null give an empty Optional.
        assertEquals(Optional.of(NominationStatus.APPROVED), NominationStatus.parse(" approved "));
        assertEquals(Optional.of(PoiType.GYM), PoiType.parse(" GYM "));
        assertTrue(PoiType.parse("dragon").isEmpty() && NominationStatus.parse(null).isEmpty());
    }

    @Test
    void decisionsSetActiveAndBumpTheVersion() {
        PoiRecord poi = at("minecraft:overworld", 0, 64, 0, NominationStatus.SUBMITTED);
        // A decision on a fresh nomination moves stateVersion to 2, and an approval makes the POI
        // active.
        PoiRecord approved = poi.withDecision(NominationStatus.APPROVED, UUID.randomUUID(), "ok", PoiType.POKESTOP, 5L);
        assertTrue(approved.active());
        assertEquals(2, approved.stateVersion());
        // A rejection, here with a null decider, leaves the POI inactive.
        assertFalse(poi.withDecision(NominationStatus.REJECTED, null, "no", PoiType.NONE, 5L).active());
    }

    @Test
    void theSavedFormReadsBackAndANewerSchemaIsRefused() {
        PoiRecord poi = at("minecraft:overworld", 1.5, 64, -2.5, NominationStatus.SUBMITTED)
                .withDecision(NominationStatus.APPROVED, UUID.randomUUID(), "motivo", PoiType.GYM, 9L);
        // write followed by readWithMigration must give an equal record, here a decided POI with
        // fractional and negative coordinates.
        assertEquals(poi, PoiRecordCodec.readWithMigration(PoiRecordCodec.write(poi)));
        PoiRecord fresh = at("minecraft:overworld", 0, 0, 0, NominationStatus.SUBMITTED);
        // A record that was never decided must round-trip as well.
        assertEquals(fresh, PoiRecordCodec.readWithMigration(PoiRecordCodec.write(fresh)));
        class_2487 newer = PoiRecordCodec.write(poi);
        // A schemaVersion one above CURRENT_SCHEMA_VERSION makes reading fail with
        // IllegalStateException.
        newer.method_10569("schemaVersion", PoiRecord.CURRENT_SCHEMA_VERSION + 1);
        assertThrows(IllegalStateException.class, () -> PoiRecordCodec.readWithMigration(newer));
    }
}
