// Stand-in for Minecraft's StatusEffectInstance (class_1293): effect, remaining ticks (-1 is infinite), amplifier, flags.
package net.minecraft;

public class class_1293 {
    private final class_6880<class_1291> type;
    private int duration;
    private final int amplifier;
    private final boolean ambient;
    private final boolean showParticles;
    private final boolean showIcon;

    public class_1293(class_6880<class_1291> type, int duration, int amplifier, boolean ambient, boolean showParticles,
            boolean showIcon) {
        this.type = type;
        this.duration = duration;
        this.amplifier = amplifier;
        this.ambient = ambient;
        this.showParticles = showParticles;
        this.showIcon = showIcon;
    }

    public class_6880<class_1291> method_5579() {
        return type;
    }

    public int method_5584() {
        return duration;
    }

    public int method_5578() {
        return amplifier;
    }

    /** One tick of the effect; false once it has run out. */
    boolean tick() {
        // Only counts down here; Minecraft's StatusEffectInstance also applies the effect's
        // per-tick behaviour.
        if (duration > 0) {
            duration--;
        }
        return duration != 0;
    }
}
