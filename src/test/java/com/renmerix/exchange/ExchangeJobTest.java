/*
 * Sets the odyssey.mods property to include cobbledollars before start, then gives Steve 150
 * Pokécoins. Selling 30 at the configured rate yields 300 CobbleDollars. Selling 80 more is
 * refused because 30 + 80 would pass the daily cap of 100, so the balance stays at 150 − 30 = 120.
 */
package com.renmerix.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.core.RenmeRix;

import java.math.BigInteger;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** /odyssey cambio with CobbleDollars loaded: Pokécoins sold at the configured rate, within the daily cap. */
class ExchangeJobTest extends GameTest {
    @BeforeAll
    static void setUp() {
        System.setProperty("odyssey.mods", "cobblemon,cobbledollars");
        start(null, "join Steve op");
    }

    @Test
    void pokecoinsAreSoldForCobbleDollarsWithinTheDailyCap() {
        RenmeRix.profiles().addPokecoins(game.server(), game.player("Steve").method_5667(), 150);
        String out = game.run("Steve: /odyssey cambio 30");
        assertTrue(out.contains("Vendiste 30 Pokécoins por 300 CobbleDollars."), out);
        assertEquals(BigInteger.valueOf(300), game.player("Steve").cobbleDollars$getCobbleDollars());
        out = game.run("Steve: /odyssey cambio 80");
        assertTrue(out.contains("Alcanzarías el tope diario de 100 Pokécoins (hoy llevas 30)."), out);
        assertEquals(120, RenmeRix.profiles().getOrCreate(game.server(), game.player("Steve").method_5667()).pokecoins());
    }
}
