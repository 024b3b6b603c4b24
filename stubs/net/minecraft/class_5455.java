// Stand-in for Minecraft's DynamicRegistryManager (class_5455): gives a registry by its key; field_40585 sees the static registries
// and an empty registry for each data-driven key (structures, ...).
package net.minecraft;

public interface class_5455 extends class_7225.class_7874 {
    class_5455 field_40585 = new class_5455() {
        @Override
        public <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key) {
            return class_7923.byKey(key);
        }
    };

    <E> class_2378<E> method_30530(class_5321<? extends class_2378<? extends E>> key);
}
