package com.renmerix.poi;

import java.util.List;
import java.util.Optional;

/**
 * Detecci\u00f3n de nominaciones duplicadas: hay conflicto si ya existe un POI en estado SUBMITTED o APPROVED
 * a menos de {@code minDistanceBlocks} bloques, en la misma dimensi\u00f3n.
 *
 * <p>Funci\u00f3n pura: recibe la colecci\u00f3n de POIs existentes.
 */
public final class PoiDuplicateChecker {
    private PoiDuplicateChecker() {
    }

    /**
     * @return el primer POI existente que conflicta con el punto propuesto, o {@link Optional#empty()}
     *         si no hay ninguno.
     */
    public static Optional<PoiRecord> findConflict(List<PoiRecord> existing, String dimensionKey,
                                                  double x, double y, double z, double minDistanceBlocks) {
        // Returns the first conflict in list order, not the nearest one.
        for (PoiRecord candidate : existing) {
            if (!blocks(candidate.nominationStatus())) {
                continue;
            }
            if (!candidate.dimensionKey().equals(dimensionKey)) {
                continue;
            }
            // Distance is 3D, so height counts. From (0,64,0), a point at (9,64,12) is 15 blocks
            // away and conflicts; one at (0,80,0) is 16 away and does not.
            double distance = distance(candidate.x(), candidate.y(), candidate.z(), x, y, z);
            if (distance < minDistanceBlocks) {
                return Optional.of(candidate);
            }
        }
        return Optional.empty();
    }

    /** S\u00f3lo los POIs pendientes o aprobados impiden nominar cerca de ellos. */
    private static boolean blocks(NominationStatus status) {
        return status == NominationStatus.SUBMITTED || status == NominationStatus.APPROVED;
    }

    private static double distance(double x1, double y1, double z1, double x2, double y2, double z2) {
        double dx = x1 - x2;
        double dy = y1 - y2;
        double dz = z1 - z2;
        return Math.sqrt(dx * dx + dy * dy + dz * dz);
    }
}
