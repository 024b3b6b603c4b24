// Stand-in for Minecraft's TrackedData (class_2940): a key into an entity's DataTracker.
package net.minecraft;

/**
 * Compares by identity, unlike the game's TrackedData, which compares by value, so only the same
 * key object finds its entry.
 */
public class class_2940<T> {
    private final int id;
    private final class_2941<T> handler;

    public class_2940(int id, class_2941<T> handler) {
        this.id = id;
        this.handler = handler;
    }

    @Override
    public String toString() {
        return "<entity data: " + id + ">";
    }
}
