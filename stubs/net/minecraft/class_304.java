// Stand-in for Minecraft's KeyBinding (class_304): a named key and whether it is held.
package net.minecraft;

public class class_304 {
    private final String translationKey;
    private boolean pressed;

    /**
     * The key code and category are ignored here, while Minecraft's KeyBinding keeps both.
     */
    public class_304(String translationKey, int code, String category) {
        this.translationKey = translationKey;
    }

    public void method_23481(boolean pressed) {
        this.pressed = pressed;
    }

    @Override
    public String toString() {
        return translationKey + (pressed ? " (pressed)" : "");
    }
}
