/*
 * Converts DefenderAssignment records to and from NBT compound tags field by field, using the same
 * key names in both directions. read accepts tags written without motivation or stateVersion and
 * fills in the values a freshly created assignment gets.
 */
package com.renmerix.gym;

import net.minecraft.class_2487;

public final class DefenderAssignmentCodec {
    private DefenderAssignmentCodec() {
    }

    /**
     * The key names here must match the ones read uses exactly; renaming one would stop previously
     * saved assignments from loading that field.
     */
    public static class_2487 write(DefenderAssignment assignment) {
        class_2487 tag = new class_2487();
        tag.method_25927("assignmentId", assignment.assignmentId());
        tag.method_25927("gymId", assignment.gymId());
        tag.method_25927("playerUuid", assignment.playerUuid());
        tag.method_25927("pokemonUuid", assignment.pokemonUuid());
        tag.method_10582("speciesIdSnapshot", assignment.speciesIdSnapshot());
        tag.method_10544("assignedAt", assignment.assignedAt());
        tag.method_10569("motivation", assignment.motivation());
        tag.method_10569("stateVersion", assignment.stateVersion());
        return tag;
    }

    public static DefenderAssignment read(class_2487 tag) {
        // Treat missing motivation as full (100) and missing version as 1, matching DefenderAssignment.create().
        int motivation = tag.method_10545("motivation") ? tag.method_10550("motivation") : DefenderAssignment.MAX_MOTIVATION;
        int stateVersion = tag.method_10545("stateVersion") ? tag.method_10550("stateVersion") : 1;
        return new DefenderAssignment(
                tag.method_25926("assignmentId"),
                tag.method_25926("gymId"),
                tag.method_25926("playerUuid"),
                tag.method_25926("pokemonUuid"),
                tag.method_10558("speciesIdSnapshot"),
                tag.method_10537("assignedAt"),
                motivation,
                stateVersion);
    }
}
