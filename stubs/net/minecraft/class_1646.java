// Stand-in for Minecraft's VillagerEntity (class_1646): a passive mob; a child comes from this entity's own type.
package net.minecraft;

public class class_1646 extends class_1296 {
    public class_1646(class_1299<? extends class_1646> type, class_1937 world) {
        super(type, world);
    }

    public static class_5132.class_5133 method_26955() {
        return new class_5132.class_5133();
    }

    @Override
    public class_1296 method_5613(class_3218 world, class_1296 mate) {
        return method_7225(world, mate);
    }

    public class_1646 method_7225(class_3218 world, class_1296 mate) {
        // The child gets no villager type or setup from its parents or biome, as in the game.
        return method_5864().method_5883(world) instanceof class_1646 child ? child : null;
    }
}
