package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.network.RocketBattleActionPayload;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** Invasions by command, the encounter (trainer, phone, screen), the battle with its rewards, rescue and purify. */
class RocketInvasionJobsTest {
    @TempDir
    static Path runDir;
    static Launcher game;
    static UUID stopA;
    static UUID stopB;

    @BeforeAll
    static void start() {
        System.setProperty("odyssey.tickMillis", "0");
        game = Launcher.start(runDir);
        run("join Steve op", "join Alex", "tp Steve 2 64 5", "place Steve odyssey_pokestop_marker 2 64 2",
                "place Steve odyssey_pokestop_marker 30 64 2");
        stopA = stop(2);
        stopB = stop(30);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @BeforeEach
    void clean() {
        run("Steve: /odyssey rocket clear all", "tp Steve 2 64 5", "pokegive Steve bulbasaur level=20");
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line));
        }
        return out.toString();
    }

    static UUID stop(int x) {
        return ((OdysseyPokestopBlockEntity) game.server().method_30002().method_8321(new class_2338(x, 64, 2))).getPokestopId();
    }

    /** Clicks the encounter screen at canvas coordinates, laid out as RocketEncounterScreen lays out its 512 x 336 canvas. */
    static String clickCanvas(int gx, int gy) {
        run("screen");
        class_437 screen = Launcher.client().field_1755;
        assertTrue(screen instanceof com.renmerix.client.RocketEncounterScreen, String.valueOf(screen));
        float scale = Math.max(0.4f, Math.min(1f, Math.min((screen.field_22789 - 32f) / 512f, (screen.field_22790 - 32f) / 336f)));
        float ox = Math.round((screen.field_22789 - 512f * scale) / 2f);
        float oy = Math.round((screen.field_22790 - 336f * scale) / 2f);
        return run("mouse " + (ox + gx * scale) + " " + (oy + gy * scale));
    }

    static int count(class_3222 player, class_1792 item) {
        int count = 0;
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 stack = player.method_31548().method_5438(i);
            count += stack.method_7909() == item ? stack.method_7947() : 0;
        }
        return count;
    }

    static String trainerId() {
        Matcher m = Pattern.compile("#(\\d+) RocketTrainerEntity \"Proton\" at [0-9]+ 6[45] 1 ").matcher(run("tick 40", "entities Steve"));
        assertTrue(m.find(), "no trainer at the stop");
        return m.group(1);
    }

    @Test
    void invasionsAreStartedListedAndCleared() {
        assertFalse(run("Alex: /odyssey rocket invade grunt " + stopA).contains("Invasión iniciada"));
        assertTrue(run("Steve: /odyssey rocket invade cliff " + stopA).contains("los líderes se localizan con Radar Rocket"));
        assertTrue(run("Steve: /odyssey rocket invade grunt " + UUID.randomUUID()).contains("No existe la Poképarada"));
        assertTrue(run("Steve: /odyssey rocket invade grunt " + stopA).contains("¡Invasión iniciada por §eRecluta Rocket"));
        run("tp Steve 30 64 5", "look Steve 30 64 2");
        assertTrue(run("Steve: /odyssey rocket invade").contains("en la Poképarada §b" + stopB));
        String list = run("Steve: /odyssey rocket list");
        assertTrue(list.contains("Activas del Team GO Rocket (2)") && list.contains(stopA.toString()), list);

        assertTrue(run("Steve: /odyssey rocket clear").contains("Invasión eliminada y Poképarada purificada"));
        assertTrue(run("Steve: /odyssey rocket clear").contains("no tiene ninguna invasión activa"));
        assertFalse(run("Steve: /odyssey pokestop inspect " + stopB).contains("referencia de invasión Rocket"));
        assertTrue(run("Steve: /odyssey pokestop inspect " + stopA).contains("referencia de invasión Rocket"));
        assertTrue(run("/odyssey rocket clear").contains("Todas las invasiones eliminadas"));
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
    }

    @Test
    void encounterBattleRewardsAndRescue() {
        run("Steve: /odyssey rocket invade grunt " + stopA);
        String trainer = trainerId();
        assertTrue(run("use Steve 2 64 2").contains("Necesitas el Teléfono Odyssey"));
        run("give Steve odyssey_phone");
        assertTrue(run("use Steve 2 64 2").contains("[screen opened] com.renmerix.client.RocketEncounterScreen"));
        assertTrue(clickCanvas(58, 318).contains("[payload C2S Steve] RocketBattleActionPayload")); // Huir: DECLINE
        assertTrue(run("interact Steve " + trainer).contains("[payload S2C Steve] OpenRocketEncounterPayload"));
        clickCanvas(420, 318); // Combatir
        assertTrue(run("entities Steve").contains("NPCEntity \"Proton\""));

        String won = run("battle Steve win");
        assertTrue(won.contains("Recompensas: +50 Pokémonedas, +5 Premier Balls"), won);
        String inv = run("inv Steve");
        assertTrue(inv.contains("5 cobblemon:premier_ball") && inv.contains("cobble_go_odyssey:mystery_component"), inv);
        assertTrue(run("screen").contains("[text] ROCKET DERROTADO"));
        assertTrue(run("Steve: /odyssey rocket defeat").contains("Ya derrotaste a este invasor"));

        String species = RenmeRix.rocket().getInvasionForPokestop(game.server(), stopA).orElseThrow().shadowSpecies();
        assertTrue(clickCanvas(420, 318).contains("[Rescate Rocket] §f" + species)); // Liberar rehén: RESCUE
        boolean rescued = false;
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(game.player("Steve"))) {
            rescued |= pokemon.getSpecies().getName().equalsIgnoreCase(species) && pokemon.getAspects().contains("shadow");
        }
        assertTrue(rescued, species);
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
    }

    @Test
    void adminWinLossPurifyAndLeaderRadar() {
        run("Steve: /odyssey rocket invade grunt " + stopA);
        assertTrue(run("Steve: /odyssey rocket win").contains("No tienes una pelea Rocket activa"));
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), "PURIFY"));
        assertTrue(run("tick").contains("Primero debes derrotar a los invasores"));
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), "BATTLE"));
        assertFalse(run("battle Steve lose", "tick 6").contains("Recompensas"));
        run("pokegive Steve ekans level=20");
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), "BATTLE"));
        assertTrue(run("Steve: /odyssey rocket win").contains("Recompensas: +50 Pokémonedas"));
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), "PURIFY"));
        assertTrue(run("tick").contains("¡Poképarada purificada con éxito! Has recibido +50 Pokémonedas"));
        assertTrue(RenmeRix.rocket().getInvasionForPokestop(game.server(), stopA).isEmpty());

        // Leaders need a radar to fight and use one up when beaten.
        class_3222 steve = game.player("Steve");
        ((PersistentRocketService) RenmeRix.rocket()).startTestInvasion(game.server(), stopA, RocketLeaderType.CLIFF, null, false);
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), "BATTLE"));
        assertTrue(run("tick").contains("Necesitas un Radar Rocket"));
        run("give Steve rocket_radar 2");
        RenmeRix.rocket().resolveBattleVictory(game.server(), steve, stopA);
        assertEquals(1, count(steve, OdysseyItems.ROCKET_RADAR));
        assertEquals(1, count(steve, OdysseyItems.SUPER_MYSTERY_COMPONENT));
    }
}
