/*
 * Holds particle and lighting settings as public mutable fields with defaults. The accessor
 * methods correct out-of-range values when they are read rather than rejecting them.
 */
package com.renmerix.core;

import java.util.LinkedHashMap;
import java.util.Map;

public final class StructureAmbienceConfig {
    public int typedParticlesVersion = 1;
    public boolean lightingEnabled = true;
    public boolean lureParticlesEnabled = true;
    public int lureParticleCount = 8;
    public int lureParticleIntervalSeconds = 1;
    public double lureParticleHeight = 5.0D;
    public String defaultLureParticle = "minecraft:cherry_leaves";
    public Map<String, String> lureParticlesByType = new LinkedHashMap<>(Map.of(
            "glaciar", "minecraft:snowflake",
            "lluvioso", "minecraft:falling_water",
            "volcanico", "minecraft:ash"
    ));

    /**
     * Clamps to 0..16, so 20 reads as 16 and -3 reads as 0.
     */
    public int count() { return Math.max(0, Math.min(16, lureParticleCount)); }
    /**
     * Clamps to 1..60 seconds, so 0 reads as 1.
     */
    public int interval() { return Math.max(1, Math.min(60, lureParticleIntervalSeconds)); }
    /**
     * NaN or infinity falls back to 5.0; otherwise the value is clamped to 4..10, so 12.5 reads as
     * 10.
     */
    public double height() { return Double.isFinite(lureParticleHeight) ? Math.max(4.0D, Math.min(10.0D, lureParticleHeight)) : 5.0D; }
    /**
     * A null map or an unmapped lure falls back to defaultLureParticle, which is returned even
     * when it is null.
     */
    public String particle(String lure) {
        String selected = lureParticlesByType == null ? null : lureParticlesByType.get(lure);
        return selected == null ? defaultLureParticle : selected;
    }
}
