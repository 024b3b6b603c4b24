// Stand-in for Minecraft's ScreenHandlerType (class_3917): a factory for its screen handlers; with class_3918 Factory.
package net.minecraft;

public class class_3917<T extends class_1703> {
    public static final class_3917<class_1707> field_17326 =
            new class_3917<>((syncId, inv) -> new class_1707(class_3917.field_17326, syncId, inv, new class_1277(27), 3), null);
    public static final class_3917<class_1707> field_17327 =
            new class_3917<>((syncId, inv) -> new class_1707(class_3917.field_17327, syncId, inv, new class_1277(54), 6), null);

    private final class_3918<T> factory;

    /** The feature set is not checked. */
    public class_3917(class_3918<T> factory, class_7699 features) {
        this.factory = factory;
    }

    public T create(int syncId, class_1661 playerInventory) {
        return factory.create(syncId, playerInventory);
    }

    @FunctionalInterface
    public interface class_3918<T extends class_1703> {
        T create(int syncId, class_1661 playerInventory);
    }
}
