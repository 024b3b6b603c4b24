/*
 * Converts a pokestop record to a tag and back. write stores coordinates and radius as doubles,
 * the state by constant name, and the rocket reference, disabled reason and creator only when they
 * are non-null. readWithMigration throws for schemas above CURRENT_SCHEMA_VERSION, fills defaults
 * for guarded fields whose check fails, and always returns a record at the current schema.
 */
package com.renmerix.pokestop;

import java.util.UUID;

import net.minecraft.class_2487;

/** NBT conversion and schema migration for {@link OdysseyPokestopRecord}. */
public final class OdysseyPokestopRecordCodec {
	private OdysseyPokestopRecordCodec() {
	}

	public static class_2487 write(OdysseyPokestopRecord pokestop) {
		class_2487 tag = new class_2487();
		tag.method_25927("pokestopId", pokestop.pokestopId());
		tag.method_10569("schemaVersion", pokestop.schemaVersion());
		tag.method_25927("poiId", pokestop.poiId());
		tag.method_10582("name", pokestop.name());
		tag.method_10582("description", pokestop.description());
		tag.method_10582("category", pokestop.category());
		tag.method_10582("dimensionKey", pokestop.dimensionKey());
		tag.method_10549("x", pokestop.x());
		tag.method_10549("y", pokestop.y());
		tag.method_10549("z", pokestop.z());
		tag.method_10549("interactionRadius", pokestop.interactionRadius());
		// Storing the enum name ties saved worlds to the PokestopState constant names; see the
		// DISABLED fallback on read.
		tag.method_10582("state", pokestop.state().name());
		tag.method_10544("cooldownExpiresAt", pokestop.cooldownExpiresAt());
		tag.method_10544("cooldownMillis", pokestop.cooldownMillis());
		tag.method_10582("visualMarkerId", pokestop.visualMarkerId());
		// Null fields are omitted rather than written; the reader checks each of these keys first
		// and uses null otherwise.
		if (pokestop.rocketInvasionRef() != null) {
			tag.method_25927("rocketInvasionRef", pokestop.rocketInvasionRef());
		}
		if (pokestop.disabledReason() != null) {
			tag.method_10582("disabledReason", pokestop.disabledReason());
		}
		if (pokestop.createdByUuid() != null) {
			tag.method_25927("createdByUuid", pokestop.createdByUuid());
		}
		tag.method_10544("createdAt", pokestop.createdAt());
		tag.method_10544("updatedAt", pokestop.updatedAt());
		tag.method_10569("stateVersion", pokestop.stateVersion());
		return tag;
	}

	public static OdysseyPokestopRecord readWithMigration(class_2487 tag) {
		// When the schemaVersion check fails the tag is treated as version 0 and read with the
		// current layout. Anything above CURRENT_SCHEMA_VERSION throws, so unknown fields are
		// never dropped by a rewrite.
		int storedSchemaVersion = tag.method_10545("schemaVersion") ? tag.method_10550("schemaVersion") : 0;
		if (storedSchemaVersion > OdysseyPokestopRecord.CURRENT_SCHEMA_VERSION) {
			throw new IllegalStateException(
					"OdysseyPokestopRecord con schemaVersion=" + storedSchemaVersion + " es más nuevo que el"
							+ " soportado por este build (" + OdysseyPokestopRecord.CURRENT_SCHEMA_VERSION + ")."
							+ " No se adivina el formato: actualiza el mod antes de cargar este mundo."
			);
		}

		UUID pokestopId = tag.method_25926("pokestopId");
		UUID poiId = tag.method_25926("poiId");
		String name = tag.method_10558("name");
		String description = tag.method_10558("description");
		String category = tag.method_10558("category");
		String dimensionKey = tag.method_10558("dimensionKey");

		double x = tag.method_10574("x");
		double y = tag.method_10574("y");
		double z = tag.method_10574("z");
		double interactionRadius = tag.method_10574("interactionRadius");

		// An unknown state name loads the stop as DISABLED instead of failing the whole load.
		PokestopState state = PokestopState.parse(tag.method_10558("state")).orElse(PokestopState.DISABLED);
		long cooldownExpiresAt = tag.method_10537("cooldownExpiresAt");
		long cooldownMillis = tag.method_10537("cooldownMillis");
		// Falls back to the same marker id that create gives new stops.
		String visualMarkerId = tag.method_10545("visualMarkerId")
				? tag.method_10558("visualMarkerId") : OdysseyPokestopRecord.DEFAULT_VISUAL_MARKER_ID;

		UUID rocketInvasionRef = tag.method_25928("rocketInvasionRef") ? tag.method_25926("rocketInvasionRef") : null;
		String disabledReason = tag.method_10545("disabledReason") ? tag.method_10558("disabledReason") : null;
		UUID createdByUuid = tag.method_25928("createdByUuid") ? tag.method_25926("createdByUuid") : null;

		long createdAt = tag.method_10537("createdAt");
		// updatedAt falls back to createdAt; for example, createdAt 5000 with no usable updatedAt
		// yields 5000. stateVersion falls back to 1, the value create starts with.
		long updatedAt = tag.method_10545("updatedAt") ? tag.method_10537("updatedAt") : createdAt;
		int stateVersion = tag.method_10545("stateVersion") ? tag.method_10550("stateVersion") : 1;
		return new OdysseyPokestopRecord(
				pokestopId,
				OdysseyPokestopRecord.CURRENT_SCHEMA_VERSION,
				poiId,
				name,
				description,
				category,
				dimensionKey,
				x,
				y,
				z,
				interactionRadius,
				state,
				cooldownExpiresAt,
				cooldownMillis,
				visualMarkerId,
				rocketInvasionRef,
				disabledReason,
				createdByUuid,
				createdAt,
				updatedAt,
				stateVersion
		);
	}
}
