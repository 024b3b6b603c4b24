// Stand-in for Minecraft's SubtitleS2CPacket (class_5903): shows a subtitle text.
package net.minecraft;

public class class_5903 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5903(class_2561 text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "SubtitleS2CPacket{" + text.getString() + "}";
    }
}
