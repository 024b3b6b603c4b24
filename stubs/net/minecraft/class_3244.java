// Stand-in for Minecraft's ServerPlayNetworkHandler (class_3244): keeps the packets sent to its player;
// teleport requests move the player at once.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_3244 {
    public final class_3222 field_14140;
    public final List<class_2596<?>> sentPackets = new ArrayList<>();

    public class_3244(class_3222 player) {
        this.field_14140 = player;
    }

    public class_3222 method_32311() {
        return field_14140;
    }

    public void method_14364(class_2596<?> packet) {
        // Packets only pile up in the list, while Minecraft writes them to the player's
        // connection.
        sentPackets.add(packet);
    }

    public void method_14363(double x, double y, double z, float yaw, float pitch) {
        field_14140.method_5808(x, y, z, yaw, pitch);
    }
}
