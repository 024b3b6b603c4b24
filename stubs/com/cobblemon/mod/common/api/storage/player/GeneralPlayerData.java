// Stand-in for Cobblemon's GeneralPlayerData: per-player Cobblemon data such as key items.
package com.cobblemon.mod.common.api.storage.player;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;
import net.minecraft.class_2960;

public class GeneralPlayerData {
    private final UUID uuid;
    private final Set<class_2960> keyItems = new HashSet<>();

    public GeneralPlayerData(UUID uuid) {
        this.uuid = uuid;
    }

    public Set<class_2960> getKeyItems() {
        return keyItems;
    }
}
