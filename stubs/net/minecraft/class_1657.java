// Stand-in for Minecraft's PlayerEntity (class_1657): game profile, inventory, abilities, item cooldowns and the
// open screen handler. Its tick ticks the inventory's stacks.
package net.minecraft;

import com.mojang.authlib.GameProfile;

import java.util.List;
import java.util.OptionalInt;

public abstract class class_1657 extends class_1309 {
    public final class_1723 field_7498;
    public class_1703 field_7512;

    private final GameProfile profile;
    private final class_1661 inventory;
    private final class_1656 abilities = new class_1656();
    private final class_1796 cooldowns;
    private int nextSyncId;

    public class_1657(class_1937 world, class_2338 pos, float yaw, GameProfile profile) {
        super(class_1299.field_6097, world);
        this.profile = profile;
        method_5826(profile.getId());
        method_5808(pos.method_10263() + 0.5, pos.method_10264(), pos.method_10260() + 0.5, yaw, 0.0F);
        this.inventory = new class_1661(this);
        this.field_7498 = new class_1723(inventory, world == null || !world.method_8608(), this);
        this.field_7512 = field_7498;
        this.cooldowns = new class_1796(this::cooldownClock);
    }

    protected int cooldownClock() {
        return field_6012;
    }

    /** tick: the inventory's stacks get their inventoryTick (slot index, and whether it is the selected slot). */
    @Override
    public void method_5773() {
        super.method_5773();
        for (List<class_1799> list : List.of(inventory.field_7547, inventory.field_7548, inventory.field_7544)) {
            for (int i = 0; i < list.size(); i++) {
                class_1799 stack = list.get(i);
                if (!stack.method_7960()) {
                    stack.method_7909().method_7888(stack, method_37908(), this, i, inventory.field_7545 == i);
                }
            }
        }
    }

    public GameProfile method_7334() {
        return profile;
    }

    @Override
    public class_2561 method_5477() {
        return class_2561.method_43470(profile.getName());
    }

    @Override
    public String method_5820() {
        return profile.getName();
    }

    @Override
    public float method_5751() {
        return 1.62F;
    }

    public class_1661 method_31548() {
        return inventory;
    }

    public class_1656 method_31549() {
        return abilities;
    }

    public class_1796 method_7357() {
        return cooldowns;
    }

    public boolean method_7337() {
        return abilities.field_7477;
    }

    public boolean method_7325() {
        return false;
    }

    public boolean method_7294() {
        return abilities.field_7476;
    }

    /**
     * Pos, facing and stack are ignored, so only the ability flag counts; the game also lets a
     * stack be placed when its components allow that block.
     */
    public boolean method_7343(class_2338 pos, class_2350 facing, class_1799 stack) {
        return abilities.field_7476;
    }

    @Override
    public class_1799 method_6047() {
        return inventory.method_7391();
    }

    @Override
    public class_1799 method_6079() {
        return inventory.field_7544.get(0);
    }

    public boolean method_7270(class_1799 stack) {
        return inventory.method_7394(stack);
    }

    public void method_17356(class_3414 sound, class_3419 category, float volume, float pitch) {
    }

    public void method_7353(class_2561 message, boolean overlay) {
    }

    /** Drops the stack in front of the player as an item entity spawned in its world; null for an empty stack. */
    public class_1542 method_7328(class_1799 stack, boolean retainOwnership) {
        if (stack.method_7960() || method_37908() == null) {
            return null;
        }
        class_1542 item = new class_1542(method_37908(), method_23317(), method_23318() + method_5751() - 0.3, method_23321(), stack);
        item.method_6982(40);
        if (retainOwnership) {
            item.method_6981(this);
        }
        method_37908().method_8649(item);
        return item;
    }

    /** Opens the factory's handler as the current one and records it; the sync id is returned. */
    public OptionalInt method_17355(class_3908 factory) {
        if (factory == null) {
            return OptionalInt.empty();
        }
        if (field_7512 != field_7498) {
            method_7346();
        }
        nextSyncId = nextSyncId % 100 + 1;
        class_1703 handler = factory.createMenu(nextSyncId, inventory, this);
        if (handler == null) {
            return OptionalInt.empty();
        }
        field_7512 = handler;
        onScreenOpened(factory, handler);
        return OptionalInt.of(nextSyncId);
    }

    protected void onScreenOpened(class_3908 factory, class_1703 handler) {
    }

    public void method_7346() {
        field_7512.method_7595(this);
        field_7512 = field_7498;
    }
}
