// Stand-in for Cobblemon's PosableState: the animation state of a posed model (aspects, model, pose, locators).
package com.cobblemon.mod.common.client.render.models.blockbench;

import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.entity.PoseType;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;

public abstract class PosableState {
    private Set<String> currentAspects = Set.of();
    private PosableModel currentModel;
    private PoseType currentPose;
    private float partialTicks;
    private final Map<String, MatrixWrapper> locatorStates = new HashMap<>();

    public void setCurrentAspects(Set<String> currentAspects) {
        this.currentAspects = Set.copyOf(currentAspects);
    }

    public PosableModel getCurrentModel() {
        return currentModel;
    }

    public void setCurrentModel(PosableModel currentModel) {
        this.currentModel = currentModel;
    }

    /**
     * Only stores the type here; Cobblemon picks the current model's first pose that matches it.
     */
    public void setPoseToFirstSuitable(PoseType poseType) {
        this.currentPose = poseType;
    }

    public void updatePartialTicks(float partialTicks) {
        this.partialTicks = partialTicks;
    }

    public Map<String, MatrixWrapper> getLocatorStates() {
        return locatorStates;
    }
}
