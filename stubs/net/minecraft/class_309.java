// Stand-in for Minecraft's Keyboard (class_309): a key event goes to the open screen.
package net.minecraft;

public class class_309 {
    private final class_310 client;

    public class_309(class_310 client) {
        this.client = client;
    }

    /** GLFW key callback: a press (action 1) or repeat (2) is handed to the open screen's keyPressed. */
    public void method_1466(long window, int key, int scancode, int action, int modifiers) {
        class_437 screen = client.field_1755;
        // A release (action 0) is dropped here, while Minecraft's Keyboard hands it to the
        // screen's keyReleased.
        if (screen != null && action != 0) {
            screen.method_25404(key, scancode, modifiers);
        }
    }

    /** GLFW char callback: a typed character is handed to the open screen's charTyped. */
    public void method_1457(long window, int codePoint, int modifiers) {
        class_437 screen = client.field_1755;
        if (screen != null) {
            screen.method_25400((char) codePoint, modifiers);
        }
    }
}
