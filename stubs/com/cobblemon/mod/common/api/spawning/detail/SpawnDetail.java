// Stand-in for Cobblemon's SpawnDetail: one spawnable thing with its bucket, weight and labels.
package com.cobblemon.mod.common.api.spawning.detail;

import java.util.Set;

public abstract class SpawnDetail {
    private final String id;
    private final String bucket;
    private final float weight;
    private final Set<String> labels;

    protected SpawnDetail(String id, String bucket, float weight, Set<String> labels) {
        this.id = id;
        this.bucket = bucket;
        this.weight = weight;
        this.labels = Set.copyOf(labels);
    }

    /**
     * A plain string here, where Cobblemon returns a SpawnBucket object.
     */
    public String getBucket() {
        return bucket;
    }

    public float getWeight() {
        return weight;
    }

    public Set<String> getLabels() {
        return labels;
    }
}
