/*
 * Converts audit events to and from an NBT compound (class_2487) with the keys eventId, timestamp,
 * type, actorUuid and detail; read expects the layout that write produces.
 */
package com.renmerix.audit;

import java.util.UUID;

import net.minecraft.class_2487;

public final class OdysseyAuditEventCodec {
	private OdysseyAuditEventCodec() {
	}

	public static class_2487 write(OdysseyAuditEvent event) {
		class_2487 tag = new class_2487();
		tag.method_25927("eventId", event.eventId());
		tag.method_10544("timestamp", event.timestamp());
		tag.method_10582("type", event.type());
		// actorUuid is stored only when present, and read restores null when the key is absent, so
		// events without an actor round-trip.
		if (event.actorUuid() != null) {
			tag.method_25927("actorUuid", event.actorUuid());
		}
		tag.method_10582("detail", event.detail());
		return tag;
	}

	public static OdysseyAuditEvent read(class_2487 tag) {
		UUID actorUuid = tag.method_25928("actorUuid") ? tag.method_25926("actorUuid") : null;
		return new OdysseyAuditEvent(
				tag.method_25926("eventId"),
				tag.method_10537("timestamp"),
				tag.method_10558("type"),
				actorUuid,
				tag.method_10558("detail"));
	}
}
