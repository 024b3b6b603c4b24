// Stand-in for Minecraft's DataComponentTypes (class_9334): the item stack component types the mod uses.
// Custom data, custom name and lore are saved with the stack (names and lore as plain text).
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_9334 {
    /** CUSTOM_DATA. */
    public static final class_9331<class_9279> field_49628 = new class_9331<>("custom_data",
            value -> value.method_57461(),
            (nbt, key) -> class_9279.method_57456(nbt.method_10562(key)));
    /** CUSTOM_NAME. */
    public static final class_9331<class_2561> field_49631 = new class_9331<>("custom_name",
            value -> class_2519.method_23256(value.getString()),
            (nbt, key) -> class_2561.method_43470(nbt.method_10558(key)));
    /** LORE. */
    public static final class_9331<class_9290> field_49632 = new class_9331<>("lore",
            class_9334::encodeLore,
            class_9334::decodeLore);

    private static class_2520 encodeLore(class_9290 lore) {
        class_2499 list = new class_2499();
        for (class_2561 line : lore.comp_2400()) {
            list.add(class_2519.method_23256(line.getString()));
        }
        return list;
    }

    private static class_9290 decodeLore(class_2487 nbt, String key) {
        List<class_2561> lines = new ArrayList<>();
        for (class_2520 line : nbt.method_10554(key, 8)) {
            lines.add(class_2561.method_43470(line.method_10714()));
        }
        return new class_9290(lines);
    }
}
