// Stand-in for Minecraft's ClientPlayPacketListener (class_2602): the client side that play packets are sent to.
package net.minecraft;

/**
 * Declares no handlers, unlike the game's listener, which has one method per play packet.
 */
public interface class_2602 {
}
