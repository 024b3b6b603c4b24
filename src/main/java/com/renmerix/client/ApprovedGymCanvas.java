/*
 * Draws the gym, raid and phone screens of a fixed 512 by 336 canvas from JSON layouts read from
 * the mod's resources and cached by id. A render call first loads the layout, then either hands
 * off to the phone renderer or draws the window, a themed title bar with an optional icon, every
 * node in array order, a close button and the layout's buttons. Node contents that need live data
 * come through two callbacks: the viewport consumer draws into a node's rectangle, and the text
 * function turns layout strings into what is shown. The fill fraction and the Y rotation drive the
 * bar and the flipping disc.
 */
package com.renmerix.client;

import com.renmerix.gym.GymPresentation;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;
import java.util.function.BiConsumer;
import java.util.function.Function;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;

@Environment(EnvType.CLIENT)
final class ApprovedGymCanvas {
    static final int WIDTH = 512, HEIGHT = 336;
    /**
     * Parsed layouts keyed by layout id, filled on first request and kept for the life of the
     * class.
     */
    private static final Map<String, JsonObject> CACHE = new HashMap<>();

    private ApprovedGymCanvas() {
    }

    static JsonObject layout(String id) {
        // A missing or unreadable resource throws before anything is stored, so a later call
        // retries the load instead of returning a cached failure.
        return CACHE.computeIfAbsent(id, key -> {
            String path = "/assets/cobble_go_odyssey/ui/layouts/" + key + ".json";
            try (InputStreamReader reader = new InputStreamReader(
                    ApprovedGymCanvas.class.getResourceAsStream(path), StandardCharsets.UTF_8)) {
                return JsonParser.parseReader(reader).getAsJsonObject();
            } catch (Exception exception) {
                throw new IllegalStateException("Falta el diseño aprobado " + path, exception);
            }
        });
    }

    /**
     * Returns the node's "rect" array as x, y, width and height; callers add index 2 to x and
     * index 3 to y to get the far edges.
     */
    static int[] rect(JsonObject node) {
        JsonArray rect = node.getAsJsonArray("rect");
        return new int[] {rect.get(0).getAsInt(), rect.get(1).getAsInt(), rect.get(2).getAsInt(), rect.get(3).getAsInt()};
    }

    static String string(JsonObject node, String key, String fallback) {
        // Falls back both when the key is absent and when it holds JSON null, so layouts may write
        // null to mean "use the default".
        return node.has(key) && !node.get(key).isJsonNull() ? node.get(key).getAsString() : fallback;
    }

