/*
 * Chooses presentation values from gym state and team strings. rocket is true for the two Rocket
 * states. theme gives "rocket" to gym_ and raid_ keys when the team is ROCKET, in any case. Other
 * non-gym keys keep their existing theme, and gym_free and gym_name are neutral. Remaining gym
 * keys use the lowercased team only if it is mystic, valor or instinct, so "Valor" gives "valor"
 * and null gives "neutral".
 */
package com.renmerix.gym;

import java.util.Locale;
import java.util.Set;

public final class GymPresentation {
    public static boolean rocket(String state) {
        return "ROCKET_OCCUPIED".equals(state) || "ROCKET_SHADOW".equals(state);
    }

    public static String theme(String key, String team, String existing) {
        if ("ROCKET".equalsIgnoreCase(team) && (key.startsWith("gym_") || key.startsWith("raid_"))) {
            return "rocket";
        }
        if (!key.startsWith("gym_")) {
            return existing;
        }
        if (key.equals("gym_free") || key.equals("gym_name")) {
            return "neutral";
        }
        String lowerTeam = team == null ? "" : team.toLowerCase(Locale.ROOT);
        return Set.of("mystic", "valor", "instinct").contains(lowerTeam) ? lowerTeam : "neutral";
    }
}
