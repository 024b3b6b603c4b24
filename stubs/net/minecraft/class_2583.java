// Stand-in for Minecraft's Style (class_2583): immutable formatting, click and hover events of a text; kept but not rendered.
package net.minecraft;

import java.util.EnumSet;
import java.util.Objects;
import java.util.Set;

public final class class_2583 {
    public static final class_2583 field_24360 = new class_2583(EnumSet.noneOf(class_124.class), null, null);

    private final Set<class_124> formattings;
    private final class_2558 clickEvent;
    private final class_2568 hoverEvent;

    private class_2583(Set<class_124> formattings, class_2558 clickEvent, class_2568 hoverEvent) {
        this.formattings = formattings;
        this.clickEvent = clickEvent;
        this.hoverEvent = hoverEvent;
    }

    public class_2583 method_27706(class_124 formatting) {
        // Adds the formatting to a set. Minecraft sets the matching field instead, so a new color
        // replaces the old one and RESET returns the empty style.
        Set<class_124> set = formattings.isEmpty() ? EnumSet.noneOf(class_124.class) : EnumSet.copyOf(formattings);
        set.add(formatting);
        return new class_2583(set, clickEvent, hoverEvent);
    }

    public class_2583 method_10958(class_2558 clickEvent) {
        return new class_2583(formattings, clickEvent, hoverEvent);
    }

    public class_2583 method_10949(class_2568 hoverEvent) {
        return new class_2583(formattings, clickEvent, hoverEvent);
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof class_2583 s && s.formattings.equals(formattings)
                && Objects.equals(s.clickEvent, clickEvent) && Objects.equals(s.hoverEvent, hoverEvent);
    }

    @Override
    public int hashCode() {
        return Objects.hash(formattings, clickEvent, hoverEvent);
    }
}
