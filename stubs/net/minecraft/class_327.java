// Stand-in for Minecraft's TextRenderer (class_327): with class_6415 TextLayerType. Widths are 6 px a character
// (formatting codes take none) and lines are wrapped at spaces.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;
import org.joml.Matrix4f;

public class class_327 {
    public int method_1727(String text) {
        return visibleLength(text) * 6;
    }

    public int method_27525(class_2561 text) {
        return method_1727(text.getString());
    }

    /** The longest start of the text that fits the width. */
    public String method_27523(String text, int width) {
        StringBuilder out = new StringBuilder();
        int used = 0;
        for (int i = 0; i < text.length(); i++) {
            char c = text.charAt(i);
            if (c == '\u00a7' && i + 1 < text.length()) {
                out.append(c).append(text.charAt(++i));
                continue;
            }
            if (used + 6 > width) {
                break;
            }
            used += 6;
            out.append(c);
        }
        return out.toString();
    }

    /** Splits the text into lines no wider than the width, breaking at spaces where it can. */
    public List<class_5481> method_1728(class_2561 text, int width) {
        List<class_5481> lines = new ArrayList<>();
        int perLine = Math.max(1, width / 6);
        for (String paragraph : text.getString().split("\n", -1)) {
            String rest = paragraph;
            while (visibleLength(rest) > perLine) {
                String head = method_27523(rest, perLine * 6);
                int space = rest.charAt(head.length()) == ' ' ? head.length() : head.lastIndexOf(' ');
                int cut = space > 0 ? space : head.length();
                lines.add(line(rest.substring(0, cut)));
                rest = rest.substring(cut).stripLeading();
            }
            lines.add(line(rest));
        }
        return lines;
    }

    /** Draws text in the world; nothing is drawn here. Returns the x after the text. */
    public int method_27521(String text, float x, float y, int color, boolean shadow, Matrix4f matrix,
            class_4597 vertexConsumers, class_6415 layerType, int backgroundColor, int light) {
        return (int) x + method_1727(text);
    }

    /**
     * Each line gets the empty style, so the source text's colors and formatting are lost, while
     * Minecraft's wrapping keeps them.
     */
    private static class_5481 line(String text) {
        return class_5481.method_30747(text, class_2583.field_24360);
    }

    private static int visibleLength(String text) {
        int length = 0;
        for (int i = 0; i < text.length(); i++) {
            if (text.charAt(i) == '\u00a7' && i + 1 < text.length()) {
                i++;
            } else {
                length++;
            }
        }
        return length;
    }

    public enum class_6415 {
        field_33993,
        field_33994,
        field_33995
    }
}
