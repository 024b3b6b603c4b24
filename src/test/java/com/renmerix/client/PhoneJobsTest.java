/*
 * Drives the phone screen in a running game by clicking canvas coordinates, which at() turns into
 * window mouse positions. Setup turns on the gym and team features and builds two rival-held gyms,
 * a pokestop and a power spot. Ash then switches teams, sends a bulbasaur to one gym and a
 * charmander to the other, and has a rival win at the charmander's gym. The tests share that world
 * and run in a fixed @Order, because later tests depend on earlier ones: the second test withdraws
 * a defender, and the last adds 300 assignments. openPhone is the usual way in. The phone payload
 * arrives at once, but the screen only opens after the phone's motion, which openPhone waits out.
 */
package com.renmerix.client;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.DefenderAssignment;
import com.renmerix.gym.OdysseyGymMarkerBlock;

import java.util.Locale;
import java.util.UUID;

import net.minecraft.class_2338;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.MethodOrderer;
import org.junit.jupiter.api.Order;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.TestMethodOrder;

/** The phone: its open motion, its tabs and buttons, and structures used from afar with it. */
@TestMethodOrder(MethodOrderer.OrderAnnotation.class)
class PhoneJobsTest extends GameTest {
    /**
     * HOME is clicked after each tab to return to the start page, ASSIGNED opens the list of
     * stationed defenders, and WALLET leads to coins and the shop.
     */
    static final String HOME = at(120, 336), ASSIGNED = at(189, 98), WALLET = at(120, 170);

    @BeforeAll
    static void setUp() {
        // This JSON is the feature-flag config the game starts with; each tab and command used
        // below relies on one of these flags being true.
        startAtGamePace("{\"featureFlags\":{\"teams\":true,\"pokestops\":true,"
                + "\"gym\":true,\"gymCobblemonDefenders\":true,\"gymTerritorialCombat\":true,\"gymMotivation\":true}}",
                "join Ash op", "join Bob", "tick", "/odyssey team set Ash mystic",
                "place Ash odyssey_gym_marker 0 64 6", "key ESCAPE", "place Ash odyssey_gym_marker 9 64 2", "key ESCAPE",
                "place Ash odyssey_pokestop_marker -6 64 3", "place Ash odyssey_power_spot 6 64 -6",
                // Rivals of Valor hold both gyms; Ash turns Valor and leaves a bulbasaur in one and a charmander in the other.
                "look Ash 0 64 6", "Ash: /odyssey prueba gimnasio-rival", "look Ash 9 64 2", "Ash: /odyssey prueba gimnasio-rival",
                "/odyssey team set Ash valor", "Ash: /odyssey dynamax claim_starter bulbasaur", "Ash: /odyssey dynamax reset_starter",
                "Ash: /odyssey dynamax claim_starter charmander");
        // Party slot 1 (bulbasaur) goes to the gym at 9 64 2 and slot 2 (charmander) to the gym at
        // 0 64 6. The rival's win is then staged at 0 64 6, the gym Ash is looking at.
        run("Ash: /odyssey gym assign-defender " + gym(9, 64, 2) + " 1", "Ash: /odyssey gym assign-defender " + gym(0, 64, 6) + " 2",
                // A rival wins at the charmander's gym: it loses motivation.
                "look Ash 0 64 6", "Ash: /odyssey prueba atacar-mi-gimnasio", "give Ash odyssey_phone", "give Ash cobblemon:oran_berry 2");
    }

    static String gym(int x, int y, int z) {
        // Gym ids are only known after the markers exist, so this searches near a marker position;
        // orElseThrow fails the calling setup if no gym is found there.
        return OdysseyGymMarkerBlock.findNearbyGym(game.server(), "minecraft:overworld", new class_2338(x, y, z))
                .orElseThrow().gymId().toString();
    }

    /** A click on the phone's 240x360 canvas, scaled by 224/360 from (139, 8) in the 427x240 window. */
    static String at(int x, int y) {
        // Example: at(120, 336) gives x = 139 + 120 * 224 / 360 = 213.67 and y = 8 + 336 * 224 /
        // 360 = 217.07, so "mouse 213.67 217.07". Locale.ROOT keeps a dot as the decimal separator
        // whatever the machine's locale is.
        return String.format(Locale.ROOT, "mouse %.2f %.2f", 139 + x * 224 / 360.0, 8 + y * 224 / 360.0);
    }

    static String openPhone() {
        String out = run("tp Ash 0 64 0", "use Ash");
        // The open payload is sent right away, but the screen must not appear until the motion has
        // played.
        assertTrue(out.contains("[payload S2C Ash] OpenOdysseyPhonePayload") && !out.contains("[screen opened]"), out);
        // The 350 wait plus a tick lets the delayed screen open; the output of both runs is joined
        // so callers can check either one.
        return out + run("wait 350", "tick");
    }

