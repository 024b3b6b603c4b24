// Stand-in for Minecraft's RegistryByteBuf (class_9129): a packet buffer that also carries the registry manager.
package net.minecraft;

import io.netty.buffer.ByteBuf;

public class class_9129 extends class_2540 {
    private final class_5455 registryManager;

    /**
     * Minecraft's RegistryByteBuf has no one-argument constructor; this one falls back to
     * class_5455.field_40585.
     */
    public class_9129(ByteBuf parent) {
        this(parent, class_5455.field_40585);
    }

    public class_9129(ByteBuf parent, class_5455 registryManager) {
        super(parent);
        this.registryManager = registryManager;
    }
}
