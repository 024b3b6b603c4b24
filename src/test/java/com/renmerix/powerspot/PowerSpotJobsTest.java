/*
 * Drives one shared game session through the whole power spot flow: scripted commands go through
 * run, screen clicks are mapped from layout points by click, and some steps call
 * MaxBattleArenaManager or the saved data directly where a second client's payload handler would.
 * All tests share the players Ash, Misty and Brock, their MP and their parties. Each test places
 * its own spot at a separate x so spots and lobbies never overlap. Tests that leave a screen open
 * close it with key 256 so the next one starts from the world.
 */
package com.renmerix.powerspot;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertNotNull;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.battles.BattleRegistry;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.renmerix.GameTest;
import com.renmerix.client.MaxBattleLobbyScreen;
import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.network.ConfirmMaxBattlePartyPayload;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1661;
import net.minecraft.class_2338;
import net.minecraft.class_3222;
import net.minecraft.class_437;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Power spots, their Max battle lobby and raid, stationing, the admin commands and the Dynamax starters. */
class PowerSpotJobsTest extends GameTest {
    /**
     * Runs once for the whole class, so every test sees the same session, players and profiles.
     */
    @BeforeAll
    static void setUp() {
        // The JSON overrides the values the tests check: 200 is the daily cap in the collecting
        // test, 2000 shows in "Saldo actual: 50/2000 MP" and 25 is the starter's level. Brock gets
        // no Pokémon, which is why his party holds exactly one after the starter claim.
        start("{\"powerspot\": {\"dailyMpLimit\": 200, \"maxMpCapacity\": 2000, \"starterDynamaxLevel\": 25}}",
                "join Ash op", "join Misty op", "join Brock", "give Ash cobble_go_odyssey:odyssey_phone",
                "pokegive Ash charmander level=20", "pokegive Misty squirtle level=20");
    }

    /** A click on the open canvas screen at layout point (x, y); inset is the margin the screen keeps (32 or 16). */
    static String click(int inset, int x, int y) {
        // The open screen's size is read at click time, so a window resize between calls is picked
        // up.
        class_437 screen = Launcher.client().field_1755;
        assertNotNull(screen, "no screen is open");
        float w = screen.field_22789, h = screen.field_22790;
        // The 512x336 layout is shrunk to fit the window minus the inset and never grown past 1.
        // For a 427x240 window with inset 32, the factors are 395/512 ≈ 0.77 and 208/336 ≈ 0.62,
        // so the scale is ≈ 0.62.
        float scale = Math.min(1f, Math.min((w - inset) / 512f, (h - inset) / 336f));
        // The offsets centre the scaled layout and are rounded. With the numbers above, ox =
        // round((427 − 317)/2) = 55 and oy = (240 − 208)/2 = 16, so (RIGHT, BAR) lands near
        // (317.5, 210.4).
        float ox = Math.round((w - 512f * scale) / 2f), oy = Math.round((h - 336f * scale) / 2f);
        return run("mouse " + (ox + x * scale) + " " + (oy + y * scale));
    }

    /**
     * These are layout coordinates for click, not pixels. They are the x of the left, middle and
     * right columns and the y of the row the tests press for a spot's actions.
     */
    static final int LEFT = 88, MIDDLE = 256, RIGHT = 424, BAR = 314;

    /** Places a spot at (x, 64, 3) with that boss, stands Ash in front of it looking at it and sets his MP. */
    static class_2338 spot(int x, String species, int tier, int mp) {
        // Ash stands at z 0 looking at the block at z 3 because the admin commands act on the spot
        // being looked at. Setting MP last gives each test a known balance whatever earlier tests
        // spent.
        run("tp Ash " + x + " 64 0", "place Ash cobble_go_odyssey:odyssey_power_spot " + x + " 64 3", "look Ash " + x + " 64 3",
                "Ash: /odyssey powerspot spawn " + species + " " + tier + " 10", "Ash: /odyssey powerspot mp set " + mp);
        // use only takes x from this position, so the spot must always be at y 64 and z 3.
        return new class_2338(x, 64, 3);
    }

