// Stand-in for Minecraft's ItemUsageContext (class_1838): who used which stack on which block face.
package net.minecraft;

public class class_1838 {
    private final class_1937 world;
    private final class_1657 player;
    private final class_1268 hand;
    /**
     * Shift-click moves nothing in this stub and always returns the empty stack; in the game,
     * quickMove moves the stack between the container and the player's slots.
     */
    private final class_1799 stack;
    private final class_3965 hit;

    /** The player's held stack in that hand, in the player's world. */
    public class_1838(class_1657 player, class_1268 hand, class_3965 hit) {
        this(player.method_37908(), player, hand, player.method_5998(hand), hit);
    }

    public class_1838(class_1937 world, class_1657 player, class_1268 hand, class_1799 stack, class_3965 hit) {
        this.world = world;
        this.player = player;
        this.hand = hand;
        this.stack = stack;
        this.hit = hit;
    }

    protected final class_3965 hit() {
        return hit;
    }

    /** getBlockPos: the block clicked. */
    public class_2338 method_8037() {
        return hit.method_17777();
    }

    /** getSide: the face clicked. */
    public class_2350 method_8038() {
        return hit.method_17780();
    }

    /** getPlayer (may be null). */
    public class_1657 method_8036() {
        return player;
    }

    /** getStack. */
    public class_1799 method_8041() {
        return stack;
    }

    /** getWorld. */
    public class_1937 method_8045() {
        return world;
    }

    /** getHand. */
    public class_1268 method_20287() {
        return hand;
    }

    /** getHorizontalPlayerFacing: north without a player. */
    public class_2350 method_8042() {
        return player == null ? class_2350.field_11043 : player.method_5735();
    }
}
