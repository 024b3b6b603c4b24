/*
 * Drives the egg features through the scripted game in `GameTest` and checks both the visible
 * messages and the item data the eggs carry. Dormant eggs are started in three kinds of slot: the
 * infinite reservoir, a normal incubator and a super incubator. Each kind stores its own
 * `HatchThreshold`, and walked meters build up in `Walked` until the egg hatches into the party.
 * Orphaned active eggs are also covered: they go back to being dormant or into the reservoir. The
 * tests also cover the client menu that pairs an egg with an incubator, the item models and tints
 * read from stack data, and the pure distance and step rules. All tests share one server and its
 * players, so each test starts by calling `reset`.
 */
package com.renmerix.catalog;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.client.IncubatorAppearance;
import com.renmerix.network.IncubationActionPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_5272;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Eggs: incubators, walking hatches, the infinite reservoir, the incubator menu and the items' appearance. */
class EggJobsTest extends GameTest {
    @BeforeAll
    static void setUp() {
        // Both players live for the whole class, so any state one test leaves behind (inventory,
        // running incubations) is visible to the next unless `reset` clears it.
        start(null, "join Steve op", "join Alex");
    }

    /** An empty inventory and no infinite egg. */
    static class_3222 reset(String name) {
        class_3222 player = game.player(name);
        // All 36 main inventory slots get `class_1799.field_8037`. Cancelling the infinite
        // incubation as well keeps a reservoir egg from an earlier test from blocking a new one.
        for (int slot = 0; slot < 36; slot++) {
            player.method_31548().method_5447(slot, class_1799.field_8037);
        }
        EggIncubation.cancelInfinite(player);
        return player;
    }

    static class_2487 data(class_1799 stack) {
        // Reads the stack's data tag. The tests look up keys such as `EggKm`, `IncubatorKind`,
        // `HatchThreshold`, `Walked` and `UsesRemaining` in it.
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
    }

    static class_1799 activeEgg(class_2487 tag) {
        // Builds an `ACTIVE_EGG` that carries exactly the given tag. The tests use it to plant
        // eggs whose reservation is missing or points at nothing.
        class_1799 egg = new class_1799(OdysseyItems.ACTIVE_EGG);
        egg.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return egg;
    }

