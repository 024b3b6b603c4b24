/*
 * Tests the player commands in a game paced like a real one. `/odysseyresync` is handled on the
 * client for Red: it requests a status snapshot and gets one only once per cooldown. `unstuck` and
 * `recallall` put sent-out Pokémon back, and `pc` opens the Cobblemon PC. `/odyssey testing`
 * switches global flags for lure spawns, lure timers and the test timer clock, and the last steps
 * switch them all back.
 */
package com.renmerix.command;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.renmerix.GameTest;
import com.renmerix.core.LureService;
import com.renmerix.core.TestTimerClock;

import kotlin.Unit;
import net.minecraft.class_3222;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odysseyresync, /odyssey unstuck|recallall|pc and /odyssey testing. */
class PlayerToolsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        // Red is the client's player.
        startAtGamePace(null, "join Red op", "join Blue");
    }

    @Test
    void resyncAsksForAndReceivesTheSnapshotOncePerCooldown() {
        // The first resync sends the request and receives the snapshot.
        String out = game.run("Red: /odysseyresync");
        assertTrue(out.contains("[payload C2S Red] StatusRequestPayload") && out.contains("[payload S2C Red] StatusSnapshotPayload"), out);
        assertTrue(out.contains("solicitando snapshot al servidor") && out.contains("snapshot recibido (version servidor=1.0.0"), out);
        // An immediate second resync still sends a request, but the server rate-limits it and
        // answers with no snapshot. `doctor` then reports the rejection.
        out = game.run("Red: /odysseyresync");
        assertTrue(out.contains("[payload C2S Red] StatusRequestPayload"), out);
        assertFalse(out.contains("StatusSnapshotPayload"), out);
        assertTrue(game.run("Red: /odyssey doctor").contains("network.status_request_rejected_rate_limited"));
        // Only Red, the client's player, has the client-side command.
        assertTrue(game.run("Blue: /odysseyresync").contains("[to Blue] Unknown command"));
    }

    @Test
    void unstuckAndRecallallRecallThePartyAndPcOpens() {
        class_3222 red = game.player("Red");
        // A fresh Pokémon is added to Red's party so each command has a sent-out entity to recall.
        Pokemon pokemon = new Pokemon();
        Cobblemon.INSTANCE.getStorage().getParty(red).add(pokemon);
        for (String command : new String[] {"unstuck", "recallall"}) {
            // The same Pokémon is sent out again before each command, so both `unstuck` and
            // `recallall` must clear a live entity.
            pokemon.sendOut(red.method_51469(), red.method_19538(), null, entity -> Unit.INSTANCE);
            assertNotNull(pokemon.getEntity());
            String out = game.run("Red: /odyssey " + command);
            assertTrue(out.contains("Tus Pokémon se han guardado y tu equipo y PC están sincronizados."), out);
            assertNull(pokemon.getEntity());
        }
        assertTrue(game.run("/odyssey unstuck").contains("[console] §cEste comando solo puede ser ejecutado por un jugador."));
        assertTrue(game.run("Red: /odyssey pc").contains("[screen opened] com.cobblemon.mod.common.client.gui.pc.PCGUI"));
        assertTrue(game.run("/odyssey pc").contains("No se pudo abrir la PC de Cobblemon."));
    }

    @Test
    void testingSwitchesSpawnsAndTimers() {
        assertTrue(game.run("Red: /odyssey testing pokemonspawns false").contains("Spawns de Pokémon de los cebos Odyssey pausados"));
        assertFalse(LureService.wildSpawnsEnabled());
        // Pausing lures stops only the lure timers, and the test clock keeps running.
        game.run("Red: /odyssey testing lures pause");
        assertTrue(LureService.timersPaused() && !TestTimerClock.paused());
        // Pausing timers also pauses `TestTimerClock`.
        game.run("Red: /odyssey testing timers pause");
        assertTrue(LureService.timersPaused() && TestTimerClock.paused());
        game.run("Red: /odyssey testing timers resume");
        game.run("Red: /odyssey testing pokemonspawns true");
        // After resuming and re-enabling spawns, nothing stays paused or disabled.
        assertTrue(LureService.wildSpawnsEnabled() && !LureService.timersPaused() && !TestTimerClock.paused());
        // Blue is not an op, so the testing command is refused. A non-boolean value is rejected by
        // argument parsing.
        assertTrue(game.run("Blue: /odyssey testing timers pause").contains("Incorrect argument for command"));
        assertTrue(game.run("Red: /odyssey testing pokemonspawns maybe").contains("Invalid bool"));
    }
}
