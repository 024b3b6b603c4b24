// Stand-in for Minecraft's ToastManager (class_374): keeps the toasts shown, oldest first.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_374 {
    private final List<class_368> toasts = new ArrayList<>();

    public void method_1999(class_368 toast) {
        toasts.add(toast);
    }

    /** Every toast added so far, oldest first. */
    public List<class_368> toasts() {
        return toasts;
    }
}
