// Stand-in for Fabric API's FabricClientCommandSource: the source of a client-side command; the launcher
// implements it (feedback goes to the client's player as a message).
package net.fabricmc.fabric.api.client.command.v2;

import net.minecraft.class_2172;
import net.minecraft.class_2561;

public interface FabricClientCommandSource extends class_2172 {
    void sendFeedback(class_2561 message);
}
