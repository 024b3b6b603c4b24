// Stand-in for Minecraft's Formatting (class_124): colour and style codes with their "§x" code.
package net.minecraft;

public enum class_124 {
    field_1080('7');

    private final char code;

    class_124(char code) {
        this.code = code;
    }

    @Override
    public String toString() {
        return "\u00a7" + code;
    }
}
