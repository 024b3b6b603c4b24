// Stand-in for Bukkit's Bukkit: its presence tells the mod a Bukkit server is there; hands out
// offline players by UUID.
package org.bukkit;

import java.util.UUID;

public final class Bukkit {
    private Bukkit() {
    }

    /** A player with this UUID; the name is unknown (null), as for a player never seen. */
    public static OfflinePlayer getOfflinePlayer(UUID id) {
        // The name stays null even for players the real server has seen.
        return new OfflinePlayer() {
            @Override
            public UUID getUniqueId() {
                return id;
            }

            @Override
            public String getName() {
                return null;
            }
        };
    }
}
