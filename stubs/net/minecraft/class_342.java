// Stand-in for Minecraft's TextFieldWidget (class_342): keeps its text, cut to the maximum length; draws it;
// typed characters append and backspace removes the last one.
package net.minecraft;

public class class_342 extends class_339 {
    private final class_327 textRenderer;
    private String text = "";
    private int maxLength = 32;

    public class_342(class_327 textRenderer, int x, int y, int width, int height, class_2561 message) {
        super(x, y, width, height, message);
        this.textRenderer = textRenderer;
    }

    public void method_1852(String text) {
        this.text = text.length() > maxLength ? text.substring(0, maxLength) : text;
    }

    public String method_1882() {
        return text;
    }

    public void method_1880(int maxLength) {
        this.maxLength = maxLength;
        if (text.length() > maxLength) {
            text = text.substring(0, maxLength);
        }
    }

    /** Backspace (259) removes the last character. */
    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // Keys are acted on without any focus or editable check, and the text has no cursor, so
        // backspace always drops the last character, unlike vanilla, which deletes at the cursor.
        if (keyCode == 259 && !text.isEmpty()) {
            text = text.substring(0, text.length() - 1);
            return true;
        }
        return false;
    }

    /** A typed character is appended while the text is shorter than the maximum length. */
    @Override
    public boolean method_25400(char chr, int modifiers) {
        // Any character is appended at the end, control characters included, unlike vanilla, which
        // inserts only valid characters at the cursor.
        if (text.length() >= maxLength) {
            return false;
        }
        text += chr;
        return true;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25303(textRenderer, text, method_46426() + 4, method_46427() + (field_22759 - 8) / 2, 0xFFE0E0E0);
    }

    @Override
    protected void method_47399(class_6382 builder) {
        method_37021(builder);
    }
}
