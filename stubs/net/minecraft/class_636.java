// Stand-in for Minecraft's ClientPlayerInteractionManager (class_636): sends the client's screen handler button clicks.
package net.minecraft;

import java.util.function.BiConsumer;

public class class_636 {
    private final BiConsumer<Integer, Integer> buttonClicks;

    /** The start gives where a click goes (sync id, button id), as the network would carry it to the server. */
    public class_636(BiConsumer<Integer, Integer> buttonClicks) {
        this.buttonClicks = buttonClicks;
    }

    public void method_2900(int syncId, int buttonId) {
        buttonClicks.accept(syncId, buttonId);
    }
}
