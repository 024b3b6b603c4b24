/*
 * Seeds the world's pending raid captures file with a full reward object for Steve and a bare
 * species for Alex, then starts a launcher over it and lets only Steve join. Steve's reward
 * appears on the result screen and is then caught in the catch zone. After closing, the file must
 * still hold Alex's entry and no longer Steve's. The test starts its own launcher so the file
 * exists before Launcher.start.
 */
package com.renmerix.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.powerspot.MaxBattleArenaManager;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;

import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Raid rewards left pending in the world are delivered when their trainer is online: result screen, then the catch. */
class RaidRewardDeliveryTest {
    @TempDir
    static Path runDir;

    static UUID uuid(String name) {
        // This is the UUID an offline-mode server derives from a name, so the seeded keys match
        // the players who join.
        return UUID.nameUUIDFromBytes(("OfflinePlayer:" + name).getBytes(StandardCharsets.UTF_8));
    }

    @Test
    void pendingCapturesAreDeliveredLaterAndTheOthersStaySaved() throws Exception {
        // Full tick speed, as GameTest.start sets it, since the launcher is started directly here.
        System.setProperty("odyssey.tickMillis", "0");
        Path pending = runDir.resolve("world/odyssey_pending_raid_captures.json");
        Files.createDirectories(pending.getParent());
        Files.writeString(pending, "{\"" + uuid("Steve") + "\":{\"species\":\"machamp\",\"mega\":false,\"shadow\":false,\"shadowShiny\":false},"
                + "\"" + uuid("Alex") + "\":\"gengar\"}");
        Launcher game = Launcher.start(runDir);
        String out = game.run("join Steve op") + game.run("tick 100") + game.run("screen");
        assertTrue(out.contains("[payload S2C Steve] GymRaidProtocol.State") && out.contains("[text] Machamp"), out);
        assertTrue(out.contains("[screen opened] com.renmerix.client.GymRaidResultScreen"), out);

        out = game.run("click IR A CAPTURA") + game.run("tick 5");
        assertTrue(out.contains("ContinueToCatchPayload") && out.contains("CAPTURA: tienes 60 segundos y 1 Honor Ball"), out);
        assertEquals("cobble_go_odyssey:max_catch_zone", game.player("Steve").method_37908().method_27983().method_29177().toString());
        var session = MaxBattleArenaManager.getSessionForPlayer(uuid("Steve"));
        int target = session.catchTargetsByPlayer.get(uuid("Steve")).method_5628();
        out = game.run("give Steve cobblemon:potion") + game.run("select Steve 1") + game.run("throw Steve " + target);
        // A potion in slot 1 is not a ball, so the throw is refused and nothing is caught.
        assertTrue(out.contains("[error] throw needs a ball") && !out.contains("caught"), out);
        out = game.run("select Steve 0") + game.run("throw Steve " + target);
        assertTrue(out.contains("-> caught") && out.contains("Machamp"), out);

        game.close();
        // The file is read after close, so the check sees what the game left on disk.
        String saved = Files.readString(pending);
        assertTrue(saved.contains(uuid("Alex").toString()) && !saved.contains(uuid("Steve").toString()), saved);
    }
}
