// Stand-in for Minecraft's Mouse (class_312): the left button state.
package net.minecraft;

public class class_312 {
    private boolean leftButtonClicked;

    /**
     * This always gives false, because nothing sets the flag, while Minecraft's Mouse updates it
     * on each button event.
     */
    public boolean method_1608() {
        return leftButtonClicked;
    }
}
