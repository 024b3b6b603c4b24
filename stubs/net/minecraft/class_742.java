// Stand-in for Minecraft's AbstractClientPlayerEntity (class_742): a player as the client sees it, with a skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public abstract class class_742 extends class_1657 {
    protected class_742(class_638 world, GameProfile profile) {
        // Starts at the origin facing angle 0, unlike Minecraft, which uses the world's spawn
        // point and angle.
        super(world, class_2338.field_10980, 0.0F, profile);
    }

    public class_8685 method_52814() {
        return class_1071.DEFAULT;
    }
}
