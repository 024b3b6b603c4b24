/*
 * Immutable pair of a rolled item id and its count.
 */
package com.renmerix.pokestop;

public record RolledReward(String itemId, int count) {}
