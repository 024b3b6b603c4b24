// Stand-in for Minecraft's PassiveEntity (class_1296): breeding age; breeding creates a child through method_5613.
package net.minecraft;

public abstract class class_1296 extends class_1314 {
    private int breedingAge;

    protected class_1296(class_1299<? extends class_1296> type, class_1937 world) {
        super(type, world);
    }

    public abstract class_1296 method_5613(class_3218 world, class_1296 mate);

    public void method_5614(int age) {
        this.breedingAge = age;
    }
}
