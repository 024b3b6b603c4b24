/*
 * Records audit events per server with a type, an actor UUID and details, and lists recent events
 * given a limit.
 */
package com.renmerix.core.api;

import com.renmerix.audit.OdysseyAuditEvent;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface AuditEventService {
    void record(MinecraftServer server, String type, UUID actor, String details);
    List<OdysseyAuditEvent> recent(MinecraftServer server, int limit);
}
