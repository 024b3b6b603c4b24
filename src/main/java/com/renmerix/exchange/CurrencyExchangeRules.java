/*
 * Pure arithmetic for selling Pokécoins: the payout for an amount at a rate, and whether a request
 * fits what is left of a daily cap.
 */
package com.renmerix.exchange;

public final class CurrencyExchangeRules {
    private CurrencyExchangeRules() {
    }

    public static int dollarsFor(int pokecoins, int rate) {
        if (pokecoins <= 0 || rate <= 0) {
            return 0;
        }
        long gross = (long) pokecoins * rate;
        // The product is computed in long and clamped, so 2,000,000 × 2,000 gives
        // Integer.MAX_VALUE instead of wrapping to a negative int.
        return gross > Integer.MAX_VALUE ? Integer.MAX_VALUE : (int) gross;
    }

    public static boolean isWithinDailyCap(int alreadySold, int requested, int dailyCap) {
        if (requested <= 0 || dailyCap <= 0 || alreadySold < 0) {
            return false;
        }
        return requested <= dailyCap - Math.min(alreadySold, dailyCap);
    }
}
