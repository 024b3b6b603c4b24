/*
 * Immutable pokestop state and the transitions between its states. create builds a fresh ACTIVE
 * record. Every with* method first calls bump, which stamps updatedAt and raises stateVersion by
 * one, then copies that bumped record and replaces only the fields its transition changes. Each
 * change therefore yields a new instance that the caller must store back, and stateVersion grows
 * by exactly one per transition.
 */
package com.renmerix.pokestop;

import java.util.UUID;

/** Canonical pokestop state owned by the pokestop module. */
public record OdysseyPokestopRecord(
		UUID pokestopId,
		int schemaVersion,
		UUID poiId,
		String name,
		String description,
		String category,
		String dimensionKey,
		double x,
		double y,
		double z,
		double interactionRadius,
		PokestopState state,
		long cooldownExpiresAt,
		long cooldownMillis,
		String visualMarkerId,
		UUID rocketInvasionRef,
		String disabledReason,
		UUID createdByUuid,
		long createdAt,
		long updatedAt,
		int stateVersion
) {

	/**
	 * The codec writes records at this schema on read and throws for stored tags above it.
	 */
	public static final int CURRENT_SCHEMA_VERSION = 1;
	/** Visual marker id used for new pokestops and when none is stored. */
	public static final String DEFAULT_VISUAL_MARKER_ID = "cobble_go_odyssey:pokestop_placeholder_v1";

	/**
	 * New records start ACTIVE with a cooldown deadline of 0, no rocket reference, no disabled
	 * reason and the default marker. createdAt and updatedAt both equal nowMillis, and
	 * stateVersion is 1.
	 */
	public static OdysseyPokestopRecord create(
			UUID pokestopId,
			UUID poiId,
			String name,
			String description,
			String category,
			String dimensionKey,
			double x,
			double y,
			double z,
			double interactionRadius,
			long defaultCooldownMillis,
			UUID createdByUuid,
			long nowMillis
	) {
		return new OdysseyPokestopRecord(
				pokestopId,
				CURRENT_SCHEMA_VERSION,
				poiId,
				name,
				description,
				category,
				dimensionKey,
				x,
				y,
				z,
				interactionRadius,
				PokestopState.ACTIVE,
				0L,
				defaultCooldownMillis,
				DEFAULT_VISUAL_MARKER_ID,
				null,
				null,
				createdByUuid,
				nowMillis,
				nowMillis,
				1
		);
	}

	/**
	 * Carries every field over unchanged except updatedAt, which becomes nowMillis, and
	 * stateVersion, which is incremented; for example, version 4 becomes 5. Every public
	 * transition starts here, so each one advances the revision exactly once.
	 */
	private OdysseyPokestopRecord bump(long nowMillis) {
		return new OdysseyPokestopRecord(
				this.pokestopId,
				this.schemaVersion,
				this.poiId,
				this.name,
				this.description,
				this.category,
				this.dimensionKey,
				this.x,
				this.y,
				this.z,
				this.interactionRadius,
				this.state,
				this.cooldownExpiresAt,
				this.cooldownMillis,
				this.visualMarkerId,
				this.rocketInvasionRef,
				this.disabledReason,
				this.createdByUuid,
				this.createdAt,
				nowMillis,
				this.stateVersion + 1
		);
	}

	/**
	 * Moves to COOLDOWN and sets the deadline to nowMillis plus the stored cooldown length. For
	 * example, now 1,000,000 with cooldownMillis 300,000 gives cooldownExpiresAt 1,300,000. It
	 * also clears disabledReason. No state check happens here, so callers decide whether a spin is
	 * allowed.
	 */
	public OdysseyPokestopRecord withSpun(long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.COOLDOWN,
				nowMillis + this.cooldownMillis,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				null,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Keeps the existing cooldown deadline and rocket reference, and stores reason as given, even
	 * if it is null.
	 */
	public OdysseyPokestopRecord withDisabled(String reason, long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.DISABLED,
				bumped.cooldownExpiresAt,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				reason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Returns to ACTIVE, resets the deadline to 0 and clears the disabled reason; the rocket
	 * reference is kept.
	 */
	public OdysseyPokestopRecord withEnabled(long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.ACTIVE,
				0L,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				null,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Only the state changes; deadline, reason and rocket reference stay as they were. Archived
	 * records are skipped by the marker service's proximity check.
	 */
	public OdysseyPokestopRecord withArchived(long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.ARCHIVED,
				bumped.cooldownExpiresAt,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				bumped.disabledReason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Replaces the radius without checking its value or the current state.
	 */
	public OdysseyPokestopRecord withInteractionRadius(double newRadius, long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				newRadius,
				bumped.state,
				bumped.cooldownExpiresAt,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				bumped.disabledReason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Only the length changes and any running cooldownExpiresAt is left alone, so the new length
	 * takes effect from the next withSpun.
	 */
	public OdysseyPokestopRecord withCooldownMillis(long newCooldownMillis, long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				bumped.state,
				bumped.cooldownExpiresAt,
				newCooldownMillis,
				bumped.visualMarkerId,
				bumped.rocketInvasionRef,
				bumped.disabledReason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Stores invasionRef and keeps the cooldown deadline and disabled reason.
	 */
	public OdysseyPokestopRecord withReservedForRocket(UUID invasionRef, long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.ROCKET_RESERVED,
				bumped.cooldownExpiresAt,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				invasionRef,
				bumped.disabledReason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}

	/**
	 * Always sets ACTIVE and clears the rocket reference. Unlike withEnabled, it keeps the
	 * cooldown deadline and the disabled reason.
	 */
	public OdysseyPokestopRecord withRocketReservationReleased(long nowMillis) {
		OdysseyPokestopRecord bumped = bump(nowMillis);
		return new OdysseyPokestopRecord(
				bumped.pokestopId,
				bumped.schemaVersion,
				bumped.poiId,
				bumped.name,
				bumped.description,
				bumped.category,
				bumped.dimensionKey,
				bumped.x,
				bumped.y,
				bumped.z,
				bumped.interactionRadius,
				PokestopState.ACTIVE,
				bumped.cooldownExpiresAt,
				bumped.cooldownMillis,
				bumped.visualMarkerId,
				null,
				bumped.disabledReason,
				bumped.createdByUuid,
				bumped.createdAt,
				bumped.updatedAt,
				bumped.stateVersion
		);
	}
}