    @Test
    void incubatedEggsHatchAfterTheirDistance() {
        class_3222 steve = reset("Steve");
        // Items land in order: slot 0 the normal incubator, slot 1 three dormant eggs, slot 2 two
        // super incubators. The first use fails for lack of an egg. Using the egg starts the
        // infinite incubation, and a second egg use is refused. Then the normal and super
        // incubators each take an egg.
        String out = run("give Steve egg_incubator", "use Steve", "give Steve dormant_egg 3", "give Steve super_egg_incubator 2",
                "select Steve 1", "use Steve", "use Steve", "select Steve 0", "use Steve", "select Steve 2", "use Steve");
        assertTrue(out.contains("No tienes ningún Huevo Pokémon en tu inventario para incubar."), out);
        // `split` with limit -1 keeps trailing empty pieces, so pieces minus one counts every
        // occurrence, even one at the very end of the output. That gives three starts: infinite,
        // normal and super.
        assertEquals(3, out.split("§aHuevo de 2 km en incubación.", -1).length - 1, out);
        assertTrue(out.contains("[use] Steve 2 cobble_go_odyssey:dormant_egg -> FAIL"), "one infinite egg at a time: " + out);
        assertFalse(InfiniteIncubationService.getStoredEgg(steve).method_7960());
        List<class_2487> eggs = new ArrayList<>();
        EggIncubation.activeEggs(steve).forEach(egg -> eggs.add(data(egg)));
        // `activeEggs` lists the super-incubated egg before the normal one. The indexes below rely
        // on that order.
        assertEquals(List.of("SUPER", "NORMAL"), eggs.stream().map(tag -> tag.method_10558("IncubatorKind")).toList());
        // The super threshold is 4000/3 ≈ 1333.33 m, two thirds of the 2000 m a 2 km egg needs
        // elsewhere. The menu later shows it as "0 / 1333 m".
        assertEquals(4000.0 / 3.0, eggs.get(0).method_10574("HatchThreshold"), 1e-9);
        assertEquals(2000.0, eggs.get(1).method_10574("HatchThreshold"));
        // The normal incubator shows "Normal · 3 usos" in the menu test, so one start leaves 2
        // uses.
        assertEquals(2, data(steve.method_31548().method_5438(0)).method_10550("UsesRemaining"));
        // The used super incubator is split off its stack with two uses left.
        assertEquals(1, steve.method_31548().method_5438(2).method_7947());
        assertTrue(run("inv Steve").contains("1 cobble_go_odyssey:super_egg_incubator {minecraft:custom_data={UsesRemaining:2"));

        // Mystic walkers get a third more distance.
        class_3222 alex = reset("Alex");
        // Only Alex is put on a team. Steve walks with no multiplier, which makes the two `Walked`
        // values directly comparable.
        run("Steve: /odyssey team set Alex mystic", "give Alex egg_incubator", "give Alex dormant_egg", "use Alex");
        double x = 0.5;
        // This first move-and-tick on the starting spot sets a baseline. Without it the first
        // measured step would not be exactly 19 m.
        run("move Steve 0.5 64 0.5", "move Alex 0.5 64 0.5", "tick 20");
        // Each step covers 19 m in 20 ticks, which is under the 20 that `accepts` rejects. 106
        // steps give 2014 m, past the 2000 m for the normal and infinite eggs. The super egg
        // crosses 1333.33 m after 71 steps (1349 m).
        for (int step = 0; step < 106; step++) {
            x += 19;
            run("move Steve " + x + " 64 0.5", "move Alex " + x + " 64 0.5", "tick 20");
            if (step == 0) {
                // Alex's first step counts as 19 × 1.33 = 25.27 m, while Steve's stays at 19.
                assertEquals(19 * 1.33, data(EggIncubation.activeEggs(alex).get(0)).method_10574("Walked"), 1e-9);
                assertEquals(19.0, data(EggIncubation.activeEggs(steve).get(0)).method_10574("Walked"), 1e-9);
            }
        }
        int hatched = 0;
        // One Pokémon per egg: the reservoir, normal and super incubations each hatch one, and
        // every species must come from the listed pool.
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(steve)) {
            hatched++;
            assertTrue(List.of("caterpie", "pidgey", "rattata", "sentret", "hoothoot", "wurmple")
                    .contains(pokemon.getSpecies().getName().toLowerCase()), pokemon.toString());
        }
        assertEquals(3, hatched);
        assertTrue(EggIncubation.activeEggs(steve).isEmpty() && InfiniteIncubationService.getStoredEgg(steve).method_7960());
        // After hatching, the normal incubator in slot 0 still has uses left, and the reservoir is
        // free again.
        assertTrue(EggIncubation.incubatorAvailable(steve, steve.method_31548().method_5438(0)));
        assertTrue(EggIncubation.infiniteAvailable(steve));
    }

    @Test
    void lostReservationsAndTheReservoir() {
        class_3222 steve = reset("Steve");
        class_2487 lost = new class_2487();
        lost.method_25927("EggInstanceId", UUID.randomUUID());
        lost.method_25927("EggOwner", steve.method_5667());
        lost.method_10569("EggKm", 10);
        lost.method_10582("IncubatorKind", "NORMAL");
        // A random `IncubatorId` matches no incubator in the inventory, so this egg's reservation
        // is lost.
        lost.method_10582("IncubatorId", UUID.randomUUID().toString());
        steve.method_31548().method_5447(0, activeEgg(lost));
        // An active egg without an incubator goes to the infinite reservoir; a second one becomes a dormant egg again.
        class_2487 loose = new class_2487();
        loose.method_10569("EggKm", 5);
        steve.method_31548().method_5447(1, activeEgg(loose));
        // A single 20-tick run handles both planted eggs in the same pass.
        String out = run("tick 20");
        assertTrue(out.contains("§eLa incubación cancelada volvió a ser un huevo dormido."), out);
        // The egg with the lost reservation becomes a dormant egg again and keeps its 10 km.
        assertEquals(OdysseyItems.DORMANT_EGG, steve.method_31548().method_5438(0).method_7909());
        assertEquals(10, data(steve.method_31548().method_5438(0)).method_10550("EggKm"));
        assertTrue(steve.method_31548().method_5438(1).method_7960());
        // The egg with no incubator at all moves into the empty reservoir. It is relabeled
        // `INFINITE` and keeps its 5 km.
        class_2487 stored = data(InfiniteIncubationService.getStoredEgg(steve));
        assertEquals("INFINITE", stored.method_10558("IncubatorKind"));
        assertEquals(5, stored.method_10550("EggKm"));

        // A second incubator-less egg finds the reservoir occupied. It turns dormant, and the
        // stored 5 km egg is left untouched.
        steve.method_31548().method_5447(1, activeEgg(new class_2487()));
        run("tick 20");
        assertEquals(OdysseyItems.DORMANT_EGG, steve.method_31548().method_5438(1).method_7909());
        assertEquals(5, data(InfiniteIncubationService.getStoredEgg(steve)).method_10550("EggKm"));
    }

    static String send(int egg, int incubator) {
        // The payload goes out from the client side, and one tick lets the server answer. The
        // returned text holds both the payload log and any client messages.
        ClientPlayNetworking.send(new IncubationActionPayload(egg, incubator));
        return game.run("tick");
    }

    @Test
    void theIncubatorMenuPicksAnIncubatorForTheEggSlot() {
        reset("Steve");
        run("give Steve dormant_egg 3", "give Steve egg_incubator", "give Steve super_egg_incubator");
        // The four requests' outputs are joined and checked together, so the assertions do not tie
        // each message to a specific call.
        String out = send(-1, -1) + send(-2, -1) + send(0, 0) + send(0, 5);
        assertTrue(out.contains("[payload S2C Steve] IncubationSnapshotPayload"), out);
        assertTrue(out.contains("[client Steve] La incubación iniciada no se puede cancelar."), out);
        assertTrue(out.contains("[client Steve] Selección de huevo o incubadora inválida. Vuelve a abrir la incubadora."), out);
        assertTrue(out.contains("[client Steve] La incubadora ya no está en esa posición."), out);

        // Opens the inventory, presses the "Incubadora" button and quick-moves slot 28 into the
        // menu. The egg lands in the default infinite slot and starts at 0 / 2000 m.
        out = run("key E", "click Incubadora", "screen", "slot 28 0 quick", "screen");
        assertTrue(out.contains("[payload C2S Steve] IncubationActionPayload") && out.contains("[menu Steve] Incubadora") && out.contains("[screen opened] com.renmerix.client.IncubationScreen"), out);
        assertTrue(out.contains("[text] Infinita · ∞\n[text] Coloca un huevo"), out);
        assertTrue(out.contains("§aHuevo de 2 km en incubación.") && out.contains("[text] Infinita · ∞\n[text] 0 / 2000 m"), out);

        // The "›" button cycles the incubator choice. Here it moves to the normal incubator
        // (button 2), and placing an egg drops its uses from 3 to 2.
        out = run("click ›", "screen", "slot 28", "slot 0", "screen");
        assertTrue(out.contains("[menu] Steve button 2 accepted") && out.contains("[text] Normal · 3 usos\n[text] Coloca un huevo"), out);
        assertTrue(out.contains("[text] Normal · 2 usos\n[text] 0 / 2000 m"), out);
        // Two more presses reach the super incubator (button 3) and then wrap to button 0. That
        // shows the infinite slot again, with the egg started earlier.
        out = run("click ›", "slot 0", "screen", "click ›", "screen");
        assertTrue(out.contains("[menu] Steve button 3 accepted") && out.contains("[text] Super · 2 usos\n[text] 0 / 1333 m"), out);
        assertTrue(out.contains("[menu] Steve button 0 accepted"), out);
        // Only the last screen dump is checked, so earlier infinite-slot text cannot satisfy the
        // assertion.
        assertTrue(out.substring(out.lastIndexOf("[screen]")).contains("[text] Infinita · ∞\n[text] 0 / 2000 m"), out);
        // With the menu closed, a request for egg slot 4 and incubator 1 must be refused.
        out = run("key ESCAPE", "give Steve dormant_egg") + send(4, 1);
        assertTrue(out.contains("[client Steve] No se pudo iniciar: revisa espacio y disponibilidad de la incubadora."), out);
    }

    @Test
    void eggAndIncubatorLooksReadTheirData() {
        class_2960 km = class_2960.method_60655("cobble_go_odyssey", "egg_km");
        // The `egg_km` predicate is km/12. A 7 km egg gives 7/12, and an active egg with an empty
        // tag reads as 2 km, giving 2/12.
        assertEquals(7 / 12.0F, class_5272.provider(OdysseyItems.DORMANT_EGG, km).unclampedCall(EggIncubation.createEgg(7), null, null, 0));
        assertEquals(2 / 12.0F, class_5272.provider(OdysseyItems.ACTIVE_EGG, km).unclampedCall(activeEgg(new class_2487()), null, null, 0));
        var eggTint = ColorProviderRegistry.ITEM.get(OdysseyItems.DORMANT_EGG);
        // Tint layer 1 colours a 7 km egg but leaves a 5 km egg white.
        assertEquals(-8899508, eggTint.getColor(EggIncubation.createEgg(7), 1));
        assertEquals(0xFFFFFFFF, eggTint.getColor(EggIncubation.createEgg(5), 1));
        var infinite = class_5272.provider(OdysseyItems.EGG_INCUBATOR, class_2960.method_60655("cobble_go_odyssey", "incubator_infinite"));
        // `incubator_infinite` is 1 only for the infinite display stack, so a plain incubator
        // keeps its normal model.
        assertEquals(1.0F, infinite.unclampedCall(IncubatorAppearance.infiniteDisplayStack(), null, null, 0));
        assertEquals(0.0F, infinite.unclampedCall(new class_1799(OdysseyItems.EGG_INCUBATOR), null, null, 0));
        var incubatorTint = ColorProviderRegistry.ITEM.get(OdysseyItems.EGG_INCUBATOR);
        assertEquals(-6330318, incubatorTint.getColor(IncubatorAppearance.infiniteDisplayStack(), 0));
        assertEquals(-4610709, incubatorTint.getColor(new class_1799(OdysseyItems.EGG_INCUBATOR), 0));
        assertEquals(-10992261, incubatorTint.getColor(new class_1799(OdysseyItems.SUPER_EGG_INCUBATOR), 0));
        // Any tint index other than 0 leaves the incubator white.
        assertEquals(0xFFFFFFFF, incubatorTint.getColor(new class_1799(OdysseyItems.SUPER_EGG_INCUBATOR), 21));
    }

    @Test
    void distancesAndStepsFollowTheRules() {
        // An odd distance such as 3 is normalized to 2 km.
        assertEquals(2, EggTypes.normalize(3));
        // Kilometers convert to meters by multiplying by 1000.
        assertEquals(7000.0, EggTypes.meters(7));
        assertEquals(0xFFF36DAB, EggTypes.tint(7, 1));
        assertEquals(0xFFFFFFFF, EggTypes.tint(12, 2));
        // Step lengths are accepted from above 0.1 up to, but not including, 20. Both boolean
        // conditions must hold as well.
        assertTrue(EggWalkProgress.accepts(19.9, true, true));
        assertFalse(EggWalkProgress.accepts(20, true, true));
        assertFalse(EggWalkProgress.accepts(0.1, true, true));
        assertFalse(EggWalkProgress.accepts(5, false, true));
        assertFalse(EggWalkProgress.accepts(5, true, false));
        // NaN and negative distances are cleaned to 0 so they cannot lower or poison a walked
        // total.
        assertEquals(0.0, EggWalkProgress.clean(Double.NaN));
        assertEquals(0.0, EggWalkProgress.clean(-3));
    }
}
