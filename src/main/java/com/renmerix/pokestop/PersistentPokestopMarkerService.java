/*
 * Handles physical pokestop marker requests from block placement through approval or rejection.
 * createFromBlockPlacement rejects spots too near existing requests or stops, then stores a new
 * request. approve, reject and cancelPendingDueToBlockBroken each load the request, require
 * PENDING status and write back a resolved copy. All request state lives in OdysseySavedData,
 * fetched again on each call; this object holds only the three injected services.
 */
package com.renmerix.pokestop;

import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.PokestopMarkerService;
import com.renmerix.core.api.PokestopService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.poi.PoiMutationResult;
import com.renmerix.poi.PoiType;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5321;
import net.minecraft.class_7924;
import net.minecraft.server.MinecraftServer;

/**
 * Real implementation of {@link PokestopMarkerService}. Valida creación (`PlacementCreationValidation`),
 * persiste la solicitud, y al aprobar reutiliza el pipeline de aprobación POI existente
 * (`PoiRegistryService.nominate` + `approve` + `PokestopService.createFromPoi`) en vez de duplicarlo.
 */
public final class PersistentPokestopMarkerService implements PokestopMarkerService {
	private final PoiRegistryService poiRegistryService;
	private final PokestopService pokestopService;
	private final ConfigService configService;

	public PersistentPokestopMarkerService(
			PoiRegistryService poiRegistryService,
			PokestopService pokestopService,
			ConfigService configService
	) {
		this.poiRegistryService = poiRegistryService;
		this.pokestopService = pokestopService;
		this.configService = configService;
	}

	@Override
	public PlacementMutationResult createFromBlockPlacement(MinecraftServer server, String dimensionKey, int x, int y, int z, UUID placerUuid) {
		OdysseySavedData data = OdysseySavedData.get(server);
		double duplicateDistance = this.configService.config().poi.duplicateDistanceBlocks;

		boolean tooClose = isTooCloseToExisting(data, dimensionKey, x, y, z, duplicateDistance);
		Optional<String> problem = PlacementCreationValidation.validate(tooClose);
		if (problem.isPresent()) {
			return PlacementMutationResult.failure(null, problem.get());
		}

		UUID placementId = UUID.randomUUID();
		long now = System.currentTimeMillis();
		OdysseyPokestopPlacement placement = OdysseyPokestopPlacement.create(placementId, dimensionKey, x, y, z, placerUuid, now);
		data.putPokestopPlacement(placement);
		return PlacementMutationResult.success(placementId);
	}

	/** Comprueba marcadores no rechazados y Poképaradas no archivadas de la misma dimensión. */
	private boolean isTooCloseToExisting(OdysseySavedData data, String dimensionKey, int x, int y, int z, double duplicateDistance) {
		// The comparison is strictly less-than, so a spot exactly at the threshold passes. For
		// example, with 8 blocks, a marker at (0,64,0) blocks (3,64,4), which is 5 away, but not
		// (0,64,8), which is exactly 8 away. Dimension keys must match exactly. The first close
		// hit returns true without scanning the rest.
		for (OdysseyPokestopPlacement existing : data.allPokestopPlacements()) {
			if (existing.status() == PlacementStatus.REJECTED) {
				continue;
			}
			if (!existing.dimensionKey().equals(dimensionKey)) {
				continue;
			}
			if (distance(existing.x(), existing.y(), existing.z(), x, y, z) < duplicateDistance) {
				return true;
			}
		}
		// Pokestop records hold double coordinates, which are compared directly against the
		// integer block position of the new request.
		for (OdysseyPokestopRecord existing : data.allPokestops()) {
			if (existing.state() == PokestopState.ARCHIVED) {
				continue;
			}
			if (!existing.dimensionKey().equals(dimensionKey)) {
				continue;
			}
			if (distance(existing.x(), existing.y(), existing.z(), x, y, z) < duplicateDistance) {
				return true;
			}
		}
		return false;
	}

