// Stand-in for Minecraft's ServerBossBar (class_3213): a boss bar with the players who see it and a visible flag.
package net.minecraft;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.Set;

public class class_3213 extends class_1259 {
    private final Set<class_3222> players = new LinkedHashSet<>();
    private boolean visible = true;

    public class_3213(class_2561 name, class_1259.class_1260 color, class_1259.class_1261 style) {
        super(name, color, style);
    }

    /** addPlayer. */
    public void method_14088(class_3222 player) {
        // The player is only added to the set and gets no boss bar packet, while Minecraft sends
        // one when the bar is visible.
        players.add(player);
    }

    /** removePlayer. */
    public void method_14089(class_3222 player) {
        players.remove(player);
    }

    /** clearPlayers. */
    public void method_14094() {
        players.clear();
    }

    /** getPlayers. */
    public Collection<class_3222> method_14092() {
        return Collections.unmodifiableList(new ArrayList<>(players));
    }

    /** isVisible. */
    public boolean method_14093() {
        return visible;
    }

    /** setVisible. */
    public void method_14091(boolean visible) {
        this.visible = visible;
    }
}
