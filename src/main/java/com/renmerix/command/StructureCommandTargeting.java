/*
 * Finds the block entity of a requested type that the player is aiming at, so commands can pick a
 * gym or similar structure. It first raycasts blocks up to 12 units and maps the hit through
 * `StructureCells.anchor` to the structure's anchor block. If that fails, and only for types other
 * than pokestops, it scans a box around the player's feet for block entities of that type. A
 * candidate's centre, raised two blocks, must lie ahead within 12 units and within 1.25 of the
 * sight line, and the candidate with the smallest distance along the line of sight wins.
 */
package com.renmerix.command;

import com.renmerix.catalog.StructureCells;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.util.Comparator;
import java.util.Optional;
import java.util.stream.StreamSupport;

import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_243;
import net.minecraft.class_2586;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

final class StructureCommandTargeting {
    private static final double MAX_DISTANCE = 12.0D;

    private static final double MAX_RAY_RADIUS = 1.25D;

    private StructureCommandTargeting() {
    }

    static <T extends class_2586> Optional<T> lookedAt(
            class_3222 player,
            Class<T> entityType) {
        // Raycast of up to 12 units that ignores fluids; only a real block hit continues to the
        // anchor lookup.
        var hit = player.method_5745(MAX_DISTANCE, 1.0F, false);
        if (hit instanceof class_3965 blockHit
                && hit.method_17783() == class_239.class_240.field_1332) {
            // Any cell of a multi-block structure resolves to its anchor, which is where the block
            // entity lives, so aiming at any part of the structure counts.
            var anchor = StructureCells.anchor(player.method_37908(), blockHit.method_17777());
            var entity = player.method_37908().method_8321(anchor);
            if (entityType.isInstance(entity)) return Optional.of(entityType.cast(entity));
        }
        // Pokestops are matched only by a direct block hit; the proximity fallback below is never
        // used for them.
        if (entityType == OdysseyPokestopBlockEntity.class) return Optional.empty();
        // Fallback: nearest matching structure whose raised center lies close to the line of sight.
        var eye = player.method_33571();
        var look = player.method_5720().method_1029();
        var start = player.method_24515();
        // Offsets of ±10, ±7 and ±10 give a 21×15×21 box, so each call looks up 6,615 positions.
        return StreamSupport.stream(class_2338.method_10097(start.method_10069(-10, -7, -10), start.method_10069(10, 7, 10)).spliterator(), false)
                .map(pos -> player.method_51469().method_8321(pos))
                .filter(entityType::isInstance)
                .map(entityType::cast)
                .filter(be -> {
                    var visualCenter = class_243.method_24953(be.method_11016())
                            .method_1031(0.0, 2.0, 0.0);
                    var toStructure = visualCenter.method_1020(eye);
                    // The dot product with the normalised look vector is the distance along the
                    // line of sight. Targets behind the eye (negative) or beyond 12 are rejected.
                    double forwardDistance = look.method_1026(toStructure);
                    if (forwardDistance < 0.0D || forwardDistance > MAX_DISTANCE) return false;
                    var closestOnSightLine = eye.method_1019(look.method_1021(forwardDistance));
                    // Squared distances are compared to avoid a square root: 1.25² = 1.5625, so a
                    // centre 1.2 off the line (1.44) passes and one 1.3 off (1.69) fails.
                    return visualCenter.method_1025(closestOnSightLine)
                            <= MAX_RAY_RADIUS * MAX_RAY_RADIUS;
                })
                .min(Comparator.comparingDouble(be -> {
                    var visualCenter = class_243.method_24953(be.method_11016())
                            .method_1031(0.0, 2.0, 0.0);
                    return look.method_1026(visualCenter.method_1020(eye));
                }));
    }
}
