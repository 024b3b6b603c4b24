/*
 * Checks the roulette block and reward capsules by driving a running game with text commands and
 * matching their output. Setup writes a capsule reward table into the config folder before the
 * game starts, joins an op and a plain player, and places one roulette block that every test
 * reuses through the static world. Spinning tests pay with tickets and then call finishSpin to end
 * the spin at once instead of waiting it out.
 */
package com.renmerix.catalog;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;

import java.nio.file.Files;
import java.nio.file.Path;

import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_3218;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The Poké Roulette: a ticket spins it, the capsule drops for its owner; a reward capsule opens into a prize. */
class RouletteJobsTest extends GameTest {
    static class_3218 world;

    @BeforeAll
    static void setUp() throws Exception {
        // The owner's capsule table: a master ball capsule gives 5 diamonds; other balls have no table.
        Path rewards = Files.createDirectories(runDir.resolve("config/cobble_go_odyssey")).resolve("roulette_rewards.json");
        // Only master and poke ball capsules get a table, so any other capsule, such as the dusk
        // ball one used later, has nothing to open into.
        Files.writeString(rewards, "{\"rewards\":{\"master_ball\":[{\"item\":\"minecraft:diamond\",\"min\":5,\"max\":5,\"weight\":1}],"
                + "\"poke_ball\":[{\"item\":\"cobblemon:oran_berry\",\"min\":1,\"max\":2,\"weight\":1}]}}");
        // Admin joins as op so it can place the block; Steve stays a plain player and does the
        // spinning.
        start(null, "join Admin op", "join Steve");
        world = game.server().method_30002();
        game.run("place Admin cobble_go_odyssey:odyssey_roulette_block 0 64 5");
    }

    /** Ends the wheel's spin animation, as if its 6.85 s of wall-clock time had passed, and ticks. */
    static String finishSpin() {
        // The cast fails if the block placed in setUp is no longer at 0 64 5.
        OdysseyRouletteBlockEntity be = (OdysseyRouletteBlockEntity) world.method_8321(new class_2338(0, 64, 5));
        class_2487 tag = be.method_16887(world.method_30349());
        // SpinUntil is read as a wall-clock end time, so 1 puts the end long in the past; the tag
        // is written back into the same block entity on the next line.
        tag.method_10544("SpinUntil", 1L);
        be.method_58690(tag, world.method_30349());
        // Two ticks let the block act on the ended spin; the output is returned so callers can
        // look for the drop message.
        return run("tick 2");
    }

    @Test
    void aTicketSpinsTheRouletteAndTheCapsuleDropsForItsOwner() {
        run("tp Steve 0 64 2");
        // Without a ticket in hand, using the block is refused and nothing spins.
        assertTrue(run("use Steve 0 64 5").contains("Necesitas un Boleto de Ruleta para girar."));
        run("give Steve cobble_go_odyssey:roulette_ticket 2");
        // A ticket used in the air only tells the player where to use it.
        assertTrue(run("use Steve").contains("Usa este boleto sobre una Poké Ruleta."));
        run("use Steve 0 64 5");
        // Two tickets were given and one spin was paid for, so one should remain.
        assertTrue(run("inv Steve").contains(" 1 cobble_go_odyssey:roulette_ticket"), "one ticket spent");
        // While the wheel spins, another use is refused and the last ticket stays in the
        // inventory.
        assertTrue(run("use Steve 0 64 5").contains("La ruleta ya está girando."));
        String out = finishSpin();
        assertTrue(out.contains("[to Steve] §aLa cápsula salió por la bandeja."), out);
        assertTrue(run("entities Steve").contains("class_1542"), "the capsule lies in the tray");
        // A cell of the machine forwards the use to it.
        run("select Steve 1", "use Steve 1 64 5");
        // No ticket is left, which shows that using the cell at 1 64 5 started the machine at 0 64
        // 5.
        assertFalse(run("inv Steve").contains("roulette_ticket"), "the second ticket was spent on the cell");
        assertTrue(finishSpin().contains("La cápsula salió por la bandeja."));
    }

    @Test
    void theLastCapsuleInHandOpensIntoAPrize() {
        // The master ball capsule comes first, so using the held item opens it.
        run("give Admin cobble_go_odyssey:reward_master_ball", "give Admin cobble_go_odyssey:reward_poke_ball 2");
        String out = run("use Admin");
        assertTrue(out.contains("[to Admin actionbar] ¡Cápsula abierta! Recibiste: "), out);
        String inv = run("inv Admin");
        assertFalse(inv.contains("reward_master_ball"), inv);
        assertTrue(inv.contains(" 5 minecraft:diamond"), "the configured table gives the prize: " + inv);
        // Two lines mean the master capsule is gone and only the diamonds and the stack of two
        // poke ball capsules remain.
        assertTrue(inv.split("\n").length == 2, "the prize sits beside the two poke ball capsules: " + inv);
        run("tick 11", "select Admin 1");
        assertTrue(run("use Admin").contains("¡Cápsula abierta!"));
        // One of the two poke ball capsules was opened, so one is left.
        assertTrue(run("inv Admin").contains(" 1 cobble_go_odyssey:reward_poke_ball"));
    }

    @Test
    void aCapsuleWithoutAValidTableStaysShut() {
        // The dusk ball capsule has no entry in the reward table written in setUp.
        run("join Misty", "give Misty cobble_go_odyssey:reward_dusk_ball");
        assertTrue(run("use Misty").contains("Las cápsulas no se pueden abrir"));
        assertTrue(run("inv Misty").contains(" 1 cobble_go_odyssey:reward_dusk_ball"), "the capsule is kept");
    }
}
