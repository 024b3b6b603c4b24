package com.renmerix.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.shop.CoinEarnings;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import net.minecraft.launch.Launcher;
import org.bukkit.Bukkit;

import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

/** The odyssey PlaceholderAPI expansion: registered on server start, answering for a player. */
class OdysseyPlaceholdersTest {
    static final String ALL = "%odyssey_team%|%odyssey_team_color%|%odyssey_pokecoins%|%odyssey_pokecoins_today%"
            + "|%odyssey_max_particles%|%odyssey_gyms%|%odyssey_rank%";

    @TempDir
    static Path runDir;
    static Launcher game;

    @BeforeAll
    static void start() throws Exception {
        Files.createDirectories(runDir.resolve("config"));
        Files.writeString(runDir.resolve("config/cobble_go_odyssey.json"), "{\"featureFlags\": {\"gym\": true}}");
        game = Launcher.start(runDir);
    }

    @AfterAll
    static void stop() {
        game.close();
    }

    @Test
    void expansionAnswersForAPlayer() {
        assertTrue(PlaceholderAPI.isRegistered("odyssey"));
        game.run("join Misty op");
        UUID misty = game.player("Misty").method_5667();
        assertEquals("||0|0/500|0|0|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(misty), ALL));

        game.run("Misty: /odyssey team set Misty mystic");
        game.run("Misty: /odyssey powerspot mp set 75");
        CoinEarnings.earn(game.server(), misty, 120);
        Matcher poi = Pattern.compile("POI nominado \\(([0-9a-f-]{36})\\)")
                .matcher(game.run("Misty: /odyssey poi nominate \"Torre\" \"plaza\" Una torre"));
        assertTrue(poi.find());
        game.run("Misty: /odyssey poi approve " + poi.group(1) + " gym");
        Matcher gym = Pattern.compile("Gimnasio creado: ([0-9a-f-]{36})").matcher(game.run("Misty: /odyssey gym create " + poi.group(1)));
        assertTrue(gym.find());
        game.run("Misty: /odyssey gym claim " + gym.group(1));

        assertEquals("Mystic|§9|120|120/500|75|1|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(misty), ALL));
        assertEquals("||0|0/500|0|0|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(UUID.randomUUID()), ALL));
    }
}
