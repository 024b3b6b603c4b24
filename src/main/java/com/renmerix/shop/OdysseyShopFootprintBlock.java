/*
 * Defines the side piece of the shop counter, which OdysseyShopBlock places and keeps in sync. It
 * declares the same LIT and FACING property objects, so the counter can copy its values onto this
 * block's state. It glows at level 12 while lit and defaults to lit and south-facing.
 */
package com.renmerix.shop;

import net.minecraft.class_1922;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3726;
import net.minecraft.class_4970;

/** Side block of the shop counter: no outline, full collision. */
public final class OdysseyShopFootprintBlock extends class_2248 {
    public static final class_2746 LIT = class_2741.field_12548;
    public static final class_2753 FACING = class_2741.field_12481;

    public OdysseyShopFootprintBlock(class_4970.class_2251 properties) {
        // The light level is derived from LIT alone: 12 when true, 0 when false.
        super(properties.method_9631(state -> state.method_11654((class_2769<Boolean>) LIT) ? 12 : 0));
        this.method_9590(this.method_9564().method_11657(LIT, true).method_11657(FACING, class_2350.field_11035));
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // OdysseyShopBlock sets both properties on this block's states, so both must be declared
        // here.
        builder.method_11667(FACING, LIT);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1073();
    }

    /**
     * The returned collision shape is method_1077 of class_259, while the outline is empty.
     */
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }
}
