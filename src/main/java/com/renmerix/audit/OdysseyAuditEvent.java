/*
 * Immutable audit entry; create stamps a random UUID and the current epoch-millisecond time, and
 * passes the detail through sanitizeDetail.
 */
package com.renmerix.audit;

import java.util.UUID;
import java.util.regex.Pattern;

public record OdysseyAuditEvent(
		UUID eventId,
		long timestamp,
		String type,
		UUID actorUuid,
		String detail
) {
	private static final int MAX_DETAIL_LENGTH = 200;
	private static final Pattern CONTROL_CHARS = Pattern.compile("\\p{Cntrl}");

	public static OdysseyAuditEvent create(String type, UUID actorUuid, String detail) {
		return new OdysseyAuditEvent(
				UUID.randomUUID(), System.currentTimeMillis(), type, actorUuid, sanitizeDetail(detail));
	}

	public static String sanitizeDetail(String rawDetail) {
		if (rawDetail == null) {
			return "";
		}
		String noControlChars = CONTROL_CHARS.matcher(rawDetail).replaceAll(" ").trim();
		// Example: a 250-character detail keeps its first 200 characters plus "...", 203 in all,
		// while exactly 200 stays unchanged; null becomes "" and control characters become spaces
		// before trimming.
		return noControlChars.length() > MAX_DETAIL_LENGTH
				? noControlChars.substring(0, MAX_DETAIL_LENGTH) + "..."
				: noControlChars;
	}
}
