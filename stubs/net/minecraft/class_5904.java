// Stand-in for Minecraft's TitleS2CPacket (class_5904): shows a title text.
package net.minecraft;

public class class_5904 implements class_2596<class_2602> {
    private final class_2561 text;

    public class_5904(class_2561 text) {
        this.text = text;
    }

    @Override
    public String toString() {
        return "TitleS2CPacket{" + text.getString() + "}";
    }
}
