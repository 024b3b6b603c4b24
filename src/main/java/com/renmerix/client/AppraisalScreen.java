/*
 * Draws an appraisal panel from the AppraisalPayload given at construction. It shows a header with
 * the leader's emblem, name and colour, the party Pokémon's model, a star plate with a verdict,
 * six IV bars and a phrase chosen by star count. All positions are recomputed every frame in
 * method_25394 from the window size. The helpers read only that payload, except partyPokemon,
 * which looks up the client party by the payload's slot.
 */
package com.renmerix.client;

import com.renmerix.network.AppraisalPayload;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class AppraisalScreen extends class_437 {
    
    /**
     * Index order matches data.ivs(), which the bar loop reads at indices 0 to 5.
     */
    private static final String[] STAT_NAMES = {"PS", "Ataque", "Defensa", "At. Esp.", "Def. Esp.", "Velocidad"};

    private final AppraisalPayload data;

    private static final int TEXT_DARK = 0xFF243140;
    private static final int TEXT_SOFT = 0xFF5B6B7C;

    public AppraisalScreen(AppraisalPayload data) {
        super(class_2561.method_43470("Valoración"));
        this.data = data;
    }

    @Override
    public boolean method_25421() {
        return false; // no pausa el juego
    }

    private static final int W = 260;
    private static final int H = 224;

    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        super.method_25394(ctx, mouseX, mouseY, delta);
        // Centers the fixed W by H panel with integer division, so a width of 427 gives x = 83.
        int x = (field_22789 - W) / 2;
        int y = (field_22790 - H) / 2;

        // Ventana canónica
        String ui = "01-max-battle-ui";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                ctx,
                OdysseyGuiGraphicsHelper.pkgAsset(ui, "window_9slice.png"),
                x,
                y,
                W,
                H
        );
        ctx.method_25293(emblem(), x + 10, y + 8, 24, 24, 0, 0, 32, 32, 32, 32);
        ctx.method_51433(field_22793, leaderName(), x + 40, y + 10, teamColor(), false);
        ctx.method_51433(field_22793, data.pokemonName() + "  ·  Nv." + data.level(), x + 40, y + 22, TEXT_DARK, false);

        // Columna izquierda: recuadro de card canónica + modelo 3D
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                ctx,
                OdysseyGuiGraphicsHelper.pkgAsset(ui, "card_9slice.png"),
                x + 10,
                y + 38,
                84,
                96
        );
        // The model is drawn only when the party lookup yields a Pokémon; otherwise the card stays
        // empty.
        Pokemon mon = partyPokemon();
        if (mon != null) {
            CobblemonModelWidgetHelper.renderPokemon(ctx, mon, x + 14, y + 44, 76, 84);
        }

        // Columna derecha: informe de IVs
        int px = x + 104;
        int py = y + 38;
        int pw = 146;
        int stars = data.stars();
        // Four or more stars count as perfect: the plate turns red, all three stars light up and
        // the verdict text replaces the percentage.
        boolean perfect = stars >= 4;

        ctx.method_51433(field_22793, "VALORACIÓN GENERAL", px, py, TEXT_SOFT, false);
        // placa del medidor de estrellas
        int plateY = py + 11;
        // The two overlapping fills leave the four corner pixels unpainted, which gives the plate
        // notched corners.
        ctx.method_25294(px + 1, plateY, px + pw - 1, plateY + 26, perfect ? 0xFFE0475B : TEXT_DARK);
        ctx.method_25294(px, plateY + 1, px + pw, plateY + 25, perfect ? 0xFFE0475B : TEXT_DARK);
        // The push here and the pop after the loop keep the offset and the 2, 2, 1 factors limited
        // to the star glyphs, so i * 10 places the stars 20 pixels apart on screen.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(px + 8, plateY + 5, 0);
        ctx.method_51448().method_22905(2f, 2f, 1f);
        for (int i = 0; i < 3; i++) {
            // With 2 stars, indices 0 and 1 are lit and index 2 is dimmed.
            boolean on = perfect || i < stars;
            ctx.method_51433(field_22793, "★", i * 10, 0, on ? 0xFFFFD34D : 0xFF4A5868, false);
        }
        ctx.method_51448().method_22909();
        String verdict = perfect ? "¡PERFECTO!" : percentText();
        // Right-aligns the verdict 8 pixels inside the plate's right edge by subtracting its
        // measured width.
        ctx.method_51433(field_22793, verdict, px + pw - 8 - field_22793.method_1727(verdict), plateY + 9,
                perfect ? 0xFFFFFFFF : 0xFFFFD34D, false);

        int barY = plateY + 34;
        for (int i = 0; i < 6; i++) {
            // Clamping to 0..31 keeps the bar fill and the red 31 highlight within range.
            int iv = Math.max(0, Math.min(31, data.ivs()[i]));
            int rowY = barY + i * 11;
            ctx.method_51433(field_22793, STAT_NAMES[i], px, rowY, TEXT_DARK, false);
            // The bar is 146 - 54 - 18 = 74 pixels wide, which leaves the rightmost 18 for the
            // number.
            drawSegmentedBar(ctx, px + 54, rowY + 1, pw - 54 - 18, 7, iv);
            String num = String.valueOf(iv);
            ctx.method_51433(field_22793, num, px + pw - field_22793.method_1727(num), rowY,
                    iv >= 31 ? 0xFFD63A2F : TEXT_DARK, false);
        }

        // Frase del líder en card inferior
        int by = y + 156;
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                ctx,
                OdysseyGuiGraphicsHelper.pkgAsset(ui, "card_9slice.png"),
                x + 10,
                by,
                W - 20,
                36
        );
        // Wraps the phrase to a width of W - 36 = 224 inside the bottom card.
        ctx.method_51440(field_22793, class_2561.method_43470(phrase()), x + 18, by + 8, W - 36, 0xFFFFFFFF);

        // x + 130 is half of W.
        ctx.method_25300(field_22793, "Pulsa ESC para cerrar", x + 130, y + H - 14, TEXT_SOFT);
    }

    /** Barra de IV dividida en 3 segmentos de carga. */
    private static void drawSegmentedBar(class_332 ctx, int x, int y, int w, int h, int iv) {
        // Two 2-pixel gaps are taken from the width first, so w = 74 gives segW = 23.
        int segW = (w - 4) / 3;
        boolean max = iv >= 31;
        float filled = (iv / 31f) * 3f; // 0..3 segmentos llenos
        for (int s = 0; s < 3; s++) {
            int sx = x + s * (segW + 2);
            ctx.method_25294(sx, y, sx + segW, y + h, 0xFFC5D0DB); // base
            // For iv 20, filled is about 1.935, so segment 0 fills fully, segment 1 gets part
            // 0.935 (round(21.5) = 22 pixels) and segment 2 stays empty.
            float part = Math.max(0f, Math.min(1f, filled - s));   // llenado de este segmento
            if (part > 0f) {
                int fw = Math.round(segW * part);
                ctx.method_25294(sx, y, sx + fw, y + h, max ? 0xFFE74C3C : 0xFFF5A623);
            }
        }
    }

    /** Pokémon de la party en el slot valorado, o null si no está disponible. */
    private Pokemon partyPokemon() {
        try {
            ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
            // A missing party or a slot past the party size gives null, and the catch also turns
            // any lookup failure into null.
            return (party == null || data.partySlot() >= party.getSlots().size()) ? null : party.get(data.partySlot());
        } catch (Throwable t) {
            return null;
        }
    }

    private String percentText() {
        int total = 0;
        for (int iv : data.ivs()) total += iv;
        // 186 is 6 × 31, the maximum IV total, so a total of 93 gives 50%; unlike the bars, this
        // uses the unclamped IVs.
        int pct = Math.round((total * 100f) / 186f);
        return pct + "%";
    }

    private String phrase() {
        // 0 and any value outside 1 to 4 fall to the default phrase.
        return switch (data.stars()) {
            case 1 -> "Es decente. Con entrenamiento puede llegar lejos.";
            case 2 -> "Es fuerte. Está claramente por encima del promedio.";
            case 3 -> "¡Asombroso! Es uno de los mejores Pokémon que he visto.";
            case 4 -> "¡Es perfecto! Nunca había visto un Pokémon así.";
            default -> "Tiene sus límites, pero todo Pokémon merece una oportunidad.";
        };
    }

    private String leaderName() {
        // Any leader string other than "valor" or "instinct" takes the default branch, as in
        // teamColor and emblem.
        return switch (data.leader()) {
            case "valor" -> "Candela";
            case "instinct" -> "Spark";
            default -> "Blanche";
        };
    }

    private int teamColor() {
        return switch (data.leader()) {
            case "valor" -> 0xFFD63A2F;
            case "instinct" -> 0xFFB98A00;
            default -> 0xFF2F6FD6;
        };
    }

    private class_2960 emblem() {
        String team = switch (data.leader()) {
            case "valor" -> "valor";
            case "instinct" -> "instinct";
            default -> "mystic";
        };
        // Only the three team names can reach this path, so the texture is always one of three
        // files in the cobble_go_odyssey namespace.
        return class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + team + ".png");
    }

}
