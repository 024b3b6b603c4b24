/*
 * Tests Team GO Rocket invasions at two pokestops placed in setUp, whose ids stopAt stores in
 * stopA and stopB. clean runs before each test: it clears every invasion, moves Steve next to stop
 * A and gives him a fresh level 20 bulbasaur, so each test starts with no invasions. Battles are
 * driven in three ways: through encounter-screen clicks, through action, which sends the same
 * payload as a button for stop A, and through direct service calls such as sendOut. party and
 * count read the results back from players' parties and inventories.
 */
package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.network.RocketBattleActionPayload;
import com.renmerix.research.ResearchService;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_1792;
import net.minecraft.class_2960;
import net.minecraft.class_7923;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

/**
 * Invasions by command, the encounter (trainer, phone, screen), the battle with its rewards, rescue and purify, and the
 * Purification Crystal given to a shadow Pokémon that a battle sent out.
 */
class RocketInvasionJobsTest extends RocketGame {
    static UUID stopA;
    static UUID stopB;

    @BeforeAll
    static void setUp() {
        // Steve is op and runs the admin commands; Alex is a plain player. The two stops are 28
        // blocks apart along x, so the stop in sight is never unclear.
        start(null, "join Steve op", "join Alex", "place Steve odyssey_pokestop_marker 2 64 2",
                "place Steve odyssey_pokestop_marker 30 64 2");
        stopA = stopAt(2);
        stopB = stopAt(30);
    }

    @BeforeEach
    void clean() {
        // Clearing every invasion first keeps counts like the one in the list command from
        // carrying over between tests.
        run("tick", "Steve: /odyssey rocket clear all", "tp Steve 2 64 5", "pokegive Steve bulbasaur level=20");
    }

    static void action(String action) {
        // The request goes over the client connection, so the server handles it like a button
        // press on the encounter screen, always for stop A.
        ClientPlayNetworking.send(new RocketBattleActionPayload(stopA.toString(), action));
    }

