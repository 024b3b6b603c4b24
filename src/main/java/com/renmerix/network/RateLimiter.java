/*
 * Enforces a per-UUID cooldown by remembering the time of the last accepted request for each key.
 * The caller supplies the time, and the map is concurrent so one limiter can be shared across
 * threads.
 */
package com.renmerix.network;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

public final class RateLimiter {
    private final long cooldownMillis;
    private final Map<UUID, Long> lastRequestAtMillis = new ConcurrentHashMap<>();

    public RateLimiter(long cooldownMillis) {
        if (cooldownMillis < 0L) {
            throw new IllegalArgumentException("cooldownMillis no puede ser negativo");
        }
        this.cooldownMillis = cooldownMillis;
    }

    /**
     * Rejects a request if less than the cooldown has passed since the key's last accepted one;
     * for example, with a 1000 ms cooldown, a last request at 5000 and now at 5600, it returns
     * false. Only accepted calls update the stored time.
     */
    public boolean tryAcquire(UUID key, long nowMillis) {
        Long last = lastRequestAtMillis.get(key);
        if (last != null && nowMillis - last < cooldownMillis) {
            return false;
        }

        lastRequestAtMillis.put(key, nowMillis);
        return true;
    }

    /**
     * With the same numbers, it returns 1000 minus 600, which is 400; it gives 0 for an unknown
     * key or once the cooldown has fully elapsed.
     */
    public long remainingCooldownMillis(UUID key, long nowMillis) {
        Long last = lastRequestAtMillis.get(key);
        if (last == null) {
            return 0L;
        }

        long elapsed = nowMillis - last;
        return Math.max(0L, cooldownMillis - elapsed);
    }
}
