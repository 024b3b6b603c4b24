// Stand-in for Fabric API's Screens: the extra buttons listeners add to a screen. They are kept here per screen;
// whoever prints or clicks a screen's buttons reads this list as well.
package net.fabricmc.fabric.api.client.screen.v1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;
import net.minecraft.class_339;
import net.minecraft.class_437;

public final class Screens {
    private static final Map<class_437, List<class_339>> BUTTONS = new WeakHashMap<>();

    private Screens() {
    }

    public static synchronized List<class_339> getButtons(class_437 screen) {
        // This list is kept apart from the screen's own widgets, unlike Fabric API's list, which
        // reflects them.
        return BUTTONS.computeIfAbsent(screen, s -> new ArrayList<>());
    }
}
