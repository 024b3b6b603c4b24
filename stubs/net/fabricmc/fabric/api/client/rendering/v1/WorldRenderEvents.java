// Stand-in for Fabric API's WorldRenderEvents: BLOCK_OUTLINE; every listener must return true for the vanilla
// outline to be drawn, the first false stops the chain.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.fabricmc.fabric.api.event.Event;
import net.fabricmc.fabric.api.event.EventFactory;

public final class WorldRenderEvents {
    public static final Event<BlockOutline> BLOCK_OUTLINE = EventFactory.createArrayBacked(BlockOutline.class,
            listeners -> (context, outline) -> {
                for (BlockOutline listener : listeners) {
                    if (!listener.onBlockOutline(context, outline)) {
                        return false;
                    }
                }
                return true;
            });

    private WorldRenderEvents() {
    }

    @FunctionalInterface
    public interface BlockOutline {
        boolean onBlockOutline(WorldRenderContext context, WorldRenderContext.BlockOutlineContext outline);
    }
}
