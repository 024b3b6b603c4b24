/*
 * Draws a floating raid marker in the caller's current frame: one icon quad, a two-layer progress
 * bar while active, and a time or victory label, all sharing FULL_BRIGHT. Render layers are built
 * lazily from textures/structures/raid_indicator/<name>.png and cached in LAYERS. Both the icon,
 * named <kind>_<state>, and bar.png go through that cache. clearCache must run on resource reload
 * so stale layers are dropped.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.ModIds;

import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

/**
 * Indicador flotante de incursión sobre una estructura (nodo Max o gimnasio): un icono según el
 * tipo y el estado que gira despacio, la barra del combate mientras está activo y el tiempo
 * restante. Dibuja a pleno brillo, en el marco de la estructura que lo llama.
 */
@Environment(EnvType.CLIENT)
public final class RaidIndicatorRenderer {
    /**
     * Used for every vertex and for the label text, so the icon, bar and time share one light
     * level whatever the surrounding light.
     */
    private static final int FULL_BRIGHT = 15728880;
    /**
     * Render layer per indicator texture. Cleared on resource reload so textures are looked up
     * again.
     */
    private static final Map<String, class_1921> LAYERS = new HashMap<>();

    private RaidIndicatorRenderer() {
    }

    public static void clearCache() {
        // Emptying the map makes the next layer call build a fresh layer for each texture name it
        // is asked for.
        LAYERS.clear();
    }

    /**
     * kind is "max" or "gym"; state is "active", "victory" or "egg". yBlocks is the height above
     * the structure origin, and battleFraction (0..1) fills the bar while the state is active.
     */
    public static void render(class_4587 stack, class_4597 buffers, String kind, String state,
            double worldSeconds, float yBlocks, long remainingSeconds, float battleFraction) {
        stack.method_22903();
        // Flota ±0.08 bloques cada 3 s y da una vuelta completa cada 8 s.
        stack.method_22904(0.0, yBlocks + 0.08 * Math.sin(worldSeconds * 2.0 * Math.PI / 3.0), 0.0);
        // The modulo keeps the angle within 0..360 however large world time grows.
        stack.method_22907(class_7833.field_40716.rotationDegrees((float) ((worldSeconds * 45.0) % 360.0)));

        // The icon is 0.8 wide, centred on x starting from -0.4, and rises 0.8 from the origin.
        // Its texture name joins kind and state, for example gym_egg.
        quad(stack, buffers.getBuffer(layer(kind + "_" + state)), -0.4f, 0.0f, 0.8f, 0.8f, 0f, 1f, 255);
        if ("active".equals(state) && battleFraction > 0f) {
            // Fractions above 1 are capped so the bar never grows past the 0.8-wide background. A
            // fraction of zero or less skips the bar entirely.
            float fraction = Math.min(1f, battleFraction);
            class_4588 bar = buffers.getBuffer(layer("bar"));
            // Fondo semitransparente y, encima, la parte que queda del combate.
            quad(stack, bar, -0.4f, -0.12f, 0.8f, 0.06f, 0f, 1f, 96);
            // Width and right-hand u shrink together, so the texture is cropped, not squashed. At
            // fraction 0.5 the quad is 0.4 wide and shows only the left half of bar.png.
            quad(stack, bar, -0.4f, -0.12f, 0.8f * fraction, 0.06f, 0f, fraction, 255);
        }

        String label = label(state, remainingSeconds);
        if (!label.isEmpty()) {
            class_327 font = class_310.method_1551().field_1772;
            stack.method_22903();
            // The label sits 0.2 below the origin, under the bar, which spans -0.12 to -0.06.
            stack.method_22904(0.0, -0.2, 0.0);
            // La Y de la fuente crece hacia abajo: se invierte, y X con ella para no espejar.
            stack.method_22905(-0.02f, -0.02f, 0.02f);
            // Shifting left by half the text width centres the label on x. The 0.02 scale means 50
            // text pixels per block.
            font.method_27521(label, -font.method_1727(label) / 2.0f, 0.0f, 0xFFFFFFFF, false,
                    stack.method_23760().method_23761(), buffers, class_327.class_6415.field_33993, 0, FULL_BRIGHT);
            stack.method_22909();
        }
        stack.method_22909();
    }

    private static String label(String state, long remainingSeconds) {
        if ("victory".equals(state)) return "¡Victoria!";
        // Any state other than victory with no time left gives an empty label, which skips the
        // font block in render.
        if (remainingSeconds <= 0) return "";
        // For example, 125 seconds gives 2:05. Locale.ROOT keeps the digits the same whatever the
        // client locale.
        String time = String.format(Locale.ROOT, "%d:%02d", remainingSeconds / 60, remainingSeconds % 60);
        return "egg".equals(state) ? "Eclosiona en " + time : time;
    }

    private static class_1921 layer(String name) {
        // Each name builds its layer once and then reuses it until clearCache empties the map.
        return LAYERS.computeIfAbsent(name, key -> class_1921.method_23580(
                ModIds.of("textures/structures/raid_indicator/" + key + ".png")));
    }

    /**
     * A vertical quad facing +Z; u runs from u0 to u1 across its width, v over the full height.
     */
    private static void quad(class_4587 stack, class_4588 buffer, float x, float y, float width, float height,
            float u0, float u1, int alpha) {
        // Corners are emitted in this order: (x,y), (x+width,y), (x+width,y+height), (x,y+height).
        // The bottom edge gets texture v 1 and the top edge v 0.
        Matrix4f m = stack.method_23760().method_23761();
        buffer.method_22918(m, x, y, 0f).method_1336(255, 255, 255, alpha).method_22913(u0, 1f).method_22922(class_4608.field_21444).method_60803(FULL_BRIGHT).method_22914(0, 0, 1f);
        buffer.method_22918(m, x + width, y, 0f).method_1336(255, 255, 255, alpha).method_22913(u1, 1f).method_22922(class_4608.field_21444).method_60803(FULL_BRIGHT).method_22914(0, 0, 1f);
        buffer.method_22918(m, x + width, y + height, 0f).method_1336(255, 255, 255, alpha).method_22913(u1, 0f).method_22922(class_4608.field_21444).method_60803(FULL_BRIGHT).method_22914(0, 0, 1f);
        buffer.method_22918(m, x, y + height, 0f).method_1336(255, 255, 255, alpha).method_22913(u0, 0f).method_22922(class_4608.field_21444).method_60803(FULL_BRIGHT).method_22914(0, 0, 1f);
    }
}
