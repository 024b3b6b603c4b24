// Stand-in for Minecraft's SoundInstance (class_1113): with class_1114 AttenuationType.
package net.minecraft;

public interface class_1113 {
    public enum class_1114 {
        field_5478,
        field_5476
    }
}
