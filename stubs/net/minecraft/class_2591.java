// Stand-in for Minecraft's BlockEntityType (class_2591): a factory and the blocks it is valid for.
// With class_2592 Builder and class_5559 BlockEntityFactory.
package net.minecraft;

import java.util.Set;

public class class_2591<T extends class_2586> {
    private final class_5559<? extends T> factory;
    private final Set<class_2248> blocks;

    private class_2591(class_5559<? extends T> factory, Set<class_2248> blocks) {
        this.factory = factory;
        this.blocks = blocks;
    }

    /** instantiate(pos, state). */
    public T method_11032(class_2338 pos, class_2680 state) {
        return factory.method_32931(pos, state);
    }

    /** supports(state): the state's block is one of this type's blocks. */
    public boolean method_20526(class_2680 state) {
        return blocks.contains(state.method_26204());
    }

    @Override
    public String toString() {
        return "BlockEntityType{" + class_7923.field_41181.method_10221(this) + "}";
    }

    @FunctionalInterface
    public interface class_5559<T extends class_2586> {
        T method_32931(class_2338 pos, class_2680 state);
    }

    public static final class class_2592<T extends class_2586> {
        private final class_5559<? extends T> factory;
        private final Set<class_2248> blocks;

        private class_2592(class_5559<? extends T> factory, Set<class_2248> blocks) {
            this.factory = factory;
            this.blocks = blocks;
        }

        /** create(factory, blocks...). */
        public static <T extends class_2586> class_2592<T> method_20528(class_5559<? extends T> factory, class_2248... blocks) {
            // Set.of throws IllegalArgumentException when a block is passed twice; Minecraft
            // builds an ImmutableSet, which drops duplicates.
            return new class_2592<>(factory, Set.of(blocks));
        }

        /** build(dataFixerType): the type argument is ignored (the mod passes null). */
        public class_2591<T> method_11034(Object dataFixerType) {
            return new class_2591<>(factory, blocks);
        }
    }
}
