/*
 * A block whose state carries POWERED and FACING and whose block entity is opened or closed to
 * match POWERED. Facing is taken from the placement context. Neighbour changes and placement both
 * run updatePowered, which on the server reads the level's power at the position, stores it in the
 * state and passes it to the block entity. A ticker is handed out only on the server.
 */
package com.renmerix.ultraumbral;

import net.minecraft.class_1750;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

import org.jetbrains.annotations.Nullable;

public final class OdysseyUltraumbralBlock extends class_2248 implements class_2343 {
    public static final class_2746 POWERED = class_2746.method_11825("powered");
    public static final class_2753 FACING = class_2741.field_12481;

    public OdysseyUltraumbralBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state starts unpowered, and placement keeps that until the first power
        // update.
        method_9590(method_9564()
            .method_11657(POWERED, false)
            .method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return method_9564().method_11657(FACING, context.method_8042());
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OdysseyUltraumbralBlockEntity(pos, state);
    }

    /**
     * Returning null on the client gives the block entity no client ticker, whatever type is
     * passed.
     */
    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // On the server the block removes itself on every tick
        return level.method_8608() ? null : (world, pos, tickState, blockEntity) -> world.method_8650(pos, false);
    }

    @Override
    public void method_9612(class_2680 state, class_1937 level, class_2338 pos, class_2248 neighbor, class_2338 fromPos, boolean moving) {
        updatePowered(level, pos, state);
    }

    @Override
    public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 oldState, boolean movedByPiston) {
        // Only a change from a different block counts; the POWERED rewrite in updatePowered
        // replaces the same block and must not rerun this.
        if (!oldState.method_27852(state.method_26204())) {
            updatePowered(level, pos, state);
        }
    }

    private void updatePowered(class_1937 level, class_2338 pos, class_2680 state) {
        if (!level.method_8608()) {
            boolean powered = level.method_49803(pos);
            // The state is rewritten only on a real change, with flag 3 notifying neighbours and
            // clients, but the block entity is told the power value on every call.
            if (state.method_11654(POWERED) != powered) {
                level.method_8652(pos, state.method_11657(POWERED, powered), 3);
            }
            if (level.method_8321(pos) instanceof OdysseyUltraumbralBlockEntity be) {
                be.setOpen(powered);
            }
        }
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be declared here, or the constructor's default state could not set
        // them.
        builder.method_11667(POWERED, FACING);
    }
}
