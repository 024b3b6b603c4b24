// Stand-in for Minecraft's AbstractBlock (class_4970): block settings and the overridable block hooks with their
// default behaviour. With class_2251 Settings and class_4971 AbstractBlockState (class_2680 carries the state logic).
package net.minecraft;

import java.util.function.ToIntFunction;

public abstract class class_4970 {
    protected final class_2251 settings;

    protected class_4970(class_2251 settings) {
        this.settings = settings;
    }

    boolean isAir() {
        return settings.air;
    }

    boolean isReplaceable() {
        return settings.replaceable || settings.air;
    }

    /** onUse: right-click with an empty hand or after the item passed. */
    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        return class_1269.field_5811;
    }

    /** onUseWithItem: right-click holding an item; PASS_TO_DEFAULT_BLOCK_INTERACTION goes on to onUse. */
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player,
            class_1268 hand, class_3965 hit) {
        return class_9062.field_47731;
    }

    /** getRenderType: MODEL. */
    protected class_2464 method_9604(class_2680 state) {
        return class_2464.field_11458;
    }

    /** getOutlineShape: a full cube. */
    protected class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return class_259.method_1077();
    }

    /** getCollisionShape: the outline shape, or empty when the block has no collision. */
    protected class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return settings.collidable ? method_9530(state, world, pos, context) : class_259.method_1073();
    }

    /** getFluidState. */
    protected class_3610 method_9545(class_2680 state) {
        return class_3610.EMPTY;
    }

    /** onStateReplaced: drops the block entity when the block changes. */
    protected void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        if (state.method_31709() && !state.method_27852(newState.method_26204())) {
            world.method_8544(pos);
        }
    }

    /** scheduledTick: runs when a tick scheduled with World.scheduleBlockTick is due. */
    protected void method_9588(class_2680 state, class_3218 world, class_2338 pos, class_5819 random) {
    }

    /** onBlockAdded. */
    protected void method_9615(class_2680 state, class_1937 world, class_2338 pos, class_2680 oldState, boolean notify) {
    }

    /** neighborUpdate. */
    protected void method_9612(class_2680 state, class_1937 world, class_2338 pos, class_2248 sourceBlock, class_2338 sourcePos,
            boolean notify) {
    }

    /** onBlockBreakStart: a player starts hitting the block. */
    protected void method_9606(class_2680 state, class_1937 world, class_2338 pos, class_1657 player) {
    }

    /** calcBlockBreakingDelta: the share of the block broken per tick with bare hands. */
    protected float method_9594(class_2680 state, class_1657 player, class_1922 world, class_2338 pos) {
        float hardness = settings.hardness;
        if (hardness < 0.0F) {
            return 0.0F;
        }
        // Unlike Minecraft, the player's mining speed, tool and effects are ignored here: the
        // speed is taken as 1 and the divisor is always 30, even for a block that needs a tool,
        // where Minecraft divides by 100. A hardness of 0 gives exactly 1 rather than dividing by
        // zero. Example: hardness 1.5 gives 1 / 1.5 / 30 ≈ 0.0222 per tick, so about 45 ticks to
        // break.
        return hardness == 0.0F ? 1.0F : 1.0F / hardness / 30.0F;
    }

    public static abstract class class_4971 {
        protected class_4971() {
        }
    }

    public static class class_2251 {
        boolean air;
        boolean replaceable;
        boolean collidable = true;
        float hardness;

        protected class_2251() {
        }

        /** create. */
        public static class_2251 method_9637() {
            return new class_2251();
        }

        /** mapColor (maps are not drawn here). */
        public class_2251 method_31710(class_3620 color) {
            // The color is dropped, unlike Minecraft, which keeps it as the block's map color.
            return this;
        }

        /** strength: hardness (and blast resistance, not kept). */
        public class_2251 method_9632(float strength) {
            this.hardness = strength;
            return this;
        }

        /** nonOpaque (rendering only). */
        public class_2251 method_22488() {
            return this;
        }

        /** sounds (not played here). */
        public class_2251 method_9626(class_2498 group) {
            return this;
        }

        /** dropsNothing: drops are not simulated here. */
        public class_2251 method_9624() {
            return this;
        }

        /** luminance: the light a state gives off (there is no lighting here). */
        public class_2251 method_9631(ToIntFunction<class_2680> luminance) {
            return this;
        }

        /** The settings of air: no collision, replaceable. */
        class_2251 air() {
            this.air = true;
            this.replaceable = true;
            this.collidable = false;
            return this;
        }

        /** The settings of a fluid block: no collision, replaceable. */
        class_2251 fluid() {
            this.replaceable = true;
            this.collidable = false;
            return this;
        }
    }
}
