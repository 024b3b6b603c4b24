// Stand-in for Minecraft's BlockEntity (class_2586): type, position, cached state, world, NBT hooks.
// The world sets the world and cached state when it places the entity (setWorld / setCachedState).
package net.minecraft;

public abstract class class_2586 {
    private final class_2591<?> type;
    protected class_1937 field_11863;
    protected final class_2338 field_11867;
    private class_2680 cachedState;
    private boolean removed;

    public class_2586(class_2591<?> type, class_2338 pos, class_2680 state) {
        this.type = type;
        this.field_11867 = pos.method_10062();
        this.cachedState = state;
    }

    /** getWorld (null until placed in a world). */
    public class_1937 method_10997() {
        return field_11863;
    }

    /** setWorld. */
    public void method_31662(class_1937 world) {
        this.field_11863 = world;
    }

    /** getPos. */
    public class_2338 method_11016() {
        return field_11867;
    }

    /** getCachedState. */
    public class_2680 method_11010() {
        return cachedState;
    }

    /** setCachedState. */
    public void method_31664(class_2680 state) {
        this.cachedState = state;
    }

    /** getType. */
    public class_2591<?> method_11017() {
        return type;
    }

    /** markDirty: the world is told its chunk changed (nothing else happens here). */
    public void method_5431() {
    }

    /** isRemoved. */
    public boolean method_11015() {
        return removed;
    }

    /** markRemoved. */
    public void method_11012() {
        this.removed = true;
    }

    /** cancelRemoval. */
    public void method_10996() {
        this.removed = false;
    }

    /** readNbt. */
    protected void method_11014(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** writeNbt. */
    protected void method_11007(class_2487 nbt, class_7225.class_7874 registries) {
    }

    /** read: loads the entity's data from NBT. */
    public final void method_58690(class_2487 nbt, class_7225.class_7874 registries) {
        // Only calls readNbt; Minecraft's version also loads the entity's components from the tag.
        method_11014(nbt, registries);
    }

    /** toUpdatePacket: none by default. */
    public class_2596<class_2602> method_38235() {
        return null;
    }

    /** toInitialChunkDataNbt: empty by default. */
    public class_2487 method_16887(class_7225.class_7874 registries) {
        return new class_2487();
    }
}
