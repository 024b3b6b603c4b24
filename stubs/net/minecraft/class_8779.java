// Stand-in for Minecraft's AdvancementEntry (class_8779): an advancement's id and its JSON definition.
package net.minecraft;

import com.google.gson.JsonObject;

/**
 * Minecraft's AdvancementEntry holds a parsed Advancement value; this record keeps the raw JSON.
 */
public record class_8779(class_2960 comp_1919, JsonObject json) {
}