    static OdysseyPowerSpotBlockEntity entity(class_2338 pos) {
        // The cast fails if any other block entity stands at pos.
        return (OdysseyPowerSpotBlockEntity) game.server().method_30002().method_8321(pos);
    }

    static String use(class_2338 pos) {
        // Slot 0 holds the phone given in setUp; the phone test empties exactly that slot to show
        // the spot refuses without it. The trailing "screen" dumps the opened screen's text into
        // the returned output.
        return run("select Ash 0", "use Ash " + pos.method_10263() + " 64 3", "screen");
    }

    static int mp(String name) {
        // This is the balance every charge, refund and collection assertion compares against.
        return RenmeRix.profiles().getOrCreate(game.server(), game.player(name).method_5667()).maxParticles();
    }

    /** Sends a payload as the client does and returns the messages Ash got meanwhile. */
    static String send(net.minecraft.class_8710 payload) {
        // Messages already received are skipped, so only the replies to this payload are joined
        // and returned.
        List<net.minecraft.class_2561> messages = game.player("Ash").messages;
        int before = messages.size();
        ClientPlayNetworking.send(payload);
        // Three ticks give the server time to handle the payload and send its messages back.
        run("tick 3");
        return String.join("\n", messages.subList(before, messages.size()).stream().map(m -> m.getString()).toList());
    }

    static String dimension(String name) {
        // Returns the id of the player's current dimension, for example "minecraft:overworld", to
        // check teleports into and out of the arenas.
        return game.player(name).method_37908().method_27983().method_29177().toString();
    }

    /** Joins the lobby from the preview (Misty too, through her payloads' handlers) and marks ready; it launches after the countdown. */
    static String enterRaid(class_2338 pos, boolean withMisty) {
        // This is cleared before every lobby entry, here and in the lobby test, so a lobby closed
        // earlier in the session plays no part.
        MaxBattleLobbyScreen.LAST_CLOSED_TIME = 0L;
        use(pos);
        // Pressing the right action on the preview joins the lobby and charges the tier's cost, as
        // the lobby test shows with −800.
        String out = click(32, RIGHT, BAR);
        if (withMisty) {
            class_3222 misty = game.player("Misty");
            // Misty needs her own position in front of the spot and enough MP for the entry fee
            // before she joins.
            out += run("tp Misty " + pos.method_10263() + " 64 0", "Misty: /odyssey powerspot mp set 900");
            MaxBattleArenaManager.joinLobby(misty, pos);
            MaxBattleArenaManager.toggleReady(misty, pos, true, "");
        }
        // (425, 319) is the ready button. Eighty ticks cover the countdown, and the collected
        // output is the failure message if Ash is not in the arena.
        out += click(32, 425, 319) + run("tick 80");
        assertEquals("cobble_go_odyssey:max_battle_arena", dimension("Ash"), out);
        return out;
    }

    @Test
    void placingPicksABossAndThePhoneOpensTheModeThatFits() {
        // No spawn command is used here: the 25 ticks let the placed spot choose a boss by itself.
        run("tp Ash 0 64 0", "place Ash cobble_go_odyssey:odyssey_power_spot 0 64 3", "tick 25");
        class_2338 pos = new class_2338(0, 64, 3);
        assertTrue(PowerSpotMinimonIntegration.isValidMaxSpecies(entity(pos).getBossSpecies()));
        String out = use(pos);
        assertTrue(out.contains("[payload S2C Ash] OpenMaxBattlePreviewPayload"), out);
        assertTrue(out.contains("[text] COMBATE MAX") && out.contains("[text] Jefe Dinamax"), out);
        // Harvest mode changes which view the phone opens at the same spot, from the battle
        // preview to "NODO DE PODER".
        out = run("look Ash 0 64 3", "Ash: /odyssey powerspot harvest 30") + use(pos);
        assertTrue(out.contains("[text] NODO DE PODER"), out);
        // Without the phone the spot only asks for it.
        game.player("Ash").method_31548().field_7547.set(0, net.minecraft.class_1799.field_8037);
        out = run("use Ash 0 64 3");
        assertTrue(out.contains("Necesitas tener el Teléfono Odyssey"), out);
        // The phone goes back so later tests can open spots again.
        run("give Ash cobble_go_odyssey:odyssey_phone", "key 256");
    }

