package com.renmerix.rocket;

import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.network.RocketBattleActionPayload;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.research.ResearchService;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.launch.Launcher;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** A Purification Crystal given to a sent-out shadow Pokémon: held-item event (sneaking) and the crystal used on it. */
class PurificationJobTest {
    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() {
        System.setProperty("odyssey.tickMillis", "0");
        game = Launcher.start(runDir);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    static String run(String... lines) {
        StringBuilder out = new StringBuilder();
        for (String line : lines) {
            out.append(game.run(line));
        }
        return out.toString();
    }

    /** Starts a Rocket battle at the stop, which sends the party's lead out, and returns that Pokémon's entity id. */
    static String sendOut(UUID stop, String species) {
        run("Steve: /odyssey rocket invade grunt " + stop);
        ClientPlayNetworking.send(new RocketBattleActionPayload(stop.toString(), "BATTLE"));
        Matcher m = Pattern.compile("#(\\d+) PokemonEntity \"" + species + "\"").matcher(run("tick", "entities Steve"));
        assertTrue(m.find(), species + " is not out");
        return m.group(1);
    }

    static Pokemon party(String species) {
        for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(game.player("Steve"))) {
            if (pokemon.getSpecies().getName().equalsIgnoreCase(species)) {
                return pokemon;
            }
        }
        throw new AssertionError(species);
    }

    @Test
    void crystalPurifiesShadowPokemon() {
        run("join Steve op", "join Alex", "tp Steve 2 64 5", "tp Alex 2 64 6", "place Steve odyssey_pokestop_marker 2 64 2",
                "pokegive Steve wimpod level=20 aspect=shadow", "give Steve purification_crystal 3", "give Alex purification_crystal");
        UUID stop = ((OdysseyPokestopBlockEntity) game.server().method_30002().method_8321(new class_2338(2, 64, 2))).getPokestopId();
        UUID steve = game.player("Steve").method_5667();
        int attack = party("Wimpod").getIvs().getOrDefault(Stats.ATTACK);

        String wimpod = sendOut(stop, "Wimpod");
        assertTrue(run("interact Alex " + wimpod).contains("Solo puedes purificar a tus propios Pokémon"));
        String out = run("sneak Steve", "interact Steve " + wimpod);
        assertTrue(out.contains("Wimpod está siendo purificado") && out.contains("¡Purificado! §fWimpod ya no es oscuro"), out);
        Pokemon purified = party("Wimpod");
        assertTrue(purified.getForcedAspects().contains("purified") && !PurificationService.isShadow(purified));
        assertTrue(purified.getIvs().getOrDefault(Stats.ATTACK) >= attack);
        assertTrue(ResearchService.snapshot(game.server(), steve).contains("Purifica Pokémon Shadow|1|3"));
        assertTrue(run("sneak Steve off", "interact Steve " + wimpod).contains("no es oscuro: no necesita purificarse"));

        // The crystal used on the entity without sneaking.
        run("battle Steve lose", "tick", "pokegive Steve ekans level=20 aspect=shadow", "Steve: /odyssey rocket clear all");
        String ekans = sendOut(stop, "Ekans");
        assertTrue(run("interact Steve " + ekans).contains("¡Purificado! §fEkans ya no es oscuro"));
        assertFalse(PurificationService.isShadow(party("Ekans")));
        assertTrue(run("inv Steve").contains("0* 1 cobble_go_odyssey:purification_crystal"));
    }
}
