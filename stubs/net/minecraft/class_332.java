// Stand-in for Minecraft's DrawContext (class_332): draws nothing, but keeps every text it is asked to draw, in order,
// so the start can print what a screen shows in one frame.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_332 {
    private final class_310 client;
    private final class_4597.class_4598 vertexConsumers;
    private final class_4587 matrices = new class_4587();
    private final List<String> texts = new ArrayList<>();

    public class_332(class_310 client, class_4597.class_4598 vertexConsumers) {
        this.client = client;
        this.vertexConsumers = vertexConsumers;
    }

    /** Every text drawn through this context so far, oldest first. */
    public List<String> drawnTexts() {
        return texts;
    }

    private int record(class_327 textRenderer, String text, int x) {
        texts.add(text);
        return x + textRenderer.method_1727(text);
    }

    private static String string(class_5481 text) {
        StringBuilder out = new StringBuilder();
        text.accept((index, style, codePoint) -> {
            out.appendCodePoint(codePoint);
            return true;
        });
        return out.toString();
    }

    public class_4587 method_51448() {
        return matrices;
    }

    public int method_51421() {
        return client.method_22683().method_4486();
    }

    public int method_51443() {
        return client.method_22683().method_4502();
    }

    public class_4597.class_4598 method_51450() {
        return vertexConsumers;
    }

    public void method_51452() {
        vertexConsumers.method_22993();
    }

    public void method_25294(int x1, int y1, int x2, int y2, int color) {
    }

    public void method_25296(int x1, int y1, int x2, int y2, int colorStart, int colorEnd) {
    }

    public void method_49601(int x, int y, int width, int height, int color) {
    }

    public void method_44379(int x1, int y1, int x2, int y2) {
    }

    public void method_44380() {
    }

    public void method_51422(float red, float green, float blue, float alpha) {
    }

    public void method_25300(class_327 textRenderer, String text, int centerX, int y, int color) {
        record(textRenderer, text, centerX);
    }

    public void method_27534(class_327 textRenderer, class_2561 text, int centerX, int y, int color) {
        record(textRenderer, text.getString(), centerX);
    }

    public void method_35719(class_327 textRenderer, class_5481 text, int centerX, int y, int color) {
        record(textRenderer, string(text), centerX);
    }

    public int method_25303(class_327 textRenderer, String text, int x, int y, int color) {
        return record(textRenderer, text, x);
    }

    public int method_51433(class_327 textRenderer, String text, int x, int y, int color, boolean shadow) {
        return record(textRenderer, text, x);
    }

    public int method_51439(class_327 textRenderer, class_2561 text, int x, int y, int color, boolean shadow) {
        return record(textRenderer, text.getString(), x);
    }

    public int method_51430(class_327 textRenderer, class_5481 text, int x, int y, int color, boolean shadow) {
        return record(textRenderer, string(text), x);
    }

    public void method_51440(class_327 textRenderer, class_2561 text, int x, int y, int width, int color) {
        for (class_5481 line : textRenderer.method_1728(text, width)) {
            record(textRenderer, string(line), x);
        }
    }

    public void method_25290(class_2960 texture, int x, int y, float u, float v, int width, int height,
            int textureWidth, int textureHeight) {
    }

    public void method_25293(class_2960 texture, int x, int y, int width, int height, float u, float v,
            int regionWidth, int regionHeight, int textureWidth, int textureHeight) {
    }

    public void method_51427(class_1799 stack, int x, int y) {
    }

    public void method_51445(class_1799 stack, int x, int y) {
    }

    /**
     * Stack counts are not recorded in the drawn texts here, though Minecraft draws them as text.
     */
    public void method_51431(class_327 textRenderer, class_1799 stack, int x, int y) {
    }
}
