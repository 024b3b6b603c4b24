// Stand-in for Cobblemon's PlayerDataStoreManager: general data per player UUID, kept in memory.
package com.cobblemon.mod.common.api.storage.player;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;
import net.minecraft.class_1657;

public class PlayerDataStoreManager {
    private final Map<UUID, GeneralPlayerData> data = new ConcurrentHashMap<>();

    public GeneralPlayerData getGenericData(class_1657 player) {
        return getGenericData(player.method_5667());
    }

    public GeneralPlayerData getGenericData(UUID uuid) {
        return data.computeIfAbsent(uuid, GeneralPlayerData::new);
    }
}
