// Stand-in for Minecraft's ModelTransformationMode (class_811): how an item model is placed (first person left and right hand).
package net.minecraft;

public enum class_811 {
    /**
     * Only the two first-person modes exist here; Minecraft's enum also has the third-person,
     * head, GUI, ground and fixed modes.
     */
    field_4321,
    field_4322
}
