/*
 * Tracks Pokéstop placements created from placed blocks at integer world coordinates, found by id
 * or by position. Placements are approved with a display name, description and icon, or rejected
 * with a note. A pending placement can also be cancelled when its block is broken.
 */
package com.renmerix.core.api;

import com.renmerix.pokestop.OdysseyPokestopPlacement;
import com.renmerix.pokestop.PlacementMutationResult;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface PokestopMarkerService {
    PlacementMutationResult createFromBlockPlacement(MinecraftServer server, String worldId, int x, int y, int z, UUID placerUuid);

    Optional<OdysseyPokestopPlacement> find(MinecraftServer server, UUID placementId);

    Optional<OdysseyPokestopPlacement> findByPosition(MinecraftServer server, String worldId, int x, int y, int z);

    List<OdysseyPokestopPlacement> all(MinecraftServer server);

    PlacementMutationResult approve(MinecraftServer server, UUID placementId, UUID reviewerUuid, String displayName, String description, String icon);

    PlacementMutationResult reject(MinecraftServer server, UUID placementId, UUID reviewerUuid, String note);

    PlacementMutationResult cancelPendingDueToBlockBroken(MinecraftServer server, UUID placementId);
}
