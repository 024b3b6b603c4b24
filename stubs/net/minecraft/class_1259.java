// Stand-in for Minecraft's BossBar (class_1259): name, colour, style, progress. With class_1260 Color, class_1261 Style.
package net.minecraft;

public abstract class class_1259 {
    private class_2561 name;
    private float percent = 1.0F;
    private class_1260 color;
    private final class_1261 style;

    /**
     * Takes no UUID and keeps no sky, music or fog flags, unlike Minecraft's BossBar.
     */
    protected class_1259(class_2561 name, class_1260 color, class_1261 style) {
        this.name = name;
        this.color = color;
        this.style = style;
    }

    /** getName. */
    public class_2561 method_5414() {
        return name;
    }

    /** setName. */
    public void method_5413(class_2561 name) {
        this.name = name;
    }

    /** getPercent. */
    public float method_5412() {
        return percent;
    }

    /** setPercent. */
    public void method_5408(float percent) {
        this.percent = percent;
    }

    /** setColor. */
    public void method_5416(class_1260 color) {
        this.color = color;
    }

    @Override
    public String toString() {
        return "BossBar[" + name + ", " + percent + ", " + color + ", " + style + "]";
    }

    public enum class_1260 {
        field_5781,
        field_5784,
        field_5785,
        field_5780,
        field_5782,
        field_5783,
        field_5786,
        field_5788
    }

    public enum class_1261 {
        field_5795,
        field_5796,
        field_5793,
        field_5791,
        field_5790
    }
}
