/*
 * Entries and pick range for one category; the defaults give exactly one pick per roll.
 */
package com.renmerix.pokestop;

import java.util.ArrayList;
import java.util.List;

public final class PokestopRewardTable {
    public List<PokestopRewardEntry> entries = new ArrayList<>();
    public int picksMin = 1;
    public int picksMax = 1;
}