    @Test
    void collectingEnergyHasAPerSpotCooldownAndADailyCap() {
        class_2338 first = spot(100, "eevee", 1, 0);
        // Collecting takes two presses: first the left action, then the right one confirms it.
        use(first);
        String out = click(32, LEFT, BAR) + click(32, RIGHT, BAR);
        assertTrue(out.contains("¡Has absorbido +120 Partículas Max"), out);
        // The same spot refuses a second collection even though the daily cap is not reached.
        out = click(32, LEFT, BAR) + click(32, RIGHT, BAR);
        assertTrue(out.contains("Ya has recolectado Partículas Max de este nodo"), out);
        // The daily cap of this run is 200: the next spot gives the 80 left, the one after nothing.
        class_2338 second = spot(120, "eevee", 1, 120);
        // Ash's MP is set to the 120 he already holds, so the spot command leaves his balance
        // unchanged; 120 + 80 reaches the cap of 200.
        use(second);
        out = click(32, LEFT, BAR) + click(32, RIGHT, BAR);
        assertTrue(out.contains("+80 Partículas Max"), out);
        class_2338 third = spot(140, "eevee", 1, 200);
        use(third);
        out = click(32, LEFT, BAR) + click(32, RIGHT, BAR);
        assertTrue(out.contains("límite diario") || out.contains("Límite diario"), out);
        // The refused third collection leaves the balance exactly at the cap.
        assertEquals(200, mp("Ash"));
        run("key 256");
    }

    @Test
    void lobbyChargesTheShownTierRefusesAFaintedPartyAndRefunds() {
        // Tier 6 costs 800, so 1900 drops to 1100 on joining.
        class_2338 pos = spot(200, "pikachu", 6, 1900);
        MaxBattleLobbyScreen.LAST_CLOSED_TIME = 0L;
        use(pos);
        String out = click(32, RIGHT, BAR);
        assertTrue(out.contains("-800 Partículas Max"), out);
        assertEquals(1100, mp("Ash"));
        // A second trainer joins the same lobby; its payload handler runs the same call.
        run("tp Misty 200 64 0", "Misty: /odyssey powerspot mp set 900");
        // Misty joins by the direct call her payload handler makes, not through a screen.
        MaxBattleArenaManager.joinLobby(game.player("Misty"), pos);
        out = run("tick 1", "screen");
        assertTrue(out.contains("[text] 2 / 4"), out);
        // Joining another spot's lobby refunds the first one before charging the second.
        run("tp Misty 220 64 0", "place Misty cobble_go_odyssey:odyssey_power_spot 220 64 3", "look Misty 220 64 3",
                "Misty: /odyssey powerspot spawn eevee 1 10");
        // Misty pays 800 of her 900 for the first lobby. Moving to the new spot refunds that first
        // and then charges the tier 1 price, leaving Ash's lobby with only himself.
        MaxBattleArenaManager.joinLobby(game.player("Misty"), new class_2338(220, 64, 3));
        out = run("tick 1", "screen");
        assertTrue(out.contains("[text] 1 / 4"), out);
        assertEquals(650, mp("Misty")); // 900 back, then 250 for the tier 1 boss
        // Ready is refused while every party member is fainted.
        List<Pokemon> party = party("Ash");
        // Setting every member's health to 0 makes the whole party count as fainted.
        party.forEach(p -> p.setCurrentHealth(0));
        out = click(32, 425, 319);
        assertTrue(out.contains("No puedes entrar") && out.contains("debilitado"), out);
        party.forEach(Pokemon::heal);
        // The confirm payload is sent as the client would, and its reply is read from Ash's
        // messages.
        out = send(new ConfirmMaxBattlePartyPayload(pos));
        assertTrue(out.contains("Equipo Max confirmado desde tu party."), out);
        // Leaving, by disconnecting or by closing the lobby, refunds what was paid.
        run("leave Misty", "join Misty op");
        // On disconnect Misty's 250 for the eevee lobby comes back: 650 + 250 = 900.
        assertEquals(900, mp("Misty"));
        // (487, 26) is the close control at the top right of the lobby layout.
        out = click(32, 487, 26);
        assertTrue(out.contains("Reembolsados +800 MP"), out);
        assertEquals(1900, mp("Ash")); // refunded up to the configured cap
        // The spot is free again once its last member has left.
        assertFalse(MaxBattleArenaManager.isSpotInUse(pos));
    }

