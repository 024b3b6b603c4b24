/*
 * Converts GymRecord to and from a keyed tag, with one key per record field. write leaves out the
 * keys of null fields. readWithMigration uses key presence to restore those nulls and to fill
 * defaults for keys that older schemas lack. A record read back always carries the current schema
 * version, so the next write stores the upgraded layout.
 */
package com.renmerix.gym;

import com.renmerix.team.TeamId;

import java.util.UUID;

import net.minecraft.class_2487;

public final class GymRecordCodec {

    private GymRecordCodec() {
    }

    /**
     * The nullable UUIDs and disabledReason are written only when non-null. Numeric fields are
     * always written, including zeros.
     */
    public static class_2487 write(GymRecord gym) {
        class_2487 tag = new class_2487();
        tag.method_25927("gymId", gym.gymId());
        tag.method_10569("schemaVersion", gym.schemaVersion());
        tag.method_25927("poiId", gym.poiId());
        tag.method_10582("state", gym.state().name());
        tag.method_10582("ownerTeam", gym.ownerTeam().name());
        if (gym.defenderPlayerUuid() != null) {
            tag.method_25927("defenderPlayerUuid", gym.defenderPlayerUuid());
        }
        tag.method_10544("defenderAssignedAt", gym.defenderAssignedAt());
        tag.method_10569("defenderResolve", gym.defenderResolve());
        if (gym.activeSessionId() != null) {
            tag.method_25927("activeSessionId", gym.activeSessionId());
        }
        if (gym.activeSessionChallengerUuid() != null) {
            tag.method_25927("activeSessionChallengerUuid", gym.activeSessionChallengerUuid());
        }
        tag.method_10544("activeSessionStartedAt", gym.activeSessionStartedAt());
        tag.method_10544("createdAt", gym.createdAt());
        tag.method_10544("updatedAt", gym.updatedAt());
        tag.method_10569("stateVersion", gym.stateVersion());
        if (gym.disabledReason() != null) {
            tag.method_10582("disabledReason", gym.disabledReason());
        }
        return tag;
    }

    public static GymRecord readWithMigration(class_2487 tag) {
        // A missing schemaVersion counts as 0, and any version up to the current one is read.
        int storedSchemaVersion = tag.method_10545("schemaVersion") ? tag.method_10550("schemaVersion") : 0;
        // A newer version is refused rather than guessed at. The exception goes to the caller, so
        // that gym fails to load.
        if (storedSchemaVersion > GymRecord.CURRENT_SCHEMA_VERSION) {
            throw new IllegalStateException(
                    "GymRecord con schemaVersion=" + storedSchemaVersion
                            + " es más nuevo que el soportado por este build ("
                            + GymRecord.CURRENT_SCHEMA_VERSION
                            + "). No se adivina el formato: actualiza el mod antes de cargar este mundo."
            );
        }

        UUID gymId = tag.method_25926("gymId");
        UUID poiId = tag.method_25926("poiId");
        // A state name that GymState.parse doesn't recognise becomes DISABLED, and an unrecognised
        // team becomes NONE.
        GymState state = GymState.parse(tag.method_10558("state")).orElse(GymState.DISABLED);
        TeamId ownerTeam = TeamId.parse(tag.method_10558("ownerTeam")).orElse(TeamId.NONE);

        // The key is absent when write saw a null defender, so null comes back.
        UUID defenderPlayerUuid = tag.method_25928("defenderPlayerUuid")
                ? tag.method_25926("defenderPlayerUuid")
                : null;
        long defenderAssignedAt = tag.method_10537("defenderAssignedAt");
        int defenderResolve = tag.method_10550("defenderResolve");

        UUID activeSessionId = tag.method_25928("activeSessionId")
                ? tag.method_25926("activeSessionId")
                : null;
        UUID activeSessionChallengerUuid = tag.method_25928("activeSessionChallengerUuid")
                ? tag.method_25926("activeSessionChallengerUuid")
                : null;
        long activeSessionStartedAt = tag.method_10537("activeSessionStartedAt");

        long createdAt = tag.method_10537("createdAt");
        // When these keys are missing, updatedAt falls back to createdAt and stateVersion to 1,
        // which matches createEmpty's starting values.
        long updatedAt = tag.method_10545("updatedAt") ? tag.method_10537("updatedAt") : createdAt;
        int stateVersion = tag.method_10545("stateVersion") ? tag.method_10550("stateVersion") : 1;
        String disabledReason = tag.method_10545("disabledReason") ? tag.method_10558("disabledReason") : null;

        // The stored version is replaced by the current one here, after the reads above have
        // filled any defaults.
        return new GymRecord(
                gymId,
                GymRecord.CURRENT_SCHEMA_VERSION,
                poiId,
                state,
                ownerTeam,
                defenderPlayerUuid,
                defenderAssignedAt,
                defenderResolve,
                activeSessionId,
                activeSessionChallengerUuid,
                activeSessionStartedAt,
                createdAt,
                updatedAt,
                stateVersion,
                disabledReason
        );
    }
}
