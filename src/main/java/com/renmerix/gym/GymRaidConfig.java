/*
 * Default raid settings held as public fields, including a weighted boss list.
 */
package com.renmerix.gym;

import java.util.ArrayList;
import java.util.List;

public final class GymRaidConfig {
    public boolean enabled = true;
    /**
     * 120 seconds is two minutes.
     */
    public int lobbyWaitTimeSeconds = 120;
    public int eggDurationMinutes = 30;
    public int activeRaidDurationMinutes = 45;
    public int minIntervalBetweenRaidsMinutes = 180;
    /**
     * A fraction between 0 and 1, paired with checks every 30 minutes below.
     */
    public double raidSpawnChancePerCheck = 0.35;
    public int checkIntervalMinutes = 30;
    public int cooldownMinutes = 60;
    /**
     * Each config object gets its own list from defaultBosses.
     */
    public List<RaidBossEntry> bosses = defaultBosses();
    public int rewardIvFloor = 20;
    public int ultraPerfectIvCount = 3;
    public boolean loreHiddenAbility = true;

    /**
     * Builds a new mutable list on every call, so changing one config's bosses does not affect
     * another. Entries flagged mega all use tier 6; the weights range from 5 for rayquaza to 20
     * for machamp.
     */
    public static List<RaidBossEntry> defaultBosses() {
        List<RaidBossEntry> list = new ArrayList<>();
        list.add(new RaidBossEntry("charizard", true, 6, 54200, 10));
        list.add(new RaidBossEntry("lucario", true, 6, 51800, 10));
        list.add(new RaidBossEntry("gengar", true, 6, 49500, 10));
        list.add(new RaidBossEntry("rayquaza", true, 6, 62000, 5));
        list.add(new RaidBossEntry("blastoise", true, 6, 48200, 10));
        list.add(new RaidBossEntry("venusaur", true, 6, 47900, 10));
        list.add(new RaidBossEntry("mewtwo", false, 5, 54148, 8));
        list.add(new RaidBossEntry("tyranitar", false, 3, 28300, 15));
        list.add(new RaidBossEntry("garchomp", false, 3, 29100, 15));
        list.add(new RaidBossEntry("machamp", false, 1, 5400, 20));
        return list;
    }

    public static class RaidBossEntry {
        public String species;
        public boolean isMega;
        public int tier;
        public int baseCp;
        public int weight;

        /**
         * The no-argument constructor leaves species null, isMega false and the numbers 0 until
         * the fields are assigned.
         */
        public RaidBossEntry() {
        }

        public RaidBossEntry(String species, boolean isMega, int tier, int baseCp, int weight) {
            this.species = species;
            this.isMega = isMega;
            this.tier = tier;
            this.baseCp = baseCp;
            this.weight = weight;
        }
    }
}
