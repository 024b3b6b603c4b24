// Stand-in for Minecraft's Camera (class_4184): yaw and pitch.
package net.minecraft;

public class class_4184 {
    /**
     * Neither field is ever set in this stub, so both getters return 0.
     */
    private float yaw;
    private float pitch;

    public float method_19330() {
        return yaw;
    }

    public float method_19329() {
        return pitch;
    }
}
