/*
 * Converts a marker placement request to a tag and back, with a version gate on read. write stores
 * every field, adding the linked POI id, linked pokestop id, reviewer id and decision reason only
 * when they are non-null. readWithMigration reverses this, throws for any stored schema above 1,
 * and always builds the result at schema 1.
 */
package com.renmerix.pokestop;

import java.util.UUID;

import net.minecraft.class_2487;

/** NBT conversion and schema migration for {@link OdysseyPokestopPlacement}. */
public final class OdysseyPokestopPlacementCodec {
	private OdysseyPokestopPlacementCodec() {
	}

	public static class_2487 write(OdysseyPokestopPlacement placement) {
		class_2487 tag = new class_2487();
		// Status is stored by its enum constant name, so renaming a PlacementStatus constant
		// changes what readWithMigration can parse back.
		tag.method_25927("placementId", placement.placementId());
		tag.method_10569("schemaVersion", placement.schemaVersion());
		tag.method_10582("dimensionKey", placement.dimensionKey());
		tag.method_10569("x", placement.x());
		tag.method_10569("y", placement.y());
		tag.method_10569("z", placement.z());
		tag.method_25927("placerUuid", placement.placerUuid());
		tag.method_10582("status", placement.status().name());
		// The four nullable fields are left out of the tag instead of being written as empty
		// values; the reader guards each of these keys with a check and uses null when the check
		// fails.
		if (placement.linkedPoiId() != null) {
			tag.method_25927("linkedPoiId", placement.linkedPoiId());
		}
		if (placement.linkedPokestopId() != null) {
			tag.method_25927("linkedPokestopId", placement.linkedPokestopId());
		}
		if (placement.reviewerUuid() != null) {
			tag.method_25927("reviewerUuid", placement.reviewerUuid());
		}
		if (placement.decisionReason() != null) {
			tag.method_10582("decisionReason", placement.decisionReason());
		}
		tag.method_10544("createdAt", placement.createdAt());
		tag.method_10544("decidedAt", placement.decidedAt());
		tag.method_10569("stateVersion", placement.stateVersion());
		return tag;
	}

	public static OdysseyPokestopPlacement readWithMigration(class_2487 tag) {
		// When the schemaVersion check fails the tag counts as version 0, which, like 1, passes
		// the gate and is read with the base layout.
		int storedSchemaVersion = tag.method_10545("schemaVersion") ? tag.method_10550("schemaVersion") : 0;
		if (storedSchemaVersion > 1) {
			// Nunca re-escribir ni "adivinar" un formato del que no conocemos los campos.
			throw new IllegalStateException(
					"OdysseyPokestopPlacement con schemaVersion=" + storedSchemaVersion + " es más nuevo que el"
							+ " soportado por este build (" + 1 + ")."
							+ " No se adivina el formato: actualiza el mod antes de cargar este mundo."
			);
		}

		// schemaVersion 1 es el formato base.

		UUID placementId = tag.method_25926("placementId");
		String dimensionKey = tag.method_10558("dimensionKey");
		int x = tag.method_10550("x");
		int y = tag.method_10550("y");
		int z = tag.method_10550("z");
		UUID placerUuid = tag.method_25926("placerUuid");
		// A status string that PlacementStatus cannot parse becomes REJECTED, so such a request no
		// longer blocks nearby spots in the marker service's proximity check.
		PlacementStatus status = PlacementStatus.parse(tag.method_10558("status")).orElse(PlacementStatus.REJECTED);
		UUID linkedPoiId = tag.method_25928("linkedPoiId") ? tag.method_25926("linkedPoiId") : null;
		UUID linkedPokestopId = tag.method_25928("linkedPokestopId") ? tag.method_25926("linkedPokestopId") : null;
		UUID reviewerUuid = tag.method_25928("reviewerUuid") ? tag.method_25926("reviewerUuid") : null;
		String decisionReason = tag.method_10545("decisionReason") ? tag.method_10558("decisionReason") : null;
		long createdAt = tag.method_10537("createdAt");
		long decidedAt = tag.method_10537("decidedAt");
		// A tag without a usable stateVersion starts its revision count at 1.
		int stateVersion = tag.method_10545("stateVersion") ? tag.method_10550("stateVersion") : 1;
		// Schema is set to 1 whatever was stored, so a version-0 tag is written back as version 1
		// on its next write.
		return new OdysseyPokestopPlacement(
				placementId,
				1,
				dimensionKey,
				x,
				y,
				z,
				placerUuid,
				status,
				linkedPoiId,
				linkedPokestopId,
				reviewerUuid,
				decisionReason,
				createdAt,
				decidedAt,
				stateVersion
		);
	}
}
