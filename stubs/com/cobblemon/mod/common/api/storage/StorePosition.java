// Stand-in for Cobblemon's StorePosition: a slot inside a Pokémon store.
package com.cobblemon.mod.common.api.storage;

public interface StorePosition {
}
