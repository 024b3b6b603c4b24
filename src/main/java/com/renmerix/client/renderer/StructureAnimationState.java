/*
 * Keeps per-structure animation state between frames. Each frame, sample receives the current
 * time, the wanted active flag and the idle clip, detects changes and picks a one-shot transition
 * clip. It then plays the idle clip, crossfading from the last returned pose for 0.4 time units
 * after a change. The first call only records state, so nothing blends in.
 */
package com.renmerix.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
final class StructureAnimationState {
    private boolean initialized;
    private boolean active;
    private double changedAt;
    private String idle;
    private String transition;
    private float[][] previousPose;
    private float[][] lastPose;

    float[][] sample(
        ApprovedStructureModel model,
        double time,
        boolean nextActive,
        String nextIdle,
        String activate,
        String deactivate
    ) {
        if (!initialized) {
            initialized = true;
            active = nextActive;
            idle = nextIdle;
            changedAt = time;
            transition = null;
        } else if (active != nextActive) {
            previousPose = lastPose;
            String oldIdle = idle;
            active = nextActive;
            idle = nextIdle;
            changedAt = time;
            transition = nextIdle.equals("ultra_reposo")
                ? "ultra_abrir"
                : oldIdle.equals("ultra_reposo")
                    ? "ultra_cerrar"
                    : active ? activate : deactivate;
        } else if (!nextIdle.equals(idle)) {
            previousPose = lastPose;
            String oldIdle = idle;
            idle = nextIdle;
            changedAt = time;
            transition = null;
            if (nextIdle.equals("ultra_reposo")) {
                transition = "ultra_abrir";
            } else if (oldIdle.equals("ultra_reposo")) {
                transition = "ultra_cerrar";
            }
        }

        double elapsed = Math.max(0.0, time - changedAt);
        double transitionLength = transition == null ? 0.0 : model.animationLength(transition);
        // Idle time starts once the transition ends: with a transition of length 1.0 and elapsed
        // 1.3, the idle clip is sampled at 0.3.
        float[][] pose = transition != null && elapsed < transitionLength
            ? model.sample(transition, elapsed)
            : model.sample(idle, Math.max(0.0, elapsed - transitionLength));
        // The blend ramps linearly. At elapsed 0.1 the blend is 0.25, so each of the nine channels
        // per bone is 75% old pose and 25% new. Bones beyond the shorter array keep the new pose,
        // and the array returned by model.sample is overwritten in place.
        if (previousPose != null && elapsed < 0.4) {
            float blend = (float) (elapsed / 0.4);
            for (int bone = 0; bone < Math.min(previousPose.length, pose.length); bone++) {
                for (int channel = 0; channel < 9; channel++) {
                    pose[bone][channel] = previousPose[bone][channel] * (1.0f - blend)
                        + pose[bone][channel] * blend;
                }
            }
        } else if (elapsed >= 0.4) {
            previousPose = null;
        }
        // Because the blended result is stored, a change that arrives mid-crossfade starts its
        // next blend from the pose that was actually shown.
        lastPose = pose;
        return pose;
    }
}
