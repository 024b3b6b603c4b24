// Stand-in for Minecraft's PersistentState (class_18): saved data with a dirty flag; the persistent state manager
// saves dirty states. With class_8645 Type (how to make a new state and how to load one from NBT).
package net.minecraft;

import java.util.function.BiFunction;
import java.util.function.Supplier;

public abstract class class_18 {
    private boolean dirty;

    /** writeNbt: the state's data. */
    public abstract class_2487 method_75(class_2487 nbt, class_7225.class_7874 registries);

    /** markDirty. */
    public void method_80() {
        method_78(true);
    }

    /** setDirty. */
    public void method_78(boolean dirty) {
        this.dirty = dirty;
    }

    /** isDirty. */
    public boolean method_79() {
        return dirty;
    }

    public record class_8645<T extends class_18>(Supplier<T> constructor, BiFunction<class_2487, class_7225.class_7874, T> deserializer,
            class_4284 type) {
    }
}
