// Stand-in for Minecraft's ItemPlacementContext (class_1750): where a block item would place its block
// (the clicked block if it can be replaced, else the block next to the clicked face).
package net.minecraft;

public class class_1750 extends class_1838 {
    private final class_2338 placementPos;
    private final boolean replacingClicked;

    public class_1750(class_1838 context) {
        this(context.method_8045(), context.method_8036(), context.method_20287(), context.method_8041(), context.hit());
    }

    public class_1750(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        super(world, player, hand, stack, hit);
        class_2338 clicked = hit.method_17777();
        // Uses the state's plain replaceable flag and ignores the item; the game asks canReplace
        // with this context, so there a slab can complete a slab.
        this.replacingClicked = world.method_8320(clicked).method_45474();
        this.placementPos = replacingClicked ? clicked : clicked.method_10093(hit.method_17780());
    }

    /** getBlockPos: the position the block goes to. */
    @Override
    public class_2338 method_8037() {
        return placementPos;
    }

    /** canPlace: the target position can be replaced. */
    public boolean method_7716() {
        return replacingClicked || method_8045().method_8320(placementPos).method_45474();
    }
}
