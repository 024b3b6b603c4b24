// Stand-in for Minecraft's PlayerSkinProvider (class_1071): every profile gets the default skin.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_1071 {
    static final class_8685 DEFAULT = new class_8685(class_2960.method_60656("textures/entity/player/wide/steve.png"));

    public class_8685 method_52862(GameProfile profile) {
        return DEFAULT;
    }
}
