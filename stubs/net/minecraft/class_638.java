// Stand-in for Minecraft's ClientWorld (class_638): the world as the client sees it (a client-side world; the start
// may mirror the server world in a subclass).
package net.minecraft;

public class class_638 extends class_1937 {
}