    static void render(class_332 graphics, class_327 font, String layoutId, String team, String title,
            String subtitle, String status, BiConsumer<JsonObject, int[]> viewport,
            Function<String, String> text, float rotationY, float fill) {
        JsonObject layout = layout(layoutId);
        // Phone layouts skip all of the themed drawing below; passing -1 for both mouse
        // coordinates means no hover state can light up.
        boolean phone = layout.has("phoneDisplay") && layout.get("phoneDisplay").getAsBoolean();
        if (phone) {
            renderPhoneDisplay(graphics, font, layout, title, viewport, text, -1, -1);
            return;
        }
        OdysseyVisualKit.drawV2(graphics, "window", 0, 0, WIDTH, HEIGHT);
        String theme = GymPresentation.theme(layoutId, team, string(layout, "theme", "neutral"));
        // Any theme outside the eight named ones, including the "neutral" default, gets the
        // neutral title texture.
        String titleTheme = switch (theme) {
            case "valor" -> "title_valor";
            case "instinct" -> "title_instinct";
            case "max" -> "title_max";
            case "raid" -> "title_raid";
            case "rocket" -> "title_rocket";
            case "phone" -> "title_phone";
            case "admin" -> "title_admin";
            case "mystic" -> "title_mystic";
            default -> "title_neutral";
        };
        OdysseyVisualKit.drawV2(graphics, titleTheme, 8, 8, 448, 36);
        String icon = string(layout, "icon", "");
        // Team emblems replace the layout icon only on layouts whose id starts with gym_ or raid_,
        // while a ROCKET team replaces it on every layout.
        if ((layoutId.startsWith("gym_") || layoutId.startsWith("raid_"))
                && (team.equalsIgnoreCase("MYSTIC") || team.equalsIgnoreCase("VALOR")
                        || team.equalsIgnoreCase("INSTINCT"))) {
            icon = team.toLowerCase(Locale.ROOT);
        }
        if (team.equalsIgnoreCase("ROCKET")) {
            icon = "rocket_stop";
        }
        if (!icon.isBlank()) {
            class_2960 iconTexture = class_2960.method_60655("cobble_go_odyssey",
                    "textures/gui/odyssey_v2/reutilizados/" + icon + ".png");
            int iconSource = indexedIconSource(icon);
            graphics.method_25293(iconTexture, 16, 10, 32, 32, 0.0F, 0.0F, iconSource, iconSource, iconSource, iconSource);
        }
        graphics.method_51433(font, title, 56, 13, 0xffffffff, false);
        // When there is no subtitle, the status line fills the second row instead.
        graphics.method_51433(font, subtitle.isBlank() ? status : subtitle, 57, 31, 0xffe1e9f2, false);
        for (JsonElement element : layout.getAsJsonArray("nodes")) {
            JsonObject node = element.getAsJsonObject();
            String type = string(node, "type", "");
            // Nodes without a rect get null here; only the "text" case draws without it, reading
            // its position from "xy".
            int[] rect = node.has("rect") ? rect(node) : null;
            // Types not listed are skipped, and nodes are drawn in array order, so later nodes
            // paint over earlier ones.
            switch (type) {
                case "panel" -> OdysseyVisualKit.drawV2(graphics, "well", rect[0], rect[1], rect[2], rect[3]);
                case "image" -> {
                    String name = string(node, "name", "gym");
                    class_2960 texture = class_2960.method_60655(
                            "cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + name + ".png");
                    int indexed = indexedIconSource(name);
                    graphics.method_25293(texture, rect[0], rect[1], rect[2], rect[3], 0.0F, 0.0F, indexed, indexed, indexed, indexed);
                }
                case "bar" -> {
                    // The dark track covers the whole rect, and the fill is inset by one pixel on
                    // each side; for a width of 102 and a fill of 0.5 the green part is round(100
                    // × 0.5) = 50 pixels wide.
                    graphics.method_25294(rect[0], rect[1], rect[0] + rect[2], rect[1] + rect[3], 0xff162e3b);
                    float clamped = Math.max(0.0f, Math.min(1.0f, fill));
                    graphics.method_25294(rect[0] + 1, rect[1] + 1, rect[0] + 1 + Math.round((rect[2] - 2) * clamped),
                            rect[1] + rect[3] - 1, 0xff53cfab);
                }
                case "viewport" -> {
                    if (!node.has("borderless") || !node.get("borderless").getAsBoolean()) {
                        OdysseyVisualKit.drawV2(graphics, "card_normal", rect[0], rect[1], rect[2], rect[3]);
                    }
                    viewport.accept(node, rect);
                }
                case "disc" -> {
                    float radius = rect[2] / 2.0f, centerX = rect[0] + radius, centerY = rect[1] + rect[3] / 2.0f;
                    // The text function doubles as a state probe: when it maps this status string
                    // to "En recarga", the disc switches its rings and lower mark to the purple
                    // colours.
                    boolean spinning = text.apply("Disponible para girar").equals("En recarga");
                    // The cosine of the Y rotation becomes a horizontal squash that fakes a flip;
                    // 120 degrees gives -0.5, a half-width face that counts as the back side.
                    float scaleX = rotationY == 0.0f ? 1.0f : (float) Math.cos(Math.toRadians(rotationY));
                    graphics.method_51448().method_22903();
                    // All ring and mark coordinates below are relative to the disc centre, drawn
                    // at depth 100.
                    graphics.method_51448().method_46416(centerX, centerY, 100.0f);
                    // The three outer rings and the two side tabs are drawn before the squash, so
                    // they stay full width while only the inner face appears to turn.
                    drawIndexRing(graphics, 0, 0, radius + 8, 0xff122c3e);
                    drawIndexRing(graphics, 0, 0, radius + 5, spinning ? 0xff9174bb : 0xff5fadd1);
                    drawIndexRing(graphics, 0, 0, radius + 1, 0xff183444);
                    graphics.method_25294(Math.round(-radius - 7), -8, Math.round(-radius + 2), 8, 0xffcadde6);
                    graphics.method_25294(Math.round(radius - 2), -8, Math.round(radius + 7), 8, 0xffcadde6);
                    graphics.method_51448().method_22903();
                    // The squash never goes below 0.055 so the face stays a thin visible sliver at
                    // 90 degrees instead of vanishing.
                    graphics.method_51448().method_22905(Math.max(0.055f, Math.abs(scaleX)), 1.0f, 1.0f);
                    drawIndexRing(graphics, 0, 0, radius - 3, 0xff153246);
                    drawIndexRing(graphics, 0, 0, radius - 7, 0xffb8d9e6);
                    drawIndexRing(graphics, 0, 0, radius - 10, spinning ? 0xffbd88da : 0xff59c7e6);
                    drawIndexRing(graphics, 0, 0, radius - 15, 0xff315166);
                    drawIndexRing(graphics, 0, 0, radius - 18, 0xff254252);
                    graphics.method_25294(-43, 29, 43, 33, 0xff3b6070); graphics.method_25294(-35, 36, 35, 39, 0xff3b6070);
                    // Back face of the flipping disc shows the team emblem
                    boolean showPattern = rotationY != 0.0f && scaleX < 0;
                    if (showPattern && isApprovedTeam(team)) {
                        class_2960 teamTexture = class_2960.method_60655(
                                "cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/"
                                        + team.toLowerCase(Locale.ROOT) + ".png");
                        graphics.method_25293(teamTexture, -32, -32, 64, 64, 0.0F, 0.0F, 32, 32, 32, 32);
                    } else {
                        // The translation to the centre is undone around the callback so the
                        // viewport draws at the node's layout coordinates, still under the
                        // horizontal squash, and it is reapplied afterwards for the marks below.
                        graphics.method_51448().method_46416(-centerX, -centerY, 0.0f);
                        viewport.accept(node, rect);
                        graphics.method_51448().method_46416(centerX, centerY, 0.0f);
                    }
                    graphics.method_25294(-27, Math.round(-radius + 9), 27, Math.round(-radius + 11), 0xffd9f3f4);
                    graphics.method_25294(-14, Math.round(radius - 14), 14, Math.round(radius - 11),
                            spinning ? 0xffdabbef : 0xffa7f0fd);
                    // Closes both saved poses opened for the disc: the squash first, then the move
                    // to the centre.
                    graphics.method_51448().method_22909(); graphics.method_51448().method_22909();
                }
                case "text" -> {
                    JsonArray origin = node.getAsJsonArray("xy");
                    String raw = text.apply(string(node, "value", ""));
                    int color = switch (string(node, "color", "light")) {
                        case "dark" -> 0xff234050;
                        case "gold" -> 0xffffd470;
                        case "danger" -> 0xffdc8888;
                        case "muted" -> 0xff99b0bf;
                        default -> 0xffeaf7ff;
                    };
                    // A size of 8 gives a scale of 0.8; larger sizes are capped at 1 so text never
                    // grows past the font's normal size.
                    float textScale = node.has("size") ? Math.min(1.0f, node.get("size").getAsFloat() / 10.0f) : 1.0f;
                    int x = origin.get(0).getAsInt(), y = origin.get(1).getAsInt();
                    // The right edge defaults to 500 and shrinks to five pixels inside the right
                    // side of any panel that contains the text origin, taking the smallest if
                    // panels overlap.
                    int bodyRight = 500;
                    for (JsonElement candidate : layout.getAsJsonArray("nodes")) {
                        JsonObject panel = candidate.getAsJsonObject();
                        if (!"panel".equals(string(panel, "type", "")) || !panel.has("rect")) continue;
                        int[] body = rect(panel);
                        if (x >= body[0] && x < body[0] + body[2] && y >= body[1] && y < body[1] + body[3])
                            bodyRight = Math.min(bodyRight, body[0] + body[2] - 5);
                    }
                    graphics.method_51448().method_22903(); graphics.method_51448().method_46416(x, y, 0.0f);
                    graphics.method_51448().method_22905(textScale, textScale, 1.0f);
                    // The width budget is divided by the scale because trimming measures unscaled
                    // glyphs; with x 20, a right edge of 205 and scale 0.8 the text is cut to fit
                    // 231 units.
                    graphics.method_51433(font, font.method_27523(raw, Math.max(0, (int) ((bodyRight - x) / textScale))), 0, 0, color, false);
                    graphics.method_51448().method_22909();
                }
            }
        }
                    // The close and action buttons reuse the theme name for their texture when it
                    // is one of the eight known themes and use the neutral set otherwise.
                    String close = theme.equals("mystic") || theme.equals("valor") || theme.equals("instinct")
                || theme.equals("max") || theme.equals("raid") || theme.equals("rocket") || theme.equals("phone")
                || theme.equals("admin")
                ? theme : "neutral";
        OdysseyVisualKit.drawV2(graphics, "action_" + close + "_normal", 462, 8, 42, 36);
        graphics.method_51433(font, "<", 476, 18, 0xffeaf7ff, false);
        for (JsonElement element : layout.getAsJsonArray("buttons")) {
            JsonObject button = element.getAsJsonObject();
            int[] rect = rect(button);
            OdysseyVisualKit.drawV2(graphics, "action_" + close + "_normal", rect[0], rect[1], rect[2], rect[3]);
            String label = text.apply(string(button, "label", ""));
            // Labels sit five pixels from the left and are centred vertically against a ten-pixel
            // line height.
            graphics.method_51433(font, label, rect[0] + 5, rect[1] + (rect[3] - 10) / 2, 0xffeaf7ff, false);
        }

    }

    /**
     * Lays out a phone screen whose size comes from the layout's "canvas" pair rather than the
     * fixed canvas, and highlights whichever button lies under the mouse coordinates.
     */
    static void renderPhoneDisplay(class_332 graphics, class_327 font, JsonObject layout, String title,
            BiConsumer<JsonObject, int[]> viewport, Function<String, String> text, int mouseX, int mouseY) {
        int width = layout.getAsJsonArray("canvas").get(0).getAsInt(), height = layout.getAsJsonArray("canvas").get(1).getAsInt();
        OdysseyVisualKit.drawV2(graphics, "window", 0, 0, width, height);
        OdysseyVisualKit.drawV2(graphics, "well", 8, 8, width - 16, height - 16);
        OdysseyVisualKit.drawV2(graphics, "title_phone", 14, 14, width - 58, 26);
        graphics.method_51433(font, title, 22, 23, 0xffeaf7ff, false);
        // The hit box matches the drawn close button exactly: 24 wide starting 38 from the right
        // edge and 26 tall from y 14.
        boolean voiceClose = mouseX >= width - 38 && mouseX < width - 14 && mouseY >= 14 && mouseY < 40;
        OdysseyVisualKit.drawV2(graphics, "action_phone_" + (voiceClose ? "hover" : "normal"), width - 38, 14, 24, 26);
        graphics.method_25300(font, "×", width - 26, 23, 0xffeaf7ff);
        for (JsonElement element : layout.getAsJsonArray("nodes")) {
            JsonObject node = element.getAsJsonObject();
            int[] rect = node.has("rect") ? rect(node) : null;
            switch (string(node, "type", "")) {
                case "panel" -> OdysseyVisualKit.drawV2(graphics, "well", rect[0], rect[1], rect[2], rect[3]);
                // The name goes through the text function with an "icon:" prefix, so the text
                // mapping can substitute another icon; the prefix is removed from whatever comes
                // back.
                case "image" -> drawPhoneIcon(graphics, text.apply("icon:" + string(node, "name", "")).replace("icon:", ""),
                        rect[0], rect[1], rect[2], rect[3]);
                case "viewport" -> viewport.accept(node, rect);
                case "text" -> {
                    JsonArray origin = node.getAsJsonArray("xy");
                    int x = origin.get(0).getAsInt(), y = origin.get(1).getAsInt();
                    int color = switch (string(node, "color", "light")) {case "gold" -> 0xffffd470; case "muted" -> 0xff99b0bf; case "danger" -> 0xffdc8888; default -> 0xffeaf7ff;};
                    String value = text.apply(string(node, "value", ""));
                    // Text may run to 20 pixels short of the right edge, or to "maxWidth" if that
                    // is smaller; with a width of 200 and x of 30 the limit is 150.
                    int limit = Math.min(width - 20 - x, node.has("maxWidth") ? node.get("maxWidth").getAsInt() : width);
                    // Too-wide text is cut so the cut part plus an ellipsis still fits inside the
                    // limit.
                    if (font.method_1727(value) > limit) value = font.method_27523(value, Math.max(0, limit - font.method_1727("…"))) + "…";
                    graphics.method_51433(font, value, x, y, color, false);
                }
            }
        }
        for (JsonElement element : layout.getAsJsonArray("buttons")) {
            JsonObject button = element.getAsJsonObject();
            int[] rect = rect(button);
            boolean hover = mouseX >= rect[0] && mouseX < rect[0] + rect[2] && mouseY >= rect[1] && mouseY < rect[1] + rect[3];
            OdysseyVisualKit.drawV2(graphics, "action_phone_" + (hover ? "hover" : "normal"), rect[0], rect[1], rect[2], rect[3]);
            boolean hasIcon = button.has("app") && button.get("app").getAsBoolean();
            // App buttons get a 34-pixel icon centred near the top, and their label moves to 15
            // pixels above the bottom instead of the vertical centre.
            if (hasIcon) drawPhoneIcon(graphics, string(button, "icon", ""), rect[0] + (rect[2] - 34) / 2, rect[1] + 5, 34, 34);
            graphics.method_25300(font, string(button, "label", ""), rect[0] + rect[2] / 2, hasIcon ? rect[1] + rect[3] - 15 : rect[1] + (rect[3] - 8) / 2, 0xffeaf7ff);
        }
    }

    private static void drawPhoneIcon(class_332 graphics, String name, int x, int y, int w, int h) {
        class_2960 texture = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + name + ".png");
        int indexed = indexedIconSource(name);
        graphics.method_25293(texture, x, y, w, h, 0.0F, 0.0F, indexed, indexed, indexed, indexed);
    }

