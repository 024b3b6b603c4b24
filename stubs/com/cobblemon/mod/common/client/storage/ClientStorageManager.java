// Stand-in for Cobblemon's ClientStorageManager: the client's party, for the client's player.
package com.cobblemon.mod.common.client.storage;

import net.minecraft.class_310;

public class ClientStorageManager {
    public ClientParty getParty() {
        class_310 client = class_310.method_1551();
        return new ClientParty(client == null || client.field_1724 == null ? null : client.field_1724.method_5667());
    }
}
