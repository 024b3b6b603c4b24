// Stand-in for Cobblemon's NPCClass: an NPC preset with its id and names.
package com.cobblemon.mod.common.api.npc;

import java.util.List;
import net.minecraft.class_2960;
import net.minecraft.class_5250;

public class NPCClass {
    private final class_2960 id;
    private final List<class_5250> names;

    public NPCClass(class_2960 id, List<class_5250> names) {
        this.id = id;
        this.names = List.copyOf(names);
    }

    public class_2960 getId() {
        return id;
    }

    public List<class_5250> getNames() {
        return names;
    }

    @Override
    public String toString() {
        return id.toString();
    }
}
