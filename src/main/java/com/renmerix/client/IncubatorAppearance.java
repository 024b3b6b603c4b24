/*
 * Gives the incubator items their client-side look. A model predicate flags the infinite display
 * stack, and a colour provider tints each layer from one of three palettes. infiniteDisplayStack
 * builds the marked EGG_INCUBATOR stack that IncubationScreen draws for the infinite incubator.
 */
package com.renmerix.client;

import com.renmerix.catalog.OdysseyItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_5272;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class IncubatorAppearance {

    /**
     * Custom data key written by infiniteDisplayStack and read by isInfiniteDisplay.
     */
    private static final String INFINITE_MARKER = "IncubatorVisualInfinite";
    /**
     * Colours indexed by tintIndex; each of the three palettes has 21 entries, indices 0 to 20.
     */
    private static final int[] NORMAL = {-4610709, -14847799, -9979666, -3167407, -11411, -4681, -4396812, -722950,
        -6443066, -15241271, -1576454, -2430217, -13925683, -1181441, -13408630, -12092514, -6492417, -1, -13145197,
        -6624513, -9309441};
    private static final int[] INFINITE = {-6330318, -1019619, -17067, -20933, -11145, -5718, -11360, -5940, -4753080,
        -821217, -11110, -6727, -26585, -11410, -7449815, -3901135, -12968, -1, -6726095, -6791, -1};
    private static final int[] SUPER = {-10992261, -7514922, -3960077, -5603355, -1787137, -6657, -1782017, -529153,
        -6453833, -7778345, -1584645, -860161, -5280793, -9217, -10137976, -9285987, -2119425, -1, -9678959, -17158,
        -1};

    private IncubatorAppearance() {}

    public static void register() {
        // Returns 1.0 for marked stacks and 0.0 for all others, so the item model can switch to
        // another look for the infinite display.
        class_5272.method_27879(OdysseyItems.EGG_INCUBATOR, class_2960.method_60655("cobble_go_odyssey",
                "incubator_infinite"), (stack, level, entity, seed) -> isInfiniteDisplay(stack) ? 1.0F : 0.0F);
        ColorProviderRegistry.ITEM.register((stack, tintIndex) -> {
            // The super check comes first, so a super incubator uses SUPER even if it carries the
            // marker.
            int[] palette = stack.method_31574(OdysseyItems.SUPER_EGG_INCUBATOR) ? SUPER : isInfiniteDisplay(stack)
                ? INFINITE : NORMAL;
            // A negative tint index or one of 21 and up gets opaque white instead of an array
            // error.
            return tintIndex >= 0 && tintIndex < palette.length ? palette[tintIndex] : 0xFFFFFFFF;
        }, OdysseyItems.EGG_INCUBATOR, OdysseyItems.SUPER_EGG_INCUBATOR);
    }

    public static class_1799 infiniteDisplayStack() {
        class_1799 stack = new class_1799(OdysseyItems.EGG_INCUBATOR);
        class_2487 tag = new class_2487();
        tag.method_10556(INFINITE_MARKER, true);
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        return stack;
    }

    /**
     * A stack without custom data gives the empty compound, whose boolean lookup is false.
     */
    private static boolean isInfiniteDisplay(class_1799 stack) {
        return stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461()
            .method_10577(INFINITE_MARKER);
    }
}
