// Stand-in for Minimons' MinimonDisplayBlockEntityRenderer: the display's renderer, which draws
// nothing here (render is the method the mod's mixin targets).
package com.minimons.client.render;

import com.minimons.block.entity.MinimonDisplayBlockEntity;

import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

public class MinimonDisplayBlockEntityRenderer implements class_827<MinimonDisplayBlockEntity> {
    public MinimonDisplayBlockEntityRenderer(class_5614.class_5615 context) {
    }

    public void render(MinimonDisplayBlockEntity display, float tickDelta, class_4587 pose, class_4597 buffers,
            int light, int overlay) {
    }

    @Override
    public void method_3569(MinimonDisplayBlockEntity display, float tickDelta, class_4587 pose, class_4597 buffers,
            int light, int overlay) {
        render(display, tickDelta, pose, buffers, light, overlay);
    }
}
