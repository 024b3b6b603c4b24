/*
 * Checks the odyssey PlaceholderAPI expansion through the Bukkit layer, on a game started with
 * gyms enabled. ALL joins seven placeholders with bars, so one string compare shows each value in
 * order: team, team colour, coins, today's coins over 500, max particles, gyms and rank.
 */
package com.renmerix.bukkit;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.renmerix.GameTest;
import com.renmerix.shop.CoinEarnings;

import java.util.UUID;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import me.clip.placeholderapi.PlaceholderAPI;
import org.bukkit.Bukkit;

import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** The odyssey PlaceholderAPI expansion: registered on server start, answering for a player. */
class OdysseyPlaceholdersTest extends GameTest {
    static final String ALL = "%odyssey_team%|%odyssey_team_color%|%odyssey_pokecoins%|%odyssey_pokecoins_today%"
            + "|%odyssey_max_particles%|%odyssey_gyms%|%odyssey_rank%";

    @BeforeAll
    static void setUp() {
        startAtGamePace("{\"featureFlags\": {\"gym\": true}}");
    }

    @Test
    void expansionAnswersForAPlayer() {
        assertTrue(PlaceholderAPI.isRegistered("odyssey"));
        game.run("join Misty op");
        UUID misty = game.player("Misty").method_5667();
        // A new player gets an empty team and colour, zero coins, 0/500 today, zero particles and
        // gyms, and an empty rank.
        assertEquals("||0|0/500|0|0|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(misty), ALL));

        game.run("Misty: /odyssey team set Misty mystic");
        game.run("Misty: /odyssey powerspot mp set 75");
        CoinEarnings.earn(game.server(), misty, 120);
        // Misty earns 120 coins, then nominates and approves a POI as a gym, creates the gym from
        // it and claims it; each id is read from the command reply.
        Matcher poi = Pattern.compile("POI nominado \\(([0-9a-f-]{36})\\)")
                .matcher(game.run("Misty: /odyssey poi nominate \"Torre\" \"plaza\" Una torre"));
        assertTrue(poi.find());
        game.run("Misty: /odyssey poi approve " + poi.group(1) + " gym");
        Matcher gym = Pattern.compile("Gimnasio creado: ([0-9a-f-]{36})").matcher(game.run("Misty: /odyssey gym create " + poi.group(1)));
        assertTrue(gym.find());
        game.run("Misty: /odyssey gym claim " + gym.group(1));

        assertEquals("Mystic|§9|120|120/500|75|1|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(misty), ALL));
        // A UUID that never joined gets the same empty answers as a fresh player.
        assertEquals("||0|0/500|0|0|", PlaceholderAPI.setPlaceholders(Bukkit.getOfflinePlayer(UUID.randomUUID()), ALL));
    }
}
