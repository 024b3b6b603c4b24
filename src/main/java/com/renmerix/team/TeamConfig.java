/*
 * Team settings: the LuckPerms group name for each team, plus switches for group sync and for the
 * lobby teleport on joining.
 */
package com.renmerix.team;

public final class TeamConfig {
    public boolean luckPermsSyncEnabled = true;
    public String luckPermsGroupMystic = "mystic";
    public String luckPermsGroupValor = "valor";
    public String luckPermsGroupInstinct = "instinct";
    public boolean teleportToLobbyOnJoin = true;
    public boolean allowPlayerLobbyCommand = true;

    public String getGroup(TeamId team) {
        if (team == null) return null;
        return switch (team) {
            case MYSTIC -> luckPermsGroupMystic;
            case VALOR -> luckPermsGroupValor;
            case INSTINCT -> luckPermsGroupInstinct;
            // NONE maps to null, which syncLuckPerms treats as nothing to add or remove.
            default -> null;
        };
    }
}
