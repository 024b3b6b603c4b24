// Stand-in for Minecraft's TagKey (class_6862): a tag's id; only damage type tags are used here.
package net.minecraft;

public record class_6862<T>(class_2960 comp_327) {
}
