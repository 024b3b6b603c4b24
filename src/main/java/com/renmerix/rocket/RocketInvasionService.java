/*
 * Declares the server-side operations on Rocket invasions, addressed by pokestop UUID or invasion
 * UUID: lookup, start and clear, battles, purification, rescue, and a serverTick hook. Every
 * method takes the MinecraftServer.
 */
package com.renmerix.rocket;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public interface RocketInvasionService {

    Optional<RocketInvasionRecord> getInvasionForPokestop(MinecraftServer server, UUID pokestopId);

    Optional<RocketInvasionRecord> findByInvasionId(MinecraftServer server, UUID invasionId);

    List<RocketInvasionRecord> getActiveInvasions(MinecraftServer server);

    RocketInvasionRecord startInvasion(MinecraftServer server, UUID pokestopId, RocketLeaderType leaderType);

    /**
     * Looks up by player rather than by pokestop id, and may return empty.
     */
    Optional<RocketInvasionRecord> locateLeader(MinecraftServer server, class_3222 player);

    boolean clearInvasion(MinecraftServer server, UUID pokestopId);

    void clearAllInvasions(MinecraftServer server);

    RocketBattleResult resolveBattleVictory(MinecraftServer server, class_3222 player, UUID invasionId);

    void startRocketBattle(MinecraftServer server, class_3222 player, UUID pokestopId);

    boolean purifyPokestop(MinecraftServer server, class_3222 player, UUID pokestopId);

    boolean rescueShadowPokemon(MinecraftServer server, class_3222 player, UUID pokestopId);

    void serverTick(MinecraftServer server);
}
