// Stand-in for Minimons' MinimonDisplayBlockEntity: a display block holding a MinimonData plus
// hide-block, auto-rotate and scale settings.
package com.minimons.block.entity;

import com.minimons.data.MinimonData;

import net.minecraft.class_2338;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;

public class MinimonDisplayBlockEntity extends class_2586 {
    private MinimonData minimonData;
    private boolean hideBlock;
    private boolean autoRotate;
    private float scale = 1.0f;

    public MinimonDisplayBlockEntity(class_2591<?> type, class_2338 pos, class_2680 state) {
        super(type, pos, state);
    }

    public MinimonData getMinimonData() {
        return minimonData;
    }

    public void setMinimonData(MinimonData minimonData) {
        this.minimonData = minimonData;
    }

    public boolean isHideBlock() {
        return hideBlock;
    }

    public void setHideBlock(boolean hideBlock) {
        this.hideBlock = hideBlock;
    }

    public void setAutoRotate(boolean autoRotate) {
        this.autoRotate = autoRotate;
    }

    public float getScale() {
        return scale;
    }

    public void setScale(float scale) {
        this.scale = scale;
    }
}
