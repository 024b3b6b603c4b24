// Stand-in for Minecraft's ClientPlayNetworkHandler (class_634): the client's player list and the commands it sends.
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.UUID;
import java.util.function.Consumer;

public class class_634 implements class_2602 {
    private final Map<UUID, class_640> playerList = new LinkedHashMap<>();
    private final Consumer<String> commands;

    /** The start gives where a command typed by the client's player goes (without the leading slash). */
    public class_634(Consumer<String> commands) {
        this.commands = commands;
    }

    /** Adds a player to the list, as the server's player list packet does. */
    public void addPlayer(GameProfile profile) {
        playerList.put(profile.getId(), new class_640(profile, false));
    }

    public class_640 method_2871(UUID id) {
        return playerList.get(id);
    }

    public void method_45730(String command) {
        commands.accept(command);
    }
}
