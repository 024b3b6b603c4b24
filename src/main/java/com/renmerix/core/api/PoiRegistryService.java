/*
 * Handles points of interest from nomination through to archive. Players nominate a named place
 * with a suggested type string, a world and coordinates. Reviewers approve with a concrete PoiType
 * or reject with a reason. Records can later be retyped, moved, resized, disabled, re-enabled or
 * archived, and each change returns a PoiMutationResult. Lookups go by id, status or requester.
 */
package com.renmerix.core.api;

import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiMutationResult;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface PoiRegistryService {
    /**
     * suggestedType is free text here, whereas approve receives a PoiType.
     */
    PoiMutationResult nominate(MinecraftServer server, String name, String description, String suggestedType, String worldId, double x, double y, double z, UUID requesterUuid);

    Optional<PoiRecord> find(MinecraftServer server, UUID poiId);

    List<PoiRecord> listByStatus(MinecraftServer server, NominationStatus status);

    List<PoiRecord> listByRequester(MinecraftServer server, UUID requesterUuid);

    PoiMutationResult approve(MinecraftServer server, UUID poiId, PoiType type, UUID reviewerUuid, String note);

    PoiMutationResult reject(MinecraftServer server, UUID poiId, UUID reviewerUuid, String reason);

    PoiMutationResult changeType(MinecraftServer server, UUID poiId, PoiType type);

    PoiMutationResult moveAnchor(MinecraftServer server, UUID poiId, String worldId, double x, double y, double z);

    PoiMutationResult changeArea(MinecraftServer server, UUID poiId, double areaRadius);

    PoiMutationResult disable(MinecraftServer server, UUID poiId, String reason);

    PoiMutationResult enable(MinecraftServer server, UUID poiId);

    PoiMutationResult archive(MinecraftServer server, UUID poiId);
}
