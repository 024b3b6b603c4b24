package com.renmerix.exchange;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.core.RenmeRix;

import java.math.BigInteger;
import java.nio.file.Path;

import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** /odyssey cambio with CobbleDollars loaded: Pokécoins sold at the configured rate, within the daily cap. */
class ExchangeJobTest {
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        System.setProperty("odyssey.tickMillis", "0");
        System.setProperty("odyssey.mods", "cobblemon,cobbledollars");
        game = Launcher.start(runDir);
        game.run("join Steve op");
    }

    @AfterAll
    static void stop() {
        game.close();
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
