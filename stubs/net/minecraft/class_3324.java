// Stand-in for Minecraft's PlayerManager (class_3324): the online players, plus the lists of every join and leave.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Players live only in a plain list: addPlayer logs every call to joined, even for a player
 * already online, and removePlayer logs to left only when that player was listed. Nothing
 * connects, saves or notifies clients.
 */
public class class_3324 {
    private final MinecraftServer server;
    private final List<class_3222> players = new ArrayList<>();
    public final List<class_3222> joined = new ArrayList<>();
    public final List<class_3222> left = new ArrayList<>();

    public class_3324(MinecraftServer server) {
        this.server = server;
    }

    /** A player comes online. */
    public void addPlayer(class_3222 player) {
        players.add(player);
        joined.add(player);
    }

    /** A player goes offline. */
    public void removePlayer(class_3222 player) {
        if (players.remove(player)) {
            left.add(player);
        }
    }

    public List<class_3222> method_14571() {
        return players;
    }

    public class_3222 method_14602(UUID uuid) {
        for (class_3222 player : players) {
            if (player.method_5667().equals(uuid)) {
                return player;
            }
        }
        return null;
    }

    public class_3222 method_14566(String name) {
        for (class_3222 player : players) {
            if (player.method_7334().getName().equalsIgnoreCase(name)) {
                return player;
            }
        }
        return null;
    }

    public int method_14574() {
        return players.size();
    }
}
