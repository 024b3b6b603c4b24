/*
 * Persistence checks that use their own temporary run directory and two Launcher starts instead of
 * the shared game. The first start sets a team, Max particles, coins and a POI nomination, then
 * stops. The second start on the same directory must show them all again, together with audit
 * entries from the admin team assignment and the shutdown. The codec test round-trips a profile,
 * reads an old tag holding an unknown team, and expects a newer schema to be refused.
 */
package com.renmerix.data;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.shop.CoinEarnings;
import com.renmerix.team.TeamId;

import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** What the mod saves (profiles, teams, coins, POIs, audit) comes back after stop and a new start. */
class PersistenceTest {
    /**
     * One directory is shared by the whole class, and both launchers point at it, which is what
     * lets the data carry across the restart.
     */
    @TempDir
    static Path runDir;

    @Test
    void savedDataComesBackAfterARestart() {
        Launcher first = Launcher.start(runDir);
        first.run("join Brock op");
        first.run("Brock: /odyssey team set Brock valor");
        first.run("Brock: /odyssey powerspot mp set 40");
        // Earning through CoinEarnings also records the day's count, which comes back as "hoy +90
        // de 500".
        CoinEarnings.earn(first.server(), first.player("Brock").method_5667(), 90);
        first.run("Brock: /odyssey poi nominate \"Roca\" \"parque\" Una roca grande");
        // The first server has to stop completely before the second start opens the same
        // directory.
        assertTrue(first.run("stop").contains("[stop] server stopped"));

        Launcher second = Launcher.start(runDir);
        try {
            second.run("join Brock op");
            String out = second.run("Brock: /odyssey status");
            assertTrue(out.contains("Equipo: §eValor"), out);
            assertTrue(out.contains("Pokécoins: §e90 §7(hoy +90 de 500)"), out);
            assertTrue(out.contains("Partículas Max: §d40"), out);
            out = second.run("Brock: /odyssey poi list");
            assertTrue(out.contains("'Roca' [parque] SUBMITTED"), out);
            out = second.run("Brock: /odyssey doctor");
            assertTrue(out.contains("core.server_stopping") && out.contains("team.admin_assigned"), out);
        } finally {
            // Closing in finally shuts down the second server even when an assertion fails.
            second.close();
        }
    }

    @Test
    void profileCodecFillsMissingKeysAndRefusesNewerSchemas() {
        UUID id = UUID.randomUUID();
        // Timestamps of 1000, 2000 and 3000 ms are used; the profile written and read back must be
        // equal to the original.
        OdysseyProfile profile = OdysseyProfile.createNew(id, 1000L).withTeam(TeamId.INSTINCT, 2000L).withPokecoins(7, 3000L);
        assertEquals(profile, OdysseyProfileCodec.readWithMigration(OdysseyProfileCodec.write(profile)));

        // An old-style tag holding only the UUID and a team string that matches no TeamId.
        class_2487 old = new class_2487();
        old.method_25927("playerUuid", id);
        old.method_10582("teamId", "purple");
        OdysseyProfile read = OdysseyProfileCodec.readWithMigration(old);
        // The unknown team "purple" is read as NONE, the schema version is raised to the current
        // one, and with no timestamps stored, updatedAt equals createdAt.
        assertEquals(TeamId.NONE, read.teamId());
        assertEquals(OdysseyProfile.CURRENT_SCHEMA_VERSION, read.schemaVersion());
        assertEquals(read.createdAt(), read.updatedAt());

        class_2487 newer = OdysseyProfileCodec.write(profile);
        // One version above CURRENT_SCHEMA_VERSION makes readWithMigration throw
        // IllegalStateException rather than read the tag.
        newer.method_10569("schemaVersion", OdysseyProfile.CURRENT_SCHEMA_VERSION + 1);
        assertThrows(IllegalStateException.class, () -> OdysseyProfileCodec.readWithMigration(newer));
    }
}
