// Stand-in for Minecraft's ServerChunkManager (class_3215): hands out the server world's chunks.
package net.minecraft;

public class class_3215 {
    private final class_3218 world;

    class_3215(class_3218 world) {
        this.world = world;
    }

    /** getWorldChunk(x, z, create): a loaded chunk; with create, loads it first; otherwise null when unloaded. */
    public class_2818 method_12126(int chunkX, int chunkZ, boolean create) {
        if (create) {
            return world.method_8497(chunkX, chunkZ);
        }
        return world.method_8393(chunkX, chunkZ) ? world.chunkAt(chunkX, chunkZ) : null;
    }
}