    static Pokemon party(String player, String species) {
        // Names are compared without case, and the first matching party member is returned, so a
        // second Pokémon of the same species is never reached.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(game.player(player))) {
            if (pokemon.getSpecies().getName().equalsIgnoreCase(species)) {
                return pokemon;
            }
        }
        // With no match the lookup fails the test, and the message names the missing species.
        throw new AssertionError(species);
    }

    /** Alex fights the Rocket at stop A, which sends his lead out; returns that Pokémon's entity id. */
    static String sendOut(String species) {
        run("Steve: /odyssey rocket invade grunt " + stopA);
        // The battle is started directly through the service for Alex, so no screen or phone is
        // involved.
        RenmeRix.rocket().startRocketBattle(game.server(), game.player("Alex"), stopA);
        String out = run("tick", "entities Steve");
        // The capture group takes the entity number printed after # for the Pokémon with that
        // name, which interact then uses.
        Matcher m = Pattern.compile("#(\\d+) PokemonEntity \"" + species + "\"").matcher(out);
        assertTrue(m.find(), out);
        return m.group(1);
    }

    static int count(class_1792 item) {
        class_1661 inventory = game.player("Steve").method_31548();
        int count = 0;
        for (int i = 0; i < inventory.method_5439(); i++) {
            // Every slot is checked and matching stack sizes are added up, so an item split over
            // several slots is counted in full.
            count += inventory.method_5438(i).method_7909() == item ? inventory.method_5438(i).method_7947() : 0;
        }
        return count;
    }

    @Test
    void invasionsAreStartedListedAndCleared() {
        // Leader invasions such as cliff cannot be started by this command; the reply points to
        // the Rocket Radar.
        assertTrue(run("Steve: /odyssey rocket invade cliff " + stopA).contains("los líderes se localizan con Radar Rocket"));
        assertTrue(run("Steve: /odyssey rocket invade grunt " + UUID.randomUUID()).contains("No existe la Poképarada"));
        assertTrue(run("Steve: /odyssey rocket invade grunt " + stopA).contains("¡Invasión iniciada por §eRecluta Rocket"));
        run("tp Steve 30 64 5", "look Steve 30 64 2");
        // With no stop id, the command uses the stop Steve is looking at, here the one at 30 64 2.
        assertTrue(run("Steve: /odyssey rocket invade").contains("en la Poképarada §b" + stopB));
        String list = run("Steve: /odyssey rocket list");
        assertTrue(list.contains("Activas del Team GO Rocket (2)") && list.contains(stopA.toString()), list);

        // clear also takes the stop in sight, so only stop B is purified; a second clear finds
        // nothing there, and stop A still shows its invasion.
        assertTrue(run("Steve: /odyssey rocket clear").contains("Invasión eliminada y Poképarada purificada"));
        assertTrue(run("Steve: /odyssey rocket clear").contains("no tiene ninguna invasión activa"));
        assertFalse(run("Steve: /odyssey pokestop inspect " + stopB).contains("referencia de invasión Rocket"));
        assertTrue(run("Steve: /odyssey pokestop inspect " + stopA).contains("referencia de invasión Rocket"));
        // Without the "Steve:" prefix the command comes from the server itself and removes every
        // invasion.
        assertTrue(run("/odyssey rocket clear").contains("Todas las invasiones eliminadas"));
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
    }

    @Test
    void encounterBattleRewardsAndRescue() {
        run("Steve: /odyssey rocket invade grunt " + stopA);
        // The 40 ticks give the invasion time to bring its trainer near the stop; its entity
        // number is kept for the interact below.
        Matcher trainer = Pattern.compile("#(\\d+) RocketTrainerEntity \"Proton\" at 1 ").matcher(run("tick 40", "entities Steve"));
        assertTrue(trainer.find());
        // Talking to the stop needs the phone; once the phone is given, the encounter screen
        // opens.
        assertTrue(run("use Steve 2 64 2").contains("Necesitas el Teléfono Odyssey"));
        run("give Steve odyssey_phone");
        assertTrue(run("use Steve 2 64 2").contains("[screen opened] com.renmerix.client.RocketEncounterScreen"));
        assertTrue(clickCanvas(58, 318).contains("[payload C2S Steve] RocketBattleActionPayload")); // Huir: DECLINE
        // After declining, talking to the trainer entity sends the encounter payload again.
        assertTrue(run("interact Steve " + trainer.group(1)).contains("[payload S2C Steve] OpenRocketEncounterPayload"));
        clickCanvas(420, 318); // Combatir
        assertTrue(run("entities Steve").contains("NPCEntity \"Proton\""));

        class_1792 premier = class_7923.field_41178.method_10223(class_2960.method_60655("cobblemon", "premier_ball"));
        // The counts are taken before the battle, so the rewards are checked as differences: five
        // more premier balls and one more mystery component.
        int balls = count(premier), components = count(OdysseyItems.MYSTERY_COMPONENT);
        assertTrue(run("battle Steve win").contains("Recompensas: +50 Pokémonedas, +5 Premier Balls"));
        assertEquals(balls + 5, count(premier));
        assertEquals(components + 1, count(OdysseyItems.MYSTERY_COMPONENT));
        assertTrue(run("screen").contains("[text] ROCKET DERROTADO"));
        // A beaten invasion cannot be defeated again by command.
        assertTrue(run("Steve: /odyssey rocket defeat").contains("Ya derrotaste a este invasor"));

        // The species comes from the invasion record; rescuing it puts it in Steve's party with
        // the shadow aspect and ends the invasion.
        String species = RenmeRix.rocket().getInvasionForPokestop(game.server(), stopA).orElseThrow().shadowSpecies();
        assertTrue(clickCanvas(420, 318).contains("[Rescate Rocket] §f" + species)); // Liberar rehén: RESCUE
        assertTrue(party("Steve", species).getAspects().contains("shadow"), species);
        assertTrue(run("Steve: /odyssey rocket list").contains("No hay invasiones activas"));
    }

    @Test
    void adminWinLossPurifyAndLeaderRadar() {
        run("Steve: /odyssey rocket invade grunt " + stopA);
        // The win command needs a Rocket fight in progress, and purifying needs the invaders
        // beaten first.
        assertTrue(run("Steve: /odyssey rocket win").contains("No tienes una pelea Rocket activa"));
        action("PURIFY");
        assertTrue(run("tick").contains("Primero debes derrotar a los invasores"));
        action("BATTLE");
        // A lost battle gives no rewards, so the win command that follows still pays out for this
        // invasion.
        assertFalse(run("battle Steve lose", "tick 6").contains("Recompensas"));
        run("pokegive Steve ekans level=20");
        action("BATTLE");
        assertTrue(run("Steve: /odyssey rocket win").contains("Recompensas: +50 Pokémonedas"));
        action("PURIFY");
        assertTrue(run("tick").contains("¡Poképarada purificada con éxito! Has recibido +50 Pokémonedas"));
        // Purifying the stop removes its invasion record.
        assertTrue(RenmeRix.rocket().getInvasionForPokestop(game.server(), stopA).isEmpty());

        // Leaders need a radar to fight and use one up when beaten.
        ((PersistentRocketService) RenmeRix.rocket()).startTestInvasion(game.server(), stopA, RocketLeaderType.CLIFF, null, false);
        action("BATTLE");
        // A leader battle is refused when Steve has no radar.
        assertTrue(run("tick").contains("Necesitas un Radar Rocket"));
        run("give Steve rocket_radar 2");
        // Victory is resolved directly, with no battle started, so of the two radars given exactly
        // one is used up, and one super mystery component is given.
        RenmeRix.rocket().resolveBattleVictory(game.server(), game.player("Steve"), stopA);
        assertEquals(1, count(OdysseyItems.ROCKET_RADAR));
        assertEquals(1, count(OdysseyItems.SUPER_MYSTERY_COMPONENT));
    }

    @Test
    void crystalPurifiesShadowPokemon() {
        run("tp Alex 2 64 6", "pokegive Alex wimpod level=20 aspect=shadow", "give Alex purification_crystal 3");
        // The attack IV is recorded before purifying so the later check can show it did not go
        // down.
        int attack = party("Alex", "Wimpod").getIvs().getOrDefault(Stats.ATTACK);
        String wimpod = sendOut("Wimpod");
        // Sneaking while interacting uses the held crystal. After 222 ticks only the start message
        // may appear, and two more ticks bring the result, so the purification ends between tick
        // 223 and tick 224.
        String out = run("sneak Alex", "interact Alex " + wimpod, "tick 222"); // held-item event
        assertTrue(out.contains("Wimpod está siendo purificado") && !out.contains("¡Purificado!"), "the animation runs first: " + out);
        assertTrue(run("tick 2").contains("¡Purificado! §fWimpod ya no es oscuro"));
        Pokemon purified = party("Alex", "Wimpod");
        assertTrue(purified.getForcedAspects().contains("purified") && !PurificationService.isShadow(purified));
        assertTrue(purified.getIvs().getOrDefault(Stats.ATTACK) >= attack);
        // The research task for purifying shadow Pokémon should now show one of three done.
        assertTrue(ResearchService.snapshot(game.server(), game.player("Alex").method_5667()).contains("Purifica Pokémon Shadow|1|3"));
        // Sixteen ticks later, without sneaking, the same Wimpod is refused because it is no
        // longer shadow.
        assertTrue(run("sneak Alex off", "tick 16", "interact Alex " + wimpod).contains("no es oscuro: no necesita purificarse"));

        // Losing ends Alex's battle, and clearing all invasions lets sendOut start a new invasion
        // at stop A for the shadow Ekans.
        run("battle Alex lose", "tick", "pokegive Alex ekans level=20 aspect=shadow", "Steve: /odyssey rocket clear all");
        // This time a plain interact, without sneaking, uses the crystal, and the result is in by
        // tick 224.
        assertTrue(run("interact Alex " + sendOut("Ekans"), "tick 224").contains("¡Purificado! §fEkans ya no es oscuro")); // crystal on it
        assertFalse(PurificationService.isShadow(party("Alex", "Ekans")));
        // Three crystals were given and two were used, so one remains.
        assertTrue(run("inv Alex").contains("0* 1 cobble_go_odyssey:purification_crystal"));
        run("battle Alex flee");
    }
}
