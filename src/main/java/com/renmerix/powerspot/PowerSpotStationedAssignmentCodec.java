/*
 * Converts a PowerSpotStationedAssignment to and from a class_2487 tag, using one flat key per
 * record field and splitting the spot position into spotX, spotY and spotZ. write and read must
 * use the same key names, because a key renamed on only one side breaks the round trip for that
 * field.
 */
package com.renmerix.powerspot;

import java.util.UUID;

import net.minecraft.class_2338;
import net.minecraft.class_2487;

public final class PowerSpotStationedAssignmentCodec {
    private PowerSpotStationedAssignmentCodec() {
    }

    public static class_2487 write(PowerSpotStationedAssignment assignment) {
        class_2487 tag = new class_2487();
        // The three UUID fields are written with method_25927 and read back with method_25926
        // under the same keys.
        tag.method_25927("assignmentId", assignment.assignmentId());
        tag.method_10582("dimensionKey", assignment.dimensionKey());
        tag.method_10569("spotX", assignment.spotPos().method_10263());
        tag.method_10569("spotY", assignment.spotPos().method_10264());
        tag.method_10569("spotZ", assignment.spotPos().method_10260());
        tag.method_25927("playerUuid", assignment.playerUuid());
        tag.method_10582("playerName", assignment.playerName());
        tag.method_25927("pokemonUuid", assignment.pokemonUuid());
        tag.method_10582("speciesId", assignment.speciesId());
        tag.method_10582("displayName", assignment.displayName());
        tag.method_10569("level", assignment.level());
        tag.method_10544("stationedAt", assignment.stationedAt());
        tag.method_10569("candiesCollected", assignment.candiesCollected());
        tag.method_10544("lastCandyAt", assignment.lastCandyAt());
        return tag;
    }

    public static PowerSpotStationedAssignment read(class_2487 tag) {
        UUID assignmentId = tag.method_25926("assignmentId");
        String dimensionKey = tag.method_10558("dimensionKey");
        // The position is rebuilt from the three separate integer keys that write stores.
        class_2338 spotPos = new class_2338(tag.method_10550("spotX"), tag.method_10550("spotY"), tag.method_10550("spotZ"));
        UUID playerUuid = tag.method_25926("playerUuid");
        String playerName = tag.method_10558("playerName");
        UUID pokemonUuid = tag.method_25926("pokemonUuid");
        String speciesId = tag.method_10558("speciesId");
        String displayName = tag.method_10558("displayName");
        int level = tag.method_10550("level");
        long stationedAt = tag.method_10537("stationedAt");
        int candiesCollected = tag.method_10550("candiesCollected");
        // lastCandyAt is read only when method_10545 reports the key as present. Otherwise it
        // falls back to stationedAt, like the record's shorter constructor, so tags written
        // without the key still measure candy periods from stationing.
        long lastCandyAt = tag.method_10545("lastCandyAt") ? tag.method_10537("lastCandyAt") : stationedAt;
        return new PowerSpotStationedAssignment(assignmentId, dimensionKey, spotPos, playerUuid, playerName, pokemonUuid, speciesId,
                displayName, level, stationedAt, candiesCollected, lastCandyAt);
    }
}
