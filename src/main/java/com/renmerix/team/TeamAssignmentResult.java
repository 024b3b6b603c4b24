/*
 * Outcome of a team change; a failure reports previousTeam as both old and new team, so the team
 * is unchanged, and carries a reason.
 */
package com.renmerix.team;

public record TeamAssignmentResult(boolean success, TeamId previousTeam, TeamId newTeam, String reason) {
    public static TeamAssignmentResult success(TeamId previousTeam, TeamId newTeam) {
        return new TeamAssignmentResult(true, previousTeam, newTeam, "ok");
    }

    public static TeamAssignmentResult failure(TeamId previousTeam, String reason) {
        return new TeamAssignmentResult(false, previousTeam, previousTeam, reason);
    }
}
