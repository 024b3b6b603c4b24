// Stand-in for Minecraft's ClientPlayerEntity (class_746): the client's own player, with its network handler and the
// messages shown to it (chat and action bar).
package net.minecraft;

import com.mojang.authlib.GameProfile;
import java.util.ArrayList;
import java.util.List;

public class class_746 extends class_742 {
    public final class_634 field_3944;
    /** Every message shown to this player, chat and overlay, in order. */
    public final List<class_2561> messages = new ArrayList<>();
    /** The messages of {@link #messages} that were shown as overlay (action bar) text. */
    public final List<class_2561> overlayMessages = new ArrayList<>();

    public class_746(class_638 world, GameProfile profile, class_634 networkHandler) {
        super(world, profile);
        this.field_3944 = networkHandler;
    }

    @Override
    public void method_7353(class_2561 message, boolean overlay) {
        messages.add(message);
        if (overlay) {
            overlayMessages.add(message);
        }
    }
}
