/*
 * Turns a structure's render matrix to match its block state's field_12481 facing, so callers
 * apply it to the stack before drawing the model.
 */
package com.renmerix.client.renderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
final class StructureFacing {
    private StructureFacing() {
    }

    static void apply(class_4587 stack, class_2680 state) {
        // States without that property count as field_11035, which gets no rotation. field_11043
        // turns 180 degrees, field_11034 90 and field_11039 270, all about the
        // class_7833.field_40716 axis.
        class_2350 direction = state.method_28498(class_2741.field_12481)
            ? state.method_11654(class_2741.field_12481)
            : class_2350.field_11035;
        float degrees = switch (direction) {
            case field_11043 -> 180.0f;
            case field_11034 -> 90.0f;
            case field_11039 -> 270.0f;
            default -> 0.0f;
        };
        stack.method_22907(class_7833.field_40716.rotationDegrees(degrees));
    }
}
