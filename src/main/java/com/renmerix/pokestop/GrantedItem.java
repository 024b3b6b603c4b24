package com.renmerix.pokestop;

/**
 * A reward actually granted to the player: a resolvable persistent item id and the count granted.
 */
public record GrantedItem(String itemId, int count) {
}
