/*
 * Converts an OdysseyProfile to and from a class_2487 tag, with one key per record field and the
 * team stored by its enum name. Reading accepts older data: each missing key falls back to a
 * default. The stored schemaVersion is used only to reject tags newer than this build, and the
 * returned profile always carries the current version.
 */
package com.renmerix.data;

import com.renmerix.team.TeamId;

import java.util.UUID;

import net.minecraft.class_2487;

public final class OdysseyProfileCodec {
    private OdysseyProfileCodec() { }

    public static class_2487 write(OdysseyProfile profile) {
        class_2487 tag = new class_2487();
        tag.method_25927("playerUuid", profile.playerUuid());

        tag.method_10569("schemaVersion", profile.schemaVersion());
        tag.method_10544("createdAt", profile.createdAt());
        tag.method_10544("updatedAt", profile.updatedAt());
        tag.method_10582("teamId", profile.teamId().name());
        tag.method_10544("teamChangedAt", profile.teamChangedAt());
        tag.method_10569("maxParticles", profile.maxParticles());
        tag.method_10569("pokecoins", profile.pokecoins());
        tag.method_10569("dailyCollectedMp", profile.dailyCollectedMp());
        tag.method_10544("lastDailyResetDay", profile.lastDailyResetDay());
        return tag;
    }

    public static OdysseyProfile readWithMigration(class_2487 tag) {
        // A tag with no schemaVersion key counts as version 0, so it passes the newer-version
        // check below.
        int storedSchemaVersion = tag.method_10545("schemaVersion") ? tag.method_10550("schemaVersion") : 0;

        UUID playerUuid = tag.method_25926("playerUuid");
        // Without createdAt, the load time is used, and updatedAt then copies it, so a profile
        // missing both keys gets equal timestamps.
        long createdAt = tag.method_10545("createdAt") ? tag.method_10537("createdAt") : System.currentTimeMillis();
        long updatedAt = tag.method_10545("updatedAt") ? tag.method_10537("updatedAt") : createdAt;
        // A team name that TeamId.parse does not recognise gives TeamId.NONE instead of failing
        // the load.
        TeamId teamId = tag.method_10545("teamId")
                ? TeamId.parse(tag.method_10558("teamId")).orElse(TeamId.NONE)
                : TeamId.NONE;
        long teamChangedAt = tag.method_10545("teamChangedAt") ? tag.method_10537("teamChangedAt") : 0L;
        int maxParticles = tag.method_10545("maxParticles") ? tag.method_10550("maxParticles") : 0;
        int pokecoins = tag.method_10545("pokecoins") ? tag.method_10550("pokecoins") : 0;
        int dailyCollectedMp = tag.method_10545("dailyCollectedMp") ? tag.method_10550("dailyCollectedMp") : 0;
        long lastDailyResetDay = tag.method_10545("lastDailyResetDay") ? tag.method_10537("lastDailyResetDay") : 0L;

        // Un perfil con schemaVersion mayor al soportado no se interpreta: se falla al cargar.
        if (storedSchemaVersion > CURRENT_SCHEMA_VERSION_LIMIT()) {
            throw new IllegalStateException(
                    "OdysseyProfile con schemaVersion=" + storedSchemaVersion
                            + " es más nuevo que el soportado por este build (" + OdysseyProfile.CURRENT_SCHEMA_VERSION
                            + "). No se adivina el formato: actualiza el mod antes de cargar este mundo."
            );
        }

        // Versions up to the current one need no field conversion here, because the defaults above
        // fill any key that older data lacks. The result carries the current version, so a later
        // write stores that version.
        return new OdysseyProfile(playerUuid, OdysseyProfile.CURRENT_SCHEMA_VERSION, createdAt, updatedAt, teamId, teamChangedAt, maxParticles, pokecoins, dailyCollectedMp, lastDailyResetDay);
    }

    private static int CURRENT_SCHEMA_VERSION_LIMIT() {
        return OdysseyProfile.CURRENT_SCHEMA_VERSION;
    }
}
