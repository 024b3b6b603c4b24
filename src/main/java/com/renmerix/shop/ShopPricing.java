/*
 * Adds a tax percentage of 0 to 500, rounding up, and multiplies by a quantity of 1 to 64, which
 * fails on overflow.
 */
package com.renmerix.shop;

public final class ShopPricing {
    public static int unitPrice(int base, int tax) {
        if (base < 0 || base > 1_000_000) throw new IllegalArgumentException("Invalid price");
        // For example, base 10 with tax 5 gives (1050 + 99) / 100 = 11.
        return (int) (((long) base * (100 + Math.max(0, Math.min(500, tax))) + 99L) / 100L);
    }
    public static int total(int base, int tax, int quantity) {
        if (quantity < 1 || quantity > 64) throw new IllegalArgumentException("Invalid quantity");
        return Math.multiplyExact(unitPrice(base, tax), quantity);
    }
}