    @Test
    @Order(1)
    void thePhoneOpensAfterItsMotionWithTabsForEverything() {
        // One output gathers the start page, the tab at (120, 98) and the assigned list, so the
        // assertions below can match text from any of them.
        String out = openPhone() + run(at(120, 98), "screen", HOME, ASSIGNED, "screen", HOME);
        assertTrue(out.contains("[screen opened] com.renmerix.client.OdysseyPhoneScreen"), out);
        // Ash stands at 0 64 0 and the nearer gym is at 0 64 6, so the distance shown is 6 m.
        assertTrue(out.contains("[text] GYM · 6 m") && out.contains("[text] Poképarada Odyssey"), out);
        assertTrue(out.contains("[text] bulbasaur") && out.contains("[text] charmander")
                && out.contains("[text] Defendiendo gimnasio"), out);
        out = run(WALLET, "screen", HOME, at(51, 238), "screen", HOME, at(120, 238), at(190, 336), "screen", HOME);
        assertTrue(out.contains("[text] CARTERA") && out.contains("[text] Pokécoins: "), out);
        assertTrue(out.contains("[text] INVESTIGACIÓN") && out.contains("Guardián del gimnasio"), out);
        assertTrue(out.contains("[text] RAMA 2 / 9") && out.contains("[text] INCURSIONES"), out);
        run("key ESCAPE");
    }

    @Test
    @Order(2)
    void berryWithdrawAndShopButtonsSendTheirRequests() {
        openPhone();
        // One row's defender is already at full motivation, and the other lost some when the rival
        // won in setUp, so the two feed clicks get one refusal and one success.
        String out = run(ASSIGNED, at(125, 108), at(125, 186));
        assertTrue(out.contains("[payload C2S Ash] FeedOwnDefenderPayload")
                && out.contains("Ese defensor ya tiene la motivación al máximo."), out);
        assertTrue(out.contains("¡Has alimentado al defensor con"), out);
        // Withdrawing a defender here changes the world for the later ordered tests.
        out = run(at(191, 108));
        assertTrue(out.contains("[payload C2S Ash] WithdrawStationedPokemonPayload")
                && out.contains("Defensor retirado del Gimnasio exitosamente."), out);
        // WALLET and then the button at (120, 108) ask the server for the remote shop, whose
        // screen replaces the phone.
        out = run("wait 350", "tick", WALLET, at(120, 108), "screen");
        assertTrue(out.contains("[payload C2S Ash] OpenPhoneShopRequestPayload") && out.contains("[text] TIENDA REMOTA"), out);
        run("key ESCAPE");
    }

    @Test
    @Order(3)
    void aLeftClickWithThePhoneUsesTheStructureInSight() {
        // The crosshair rests on the first footprint cell of the stop and of the power spot.
        String out = run("tp Ash -3 64 1", "look Ash -5 64 2", "hit Ash -5 64 2");
        // A left click with the phone on the stop's footprint cell sends a use request instead of
        // breaking the block, and the stop is spun.
        assertTrue(out.contains("[payload C2S Ash] UsePhoneStructurePayload") && out.contains("Poképarada girada."), out);
        // The power spot at 6 64 -6 is aimed at through its cell at 5 65 -5, and the gym marker is
        // hit from four blocks away. Each click opens its own screen, which ESCAPE closes.
        out = run("tp Ash 3 64 -3", "look Ash 5 65 -5", "hit Ash 5 65 -5", "key ESCAPE",
                "tp Ash 0 64 2", "look Ash 0 64 6", "hit Ash 0 64 6", "key ESCAPE");
        assertTrue(out.contains("[screen opened] com.renmerix.client.MaxBattlePreviewScreen")
                && out.contains("[screen opened] com.renmerix.client.GymScreen"), out);
        // Out of reach the server ignores the request; with the phone put away the click is a plain attack.
        out = run("tp Ash 0 64 -3", "look Ash 0 64 6", "hit Ash 0 64 6", "select Ash 1", "tp Ash 0 64 2", "look Ash 0 64 6",
                "hit Ash 0 64 6", "select Ash 0");
        assertFalse(out.contains("[screen opened]"), out);
        assertTrue(out.contains("[hit] Ash starts breaking"), out);
    }

    @Test
    @Order(4)
    void anOpSneakingWithThePhoneGetsTheGymMarkersUse() {
        // Bob is not op, so sneaking and using the phone while looking at the gym still just opens
        // the phone.
        String out = run("give Bob odyssey_phone", "tp Bob 0 64 2", "look Bob 0 64 6", "sneak Bob", "use Bob");
        assertTrue(out.contains("[payload S2C Bob] OpenOdysseyPhonePayload"), out);
        // Ash is op, so the same sneaking use goes to the marker; sneaking is turned off again so
        // it does not carry into later steps.
        out = run("tp Ash 0 64 2", "look Ash 0 64 6", "sneak Ash", "use Ash", "sneak Ash off");
        // The marker's own sneaking use (the team change) answers; the gym still has the rival's defender.
        assertTrue(out.contains("[to Ash actionbar] §cEl gimnasio tiene defensores.") && !out.contains("OpenOdysseyPhonePayload"), out);
    }

    @Test
    @Order(5)
    void thePhoneOpensForATrainerDefendingManyGyms() {
        // 300 gym assignments make a stationed list longer than a plain string may be.
        OdysseySavedData saved = OdysseySavedData.get(game.server());
        UUID ash = game.player("Ash").method_5667();
        // Each assignment gets random ids but names Ash as the trainer, so all 300 appear in his
        // stationed list.
        for (int i = 0; i < 300; i++) {
            saved.putDefenderAssignment(new DefenderAssignment(UUID.randomUUID(), UUID.randomUUID(), ash, UUID.randomUUID(),
                    "cobblemon:bulbasaur", 0L, 100, 0));
        }
        // The screen must still open once the list is this long.
        assertTrue(openPhone().contains("[screen opened] com.renmerix.client.OdysseyPhoneScreen"));
        run("key ESCAPE");
    }
}
