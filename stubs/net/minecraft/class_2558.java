// Stand-in for Minecraft's ClickEvent (class_2558): an action and its value (e.g. a command to run); with class_2559 Action.
package net.minecraft;

import java.util.Objects;

public class class_2558 {
    private final class_2559 action;
    private final String value;

    public class_2558(class_2559 action, String value) {
        this.action = action;
        this.value = value;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2558 e && e.action == action && Objects.equals(e.value, value);
    }

    @Override
    public int hashCode() {
        return Objects.hash(action, value);
    }

    @Override
    public String toString() {
        return "ClickEvent{" + action + ", " + value + "}";
    }

    /**
     * Holds one action constant, while Minecraft's Action enum has several.
     */
    public enum class_2559 {
        field_11750;
    }
}
