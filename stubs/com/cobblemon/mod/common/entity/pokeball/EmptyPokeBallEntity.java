// Stand-in for Cobblemon's EmptyPokeBallEntity: a thrown Poké Ball with its thrower and item.
package com.cobblemon.mod.common.entity.pokeball;

import com.cobblemon.mod.common.CobblemonEntities;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2487;
import net.minecraft.class_2945;

public class EmptyPokeBallEntity extends class_1297 {
    private class_1297 owner;
    private class_1799 stack = class_1799.field_8037;

    public EmptyPokeBallEntity(class_1299<? extends EmptyPokeBallEntity> type, class_1937 world) {
        super(type, world);
    }

    public EmptyPokeBallEntity(class_1937 world, class_1297 owner, class_1799 stack) {
        this(CobblemonEntities.EMPTY_POKEBALL, world);
        this.owner = owner;
        this.stack = stack.method_7972();
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
    }

    @Override
    protected void method_5749(class_2487 nbt) {
    }

    @Override
    protected void method_5652(class_2487 nbt) {
    }

    /** The thrower. */
    public class_1297 method_24921() {
        return owner;
    }

    /** The ball's item. */
    public class_1799 method_7495() {
        return stack;
    }
}
