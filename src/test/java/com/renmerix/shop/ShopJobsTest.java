/*
 * Covers the Pokécoin shop reached three ways: the shop block with its Choi vendor, /odyssey
 * tienda, and the phone's remote shop. It checks buying by clicking fixed window points, the
 * distance, space and balance checks, the remote surcharge, the /odyssey cambio replies, and the
 * pure pricing and exchange rules. Each buying test first resets the player's inventory and
 * balance, so the coin counts that follow are exact.
 */
package com.renmerix.shop;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertThrows;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.core.RenmeRix;
import com.renmerix.exchange.CurrencyExchangeRules;

import net.minecraft.class_1799;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The shop (block, Choi vendor, /odyssey tienda, the phone's shop), buying, and /odyssey cambio; pricing rules. */
class ShopJobsTest extends GameTest {
    // The shop dialog is 384x256, centred in the 427x240 window: the second card of the first row, the quantity's +,
    // the buy button.
    static final String SECOND_CARD = "mouse 146 98", PLUS = "mouse 371 152", BUY = "mouse 321 204";

    @BeforeAll
    static void setUp() {
        start(null, "join Steve op", "join Alex");
    }

    /** An empty inventory and that balance. */
    static void reset(String name, int balance) {
        // Empties the 36 main slots, then adds the difference to the wanted balance, a negative
        // amount when the player holds more.
        for (int slot = 0; slot < 36; slot++) {
            game.player(name).method_31548().method_5447(slot, class_1799.field_8037);
        }
        RenmeRix.profiles().addPokecoins(game.server(), game.player(name).method_5667(), balance - coins(name));
    }

    static int coins(String name) {
        return RenmeRix.profiles().getOrCreate(game.server(), game.player(name).method_5667()).pokecoins();
    }

    @Test
    void theShopBlockAndItsVendorSellAtTheBasePrice() {
        reset("Steve", 1000);
        // A gold block sits under the shop block; after 100 ticks the Choi vendor stands at 2 64
        // 1, in front of it.
        String out = run("place Steve gold_block 2 63 1", "place Steve odyssey_shop_block 2 64 0", "tick 100", "entities Steve");
        assertTrue(out.contains("WillowVendorEntity \"Choi\" at 2 64 1"), out);
        // Pulls the vendor's entity id out of the multi-line output; (?s) lets the pattern run
        // across lines.
        String vendor = out.replaceAll("(?s).*\\[entity\\] #(\\d+) WillowVendorEntity \"Choi\".*", "$1");

        out = run("interact Steve " + vendor, "screen");
        assertTrue(out.contains("[payload S2C Steve] OpenShopPayload") && out.contains("[text] TIENDA POKÉCOIN"), out);
        // The vendor's shop shows the capture section but has no exchange tab.
        assertTrue(out.contains("[text] CAPTURA") && !out.contains("CAMBIO"), out);
        out = run(SECOND_CARD, PLUS, BUY, "inv Steve");
        assertTrue(out.contains("[payload C2S Steve] BuyShopItemPayload"), out);
        // The plus raises the quantity of the second card to 2, so two incubators cost 300, 150
        // each, and the balance drops from 1000 to 700.
        assertTrue(out.contains("por 300 Pokémonedas!") && out.contains("2 cobble_go_odyssey:egg_incubator"), out);
        assertEquals(700, coins("Steve"));

        // Walking away ends the counter's reach; a full inventory has no room.
        out = run("tp Steve 20 64 0", BUY, "tp Steve 0 64 0", "use Steve 2 64 0");
        assertTrue(out.contains("[to Steve] §cAcércate a la tienda."), out);
        // Thirty-six stacks of 64 diamonds fill all 36 main slots, so the buy fails for lack of
        // space and the balance stays at 700.
        for (int i = 0; i < 36; i++) {
            game.run("give Steve diamond 64");
        }
        out = run(BUY);
        assertTrue(out.contains("No tienes espacio suficiente en el inventario."), out);
        assertEquals(700, coins("Steve"));
        run("key ESCAPE");
    }

    @Test
    void thePhoneShopNeedsThePhoneAndAddsTheSurcharge() {
        // Alex can open the shop by command without a phone.
        String out = run("Alex: /odyssey tienda");
        assertTrue(out.contains("[payload S2C Alex] OpenShopPayload"), out);

        // Steve, the client's player, opens the remote shop from the phone's wallet.
        reset("Steve", 500);
        // For Steve, a buy from the command-opened shop is refused unless the phone is in his
        // hand.
        out = run("Steve: /odyssey tienda", BUY);
        assertTrue(out.contains("[to Steve] §cNecesitas el teléfono en la mano."), out);
        // Uses the phone, waits, ticks and clicks two points on the phone screen, which opens the
        // remote shop.
        out = run("key ESCAPE", "give Steve odyssey_phone", "use Steve", "wait 700", "tick 2", "mouse 213 112", "mouse 213 75",
                "screen");
        assertTrue(out.contains("[payload C2S Steve] OpenPhoneShopRequestPayload") && out.contains("[text] TIENDA REMOTA"), out);
        // 100 Pokécoins with the 50 % surcharge.
        out = run(BUY);
        // The first card's base 100 plus the 50% surcharge is 150, so the balance goes from 500 to
        // 350.
        assertTrue(out.contains("¡Has comprado 1x") && out.contains("por 150 Pokémonedas! §e(+50% recargo)"), out);
        assertEquals(350, coins("Steve"));
        // Two plus clicks set the quantity to 3 of the second card. At 150 plus 50%, that is 3 x
        // 225 = 675, more than 350, so the client refuses without sending a buy payload.
        out = run(SECOND_CARD, PLUS, PLUS, BUY, "screen");
        assertTrue(out.contains("No tienes suficientes Pokémonedas.") && !out.contains("BuyShopItemPayload"), out);
        run("key ESCAPE");
    }

    @Test
    void theExchangeSaysCobbleDollarsIsMissing() {
        // Cambio with 10 reports the missing dependency, 0 fails the argument's minimum of 1, and
        // the console is refused for not being a player.
        String out = run("Steve: /odyssey cambio 10", "Steve: /odyssey cambio 0", "/odyssey cambio 10");
        assertTrue(out.contains("[to Steve] §cLa Casa de cambio no está disponible: falta CobbleDollars."), out);
        assertTrue(out.contains("[payload S2C Steve] ShopPurchaseResultPayload"), out);
        assertTrue(out.contains("[to Steve] Integer must not be less than 1, found 0"), out);
        assertTrue(out.contains("Este comando solo puede ser ejecutado por un jugador."), out);
    }

    @Test
    void pricesRoundUpAndStayInRange() {
        // The surcharge is a percent and the result rounds up: 99 x 1.10 = 108.9 becomes 109.
        assertEquals(109, ShopPricing.unitPrice(99, 10));
        // A 750% surcharge is held at 500%, so 100 costs 600; a negative surcharge counts as none.
        assertEquals(600, ShopPricing.unitPrice(100, 750));
        assertEquals(100, ShopPricing.unitPrice(100, -5));
        // 35 at 50% is 52.5, which rounds up to 53 per unit before multiplying by 3, giving 159.
        assertEquals(3 * 53, ShopPricing.total(35, 50, 3));
        // A base price over 1,000,000 and a quantity of 65 are both rejected.
        assertThrows(IllegalArgumentException.class, () -> ShopPricing.unitPrice(1_000_001, 0));
        assertThrows(IllegalArgumentException.class, () -> ShopPricing.total(10, 0, 65));

        assertEquals(50, CurrencyExchangeRules.dollarsFor(5, 10));
        // 1,000,000 x 5,000 exceeds the int range, and the result saturates at Integer.MAX_VALUE
        // instead of wrapping.
        assertEquals(Integer.MAX_VALUE, CurrencyExchangeRules.dollarsFor(1_000_000, 5_000));
        assertEquals(0, CurrencyExchangeRules.dollarsFor(5, 0));
        // The daily cap is inclusive: 90 + 10 = 100 fits, 90 + 11 does not, and a total already
        // past the cap refuses even 1.
        assertTrue(CurrencyExchangeRules.isWithinDailyCap(90, 10, 100));
        assertFalse(CurrencyExchangeRules.isWithinDailyCap(90, 11, 100));
        assertFalse(CurrencyExchangeRules.isWithinDailyCap(150, 1, 100));
    }
}