    static List<Pokemon> party(String name) {
        // The party is copied into a list so tests can index it, stream it and apply changes to
        // every member.
        List<Pokemon> list = new java.util.ArrayList<>();
        Cobblemon.INSTANCE.getStorage().getParty(game.player(name)).forEach(list::add);
        return list;
    }

    @Test
    void aWonRaidEndsInACatchMarkedAsMaxRewardAndTheReturnHome() {
        // A tier 1 boss costs 250, which both trainers can pay from 900.
        class_2338 pos = spot(300, "pikachu", 1, 900);
        String out = enterRaid(pos, true);
        assertTrue(out.contains("-250 Partículas Max") && out.contains("[to Misty] ⚔ ¡ESTADIO POKÉMON MAX"), out);
        assertEquals("cobble_go_odyssey:max_battle_arena", dimension("Misty"));
        class_3222 ash = game.player("Ash"), misty = game.player("Misty");
        MaxBattleArenaManager.RaidSession session = MaxBattleArenaManager.getSessionForPlayer(ash.method_5667());
        // There is one player boss entity per trainer, two here.
        assertEquals(2, session.playerBossEntities.size());
        assertNotNull(session.bossEntity);
        // The boss starts with health above zero.
        assertTrue(MaxBattleArenaManager.getBossHp(session.bossEntity)[0] > 0);
        assertTrue(MaxBattleArenaManager.isBattleInProgress(pos));
        // Meanwhile another trainer's phone shows the raid in progress.
        run("give Brock cobble_go_odyssey:odyssey_phone", "tp Brock 300 64 0", "use Brock 300 64 3");
        // LocalNetwork keeps the payloads sent to each player, so the last one is the preview
        // Brock's phone just got.
        List<net.minecraft.class_8710> sent = net.fabricmc.fabric.impl.networking.LocalNetwork.sentTo(game.player("Brock"));
        assertEquals("MAX_BATTLE_IN_PROGRESS", ((com.renmerix.network.OpenMaxBattlePreviewPayload) sent.get(sent.size() - 1)).subView());
        // Two hundred ticks let the arena intro end and the battle itself start.
        out = run("tick 200");
        assertTrue(out.contains("¡A LUCHAR!"), out);
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(ash));
        assertNotNull(BattleRegistry.getBattleByParticipatingPlayer(misty));
        // The battle is forced won, then 80 ticks let the result screens reach both trainers.
        out = run("battle Ash win", "tick 80", "screen");
        assertTrue(out.contains("¡VICTORIA!") && out.contains("[text] COMBATE MAX COMPLETADO"), out);
        assertTrue(out.contains("[payload S2C Misty] OpenMaxBattleResultPayload"), out);
        // The spot enters its defeat cooldown and records Misty as a winner even though she will
        // not catch.
        assertTrue(entity(pos).isDefeatedCooldown() && entity(pos).hasWonRaid(misty.method_5667()));
        // Declining the catch sends Misty straight home.
        MaxBattleArenaManager.declineCatch(misty);
        assertEquals("minecraft:overworld", dimension("Misty"));
        // The result screen keeps a 16 margin, hence inset 16; (425, 318) is its catch button.
        out = click(16, 425, 318);
        assertTrue(out.contains("¡FASE DE CAPTURA!") && out.contains("60 segundos y 1 Honor Ball para capturar a Pikachu"), out);
        assertEquals("cobble_go_odyssey:max_catch_zone", dimension("Ash"));
        // Each trainer has a separate catch target, looked up by entity id so it can be thrown at.
        int target = session.catchTargetsByPlayer.get(ash.method_5667()).method_5628();
        // The temporary ball is found by its slot rather than assumed, because it goes into
        // whichever hotbar slot is free.
        out = run("select Ash " + ballSlot(ash), "throw Ash " + target);
        assertTrue(out.contains("-> caught") && out.contains("Has capturado con éxito a Pikachu"), out);
        // The catch handler queues the return with the server.
        out += run("tick 80", "screen");
        // orElseThrow fails the test if the caught Pikachu never reached the party.
        Pokemon caught = party("Ash").stream().filter(p -> p.getSpecies().getName().equals("Pikachu")).findFirst().orElseThrow();
        assertTrue(CobblemonPartyAccessorImpl.isOdysseyMaxReward(caught) && CobblemonPartyAccessorImpl.isDynamaxRaidMon(caught));
        assertEquals("minecraft:overworld", dimension("Ash"), out);
        assertTrue(out.contains("Has regresado al Power Spot") && out.contains("[text] DEJAR POKÉMON"), out);
        // The temporary ball is gone from the hotbar after the return.
        assertEquals(-1, ballSlot(ash));
        assertFalse(MaxBattleArenaManager.isSpotInUse(pos));
        // The thrown temporary ball is not taken back later from balls of his own.
        run("key 256", "give Ash cobblemon:premier_ball 3", "Ash: /odyssey leave");
        out = run("inv Ash");
        assertTrue(out.contains(" 3 cobblemon:premier_ball"), out);
    }

    static int ballSlot(class_3222 player) {
        // Only the nine hotbar slots are scanned. The first stack whose text contains premier_ball
        // wins, and −1 means none.
        class_1661 inventory = player.method_31548();
        for (int i = 0; i < 9; i++) {
            if (inventory.field_7547.get(i).toString().contains("premier_ball")) return i;
        }
        return -1;
    }

    @Test
    void aLostRaidSendsTheTrainerHome() {
        class_2338 pos = spot(400, "eevee", 1, 900);
        enterRaid(pos, false);
        // The battle needs the same 200 ticks to start before it can be lost.
        String out = run("tick 200", "battle Ash lose", "tick 10");
        assertTrue(out.contains("¡DERROTA!"), out);
        assertEquals("minecraft:overworld", dimension("Ash"));
        assertFalse(MaxBattleArenaManager.isSpotInUse(pos));
        assertFalse(entity(pos).hasWonRaid(game.player("Ash").method_5667()));
    }

    @Test
    void stationingClaimingWithdrawingAndTheRecallAtTheNextRaid() {
        // Stationing costs no MP, so the spot starts Ash at 0.
        class_2338 pos = spot(500, "eevee", 1, 0);
        UUID ash = game.player("Ash").method_5667();
        entity(pos).markDefeated(List.of(ash)); // what a won raid's catch phase records
        String out = use(pos);
        assertTrue(out.contains("[text] DEJAR POKÉMON"), out);
        // On the won spot, the right action deposits a Pokémon instead of collecting.
        out = click(32, RIGHT, BAR);
        assertTrue(out.contains("ha sido asignado al Power Spot"), out);
        OdysseySavedData saved = OdysseySavedData.get(game.server());
        // orElseThrow makes the test fail if the deposit saved no assignment for Ash at this spot.
        PowerSpotStationedAssignment assignment = saved.findPowerSpotAssignmentByPlayerAndPos(ash, pos).orElseThrow();
        // Sixteen minutes later one candy is waiting.
        long earlier = System.currentTimeMillis() - 16 * 60_000L;
        // The same assignment is rewritten with stationedAt and lastCandyAt 16 minutes back and
        // nothing collected. 16 minutes is one full quarter hour, so the spot shows 1 candy.
        saved.putPowerSpotAssignment(new PowerSpotStationedAssignment(assignment.assignmentId(), assignment.dimensionKey(), pos, ash,
                "Ash", assignment.pokemonUuid(), assignment.speciesId(), assignment.displayName(), assignment.level(), earlier, 0, earlier));
        assertTrue(use(pos).contains("[text] 1 caramelos"));
        // The claim button is pressed by its label, and three ticks let the claim payload and its
        // reward message arrive.
        out = run("click Cobrar caramelos", "tick 3");
        // The reward must name a real item, not Air.
        assertTrue(out.contains("ClaimPowerSpotCandiesPayload") && out.contains("¡Reclamaste 1x ") && !out.contains("Air"), out);
        // A second claim, with none left, only gets the screen's notice.
        out = run("click Cobrar caramelos", "tick 3", "screen");
        assertTrue(out.contains("Sin caramelos disponibles") && !out.contains("ClaimPowerSpotCandiesPayload"), out);
        // Withdrawing uses the same right action and pays out the candy clock too.
        out = use(pos) + click(32, RIGHT, BAR);
        assertTrue(out.contains("Pokémon retirado del Power Spot. ¡Recibiste 1x ") && !out.contains("Air"), out);
        assertTrue(saved.powerSpotAssignmentsBySpot(pos).isEmpty());
        // The victory is spent: a second deposit is refused.
        out = use(pos) + click(32, RIGHT, BAR);
        assertTrue(out.contains("Solo puedes dejar un Pokémon si ganaste"), out);
        // A Pokémon still stationed when the defeat cooldown ends comes back with its candies.
        saved.putPowerSpotAssignment(PowerSpotStationedAssignment.create(assignment.dimensionKey(), pos, ash, "Ash",
                assignment.pokemonUuid(), assignment.speciesId(), assignment.displayName(), assignment.level()));
        // A cooldown end of 1 ms after the epoch is already long past, so the next spot tick ends
        // it.
        entity(pos).setDefeatedCooldownUntil(1L);
        out = run("key 256", "tick 20");
        assertTrue(out.contains("ha regresado del Nodo (ha comenzado la siguiente incursión)! Obtuviste 1x"), out);
        // The recall clears the assignment as the next raid starts.
        assertTrue(saved.powerSpotAssignmentsBySpot(pos).isEmpty() && entity(pos).isBattleActive());
    }

    @Test
    void adminCommandsNeedStaffAndActOnTheSpotLookedAt() {
        // "notamon" is a species the spawn command must not keep, as the next line checks.
        class_2338 pos = spot(600, "notamon", 3, 0);
        assertTrue(PowerSpotMinimonIntegration.isValidMaxSpecies(entity(pos).getBossSpecies()));
        // Spawning by tier alone picks the species, and this session expects Butterfree with its
        // duration in the reply.
        String out = run("Ash: /odyssey powerspot spawn 3");
        assertTrue(out.contains("(BUTTERFREE Tier 3, 45 minutos)"), out);
        // Zero fails the command's integer bound of 1. Fifty raises Ash's balance from 0 to 50.
        // Brock, who is not an operator, cannot run the command.
        out = run("Ash: /odyssey powerspot mp add 0", "Ash: /odyssey powerspot mp add 50", "Brock: /odyssey powerspot mp add 50");
        assertTrue(out.contains("Integer must not be less than 1") && out.contains("Saldo actual: 50/2000 MP"), out);
        assertTrue(out.contains("[to Brock] Unknown or incomplete command") || out.contains("[to Brock] Incorrect argument"), out);
        // Harvest without minutes reports 60 minutes, and reset then puts a new boss in place.
        out = run("Ash: /odyssey powerspot harvest", "Ash: /odyssey powerspot reset");
        assertTrue(out.contains("Recolección Pacífica (sin combate por 60 minutos)") && out.contains("nuevo jefe Dinamax"), out);
        assertTrue(entity(pos).isBattleActive());
        // At z 40 the spot is out of reach, so the command refuses before acting.
        out = run("tp Ash 600 64 40", "Ash: /odyssey powerspot reset");
        assertTrue(out.contains("Mira directamente el Nodo de poder"), out);
        // Slot 6 is empty in this party. Slot 1 gets the clouds. Win is refused because no raid is
        // running.
        out = run("Ash: /odyssey powerspot upgrademax 6", "Ash: /odyssey powerspot upgrademax 1", "Ash: /odyssey powerspot win");
        assertTrue(out.contains("La ranura 6 está vacía") && out.contains("ahora tiene las 3 nubes Dinamax"), out);
        assertTrue(out.contains("No estás dentro de una raid activa"), out);
        out = run("Ash: /odyssey powerspot testcatch bulbasaur", "screen");
        assertTrue(out.contains("con BULBASAUR!") && out.contains("[text] bulbasaur"), out);
        // (58, 318) on the 16-margin catch screen is the button that abandons the catch.
        out = click(16, 58, 318);
        assertTrue(out.contains("Te retiraste de la captura"), out);
        // Testcatch without a species uses Charizard; the second call is refused while the first
        // catch phase is still set up.
        out = run("Ash: /odyssey testcatch", "Ash: /odyssey testcatch", "screen");
        assertTrue(out.contains("con CHARIZARD!") && out.contains("No se pudo iniciar la fase de captura"), out);
        out = click(16, 425, 318) + run("Ash: /odyssey leave");
        assertTrue(out.contains("¡FASE DE CAPTURA!") && out.contains("Has regresado al Power Spot"), out);
        assertEquals(-1, ballSlot(game.player("Ash")));
        // The console may reset the stadium; Brock's attempt must produce no green success line.
        out = run("/odyssey resetstadium", "Brock: /odyssey resetstadium");
        assertTrue(out.contains("[console] §a✅ ¡Estadio Gigamax restaurado"), out);
        assertFalse(out.contains("[to Brock] §a"), out);
    }

    @Test
    void theDynamaxStarterIsClaimedOnceAndAnotherComesAfterFiveSpins() {
        // This one run covers the menu, an invalid species, a capitalised valid name, a second
        // claim refused, and a reset that Brock, without operator rights, may not use.
        String out = run("Brock: /odyssey dynamax starter", "Brock: /odyssey dynamax claim_starter mewtwo",
                "Brock: /odyssey dynamax claim_starter Bulbasaur", "Brock: /odyssey dynamax claim_starter squirtle",
                "Brock: /odyssey dynamax reset_starter");
        assertTrue(out.contains("Elige a tu primer compañero Dinamax") && out.contains("Especie no válida"), out);
        assertTrue(out.contains("Has recibido a §eBulbasaur §fDinamax (Nivel 25)") && out.contains("Ya has reclamado tu Pokémon Dinamax inicial"), out);
        assertFalse(out.contains("Inicial Dinamax reiniciado"), out);
        // Brock's party was empty, so the starter is its only member.
        assertEquals(1, party("Brock").size());
        assertTrue(CobblemonPartyAccessorImpl.isOdysseyMaxReward(party("Brock").get(0)));
        out = run("Misty: /odyssey dynamax claim_starter charmander", "Misty: /odyssey dynamax reset_starter",
                "Misty: /odyssey dynamax claim_starter squirtle");
        // Splitting with limit −1 keeps trailing pieces, so pieces minus one counts every "Has
        // recibido a ". Misty gets two because the operator reset lets her claim again.
        assertEquals(2, out.split("Has recibido a ", -1).length - 1, out);
        // Five Pokéstop spins give a random tier 1 Dynamax.
        run("give Brock cobble_go_odyssey:odyssey_phone");
        StringBuilder spins = new StringBuilder();
        for (int i = 0; i < 5; i++) {
            // Each stop is 12 blocks apart on x, so no two markers share a position.
            int x = 700 + i * 12;
            // Ash places each marker and Brock, who now has a phone, spins it.
            spins.append(run("tp Ash " + x + " 64 0", "tp Brock " + x + " 64 0",
                    "place Ash cobble_go_odyssey:odyssey_pokestop_marker " + x + " 64 3", "use Brock " + x + " 64 3"));
        }
        // The output shows the count after the fourth spin; the fifth completes the mission.
        assertTrue(spins.toString().contains("Poképaradas giradas: §a4§7/§a5"), spins.toString());
        assertTrue(spins.toString().contains("¡MISIÓN INICIAL DINAMAX COMPLETADA!"), spins.toString());
        assertEquals(2, party("Brock").size());
        // The second party member is the reward from the spins and must be a valid tier 1 species.
        assertTrue(PowerSpotConfig.current().isValidTier1(party("Brock").get(1).getSpecies().getName()));
    }
}
