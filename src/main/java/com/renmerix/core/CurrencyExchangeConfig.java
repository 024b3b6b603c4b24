package com.renmerix.core;

/** Config del cambio de CobbleDollars a Poké Coins. */
public final class CurrencyExchangeConfig {
    public boolean enabled = true;
    /** CobbleDollars necesarios por cada Poké Coin. */
    public int cobbleDollarsPerPokecoin = 10;
    public int maxDailyPokecoins = 100;

    /**
     * Clamped to 1..1,000,000, so 0 or negative becomes 1. dailyCap clamps to 0..1,000,000.
     */
    public int rate() { return Math.max(1, Math.min(1_000_000, cobbleDollarsPerPokecoin)); }
    public int dailyCap() { return Math.max(0, Math.min(1_000_000, maxDailyPokecoins)); }
}
