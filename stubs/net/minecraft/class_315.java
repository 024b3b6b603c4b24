// Stand-in for Minecraft's GameOptions (class_315): perspective, field of view, hidden HUD and a few key bindings.
package net.minecraft;

/**
 * Nothing is loaded from or saved to options.txt here, while Minecraft's GameOptions loads it when
 * created.
 */
public class class_315 {
    public boolean field_1842;
    public final class_304 field_1886 = new class_304("key.use", 1, "key.categories.gameplay");
    public final class_304 field_1904 = new class_304("key.attack", 0, "key.categories.gameplay");
    public final class_304 field_1831 = new class_304("key.pickItem", 2, "key.categories.gameplay");
    private final class_7172<Integer> fov = new class_7172<>(70);
    private class_5498 perspective = class_5498.field_26664;

    public class_5498 method_31044() {
        return perspective;
    }

    public void method_31043(class_5498 perspective) {
        this.perspective = perspective;
    }

    public class_7172<Integer> method_41808() {
        return fov;
    }
}
