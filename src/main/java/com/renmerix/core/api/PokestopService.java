/*
 * Manages Pokéstops built from points of interest: creation from a POI id, lookup by id or POI,
 * and admin changes to state, area radius and cooldown, each returning a PokestopMutationResult.
 * attemptSpin takes the stop id together with the player's world and exact position, and reports a
 * PokestopSpinResult.
 */
package com.renmerix.core.api;

import com.renmerix.pokestop.OdysseyPokestopRecord;
import com.renmerix.pokestop.PokestopMutationResult;
import com.renmerix.pokestop.PokestopSpinResult;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface PokestopService {
    PokestopMutationResult createFromPoi(MinecraftServer server, UUID poiId, UUID actorUuid);

    Optional<OdysseyPokestopRecord> find(MinecraftServer server, UUID pokestopId);

    Optional<OdysseyPokestopRecord> findByPoi(MinecraftServer server, UUID poiId);

    List<OdysseyPokestopRecord> all(MinecraftServer server);

    PokestopMutationResult disable(MinecraftServer server, UUID pokestopId, String reason);

    PokestopMutationResult enable(MinecraftServer server, UUID pokestopId);

    PokestopMutationResult archive(MinecraftServer server, UUID pokestopId);

    PokestopMutationResult changeArea(MinecraftServer server, UUID pokestopId, double areaRadius);

    /**
     * Cooldown is given in seconds.
     */
    PokestopMutationResult changeCooldown(MinecraftServer server, UUID pokestopId, long cooldownSeconds);

    PokestopMutationResult repair(MinecraftServer server, UUID pokestopId);

    PokestopSpinResult attemptSpin(MinecraftServer server, UUID playerUuid, UUID pokestopId, String worldId, double x, double y, double z);
}