    /**
     * Gives the square pixel size of each known texture, passed as both the source region and the
     * texture size so the whole image is stretched onto the target rect; unknown names are treated
     * as 16 by 16.
     */
    private static int indexedIconSource(String name) {
        return switch (name) {
            case "coin", "mystic", "instinct", "valor", "max_particles", "gigamax", "gym",
                    "phone", "power_spot", "pokestop_marker", "raid_pass", "rocket_stop" -> 32;
            case "camera_go_snapshot" -> 512;
            case "camera_tab_normal", "camera_tab_hover", "camera_tab_pressed" -> 20;
            case "pokeball_header" -> 64;
            case "defender_heart" -> 8;
            case "radar" -> 32;
            default -> 16;
        };
    }

    private static void drawIndexRing(class_332 graphics, float centerX, float centerY, float radius, int color) {
        if (radius <= 0) return;
        int sides = 24;
        float[] xs = new float[sides], ys = new float[sides];
        for (int i = 0; i < sides; i++) {
            // Vertices are 15 degrees apart and rounded to whole pixels, which keeps every ring of
            // the same radius identical in shape.
            double angle = i * java.lang.Math.PI / (sides / 2.0);
            xs[i] = centerX + java.lang.Math.round(radius * (float) java.lang.Math.cos(angle));
            ys[i] = centerY + java.lang.Math.round(radius * (float) java.lang.Math.sin(angle));
        }
        // Rows are scanned one pixel beyond the top and bottom so rounding at the poles cannot
        // drop an edge row.
        for (int y = java.lang.Math.round(centerY - radius) - 1; y <= java.lang.Math.round(centerY + radius) + 1; y++) {
            float scanline = y + 0.5f, left = Float.POSITIVE_INFINITY, right = Float.NEGATIVE_INFINITY;
            for (int i = 0; i < sides; i++) {
                int j = (i + 1) % sides; float ay = ys[i], by = ys[j];
                // The half-open test counts a vertex shared by two edges only once, so a row
                // through a vertex still gets a proper left and right crossing.
                if ((ay <= scanline && by > scanline) || (by <= scanline && ay > scanline)) {
                    float x = xs[i] + (scanline - ay) * (xs[j] - xs[i]) / (by - ay);
                    left = java.lang.Math.min(left, x); right = java.lang.Math.max(right, x);
                }
            }
            // Rows with no crossing leave left above right and are skipped; the fill runs from the
            // floor of the left crossing to one past the ceiling of the right.
            if (left <= right) graphics.method_25294((int) java.lang.Math.floor(left), y, (int) java.lang.Math.ceil(right) + 1, y + 1, color);
        }
    }

    private static boolean isApprovedTeam(String team) {
        // Null-safe and case-insensitive; only the three team names pass, so ROCKET never shows a
        // back-face emblem.
        return team != null && (team.equalsIgnoreCase("MYSTIC") || team.equalsIgnoreCase("VALOR")
                || team.equalsIgnoreCase("INSTINCT"));
    }
}
