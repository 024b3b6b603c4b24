// Stand-in for Minecraft's Packet (class_2596): a packet for a listener type; the stand-in only records sent packets.
package net.minecraft;

/**
 * Declares no methods, unlike the game's Packet, which declares apply(listener) among others.
 */
public interface class_2596<T> {
}
