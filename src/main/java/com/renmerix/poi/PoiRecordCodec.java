/*
 * Converts a PoiRecord to and from a class_2487 tag keyed by the record's component names. write
 * stores every field except a null reviewerUuid or decisionReason. readWithMigration gives missing
 * optional keys defaults, refuses newer schemas and stamps the current schema version. Enum fields
 * are stored by constant name and read back through their parse methods.
 */
package com.renmerix.poi;

import java.util.UUID;

import net.minecraft.class_2487;

/**
 * Serializaci\u00f3n de {@link PoiRecord} hacia/desde {@link class_2487}.
 */
public final class PoiRecordCodec {
    private PoiRecordCodec() {
    }

    public static class_2487 write(PoiRecord poi) {
        class_2487 tag = new class_2487();
        tag.method_25927("poiId", poi.poiId());
        tag.method_10569("schemaVersion", poi.schemaVersion());
        tag.method_10582("name", poi.name());
        tag.method_10582("description", poi.description());
        tag.method_10582("category", poi.category());
        tag.method_10582("dimensionKey", poi.dimensionKey());
        tag.method_10549("x", poi.x());
        tag.method_10549("y", poi.y());
        tag.method_10549("z", poi.z());
        tag.method_10549("interactionRadius", poi.interactionRadius());
        tag.method_25927("requesterUuid", poi.requesterUuid());
        tag.method_10544("createdAt", poi.createdAt());
        tag.method_10544("updatedAt", poi.updatedAt());
        // Stored as the constant's name and read back through NominationStatus.parse.
        tag.method_10582("nominationStatus", poi.nominationStatus().name());
        // A null reviewer or reason is omitted rather than written, and the reader maps the
        // missing key back to null.
        if (poi.reviewerUuid() != null) {
            tag.method_25927("reviewerUuid", poi.reviewerUuid());
        }
        if (poi.decisionReason() != null) {
            tag.method_10582("decisionReason", poi.decisionReason());
        }
        // Always written; it stays 0 until a decision is recorded.
        tag.method_10544("decidedAt", poi.decidedAt());
        tag.method_10582("poiType", poi.poiType().name());
        tag.method_10556("active", poi.active());
        tag.method_10569("stateVersion", poi.stateVersion());
        return tag;
    }

    /**
     * Lectura tolerante: los campos opcionales que falten toman un valor por defecto. Falla si el
     * registro tiene un {@code schemaVersion} m\u00e1s nuevo que el soportado.
     */
    public static PoiRecord readWithMigration(class_2487 tag) {
        // A tag without schemaVersion counts as version 0, so it is treated as older and accepted.
        int storedSchemaVersion = tag.method_10545("schemaVersion") ? tag.method_10550("schemaVersion") : 0;

        // A stored version of 2 against a current 1 throws here, which stops the load rather than
        // reading an unknown layout.
        if (storedSchemaVersion > PoiRecord.CURRENT_SCHEMA_VERSION) {
            throw new IllegalStateException("PoiRecord con schemaVersion=" + storedSchemaVersion
                    + " es m\u00e1s nuevo que el soportado por este build (" + PoiRecord.CURRENT_SCHEMA_VERSION + "). "
                    + "No se adivina el formato: actualiza el mod antes de cargar este mundo.");
        }

        UUID poiId = tag.method_25926("poiId");
        String name = tag.method_10558("name");
        String description = tag.method_10558("description");
        String category = tag.method_10558("category");
        String dimensionKey = tag.method_10558("dimensionKey");
        double x = tag.method_10574("x");
        double y = tag.method_10574("y");
        double z = tag.method_10574("z");
        double interactionRadius = tag.method_10574("interactionRadius");
        UUID requesterUuid = tag.method_25926("requesterUuid");
        long createdAt = tag.method_10537("createdAt");
        // A missing updatedAt falls back to createdAt.
        long updatedAt = tag.method_10545("updatedAt") ? tag.method_10537("updatedAt") : createdAt;

        // A missing or unparseable status is read as SUBMITTED.
        NominationStatus status = tag.method_10545("nominationStatus")
                ? NominationStatus.parse(tag.method_10558("nominationStatus")).orElse(NominationStatus.SUBMITTED)
                : NominationStatus.SUBMITTED;

        UUID reviewerUuid = tag.method_25928("reviewerUuid") ? tag.method_25926("reviewerUuid") : null;
        String decisionReason = tag.method_10545("decisionReason") ? tag.method_10558("decisionReason") : null;
        long decidedAt = tag.method_10545("decidedAt") ? tag.method_10537("decidedAt") : 0L;

        // PoiType.parse trims and ignores case, so " gym " reads as GYM; anything else falls back
        // to NONE.
        PoiType poiType = tag.method_10545("poiType")
                ? PoiType.parse(tag.method_10558("poiType")).orElse(PoiType.NONE)
                : PoiType.NONE;

        boolean active = tag.method_10577("active");
        // A missing stateVersion is read as 1, the same value a fresh nomination gets.
        int stateVersion = tag.method_10545("stateVersion") ? tag.method_10550("stateVersion") : 1;

        // The stored schema version is not kept, so a record loaded at version 0 is saved back as
        // CURRENT_SCHEMA_VERSION.
        return new PoiRecord(poiId, PoiRecord.CURRENT_SCHEMA_VERSION, name, description, category, dimensionKey,
                x, y, z, interactionRadius, requesterUuid, createdAt, updatedAt,
                status, reviewerUuid, decisionReason, decidedAt, poiType, active, stateVersion);
    }
}
