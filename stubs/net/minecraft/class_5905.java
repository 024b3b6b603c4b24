// Stand-in for Minecraft's TitleFadeS2CPacket (class_5905): title fade-in, stay and fade-out ticks.
package net.minecraft;

public class class_5905 implements class_2596<class_2602> {
    private final int fadeIn;
    private final int stay;
    private final int fadeOut;

    public class_5905(int fadeIn, int stay, int fadeOut) {
        this.fadeIn = fadeIn;
        this.stay = stay;
        this.fadeOut = fadeOut;
    }

    @Override
    public String toString() {
        return "TitleFadeS2CPacket{" + fadeIn + ", " + stay + ", " + fadeOut + "}";
    }
}
