// Stand-in for Minecraft's PlayerListEntry (class_640): a player in the client's player list.
package net.minecraft;

import com.mojang.authlib.GameProfile;

public class class_640 {
    private final GameProfile profile;

    public class_640(GameProfile profile, boolean secureChatEnforced) {
        this.profile = profile;
    }

    public class_8685 method_52810() {
        // Always the same default skin, unlike Minecraft, which uses the profile's skin.
        return class_1071.DEFAULT;
    }
}
