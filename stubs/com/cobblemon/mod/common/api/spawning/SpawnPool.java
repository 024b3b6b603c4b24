// Stand-in for Cobblemon's SpawnPool: a named list of spawn details.
package com.cobblemon.mod.common.api.spawning;

import com.cobblemon.mod.common.api.spawning.detail.SpawnDetail;
import java.util.List;
import java.util.function.Supplier;

public class SpawnPool {
    private final String name;
    private final Supplier<List<SpawnDetail>> details;
    private List<SpawnDetail> loaded;

    public SpawnPool(String name, Supplier<List<SpawnDetail>> details) {
        this.name = name;
        this.details = details;
    }

    public synchronized List<SpawnDetail> getDetails() {
        if (loaded == null) {
            loaded = List.copyOf(details.get());
        }
        return loaded;
    }
}
