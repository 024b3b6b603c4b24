// Stand-in for Minecraft's Inventory (class_1263): indexed item stacks.
package net.minecraft;

public interface class_1263 {
    int method_5439();

    class_1799 method_5438(int slot);

    class_1799 method_5434(int slot, int amount);

    void method_5447(int slot, class_1799 stack);

    default void method_5431() {
    }

    default boolean method_5443(class_1657 player) {
        return true;
    }
}
