/*
 * Tunable gym settings held as plain public fields with defaults, with the raid settings nested in
 * their own GymRaidConfig object.
 */
package com.renmerix.gym;

public final class GymConfig {
    public int initialDefenderResolve = 100;
    public int resolveLossPerDefeat = 34;
    public int maxDefenders = 6;
    public int dailyFreeRaidPassLimit = 1;
    public int gymControlBonusPicks = 2;
    /**
     * 30,000 ms is 30 seconds.
     */
    public long territorialSessionTimeoutMillis = 30_000L;
    public int motivationLossPerDefeat = 50;
    public int motivationLossOnSuccessfulDefense = 2;
    public GymRaidConfig raids = new GymRaidConfig();
}
