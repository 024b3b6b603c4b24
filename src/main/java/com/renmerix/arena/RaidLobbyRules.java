/*
 * Decides whether a lobby may start a raid and resets its countdown when it cannot.
 */
package com.renmerix.arena;

import java.util.Collection;

public final class RaidLobbyRules {
    private RaidLobbyRules() {
    }

    public static boolean canStartRaid(Collection<?> readyPlayers) {
        return readyPlayers != null && !readyPlayers.isEmpty();
    }

    public static int nextSecondsOnTimeout(int currentSeconds, Collection<?> readyPlayers) {
        // A countdown at or below zero with nobody ready restarts at 10; at 0 with one player
        // ready it stays 0.
        return currentSeconds <= 0 && !canStartRaid(readyPlayers) ? 10 : currentSeconds;
    }
}
