/*
 * One weighted item choice; PokestopRewardRoll skips blank ids and non-positive weights and clamps
 * counts to 1–64.
 */
package com.renmerix.pokestop;

/** Entrada configurable de recompensa. */
public final class PokestopRewardEntry {
    public String itemId = "";
    public int weight = 1;
    public int minCount = 1;
    public int maxCount = 1;
}
