// Stand-in for Minecraft's WorldChunk (class_2818): the block states, block entities and structure starts of one
// 16x16 column. The world keeps the chunk's data while it is unloaded (there is no chunk saving here).
// Tests set structure starts with method_12184 (setStructureStart), since there is no world generation.
package net.minecraft;

import java.util.Collection;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class class_2818 implements class_1922 {
    private final class_1937 world;
    private final class_1923 pos;
    private final Map<Long, class_2680> states = new HashMap<>();
    private final Map<Long, class_2586> blockEntities = new LinkedHashMap<>();
    private final Map<class_3195, class_3449> structureStarts = new LinkedHashMap<>();

    public class_2818(class_1937 world, class_1923 pos) {
        this.world = world;
        this.pos = pos;
    }

    /** getPos. */
    public class_1923 method_12004() {
        return pos;
    }

    @Override
    public class_2680 method_8320(class_2338 blockPos) {
        // Looks up the exact position, so one outside this chunk gives air, unlike the game's
        // WorldChunk, which reads the block at the same in-chunk x and z (x & 15, z & 15).
        class_2680 state = states.get(blockPos.method_10063());
        return state == null ? class_2246.field_10124.method_9564() : state;
    }

    @Override
    public class_2586 method_8321(class_2338 blockPos) {
        return blockEntities.get(blockPos.method_10063());
    }

    /** Stores a state (air clears the entry); returns the previous state. */
    class_2680 putState(class_2338 blockPos, class_2680 state) {
        class_2680 previous = state.method_26215() ? states.remove(blockPos.method_10063()) : states.put(blockPos.method_10063(), state);
        return previous == null ? class_2246.field_10124.method_9564() : previous;
    }

    void putBlockEntity(class_2586 blockEntity) {
        blockEntities.put(blockEntity.method_11016().method_10063(), blockEntity);
    }

    class_2586 removeBlockEntity(class_2338 blockPos) {
        return blockEntities.remove(blockPos.method_10063());
    }

    Collection<class_2586> blockEntities() {
        return blockEntities.values();
    }

    /** The highest y with a non-air block in column (x, z), or Integer.MIN_VALUE / 2 when the column is empty. */
    int topY(int x, int z) {
        int top = Integer.MIN_VALUE / 2;
        for (Map.Entry<Long, class_2680> entry : states.entrySet()) {
            class_2338 at = class_2338.method_10092(entry.getKey());
            if (at.method_10263() == x && at.method_10260() == z && at.method_10264() > top) {
                top = at.method_10264();
            }
        }
        return top;
    }

    /** Whether a block's collision shape in this chunk overlaps the box. */
    boolean collides(class_238 box) {
        for (Map.Entry<Long, class_2680> entry : states.entrySet()) {
            class_2338 at = class_2338.method_10092(entry.getKey());
            class_2680 state = entry.getValue();
            class_265 shape = state.method_26204().method_9549(state, world, at, class_3726.method_16194());
            for (double[] b : shape.boxes()) {
                class_238 placed = new class_238(at.method_10263() + b[0], at.method_10264() + b[1], at.method_10260() + b[2],
                        at.method_10263() + b[3], at.method_10264() + b[4], at.method_10260() + b[5]);
                if (placed.method_994(box)) {
                    return true;
                }
            }
        }
        return false;
    }

    /** getBlockEntityPositions. */
    public Set<class_2338> method_12021() {
        Set<class_2338> positions = new LinkedHashSet<>();
        for (class_2586 blockEntity : blockEntities.values()) {
            positions.add(blockEntity.method_11016());
        }
        return positions;
    }

    /** getStructureStarts. */
    public Map<class_3195, class_3449> method_12016() {
        return Collections.unmodifiableMap(structureStarts);
    }

    /** setStructureStart. */
    public void method_12184(class_3195 structure, class_3449 start) {
        structureStarts.put(structure, start);
    }

    @Override
    public String toString() {
        return "WorldChunk" + pos;
    }
}
