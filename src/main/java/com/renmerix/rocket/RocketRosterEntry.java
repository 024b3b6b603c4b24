/*
 * Mutable settings for one Rocket opponent: public fields hold the title, species, dialogue, level
 * range and rewards, with defaults when the no-argument constructor is used. chooseLineup turns
 * these into a team, preferring a randomly picked fixed lineup and otherwise drawing three from
 * the shuffled species pool.
 */
package com.renmerix.rocket;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Random;

public final class RocketRosterEntry {
    public String title = "Recluta Team GO Rocket";
    public List<String> speciesPool = new ArrayList<>();
    /**
     * Each inner list is one candidate team; a picked lineup with fewer than three species is
     * skipped in favour of the pool.
     */
    public List<List<String>> rotationLineups = new ArrayList<>();
    public List<String> dialogues = new ArrayList<>();
    public int minLevel = 20;
    public int maxLevel = 35;
    public int pokecoinsReward = 50;
    public int premierBallsReward = 5;
    public boolean dropMysteryComponent = true;

    public RocketRosterEntry() {
    }

    /**
     * Lists are stored as given, not copied, and rotationLineups keeps its empty default until
     * withRotationLineups is called.
     */
    public RocketRosterEntry(String title, List<String> speciesPool, List<String> dialogues, int minLevel, int maxLevel, int pokecoinsReward, int premierBallsReward, boolean dropMysteryComponent) {
        this.title = title;
        this.speciesPool = speciesPool;
        this.dialogues = dialogues;
        this.minLevel = minLevel;
        this.maxLevel = maxLevel;
        this.pokecoinsReward = pokecoinsReward;
        this.premierBallsReward = premierBallsReward;
        this.dropMysteryComponent = dropMysteryComponent;
    }

    /**
     * Each inner lineup becomes an unmodifiable copy and the outer list is unmodifiable too;
     * returns this so it can be chained after a constructor.
     */
    public RocketRosterEntry withRotationLineups(List<List<String>> lineups) {
        this.rotationLineups = lineups.stream().map(List::copyOf).toList();
        return this;
    }

    /**
     * One random draw picks a lineup with no retry, and a lineup of three or more is returned
     * whole. Otherwise the pool is used: pool [ekans] is padded to [ekans, ekans, ekans], while a
     * pool of five yields its first three after shuffling.
     */
    public List<String> chooseLineup(Random random) {
        if (rotationLineups != null && !rotationLineups.isEmpty()) {
            List<String> chosen = rotationLineups.get(random.nextInt(rotationLineups.size()));
            if (chosen.size() >= 3) {
                return chosen;
            }
        }
        List<String> fallback = new ArrayList<>(speciesPool);
        Collections.shuffle(fallback, random);
        if (fallback.isEmpty()) {
            return List.of("koffing", "ekans", "zubat");
        }
        // Pad short pools by repeating the last species until there are three
        while (fallback.size() < 3) {
            fallback.add(fallback.get(fallback.size() - 1));
        }
        return List.copyOf(fallback.subList(0, 3));
    }
}
