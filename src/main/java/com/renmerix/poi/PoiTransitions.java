package com.renmerix.poi;

/**
 * Reglas de transici\u00f3n de estado de un POI. Centraliza qu\u00e9 estados de origen habilitan
 * cada operaci\u00f3n.
 */
public final class PoiTransitions {
    private PoiTransitions() {
    }

    public static boolean canApprove(NominationStatus current) {
        return current == NominationStatus.SUBMITTED;
    }

    public static boolean canReject(NominationStatus current) {
        return current == NominationStatus.SUBMITTED;
    }

    /**
     * No method here returns true for ARCHIVED, so an archived POI can no longer be approved,
     * rejected, edited or archived again.
     */
    public static boolean canArchive(NominationStatus current) {
        return current == NominationStatus.APPROVED || current == NominationStatus.REJECTED;
    }

    /** Editar tipo/ancla/\u00e1rea o (de)activar es v\u00e1lido \u00fanicamente desde {@code APPROVED}. */
    public static boolean canMutateApprovedFields(NominationStatus current) {
        return current == NominationStatus.APPROVED;
    }
}
