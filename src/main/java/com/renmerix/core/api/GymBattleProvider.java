/*
 * Exposes only an availability check for a gym battle backend.
 */
package com.renmerix.core.api;

public interface GymBattleProvider {
    boolean isAvailable();
}
