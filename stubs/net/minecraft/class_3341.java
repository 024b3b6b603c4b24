// Stand-in for Minecraft's BlockBox (class_3341): an integer box with inclusive corners.
package net.minecraft;

/**
 * The constructor sorts the corners on each axis, so method_35414 counts whole blocks: corners at
 * x 5 and 2 give 5 - 2 + 1 = 4.
 */
public class class_3341 {
    private final int minX;
    private final int minY;
    private final int minZ;
    private final int maxX;
    private final int maxY;
    private final int maxZ;

    public class_3341(int minX, int minY, int minZ, int maxX, int maxY, int maxZ) {
        this.minX = Math.min(minX, maxX);
        this.minY = Math.min(minY, maxY);
        this.minZ = Math.min(minZ, maxZ);
        this.maxX = Math.max(minX, maxX);
        this.maxY = Math.max(minY, maxY);
        this.maxZ = Math.max(minZ, maxZ);
    }

    public int method_35414() {
        return maxX - minX + 1;
    }

    public int method_14663() {
        return maxZ - minZ + 1;
    }

    public class_2338 method_22874() {
        return new class_2338(minX + (maxX - minX + 1) / 2, minY + (maxY - minY + 1) / 2, minZ + (maxZ - minZ + 1) / 2);
    }
}
