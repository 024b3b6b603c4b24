// Stand-in for Minecraft's EntitySpawnS2CPacket (class_2604): an entity's spawn position and extra data.
package net.minecraft;

public class class_2604 implements class_2596<class_2602> {
    /**
     * Keeps the entity object and the position, while the game's packet copies the entity's id,
     * UUID, type, angles and velocity.
     */
    private final class_1297 entity;
    private final int entityData;
    private final double x;
    private final double y;
    private final double z;

    public class_2604(class_1297 entity, int entityData, class_2338 pos) {
        this.entity = entity;
        this.entityData = entityData;
        this.x = pos.method_10263();
        this.y = pos.method_10264();
        this.z = pos.method_10260();
    }

    public double method_11175() {
        return x;
    }

    public double method_11174() {
        return y;
    }

    public double method_11176() {
        return z;
    }

    public int method_11166() {
        return entityData;
    }

    @Override
    public String toString() {
        return "EntitySpawnS2CPacket{" + entity + " at " + x + ", " + y + ", " + z + "}";
    }
}
