// Stand-in for Fabric API's WorldRenderContext: what world-render listeners get; nothing is drawn, so it carries
// nothing. BlockOutlineContext names the block whose outline would be drawn.
package net.fabricmc.fabric.api.client.rendering.v1;

import net.minecraft.class_2680;

public interface WorldRenderContext {
    record BlockOutlineContext(class_2680 blockState) {
    }
}
