/*
 * Minecraft button widget with three render modes chosen once at construction: color styles drawn
 * as a gradient panel with border and shadow, a single-texture TEXTURED mode, and a three-texture
 * CANONICAL_STATES mode with disabled tint and label fitting. A CLOSE style uses its own 12 by 12
 * close textures. Each frame, hover, press and the active flag pick the texture or palette. Click
 * sounds are chosen in method_25354, where setSilent and setCustomSound override the style
 * default, and both setters return the button so they can be chained after construction.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1109;
import net.minecraft.class_1144;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_3414;
import net.minecraft.class_4185;

@Environment(EnvType.CLIENT)
public class OdysseyGuiButton extends class_4185 {

    /**
     * CLOSE, TEXTURED and CANONICAL_STATES choose rendering paths; the six colors only choose a
     * palette in the gradient path.
     */
    @Environment(EnvType.CLIENT)
    public enum ButtonStyle {
        RED, GREEN, MAGENTA, DARK, BLUE, YELLOW,
        CLOSE, TEXTURED, CANONICAL_STATES
    }

    private final ButtonStyle style;
    /**
     * Read only by the TEXTURED path; if null, that path is skipped and the button falls through
     * to the gradient panel with the default palette.
     */
    private class_2960 buttonTexture;
    // Texturas normal/hover/pressed para CANONICAL_STATES
    private class_2960 normalTex;
    private class_2960 hoverTex;
    private class_2960 pressedTex;
    /**
     * Source texture size passed to drawScaledTexture; zero unless a texture constructor sets it.
     */
    private int texW = 0;
    private int texH = 0;
    private boolean silent = false;
    /**
     * When non-null this replaces the style's default click sound; silent still takes priority.
     */
    private class_3414 customSound = null;

    // ── Constructor para estilos por color ───────────────────────
    public OdysseyGuiButton(int x, int y, int width, int height, class_2561 message,
                            class_4185.class_4241 onPress, ButtonStyle style) {
        // Leaves every texture null, so a CLOSE button built here instead of through
        // createCloseButton loads the close textures during render.
        super(x, y, width, height, message, onPress, field_40754);
        this.style = style;
    }

    // ── Constructor para botón con textura PNG ───────────────────
    public OdysseyGuiButton(int x, int y, int width, int height, class_2561 message,
                            class_4185.class_4241 onPress, class_2960 texture, int texW, int texH) {
        super(x, y, width, height, message, onPress, field_40754);
        this.style = ButtonStyle.TEXTURED;
        this.buttonTexture = texture;
        this.texW = texW;
        this.texH = texH;
    }

    // ── Constructor canonical 3-state (normal/hover/pressed) ──────
    public OdysseyGuiButton(int x, int y, int width, int height, class_2561 message,
                            class_4185.class_4241 onPress, class_2960 normal, class_2960 hover, class_2960 pressed) {
        super(x, y, width, height, message, onPress, field_40754);
        this.style = ButtonStyle.CANONICAL_STATES;
        this.normalTex = normal;
        // Missing textures cascade: no hover reuses normal, no pressed reuses hover, which may
        // itself already be normal.
        this.hoverTex = hover != null ? hover : normal;
        this.pressedTex = pressed != null ? pressed : this.hoverTex;
        // The textures are treated as exactly widget-sized, so they are drawn at their own size
        // with no stretching.
        this.texW = width;
        this.texH = height;
    }

    // ── Fábrica para botón CLOSE ─────────────────────────────────
    public static OdysseyGuiButton createCloseButton(int x, int y, class_4185.class_4241 onPress) {
        // Fixed 12 by 12 with an empty message; only normal and hover textures are set because the
        // CLOSE path never shows a pressed state.
        OdysseyGuiButton btn = new OdysseyGuiButton(x, y, 12, 12, class_2561.method_43473(), onPress, ButtonStyle.CLOSE);
        btn.normalTex  = OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "close_normal.png");
        btn.hoverTex   = OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "close_hover.png");
        return btn;
    }

    /**
     * Marca este botón como silencioso (no emite sonido al clickear).
     */
    public OdysseyGuiButton setSilent(boolean silent) {
        this.silent = silent;
        return this;
    }

    /**
     * Sonido que se reproduce al clickear este botón. Si está en null,
     * se usa el sonido default según el estilo (UI_CANCEL para CLOSE,
     * UI_TAP para el resto).
     */
    public OdysseyGuiButton setCustomSound(class_3414 sound) {
        this.customSound = sound;
        return this;
    }

    @Override
    public void method_25354(class_1144 soundManager) {
        // Order of precedence: silent plays nothing, then the custom sound, then UI_CANCEL for
        // CLOSE, else UI_TAP.
        if (silent) return;
        if (this.customSound != null) {
            soundManager.method_4873(class_1109.method_4758(this.customSound, 1.0F));
        } else if (this.style == ButtonStyle.CLOSE) {
            soundManager.method_4873(class_1109.method_4758(OdysseySounds.UI_CANCEL, 1.0F));
        } else {
            soundManager.method_4873(class_1109.method_4758(OdysseySounds.UI_TAP, 1.0F));
        }
    }

    @Override
    public void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
        class_310 client = class_310.method_1551();
        class_327 textRenderer = client.field_1772;
        boolean hovered = this.method_25367();
        // Pressed only while the button is active, under the cursor and the left mouse button is
        // held, so a disabled button never shows its pressed texture.
        boolean pressed = this.field_22763 && hovered && client.field_1729.method_1608();

        int x = this.method_46426(), y = this.method_46427();
        int w = this.field_22758, h = this.field_22759;

        if (style == ButtonStyle.CLOSE) {
            // Each null close texture is loaded again on every frame, so a CLOSE button from the
            // color constructor still renders.
            class_2960 tex = hovered
                ? (hoverTex != null ? hoverTex : OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "close_hover.png"))
                : (normalTex != null ? normalTex : OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "close_normal.png"));
            OdysseyGuiGraphicsHelper.drawScaledTexture(context, tex, x, y, w, h, 12, 12);
        } else if (style == ButtonStyle.CANONICAL_STATES) {
            // Cascada: pressed tiene que ganar a hover.
            class_2960 tex;
            // Pressed is checked before hover because a pressed button is also hovered; inactive
            // buttons always show the normal texture.
            if (pressed) {
                tex = pressedTex != null ? pressedTex : (hoverTex != null ? hoverTex : normalTex);
            } else if (hovered && this.field_22763) {
                tex = hoverTex != null ? hoverTex : normalTex;
            } else {
                tex = normalTex;
            }
            OdysseyGuiGraphicsHelper.drawScaledTexture(context, tex, x, y, w, h, w, h);
            // Canal disabled: tinte negro translúcido encima de la textura cuando
            // el botón no está activo.
            if (!this.field_22763) {
                // Translucent black drawn over the texture marks the disabled state without
                // needing a separate disabled texture.
                context.method_25294(x, y, x + w, y + h, 0x66000000);
            }
            // Label centrado sobre la textura; si no hay mensaje, no imprimimos nada.
            class_2561 label = this.method_25369();
            // Null or empty messages draw no label, so texture-only buttons can pass an empty
            // text.
            if (label != null && !label.getString().isEmpty()) {
                int textWidth = textRenderer.method_27525(label);
                int maxWidth = w - 8;
                int labelColor = this.field_22763 ? 0xFFFFFFFF : 0xFFAAAAAA;
                // Labels wider than the width minus 8 pixels of padding are shrunk; with w 60 and
                // a 78 pixel label, maxWidth is 52, scale is about 0.667 and the 8 pixel line
                // height becomes about 5.3, centered vertically.
                if (textWidth > maxWidth && maxWidth > 0) {
                    float scale = (float) maxWidth / (float) textWidth;
                    float drawY = y + (h - 8.0f * scale) / 2.0f;
                    context.method_51448().method_22903();
                    // After translating to the horizontal center and scaling, drawing centered at
                    // 0, 0 keeps the shrunken label centered on the button.
                    context.method_51448().method_46416(x + w / 2.0f, drawY, 0);
                    context.method_51448().method_22905(scale, scale, 1.0f);
                    context.method_27534(textRenderer, label, 0, 0, labelColor);
                    context.method_51448().method_22909();
                } else {
                    // Unscaled labels drop one pixel while pressed for a pushed-in look; the
                    // scaled branch has no such offset.
                    int draw = y + (h - 8) / 2 + (pressed ? 1 : 0);
                    context.method_27534(textRenderer, label,
                        x + w / 2, draw, labelColor);
                }
            }
        } else if (style == ButtonStyle.TEXTURED && buttonTexture != null) {
            OdysseyGuiGraphicsHelper.drawScaledTexture(context, buttonTexture, x, y, w, h, texW, texH);
            if (hovered) {
                // Hover adds a faint white fill inset 2 pixels plus a white outline on top of the
                // texture.
                context.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, 0x28FFFFFF);
                context.method_49601(x, y, w, h, 0x88FFFFFF);
            }
            // Subtracting 8 centers a line of text 8 pixels tall in the button height.
            int txtY = y + (h - 8) / 2;
            context.method_27534(textRenderer, this.method_25369(), x + w / 2, txtY, 0xFFFFFFFF);
        } else {
            // Each color has a normal and a brighter hover set; DARK also lightens its text on
            // hover.
            int gradTop, gradBot, border, txtColor;
            switch (this.style) {
                case RED:
                    gradTop  = hovered ? 0xFFFF4154 : 0xFFE52D3D;
                    gradBot  = hovered ? 0xFFCF2132 : 0xFFB71C2B;
                    border   = hovered ? 0xFFFF7B88 : 0xFFFF4D5A;
                    txtColor = 0xFFFFFFFF;
                    break;
                case GREEN:
                    gradTop  = hovered ? 0xFF00E676 : 0xFF00C853;
                    gradBot  = hovered ? 0xFF00A82B : 0xFF009624;
                    border   = hovered ? 0xFF69F0AE : 0xFF00E676;
                    txtColor = 0xFFFFFFFF;
                    break;
                case MAGENTA:
                    gradTop  = hovered ? 0xFFFF4081 : 0xFFE91E63;
                    gradBot  = hovered ? 0xFFD81B60 : 0xFFC2185B;
                    border   = hovered ? 0xFFFF80AB : 0xFFFF4081;
                    txtColor = 0xFFFFFFFF;
                    break;
                case DARK:
                    gradTop  = hovered ? 0xFF223548 : 0xFF162331;
                    gradBot  = hovered ? 0xFF1C2C3D : 0xFF121B27;
                    border   = hovered ? 0xFF00D2FF : 0xFF2A3D52;
                    txtColor = hovered ? 0xFFFFFFFF : 0xFFD1D5DB;
                    break;
                case BLUE:
                    gradTop  = hovered ? 0xFF1E88E5 : 0xFF1565C0;
                    gradBot  = hovered ? 0xFF1565C0 : 0xFF0D47A1;
                    border   = hovered ? 0xFF64B5F6 : 0xFF1E88E5;
                    txtColor = 0xFFFFFFFF;
                    break;
                case YELLOW:
                    gradTop  = hovered ? 0xFFFFB300 : 0xFFFFA000;
                    gradBot  = hovered ? 0xFFFF8F00 : 0xFFFF6F00;
                    border   = hovered ? 0xFFFFD54F : 0xFFFFB300;
                    txtColor = 0xFFFFFFFF;
                    break;
                // Reached by CLOSE or CANONICAL_STATES never, but by TEXTURED with a null texture,
                // which gets a dark palette with white text.
                default:
                    gradTop  = 0xFF223548;
                    gradBot  = 0xFF121B27;
                    border   = 0xFF2A3D52;
                    txtColor = 0xFFFFFFFF;
                    break;
            }
            // Disabled overrides whatever palette the style chose, including hover colors.
            if (!this.field_22763) {
                gradTop = 0xFF1A222B;
                gradBot = 0xFF121820;
                border  = 0xFF2B3744;
                txtColor = 0xFF64748B;
            }
            // Shadow
            context.method_25294(x + 1, y + h, x + w - 1, y + h + 2, 0x55000000);
            // The gradient is inset 1 pixel so the border drawn next frames it.
            context.method_25296(x + 1, y + 1, x + w - 1, y + h - 1, gradTop, gradBot);
            context.method_49601(x, y, w, h, border);
            int txtY = y + (h - 8) / 2;
            context.method_27534(textRenderer, this.method_25369(), x + w / 2, txtY, txtColor);
        }
    }
}
