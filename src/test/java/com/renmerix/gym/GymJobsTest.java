/*
 * Every gym test runs in one shared game. Its JSON config switches on the gym, defender, battle,
 * territorial and motivation features, switches raids off and pays coins for each stationed
 * minute. Steve (operator) and Misty are mystic; Alex and Bob are valor. Steve holds six Pokémon
 * so freeSlot can keep finding one that is not stationed. Each test builds its gym at its own x
 * (300 in setUp, then 0, 100, 200, 400, 500, 600) through gym, then reads it through gymId, record
 * and defenders. canvas clicks screen buttons by mapping a layout rectangle to screen coordinates.
 */
package com.renmerix.gym;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.google.gson.JsonElement;
import com.google.gson.JsonParser;
import com.renmerix.GameTest;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Gym marker, gym screen, gym battle, defenders, /odyssey gym commands, territorial sessions and /odyssey prueba. */
class GymJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        start("""
                {"featureFlags": {"teams": true, "gym": true, "gymCobblemonDefenders": true, "gymCobblemonBattles": true,
                 "gymTerritorialCombat": true, "gymMotivation": true, "pokestops": true, "rocket": true},
                 "gym": {"raids": {"enabled": false}}, "economy": {"coinRateMinutes": 1}}""",
                "join Steve op", "join Alex", "join Bob", "join Misty", "/odyssey team set Steve mystic",
                "/odyssey team set Misty mystic", "/odyssey team set Alex valor", "/odyssey team set Bob valor",
                "pokegive Steve pikachu level=20", "pokegive Misty eevee level=20", "pokegive Alex charmander level=10",
                "pokegive Bob squirtle level=10", "give Steve cobble_go_odyssey:odyssey_phone");
        // Pikachu (slot 1) is never stationed, so it leads Steve's gym battle; the others defend gyms.
        for (String species : List.of("eevee", "bulbasaur", "squirtle", "machamp", "charmander")) {
            // Five more level-20 Pokémon fill Steve's party slots 2 to 6 as candidates for
            // freeSlot.
            run("pokegive Steve " + species + " level=20");
        }
        // The defenders' hourly decay runs on the first tick: this defender is placed before it.
        gym(300, "Steve");
        // The single tick runs the decay once on this defender; the defenders test later expects
        // its motivation to be 50.
        run("Steve: /odyssey gym claim " + gymId(300), "Steve: /odyssey gym assign-defender " + gymId(300) + " " + freeSlot(), "tick 1");
    }

    /** Places a gym marker at (x, 64, 5) with the player standing at (x, 64, 0) looking at it; closes the naming screen. */
    static String gym(int x, String placer) {
        String out = run("tp " + placer + " " + x + " 64 0", "look " + placer + " " + x + " 64 5",
                "place " + placer + " odyssey_gym_marker " + x + " 64 5");
        // The client's current screen, the same field canvas reads, is not null when placing the
        // marker opened the naming screen. ESCAPE closes it, so later input reaches the next
        // screen.
        return Launcher.client().field_1755 != null ? out + run("key ESCAPE") : out;
    }

    /**
     * Finds the gym whose marker is near (x, 64, 5) in the overworld and throws if there is none,
     * so it must only be called after gym(x).
     */
    static UUID gymId(int x) {
        return OdysseyGymMarkerBlock.findNearbyGym(game.server(), "minecraft:overworld", new class_2338(x, 64, 5))
                .orElseThrow().gymId();
    }

    /** Steve's first party slot after the first whose Pokémon is not stationed. */
    static int freeSlot() {
        // Slots are numbered from 1, as the commands take them, so a slot's Pokémon sits at party
        // index slot - 1. The search starts at 2, which keeps Pikachu in slot 1 free, and throws
        // once slots 2 to 6 are all stationed.
        var party = Cobblemon.INSTANCE.getStorage().getParty(game.player("Steve"));
        for (int slot = 2; slot <= 6; slot++) {
            if (!RenmeRix.isPokemonStationed(game.server(), party.get(slot - 1).getUuid())) {
                return slot;
            }
        }
        throw new AssertionError("no free party slot");
    }

    static GymRecord record(int x) {
        return RenmeRix.gyms().find(game.server(), gymId(x)).orElseThrow();
    }

    static List<DefenderAssignment> defenders(int x) {
        return RenmeRix.gymDefenders().defendersOf(game.server(), gymId(x));
    }

    /** Clicks the button with that action on the gym screen's 512x336 canvas (its layout file). */
    static String canvas(String layout, String action) throws Exception {
        class_437 screen = Launcher.client().field_1755;
        // The 512x336 canvas is drawn at scale min(1, (width − 32)/512, (height − 32)/336) and
        // centred. For example, a 400x300 screen gives min(1, 0.71875, about 0.798) = 0.71875, so
        // the canvas is 368 by round(241.5) = 242 pixels, offset (16, 29) by integer halving.
        float scale = Math.min(1F, Math.min((screen.field_22789 - 32F) / 512F, (screen.field_22790 - 32F) / 336F));
        try (var reader = new InputStreamReader(GymJobsTest.class.getResourceAsStream(
                "/assets/cobble_go_odyssey/ui/layouts/" + layout + ".json"), StandardCharsets.UTF_8)) {
            for (JsonElement button : JsonParser.parseReader(reader).getAsJsonObject().getAsJsonArray("buttons")) {
                if (button.getAsJsonObject().get("action").getAsString().equals(action)) {
                    var r = button.getAsJsonObject().getAsJsonArray("rect");
                    // Clicks the centre of the button's rect [x, y, w, h]. Using the numbers above
                    // and a rect [100, 50, 40, 20]: x = 16 + (100 + 20) × 0.71875 = 102.25 and y =
                    // 29 + (50 + 10) × 0.71875 = 72.125.
                    return run("mouse " + ((screen.field_22789 - Math.round(512F * scale)) / 2 + (r.get(0).getAsInt() + r.get(2).getAsInt() / 2F) * scale)
                            + " " + ((screen.field_22790 - Math.round(336F * scale)) / 2 + (r.get(1).getAsInt() + r.get(3).getAsInt() / 2F) * scale));
                }
            }
        }
        // Throws when no button in that layout has the action, so a renamed action fails loudly
        // instead of clicking nothing.
        throw new AssertionError("no " + action + " in " + layout);
    }

    /**
     * Returns the player's dimension id and whole-number x, which is how the battle test tells the
     * arena apart from the overworld.
     */
    static String where(String name) {
        class_3222 p = game.player(name);
        return p.method_37908().method_27983().method_29177() + " " + (int) p.method_23317();
    }

    @Test
    void markerBuildsNamesOpensCyclesAndIsProtected() {
        String out = run("tp Steve 0 64 0", "look Steve 0 64 5", "place Steve odyssey_gym_marker 0 64 5");
        assertTrue(out.contains("[payload S2C Steve] OpenGymNamingPayload") && out.contains("¡Has fundado el §6Gimnasio de Steve"), out);
        assertTrue(out.contains("[screen opened] com.renmerix.client.GymNamingScreen"), out);
        // Placing the marker also fills the block above it, at y 65, with the gym footprint;
        // breaking the gym later must clear it again.
        assertTrue(game.player("Steve").method_51469().method_8320(new class_2338(0, 65, 5)).toString().contains("odyssey_gym_footprint"));
        // The typed text is appended to the default name, giving "Gimnasio de SteveNorte" in both
        // the chat message and the POI.
        out = run("type Norte", "key ENTER");
        assertTrue(out.contains("actualizado a: §6Gimnasio de SteveNorte"), out);
        assertEquals("Gimnasio de SteveNorte", RenmeRix.pois().find(game.server(), record(0).poiId()).orElseThrow().name());
        out = run("select Steve 0", "use Steve 0 64 5", "key ESCAPE");
        assertTrue(out.contains("[screen opened] com.renmerix.client.GymScreen \"Gimnasio de SteveNorte\""), out);

        // A sneaking use by an operator sets the gym to his team, mystic, which makes it
        // CONTROLLED. Alex tries the same below and is refused for not being an operator.
        out = run("sneak Steve", "use Steve 0 64 5", "sneak Steve off");
        assertTrue(out.contains("EQUIPO MYSTIC") && out.contains("[team=mystic"), out);
        assertEquals(GymState.CONTROLLED, record(0).state());
        out = run("give Alex cobble_go_odyssey:odyssey_phone", "select Alex 1", "sneak Alex", "use Alex 0 64 5", "sneak Alex off");
        assertTrue(out.contains("Solo un operador puede cambiar el equipo del gimnasio."), out);

        // Once the gym has a defender, Alex's attempt to break it is cancelled with the owner's
        // name.
        run("Steve: /odyssey gym assign-defender " + gymId(0) + " " + freeSlot());
        out = run("break Alex 0 64 5");
        assertTrue(out.contains("cancelled") && out.contains("Este gimnasio pertenece a §eSteve"), out);
        // Alex's own marker right beside it: breaking his marker leaves Steve's gym and its defender alone.
        out = run("tp Alex 1 64 0", "look Alex 1 64 5", "place Alex odyssey_gym_marker 1 64 5", "break Alex 1 64 5");
        assertTrue(out.contains("removed") && !out.contains("Pokémon defensores"), out);
        assertEquals(1, defenders(0).size());
        UUID poi = record(0).poiId();
        // The owner breaking his own marker returns the 1 defender and removes the gym record, its
        // POI and the footprint above it.
        out = run("break Steve 0 64 5");
        assertTrue(out.contains("Se han devuelto §61§e Pokémon defensores") && out.contains("removed"), out);
        assertTrue(OdysseyGymMarkerBlock.findNearbyGym(game.server(), "minecraft:overworld", new class_2338(0, 64, 5)).isEmpty());
        assertTrue(RenmeRix.pois().find(game.server(), poi).isEmpty());
        assertTrue(game.player("Steve").method_51469().method_8320(new class_2338(0, 65, 5)).method_26215());
    }

    @Test
    void gymScreenClaimsFeedsSpinsRefreshesAndOpensThePc() throws Exception {
        gym(100, "Steve");
        // Two razz berries are given for the feeding step below.
        run("give Steve cobblemon:razz_berry 2", "select Steve 0", "use Steve 100 64 5");
        canvas("gym_free", "goto:gym_assign");
        // The list leaves stationed Pokémon out; the second entry is not Pikachu.
        canvas("gym_assign", "pick:1");
        String out = canvas("gym_assign", "request:Asignar defensor");
        // Claiming through the screen sends ClaimGymPayload and stations the picked Pokémon as the
        // gym's one defender.
        assertTrue(out.contains("[payload C2S Steve] ClaimGymPayload") && out.contains("con tu defensor!"), out);
        assertEquals(1, defenders(100).size());

        // The test attack sets the defender's motivation to 50. The next use opens the screen as
        // an ally, where the gym_ally layout buttons apply.
        out = run("Steve: /odyssey prueba atacar-mi-gimnasio", "use Steve 100 64 5");
        assertEquals(50, defenders(100).get(0).motivation(), out);
        canvas("gym_ally", "goto:gym_feed");
        canvas("gym_feed", "pick:0");
        // One berry adds 20%, so 50 becomes 70; the message also counts the feeding as 1 of 10.
        out = canvas("gym_feed", "request:Alimentar defensor");
        assertTrue(out.contains("[payload C2S Steve] FeedDefenderBerryPayload") && out.contains("(+20% motivación · 1/10"), out);
        assertEquals(70, defenders(100).get(0).motivation());

        canvas("gym_feed", "goto:gym_ally");
        canvas("gym_ally", "goto:gym_photodisc");
        // The spin gives a raid pass and a team bonus, and the screen then shows the cooldown
        // text.
        out = canvas("gym_photodisc", "spin") + run("inv Steve", "screen");
        assertTrue(out.contains("Bonus de equipo") && out.contains("¡Has girado el Fotodisco del Gimnasio!"), out);
        assertTrue(out.contains("cobble_go_odyssey:raid_pass") && out.contains("[text] En recarga"), out);
        // After 100 ticks with the screen open, the client asks the server for fresh gym data.
        assertTrue(run("tick 100").contains("[payload C2S Steve] RefreshGymPayload"));

        // A Rocket occupation switches the screen to the raid_upcoming layout, whose native_pc
        // button opens the Cobblemon PC. The occupation is cleared at the end so the gym is left
        // without it.
        run("key ESCAPE", "Steve: /odyssey gym rocket occupy", "use Steve 100 64 5");
        out = canvas("raid_upcoming", "native_pc");
        assertTrue(out.contains("RequestOpenRaidPCPayload") && out.contains("[screen opened] com.cobblemon.mod.common.client.gui.pc.PCGUI"), out);
        run("key ESCAPE", "Steve: /odyssey gym rocket clear");
    }

    @Test
    void gymBattleWinLowersMotivationContestsTheGymAndReturnsThePlayer() throws Exception {
        gym(200, "Alex");
        // Alex claims and both valor players station slot 1. Steve, from the rival team, opens the
        // screen as a challenger with Pikachu selected.
        run("Alex: /odyssey gym claim " + gymId(200), "Alex: /odyssey gym assign-defender " + gymId(200) + " 1",
                "Bob: /odyssey gym assign-defender " + gymId(200) + " 1", "tp Steve 200 64 0", "select Steve 0", "use Steve 200 64 5");
        String out = canvas("gym_rival", "request:Combatir gimnasio");
        // The arena is a scene that is not shipped: the code says so.
        assertTrue(out.contains("[payload C2S Steve] ChallengeGymPayload") && out.contains("No se pudo preparar el mapa del gimnasio."), out);

        // An arena prepared earlier leaves its marker in the world: the battle starts against the defenders' NPC.
        Path ready = runDir.resolve("world/data/cobble_go_odyssey_gym_arenas/300000.ready");
        Files.createDirectories(ready.getParent());
        Files.writeString(ready, "1");
        run("use Steve 200 64 5");
        out = canvas("gym_rival", "request:Combatir gimnasio") + run("tick 31");
        assertTrue(out.contains("¡Combate de gimnasio!"), out);
        assertEquals("cobble_go_odyssey:gym_battle_arena 0", where("Steve"));
        // After the win and 61 ticks Steve is back at x 200 in the overworld. The gym is CONTESTED
        // and both defenders are at motivation 50.
        out = run("battle Steve win", "tick 61");
        assertTrue(out.contains("¡Victoria! 2 defensor(es) perdieron motivación."), out);
        assertEquals("minecraft:overworld 200", where("Steve"));
        assertEquals(GymState.CONTESTED, record(200).state());
        assertEquals(List.of(50, 50), defenders(200).stream().map(DefenderAssignment::motivation).toList());
    }

    @Test
    void defendersDecayAreFedPaidAndReleasedKickedAndCleared() {
        String id = gymId(300).toString();
        // This is the setUp defender after the one decay tick.
        assertEquals(50, defenders(300).get(0).motivation());
        // Bob is on the wrong team and is refused. Misty's first assignment succeeds; her second
        // fails because that Pokémon already defends, so there are 2 defenders.
        String out = run("Bob: /odyssey gym assign-defender " + id + " 1", "Misty: /odyssey gym assign-defender " + id + " 1",
                "Misty: /odyssey gym assign-defender " + id + " 1");
        assertTrue(out.contains("sólo un jugador del equipo dueño del gimnasio puede asignar un defensor"), out);
        assertTrue(out.contains("[to Misty] No se pudo asignar el defensor: este Pokémon ya está defendiendo"), out);
        assertEquals(2, defenders(300).size());

        // Coins come with every full minute stationed (coinRateMinutes 1 in this run).
        long left = defenders(300).get(0).assignedAt() + 61_000L - System.currentTimeMillis();
        out = run("wait " + Math.max(0, left), "Steve: /odyssey gym release-defender " + id, "Steve: /odyssey gym release-defender " + id);
        assertTrue(out.contains("¡Tu Pokémon ha regresado del gimnasio con 1 Pokémonedas!") && out.contains("Defensor liberado."), out);
        assertTrue(out.contains("No se pudo liberar el defensor: no tienes un defensor asignado en ese gimnasio"), out);

        run("Steve: /odyssey gym assign-defender " + id + " " + freeSlot());
        // Kicking Misty works, an unknown player name is reported, and Alex, not an operator,
        // fails to parse the command.
        out = run("Steve: /odyssey gym kick " + id + " Misty", "Steve: /odyssey gym kick " + id + " Nadie",
                "Alex: /odyssey gym kick " + id + " Steve");
        assertTrue(out.contains("§a✔ Defensor de Misty expulsado del gimnasio") && out.contains("No se pudo encontrar al jugador 'Nadie'"), out);
        assertTrue(out.contains("[to Alex] Incorrect argument for command"), out);
        // Only Steve's newly assigned defender remains, so clear removes 1 and leaves the gym
        // VACANT.
        out = run("Steve: /odyssey gym clear " + id);
        assertTrue(out.contains("vaciado. Se retiraron 1 defensor(es)."), out);
        assertEquals(GymState.VACANT, record(300).state());
    }

    @Test
    void gymCommandsCreateListInspectChallengeResolveDisableAndRepair() {
        gym(400, "Steve");
        String id = gymId(400).toString();
        // The listing shows this gym. An id that matches no gym is reported, and creating a gym on
        // a POI that already has a GymRecord is refused.
        String out = run("Steve: /odyssey gym list", "Steve: /odyssey gym inspect 00000000-0000-0000-0000-000000000001",
                "Steve: /odyssey gym create " + record(400).poiId());
        assertTrue(out.contains(" - " + id + " poi=") && out.contains("No existe ningún gimnasio con id 00000000"), out);
        assertTrue(out.contains("No se pudo crear el gimnasio: ese POI ya tiene un GymRecord"), out);

        // Alex's challenge makes the gym CONTESTED and opens a session whose id the resolve
        // commands must match.
        out = run("Steve: /odyssey gym claim " + id, "Alex: /odyssey gym challenge " + id, "Steve: /odyssey gym inspect " + id);
        assertTrue(out.contains("estado=CONTESTED dueño=Mystic") && out.contains("sesión activa="), out);
        String session = record(400).activeSessionId().toString();
        // "empate" is not a valid result, and a random session id does not match. Only the correct
        // session with "win" returns the gym to CONTROLLED, with defender resolve 66.
        out = run("Steve: /odyssey gym resolve " + id + " " + session + " empate",
                "Steve: /odyssey gym resolve " + id + " " + UUID.randomUUID() + " win",
                "Steve: /odyssey gym resolve " + id + " " + session + " win");
        assertTrue(out.contains("Resultado inválido: 'empate'") && out.contains("sessionId no coincide"), out);
        assertEquals(GymState.CONTROLLED, record(400).state());
        assertEquals(66, record(400).defenderResolve());

        run("Steve: /odyssey gym assign-defender " + id + " " + freeSlot());
        // Both -here commands act on the gym Steve stands at. Steve's defender is kicked, so
        // clear-here removes 0. The second disable finds the gym already disabled, enable and
        // repair follow, and the gym ends EMPTY.
        out = run("Steve: /odyssey gym kick-here Steve", "Steve: /odyssey gym clear-here", "Steve: /odyssey gym disable " + id + " obras",
                "Steve: /odyssey gym disable " + id + " otra", "Steve: /odyssey gym enable " + id, "Steve: /odyssey gym repair " + id);
        assertTrue(out.contains("§a✔ Defensor de Steve expulsado") && out.contains("Se retiraron 0 defensor(es)."), out);
        assertTrue(out.contains("ya está deshabilitado") && out.contains("sin problemas detectados"), out);
        assertEquals(GymState.EMPTY, record(400).state());
    }

    @Test
    void territorialSessionsApplyMotivationOnceAndExpireThroughTheSweeper() {
        gym(500, "Steve");
        String id = gymId(500).toString();
        run("Steve: /odyssey gym claim " + id, "Steve: /odyssey gym assign-defender " + id + " " + freeSlot());
        // Alex's challenge against one defender is lost, and the motivation change is applied to
        // that defender as part of the challenge.
        String out = run("Alex: /odyssey gym territorial-challenge " + id + " 1");
        assertTrue(out.contains("Derrota: un defensor te detuvo") && out.contains("Motivación afectada: 1 defensor(es)"), out);
        TerritorialCombatSession fought = RenmeRix.territorialCombat().sessionsByGym(game.server(), gymId(500)).get(0);
        // Applying the same session's motivation again is refused, so the defender stays at 98
        // instead of changing twice.
        out = run("Steve: /odyssey gym apply-motivation " + fought.sessionId(), "Steve: /odyssey gym territorial-inspect " + fought.sessionId());
        assertTrue(out.contains("No se aplicó: esta sesión ya había afectado la motivación") && out.contains("estado=DEFENDER_WON"), out);
        assertEquals(98, defenders(500).get(0).motivation());

        // A session left unresolved (a stop mid-fight) blocks challenges until the sweeper expires it.
        long now = System.currentTimeMillis();
        // Both sessions are written straight into saved data and marked active. The stale one was
        // prepared 60 s ago and expired 1 ms ago; the open one runs for 600000 ms, ten minutes
        // from now.
        TerritorialCombatSession stale = TerritorialCombatSession.prepared(gymId(500), UUID.randomUUID(), now - 60_000, now - 1, null, List.of()).withActive();
        TerritorialCombatSession open = TerritorialCombatSession.prepared(gymId(500), UUID.randomUUID(), now, now + 600_000, null, List.of()).withActive();
        OdysseySavedData.get(game.server()).putTerritorialCombatSession(stale);
        OdysseySavedData.get(game.server()).putTerritorialCombatSession(open);
        // Any active session blocks a new challenge. The open session is cancelled once;
        // cancelling it a second time fails.
        out = run("Alex: /odyssey gym territorial-challenge " + id + " 1", "Steve: /odyssey gym territorial-cancel " + open.sessionId() + " prueba",
                "Steve: /odyssey gym territorial-cancel " + open.sessionId() + " otra vez");
        assertTrue(out.contains("ya hay un combate territorial en curso o preparado en este gimnasio"), out);
        assertTrue(out.contains("Sesión " + open.sessionId() + " cancelada.") && out.contains("No se pudo cancelar"), out);
        // The sweeper running within these 100 ticks marks the stale session EXPIRED. With both
        // sessions closed, Bob's challenge goes ahead.
        run("tick 100");
        assertEquals(TerritorialSessionState.EXPIRED, RenmeRix.territorialCombat().find(game.server(), stale.sessionId()).orElseThrow().state());
        out = run("Bob: /odyssey gym territorial-challenge " + id + " 1", "Steve: /odyssey gym territorial-sessions " + id);
        assertTrue(out.contains("[to Bob] Derrota: un defensor te detuvo") && out.contains("estado=EXPIRED") && out.contains("estado=CANCELLED"), out);
    }

    @Test
    void testCommandsGiveTheGymToARivalAndAttackIt() {
        gym(600, "Steve");
        // Attacking a gym with no defenders is refused. gimnasio-rival then hands it to Valor with
        // 1 defender.
        String out = run("Steve: /odyssey prueba atacar-mi-gimnasio", "Steve: /odyssey prueba gimnasio-rival");
        assertTrue(out.contains("Ese gimnasio no tiene defensores.") && out.contains("ahora es del Equipo VALOR con 1 defensores"), out);
        assertEquals("VALOR", record(600).ownerTeam().name());
        // An attack with the argument 3 wins and leaves the gym VACANT.
        out = run("Steve: /odyssey prueba atacar-mi-gimnasio 3");
        assertTrue(out.contains("Un entrenador del Equipo MYSTIC atacó tu gimnasio y ganó") && out.contains("El gimnasio quedó libre."), out);
        assertEquals(GymState.VACANT, record(600).state());
        // Looking at (650, 64, 60), away from the gym, gives the look-at-the-gym hint. For Alex,
        // who is not an operator, the command fails to parse.
        out = run("look Steve 650 64 60", "Steve: /odyssey prueba gimnasio-rival", "Alex: /odyssey prueba gimnasio-rival");
        assertTrue(out.contains("Mira directamente al gimnasio") && out.contains("[to Alex] Incorrect argument for command"), out);
    }
}
