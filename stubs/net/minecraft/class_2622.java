// Stand-in for Minecraft's BlockEntityUpdateS2CPacket (class_2622): the update of one block entity.
package net.minecraft;

public class class_2622 implements class_2596<class_2602> {
    /**
     * Holds the block entity object, where the game's packet copies its position, type and update
     * NBT when it is made.
     */
    private final class_2586 blockEntity;

    private class_2622(class_2586 blockEntity) {
        this.blockEntity = blockEntity;
    }

    public static class_2622 method_38585(class_2586 blockEntity) {
        return new class_2622(blockEntity);
    }

    @Override
    public String toString() {
        return "BlockEntityUpdateS2CPacket{" + blockEntity + "}";
    }
}
