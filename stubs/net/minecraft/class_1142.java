// Stand-in for Minecraft's MusicTracker (class_1142): background music, which never plays here.
package net.minecraft;

public class class_1142 {
    public void method_4859() {
    }
}
