/*
 * Provides a process-wide clock that can be frozen. now reads the wall clock minus all time spent
 * paused, and while paused it stays at the pause instant.
 */
package com.renmerix.core;

public final class TestTimerClock {
    private static boolean paused;
    private static long pausedAt;
    private static long accumulatedPause;
    private TestTimerClock() {}
    public static synchronized long now() {
        long actual = paused ? pausedAt : System.currentTimeMillis();
        return actual - accumulatedPause;
    }
    public static synchronized boolean paused() { return paused; }
    /**
     * Pausing at 1000 and resuming at 1500 adds 500, so a wall time of 2000 then reads 1500.
     * Repeating the current state changes nothing.
     */
    public static synchronized void setPaused(boolean shouldPause) {
        if (paused == shouldPause) return;
        long actual = System.currentTimeMillis();
        if (shouldPause) { pausedAt = actual; paused = true; }
        else { accumulatedPause += Math.max(0L, actual - pausedAt); pausedAt = 0L; paused = false; }
    }
}
