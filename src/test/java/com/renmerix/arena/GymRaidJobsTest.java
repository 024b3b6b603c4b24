/*
 * Drives the gym raid features through one game running at full tick speed, with teams, gyms,
 * Cobblemon defenders, Poképaradas and Rocket enabled and global raids off. The helpers place a
 * gym in front of Steve, click the gym screen's join button by scaling its canvas to the window,
 * count Steve's Raid Passes, and write a raid arena template straight into the world folder. Each
 * test uses its own x position, so each gets its own gym. All tests share Steve's inventory and
 * his pass count.
 */
package com.renmerix.arena;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.renmerix.GameTest;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.powerspot.MaxBattleArenaManager;

import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2507;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odyssey gym raid and rocket, the gym's egg timeline, the Raid Pass, the raid lobby and /odyssey win. */
class GymRaidJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        // Steve is op, on mystic, and holds a level 20 pikachu and the phone; Alex stays a plain
        // player, so his commands are refused.
        start("""
                {"featureFlags": {"teams": true, "gym": true, "gymCobblemonDefenders": true, "pokestops": true, "rocket": true},
                 "gym": {"raids": {"enabled": false, "lobbyWaitTimeSeconds": 10}}}""",
                "join Steve op", "join Alex", "/odyssey team set Steve mystic", "pokegive Steve pikachu level=20",
                "give Steve cobble_go_odyssey:odyssey_phone", "tick 1");
    }

    /** A gym at (x, 64, 5) with Steve at (x, 64, 0) looking at it. */
    static OdysseyGymBlockEntity gym(int x) {
        // Escape closes any screen left open by the placement. The block entity is then read
        // straight from Steve's world at the marker's position.
        run("tp Steve " + x + " 64 0", "look Steve " + x + " 64 5", "place Steve odyssey_gym_marker " + x + " 64 5", "key ESCAPE");
        return (OdysseyGymBlockEntity) game.player("Steve").method_51469().method_8321(new class_2338(x, 64, 5));
    }

    /** Presses "Entrar a la incursión" (rect 344,300,160,28 of the raid_active layout) on the gym screen's 512x336 canvas. */
    static String enterRaid() {
        class_437 screen = Launcher.client().field_1755;
        // The canvas shrinks to fit the window minus a 16 margin on each side but never grows. For
        // example, a 400x300 window gives min(1, 368/512, 268/336) = 0.71875.
        float scale = Math.min(1F, Math.min((screen.field_22789 - 32F) / 512F, (screen.field_22790 - 32F) / 336F));
        // The scaled canvas is centred using its rounded size, and the button centre (344+80 =
        // 424, 300+14 = 314) is scaled inside it. At scale 1 in a 600x400 window this clicks
        // 44+424 = 468 and 32+314 = 346.
        return run("mouse " + ((screen.field_22789 - Math.round(512 * scale)) / 2 + 424 * scale) + " "
                + ((screen.field_22790 - Math.round(336 * scale)) / 2 + 314 * scale));
    }

    static int passes() {
        int count = 0;
        for (class_1799 stack : game.player("Steve").method_31548().field_7547) {
            // Stack sizes are summed, so passes split over several slots all count.
            count += stack.method_31574(OdysseyItems.RAID_PASS) ? stack.method_7947() : 0;
        }
        return count;
    }

    @Test
    void raidCommandsWorkOnTheLookedAtGymAndItsTimelineRunsWithTheClock() {
        OdysseyGymBlockEntity egg = gym(0);
        // The first pause has no raid to pause, and Alex is refused. The egg is tier 1 machamp,
        // hatching in one minute, and pausing then resuming keeps its timer.
        String out = run("Steve: /odyssey gym raid pause", "Alex: /odyssey gym raid egg", "Steve: /odyssey gym raid egg 1 1 machamp",
                "Steve: /odyssey gym raid pause", "Steve: /odyssey gym raid resume");
        assertTrue(out.contains("no tiene una incursión próxima ni activa") && out.contains("[to Alex] Incorrect argument"), out);
        assertTrue(out.contains("Huevo Tier 1, MACHAMP, 1 minutos") && out.contains("el tiempo pausado fue conservado"), out);
        // Stage 1 follows the egg command, start gives 2 and end gives 0, as the asserts below
        // show.
        assertEquals(1, egg.getRaidStage());
        // A raid ended while paused takes its pause with it: the next egg's timer runs (it hatches below).
        out = run("Steve: /odyssey gym raid pause", "Steve: /odyssey gym raid end", "Steve: /odyssey gym raid resume",
                "Steve: /odyssey gym raid egg 1 1 machamp");
        assertTrue(out.contains("Incursión finalizada") && out.contains("no tiene una incursión próxima ni activa"), out);
        // A second gym's raid starts at once with one minute, so it sits at stage 2 until the
        // clock passes it.
        OdysseyGymBlockEntity ending = gym(100);
        run("Steve: /odyssey gym raid start machamp 1 1");
        assertEquals(2, ending.getRaidStage());

        OdysseyGymBlockEntity rocket = gym(200);
        out = run("Steve: /odyssey gym raid shadow charizard 3 20", "Steve: /odyssey gym rocket clear", "Steve: /odyssey gym rocket occupy");
        assertTrue(out.contains("Incursión oscura preparada en el gimnasio Rocket: CHARIZARD (Tier 3)."), out);
        assertTrue(rocket.isRocketOccupied() && rocket.isShadowRaid() && rocket.getRaidStage() == 1);
        // Looking at 250 64 60, where no gym stands, makes the second end find nothing.
        out = run("Steve: /odyssey gym raid shadow-start mewtwo 5 10", "Steve: /odyssey gym raid end", "look Steve 250 64 60",
                "Steve: /odyssey gym raid end");
        assertTrue(out.contains("Incursión oscura activa") && out.contains("No se encontró ningún Gimnasio"), out);
        // Ending the shadow raid also clears the Rocket occupation and sets a cooldown above zero.
        assertTrue(rocket.getRaidStage() == 0 && !rocket.isRocketOccupied() && rocket.getCooldownUntil() > 0);

        // The egg hatches and the one-minute raid ends as the gym's own ticks see the clock pass.
        run("wait 61000", "tick 40");
        assertEquals(2, egg.getRaidStage());
        // The hatched raid has more than 40 minutes left, while the one-minute raid at x=100 is
        // over.
        assertTrue(egg.getRaidRemainingSeconds() > 40 * 60);
        assertEquals(0, ending.getRaidStage());
    }

    @Test
    void theRaidPassOpensTheGymScreenOnItsRaidView() {
        gym(300);
        run("Steve: /odyssey gym raid start machamp 1 30", "give Steve cobble_go_odyssey:raid_pass", "tp Steve 290 64 -10");
        // Steve uses the pass from hotbar slot 1 ten blocks from the gym, and the screen dump
        // shows the active raid view.
        String out = run("select Steve 1", "use Steve", "screen", "key ESCAPE");
        assertTrue(out.contains("[payload S2C Steve] OpenGymScreenPayload") && out.contains("[text] INCURSIÓN ACTIVA"), out);
        // passes() is read when the expected text is built, after the dump, so the shown count
        // must match Steve's passes at that point.
        assertTrue(out.contains("[text] Coste: 1 pase / Tienes: " + passes()), out);
        // Far from any gym, the same use only gets a hint.
        out = run("tp Steve 900 64 900", "use Steve", "select Steve 0");
        assertTrue(out.contains("Usa tu Pase de Incursión frente al Fotodisco"), out);
    }

    @Test
    void joiningTheRaidTakesAPassThatLeavingAndTheMissingArenaGiveBack() throws Exception {
        gym(400);
        run("Steve: /odyssey gym raid start machamp 1 30", "give Steve cobble_go_odyssey:raid_pass", "select Steve 0", "use Steve 400 64 5");
        int passes = passes();
        String out = enterRaid();
        // No arena template exists yet for this boss, so the join is declined and the pass is
        // kept.
        assertTrue(out.contains("[payload C2S Steve] ChallengeGymPayload") && out.contains("No se consume el pase."), out);
        assertEquals(passes, passes());

        // An arena saved in the world (the arena studio's template) gives the start positions the lobby needs.
        saveArenaTemplate(RaidArenaManager.resolveArenaForBoss("machamp", 1, false).replace(".litematic", ""),
                "cobblemonbattlepositions:player_stand_position", "cobblemonbattlepositions:player_pokemon_position",
                "cobblemonbattlepositions:trainer_pokemon_position");
        run("use Steve 400 64 5");
        out = enterRaid() + run("screen");
        assertTrue(out.contains("[payload S2C Steve] GymRaidProtocol.State") && out.contains("[screen opened] com.renmerix.client.GymRaidLobbyScreen"), out);
        assertTrue(out.contains("[text] Steve · Preparando") && out.contains("[text] 1 pase reservado"), out);
        // With the template in place the lobby opens and holds one pass back, which SALIR below
        // returns.
        assertEquals(passes - 1, passes());
        out = run("click SALIR");
        assertTrue(out.contains("GymRaidProtocol.Action") && out.contains("[screen closed]"), out);
        assertEquals(passes, passes());

        run("use Steve 400 64 5");
        enterRaid();
        assertEquals(passes - 1, passes());
        // With nobody ready, 220 ticks reach the lobby's 10-second timeout, which only sends the
        // waiting message.
        out = run("tick 220");
        assertTrue(out.contains("Esperando a que al menos un entrenador confirme 'Listo'"), out);
        out = run("click ESTOY LISTO", "screen", "tick 140");
        // Once Steve is ready the countdown starts, and 140 ticks later the arena preparation has
        // been tried.
        assertTrue(out.contains("[text] Steve · Listo") && out.contains("La incursión comenzará en 1 segundos"), out);
        // The arena itself is a scene that is not shipped: preparing it fails and the pass comes back.
        assertTrue(out.contains("No se pudo preparar la arena. Pase devuelto."), out);
        assertEquals(passes, passes());

        out = run("Steve: /odyssey win", "Alex: /odyssey win");
        // With no raid battle running, Steve's win is refused by the command itself; Alex, not op,
        // gets the argument error.
        assertTrue(out.contains("No tienes un combate de incursión activo.") && out.contains("[to Alex] Incorrect argument"), out);
    }

    @Test
    void theGlobalRaidIsWonWhenEveryTrainerHasWonAndItsRewardCanBeCaught() {
        // The raid arena is a scene that is not shipped, so each trainer is put in the raid world with a boss of
        // their own as the lobby's completePreparedRaid does; from the battles on, the raid runs as in the game.
        run("pokegive Alex machamp level=30", "tp Steve 600 64 0", "tp Alex 700 64 0");
        // One raid under the key "prueba" collects both trainers, and its health pool, outcomes,
        // started and resolved sets are read directly below.
        GlobalRaidService.RaidSession raid = GlobalRaidService.getOrCreateRaid("prueba", "machamp", 1);
        int pooled = 0;
        PokemonEntity last = null;
        for (String name : List.of("Steve", "Alex")) {
            class_3222 trainer = game.player(name);
            // The return position is saved before the teleport so the raid can later send each
            // trainer back to the overworld.
            MaxBattleArenaManager.savePlayerReturnPos(trainer);
            // Steve and Alex land eight blocks apart in the raid_arena dimension.
            run("tp " + name + " " + ("Steve".equals(name) ? 0 : 8) + " 120 10000 cobble_go_odyssey:raid_arena");
            PokemonEntity boss = PokemonProperties.Companion.parse("machamp level=20").createEntity(trainer.method_51469());
            trainer.method_51469().method_8649(boss);
            GlobalRaidService.addPlayerToRaid(trainer, raid, boss);
            // Each boss added grows the raid's pooled health by that boss's max health, which the
            // assert after the loop checks.
            pooled += boss.getPokemon().getMaxHealth();
            last = boss;
            assertTrue(CobblemonMaxBattleHelper.startGymRaidBattle(trainer, boss));
            // Registering the battle id lets only that battle's outcome count for the trainer, as
            // the gate in RaidRulesTest shows.
            raid.outcomes.register(trainer.method_5667(), BattleRegistry.getBattleByParticipatingPlayer(trainer).getBattleId());
            raid.started.add(trainer.method_5667());
        }
        assertEquals(pooled, raid.maxGlobalHp);
        // Damage to any trainer's boss comes off the pooled health.
        last.getPokemon().setCurrentHealth(last.getPokemon().getMaxHealth() - 10);
        run("tick 10");
        assertEquals(pooled - 10, raid.currentGlobalHp);
        run("battle Alex win", "tick 20");
        // Alex's win puts him in resolved while Steve still fights, and shrinking stays false.
        assertTrue(raid.resolved.contains(game.player("Alex").method_5667()) && !raid.shrinking);

        String out = run("Steve: /odyssey win", "tick 80", "screen");
        // Steve's win resolves the raid; within 80 ticks Alex is paid 25 coins, the result screen
        // opens, and Steve is back in the overworld.
        assertTrue(out.contains("Victoria concedida.") && out.contains("[to Alex] §eIncursión: +25 Pokémonedas."), out);
        assertTrue(out.contains("[screen opened] com.renmerix.client.GymRaidResultScreen") && out.contains("[text] Machamp"), out);
        assertEquals("minecraft:overworld", game.player("Steve").method_37908().method_27983().method_29177().toString());
        out = run("click IR A CAPTURA", "tick 5");
        // IR A CAPTURA moves Steve into max_catch_zone with 60 seconds and one ball.
        assertTrue(out.contains("CAPTURA: tienes 60 segundos y 1 Honor Ball para capturar a Machamp."), out);
        assertEquals("cobble_go_odyssey:max_catch_zone", game.player("Steve").method_37908().method_27983().method_29177().toString());
        // Catching it ends the reward and brings the trainer back.
        class_3222 steve = game.player("Steve");
        int ball = 0;
        // Scans from slot 0 until the item's name contains premier_ball, the ball handed out for
        // the catch.
        while (!steve.method_31548().method_5438(ball).method_7909().toString().contains("premier_ball")) {
            ball++;
        }
        // The catch session keeps one target entity per player, and throw takes its numeric id.
        int target = MaxBattleArenaManager.getSessionForPlayer(steve.method_5667()).catchTargetsByPlayer.get(steve.method_5667()).method_5628();
        out = run("select Steve " + ball, "throw Steve " + target, "tick 80", "select Steve 0");
        assertTrue(out.contains("-> caught"), out);
        // A caught reward ends the catch and puts Steve back in the overworld.
        assertEquals("minecraft:overworld", steve.method_37908().method_27983().method_29177().toString());
    }

    /** Three blocks (e.g. the battle markers: stand, own Pokémon, boss) on the diagonal of a 3x1x3 template, as ArenaTemplateStorage saves them. */
    static void saveArenaTemplate(String key, String... blocks) throws Exception {
        class_2487 root = new class_2487();
        // Callers pass exactly three blocks, since Positions and Indices always hold three entries
        // pointing at palette entries 0, 1 and 2.
        root.method_10569("SizeX", 3);
        root.method_10569("SizeY", 1);
        root.method_10569("SizeZ", 3);
        class_2499 palette = new class_2499();
        for (String block : blocks) {
            class_2487 entry = new class_2487();
            entry.method_10582("Name", block);
            palette.add(entry);
        }
        root.method_10566("Palette", palette);
        root.method_10539("Positions", new int[] {0, 4, 8});
        root.method_10539("Indices", new int[] {0, 1, 2});
        // The file sits under the run folder's world, so it works before launch, as
        // ArenaStudioJobsTest uses it, or while the game runs, as the join test does.
        Path file = runDir.resolve("world/odyssey_arena_templates/" + key + ".nbt");
        Files.createDirectories(file.getParent());
        try (OutputStream stream = Files.newOutputStream(file)) {
            // The try block closes the stream, so the file is complete before any later step reads
            // it.
            class_2507.method_10634(root, stream);
        }
    }
}