	/**
	 * Straight-line distance in three dimensions, so height differences count as much as
	 * horizontal ones.
	 */
	private static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
		double dx = x1 - x2;
		double dy = y1 - y2;
		double dz = z1 - z2;
		return Math.sqrt(dx * dx + dy * dy + dz * dz);
	}

	@Override
	public Optional<OdysseyPokestopPlacement> find(MinecraftServer server, UUID placementId) {
		return OdysseySavedData.get(server).findPokestopPlacement(placementId);
	}

	@Override
	public Optional<OdysseyPokestopPlacement> findByPosition(MinecraftServer server, String dimensionKey, int x, int y, int z) {
		return OdysseySavedData.get(server).findPokestopPlacementByPosition(dimensionKey, x, y, z);
	}

	@Override
	public List<OdysseyPokestopPlacement> all(MinecraftServer server) {
		return OdysseySavedData.get(server).allPokestopPlacements();
	}

	@Override
	public PlacementMutationResult approve(
			MinecraftServer server,
			UUID placementId,
			UUID reviewerUuid,
			String name,
			String description,
			String category
	) {
		OdysseySavedData data = OdysseySavedData.get(server);
		Optional<OdysseyPokestopPlacement> existing = data.findPokestopPlacement(placementId);
		if (existing.isEmpty()) {
			return PlacementMutationResult.failure(placementId, "no existe ninguna solicitud de marcador con ese id");
		}
		OdysseyPokestopPlacement placement = existing.get();
		// Only PENDING requests can be approved, so a second approve, or an approve after a
		// reject, fails with the current status in the message and cannot create a second stop.
		if (placement.status() != PlacementStatus.PENDING) {
			return PlacementMutationResult.failure(placementId, "la solicitud ya fue resuelta (estado " + placement.status() + ")");
		}

		// x and z are shifted by 0.5 to the horizontal centre of the marker block while y stays at
		// the block's base. The placer's id is passed here, and the reviewer's id is used in the
		// two later steps.
		PoiMutationResult nominateResult = this.poiRegistryService.nominate(
				server,
				name,
				description,
				category,
				placement.dimensionKey(),
				placement.x() + 0.5,
				placement.y(),
				placement.z() + 0.5,
				placement.placerUuid()
		);
		// On this or any later failure the method returns before writing the request, which stays
		// PENDING, so approve can be called for it again.
		if (!nominateResult.success()) {
			return PlacementMutationResult.failure(placementId, "no se pudo nominar el POI: " + nominateResult.reason());
		}
		UUID poiId = nominateResult.poiId();
		PoiMutationResult approveResult = this.poiRegistryService.approve(server, poiId, PoiType.POKESTOP, reviewerUuid, "aprobado vía marcador físico");
		if (!approveResult.success()) {
			return PlacementMutationResult.failure(placementId, "no se pudo aprobar el POI: " + approveResult.reason());
		}
		PokestopMutationResult pokestopResult = this.pokestopService.createFromPoi(server, poiId, reviewerUuid);
		if (!pokestopResult.success()) {
			return PlacementMutationResult.failure(placementId, "no se pudo crear la Poképarada: " + pokestopResult.reason());
		}

		// El bloque marcador de la solicitud queda enlazado a su nueva Poképarada, así su uso lleva a ella.
		class_3218 world = server.method_3847(class_5321.method_29179(class_7924.field_41223, class_2960.method_60654(placement.dimensionKey())));
		if (world != null && world.method_8321(new class_2338(placement.x(), placement.y(), placement.z())) instanceof OdysseyPokestopBlockEntity be) {
			be.setPokestopId(pokestopResult.pokestopId());
		}

		long now = System.currentTimeMillis();
		// The approved copy is written last, so the request leaves PENDING only once the POI and
		// the stop both exist.
		data.putPokestopPlacement(placement.withApproved(poiId, pokestopResult.pokestopId(), reviewerUuid, now));
		return PlacementMutationResult.success(placementId);
	}

	@Override
	public PlacementMutationResult reject(MinecraftServer server, UUID placementId, UUID reviewerUuid, String reason) {
		OdysseySavedData data = OdysseySavedData.get(server);
		Optional<OdysseyPokestopPlacement> existing = data.findPokestopPlacement(placementId);
		if (existing.isEmpty()) {
			return PlacementMutationResult.failure(placementId, "no existe ninguna solicitud de marcador con ese id");
		}
		OdysseyPokestopPlacement placement = existing.get();
		if (placement.status() != PlacementStatus.PENDING) {
			return PlacementMutationResult.failure(placementId, "la solicitud ya fue resuelta (estado " + placement.status() + ")");
		}

		// The given reason is stored as is, with no check on its content.
		data.putPokestopPlacement(placement.withRejected(reviewerUuid, reason, System.currentTimeMillis()));
		return PlacementMutationResult.success(placementId);
	}

	@Override
	public PlacementMutationResult cancelPendingDueToBlockBroken(MinecraftServer server, UUID placementId) {
		OdysseySavedData data = OdysseySavedData.get(server);
		Optional<OdysseyPokestopPlacement> existing = data.findPokestopPlacement(placementId);
		if (existing.isEmpty()) {
			return PlacementMutationResult.failure(placementId, "no existe ninguna solicitud de marcador con ese id");
		}
		OdysseyPokestopPlacement placement = existing.get();
		if (placement.status() != PlacementStatus.PENDING) {
			return PlacementMutationResult.failure(placementId, "la solicitud ya fue resuelta (estado " + placement.status() + ")");
		}

		// A broken marker is recorded as rejected with no reviewer. From then on it is skipped by
		// the proximity check, so its spot is free for a new request.
		data.putPokestopPlacement(placement.withRejected(null, "marcador roto antes de aprobar", System.currentTimeMillis()));
		return PlacementMutationResult.success(placementId);
	}
}
