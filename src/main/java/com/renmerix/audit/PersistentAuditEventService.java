/*
 * Implements AuditEventService on the server's OdysseySavedData: record builds a sanitized event
 * through OdysseyAuditEvent.create and stores it, and recent passes the limit straight to the
 * saved data.
 */
package com.renmerix.audit;

import com.renmerix.core.api.AuditEventService;
import com.renmerix.data.OdysseySavedData;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public final class PersistentAuditEventService implements AuditEventService {
	@Override
	public void record(MinecraftServer server, String type, UUID actorUuid, String detail) {
		OdysseySavedData.get(server).addAuditEvent(OdysseyAuditEvent.create(type, actorUuid, detail));
	}

	@Override
	public List<OdysseyAuditEvent> recent(MinecraftServer server, int limit) {
		return OdysseySavedData.get(server).recentAuditEvents(limit);
	}
}
