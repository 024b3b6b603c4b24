/*
 * Exercises research scoring and Professor Willow in one shared session. Activities are fed
 * straight into ResearchService, as the game would report them, and the coins, messages,
 * advancements and research state are read back. Coin payouts share the daily cap with other
 * earnings, so one test spends coins through CoinEarnings to bring the cap into play. The Willow
 * test spawns the professor, drives its screen with mouse and key commands, and removes it again.
 */
package com.renmerix.research;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.shop.CoinEarnings;

import java.util.UUID;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Research (activities, weekly objectives, lifetime tiers, daily cap, advancements, toast) and Professor Willow. */
class ResearchJobsTest extends GameTest {
    // The Willow screen is 340x228, centred in the 427x240 window; its story button sits at the panel's bottom.
    static final String STORY_BUTTON = "mouse 250 205";

    /**
     * No config override is passed. Steve is an operator and Alex is not, which the command checks
     * rely on.
     */
    @BeforeAll
    static void setUp() {
        start(null, "join Steve op", "join Alex");
    }

    static void record(String name, String activity, int times) {
        // Each call records the activity once, exactly as one in-game event would.
        for (int i = 0; i < times; i++) {
            ResearchService.record(game.server(), game.player(name).method_5667(), activity);
        }
    }

    static String messages(class_3222 player) {
        // All of the player's messages are joined into one string that the tests search.
        return player.messages.stream().map(m -> m.getString()).toList().toString();
    }

    @Test
    void activitiesPayObjectivesTiersAndAdvancementsWithinTheDailyCap() {
        class_3222 alex = game.player("Alex");
        UUID id = alex.method_5667();
        // Twenty-five spins pay one weekly objective (20) and the first-spin achievement (50), for
        // 70 in all.
        record("Alex", "pokestop_spin", 25);
        assertEquals(20 + 50, RenmeRix.profiles().getOrCreate(game.server(), id).pokecoins());
        String said = messages(alex);
        // Splitting with −1 and subtracting one counts the objective message, which must appear
        // exactly once.
        assertEquals(1, said.split("Objetivo completado: \\+20 Pokécoins", -1).length - 1, said);
        assertTrue(said.contains("§b[Logro] §fPrimer giro completado: +50 Pokécoins."), said);
        assertTrue(alex.method_14236().grantedCriteria(class_2960.method_60655("cobble_go_odyssey", "odyssey/root")).contains("complete"));
        assertTrue(alex.method_14236().grantedCriteria(class_2960.method_60655("cobble_go_odyssey", "odyssey/pokestop_spin_1"))
                .contains("complete"));
        // Entry 3 of the objectives JSON is the weekly one that the spins filled.
        var weekly = ResearchService.objectivesJson(game.server(), id).get(3).getAsJsonObject();
        assertEquals(5, weekly.get("current").getAsInt());
        assertTrue(weekly.get("done").getAsBoolean());
        assertTrue(ResearchService.achievements(game.server(), id).contains("EXPLORACIÓN|Primer giro|Gira 25 Poképaradas|1|25|25|LISTA|50"));

        // Objectives pay through the daily cap of 500; 20 went out already today.
        CoinEarnings.earn(game.server(), id, 470);
        record("Alex", "raid_win", 3);
        assertEquals(70 + 470 + 10, RenmeRix.profiles().getOrCreate(game.server(), id).pokecoins());
        assertTrue(messages(alex).contains("§6Llegaste al tope de 500 Pokécoins de hoy (+10). Mañana podrás ganar más."));
        // An unknown activity is still counted in the research state but pays nothing.
        record("Alex", "nothing", 1);
        assertEquals(1, OdysseySavedData.get(game.server()).researchState(id).method_10550("achievement_nothing"));
        assertEquals(550, RenmeRix.profiles().getOrCreate(game.server(), id).pokecoins());
    }

    @Test
    void theAchievementToastReachesTheClient() {
        record("Steve", "gym_defender", 25);
        // One tick lets the toast reach the client before the client's toasts are read.
        run("tick");
        assertTrue(Launcher.client().method_1566().toasts().toString().contains("¡Logro conseguido! | Centinela  +50 Pokécoins"),
                Launcher.client().method_1566().toasts().toString());
    }

    @Test
    void willowOffersAStoryAndCompletesItsChapter() {
        // Alex lacks the rights for the command, the console is not a player, and only Steve's
        // call places Willow; "entities" lists him with his id.
        String out = run("Alex: /odyssey willow spawn", "/odyssey willow spawn", "Steve: /odyssey willow spawn", "entities Steve");
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        assertTrue(out.contains("[console] Ejecuta este comando desde un jugador."), out);
        assertTrue(out.contains("Profesor Willow colocado. Interactúa con él para abrir Investigaciones."), out);
        // The regex reduces the whole output to the id of the listed Willow entity.
        String willow = out.replaceAll("(?s).*\\[entity\\] #(\\d+) WillowVendorEntity \"Profesor Willow\".*", "$1");

        out = run("interact Steve " + willow, "screen");
        assertTrue(out.contains("[payload S2C Steve] WillowPayload") && out.contains("[screen opened] com.renmerix.client.WillowScreen"), out);
        assertTrue(out.contains("[text] El origen de Willow") && out.contains("[text] Aceptar misión"), out);
        // Pressing the story button sends the action payload, accepts the mission and shows its
        // progress from 0.
        out = run(STORY_BUTTON, "screen");
        assertTrue(out.contains("[payload C2S Steve] WillowActionPayload"), out);
        assertTrue(out.contains("[text] §aMisión aceptada: sigue su progreso en tu teléfono."), out);
        assertTrue(out.contains("[text] Gira Poképaradas Odyssey: 0 /") && out.contains("[text] Completar"), out);

        record("Steve", "pokestop_spin", 3);
        // After three spins, the next press hands in the progress, giving chapter 1/3 and the next
        // task, the berries.
        out = run("interact Steve " + willow, "screen", STORY_BUTTON, "screen");
        assertTrue(out.contains("[text] Gira Poképaradas Odyssey: 3 /"), out);
        assertTrue(out.contains("[to Steve] Investigación: El origen de Willow — 1/3"), out);
        assertTrue(out.contains("[text] Trae 8 bayas Aranja") && out.contains("[text] Entregar"), out);
        UUID id = game.player("Steve").method_5667();
        assertEquals(1, OdysseySavedData.get(game.server()).researchState(id).method_10550("achievement_lore_chapter"));

        // The second remove finds nothing, so it reports 0.
        out = run("key ESCAPE", "Steve: /odyssey willow remove", "Steve: /odyssey willow remove");
        assertTrue(out.contains("§eWillow retirado: 1") && out.contains("§eWillow retirado: 0"), out);
    }
}
