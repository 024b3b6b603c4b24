/*
 * Unit checks with no running game. They cover an invasion record's defeat list, its expiry
 * arithmetic and its save round trip, plus how leader names parse, how roster lineups are drawn
 * from seeded randoms and how grunt encounters are picked by type name.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import org.junit.jupiter.api.Test;

/** Invasion records (save codec, expiry, defeats) and the roster rules invasions are built from. */
class RocketRulesTest {
    @Test
    void invasionRecordSavesAndExpires() {
        UUID player = UUID.randomUUID();
        RocketInvasionRecord record = RocketInvasionRecord.create(UUID.randomUUID(), UUID.randomUUID(), "minecraft:overworld",
                2.5, 64.5, 2.5, RocketLeaderType.SIERRA, "Líder Sierra", "¡Hola!", "milotic", true,
                List.of("pancham", "flygon", "milotic"), 50, 1000L, 36000L)
                .withPlayerDefeated(player).withPlayerDefeated(player);
        assertEquals(List.of(player), record.defeatedPlayerUuids());
        // The expiry is the start plus the duration, 1000 + 36000 = 37000. Expiry is inclusive:
        // 36999 is live and 37000 is expired.
        assertEquals(37000L, record.expiresAt());
        assertFalse(record.isExpired(36999L));
        assertTrue(record.isExpired(37000L));

        // Writing the record and reading it back gives an equal record, defeats included.
        RocketInvasionRecord read = RocketInvasionRecordCodec.read(RocketInvasionRecordCodec.write(record));
        assertEquals(record, read);
        assertTrue(read.hasDefeated(player));
    }

    @Test
    void leadersRostersAndGruntEncounters() {
        // Leader names are trimmed and matched regardless of case; an unknown name falls back to
        // GRUNT.
        assertEquals(RocketLeaderType.GIOVANNI, RocketLeaderType.fromString(" giovanni "));
        assertEquals(RocketLeaderType.GRUNT, RocketLeaderType.fromString("nadie"));

        RocketRosterEntry shortPool = new RocketRosterEntry("T", List.of("ekans"), List.of("d"), 20, 25, 50, 5, true);
        // A pool of a single species still fills a lineup of three, so lineup slots can repeat a
        // species.
        assertEquals(List.of("ekans", "ekans", "ekans"), shortPool.chooseLineup(new Random(1)));
        RocketRosterEntry cliff = new RocketConfig().getRoster(RocketLeaderType.CLIFF);
        List<String> lineup = cliff.chooseLineup(new Random(2));
        // With seed 2, Cliff's lineup opens with cubone, and every pick comes from his species
        // pool.
        assertEquals("cubone", lineup.get(0));
        assertTrue(cliff.speciesPool.containsAll(lineup), lineup.toString());

        // The type name matches whether it is written in capitals or not.
        assertEquals("Recluta Rocket · Tipo Eléctrico",
                RocketConfig.currentGruntEncounter("ELECTRICO").orElseThrow().title());
        // An unknown type gives no encounter.
        assertTrue(RocketConfig.currentGruntEncounter("go").isEmpty());
        RocketGruntEncounter grunt = RocketConfig.currentGruntEncounter("Fuego").orElseThrow();
        String rescued = grunt.chooseRescue(new Random(3));
        assertTrue(rescued.equals("torchic") || rescued.equals("magmortar"), rescued);
        // A grunt encounter built with a two-entry list is rejected.
        assertThrows(IllegalArgumentException.class, () -> new RocketGruntEncounter("t", "d", List.of("a", "b")));
    }
}
