// Stand-in for Minecraft's ItemEntity (class_1542): a dropped stack with owner, thrower and pickup delay.
package net.minecraft;

import java.util.UUID;

public class class_1542 extends class_1297 {
    private class_1799 stack = class_1799.field_8037;
    private UUID owner;
    private UUID thrower;
    private int pickupDelay;

    public class_1542(class_1299<? extends class_1542> type, class_1937 world) {
        super(type, world);
    }

    public class_1542(class_1937 world, double x, double y, double z, class_1799 stack) {
        this(class_1299.field_6052, world);
        method_5814(x, y, z);
        this.stack = stack;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    public class_1799 method_6983() {
        return stack;
    }

    public UUID getOwner() {
        return owner;
    }

    public void method_48349(UUID owner) {
        this.owner = owner;
    }

    public void method_6981(class_1297 thrower) {
        this.thrower = thrower == null ? null : thrower.method_5667();
    }

    public UUID getThrower() {
        return thrower;
    }

    public int getPickupDelay() {
        return pickupDelay;
    }

    public void method_6988() {
        pickupDelay = 10;
    }

    public void method_6982(int pickupDelay) {
        this.pickupDelay = pickupDelay;
    }

    public void method_6975() {
        pickupDelay = 0;
    }

    /**
     * Only the pickup delay counts down here; the game's item entity also moves, merges and
     * despawns at age 6000.
     */
    @Override
    public void method_5773() {
        super.method_5773();
        if (pickupDelay > 0 && pickupDelay != Short.MAX_VALUE) {
            pickupDelay--;
        }
    }
}
