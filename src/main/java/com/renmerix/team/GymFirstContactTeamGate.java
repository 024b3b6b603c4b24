/*
 * Decides whether a player must pick a team before touching a gym: true only when teamless and the
 * gym is not DISABLED.
 */
package com.renmerix.team;

import com.renmerix.gym.GymRecord;
import com.renmerix.gym.GymState;

public final class GymFirstContactTeamGate {
    private GymFirstContactTeamGate() {
    }

    public static boolean requiresTeamSelection(TeamId currentTeam, GymRecord gym) {
        return currentTeam == TeamId.NONE && gym.state() != GymState.DISABLED;
    }
}
