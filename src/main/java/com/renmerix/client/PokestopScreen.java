/*
 * Shows a stop's dialog built from the server's open payload, and either lets staff approve or
 * reject a pending placement or lets a player spin the disc. A spin starts from the button or a
 * click on the disc, sends a spin request and animates while the server's reply arrives through
 * onSpinResult. That reply sets the cooldown, the feedback text and the reward bubbles. The
 * cooldown is counted locally from screenOpenTime. Each render recomputes it to drive the button
 * label, its enabled state and the blue or purple palette.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;
import com.renmerix.network.OpenPokestopScreenPayload;
import com.renmerix.network.PokestopSpinResultPayload;
import com.renmerix.network.SpinPokestopPayload;
import com.renmerix.network.StaffApprovePlacementPayload;
import com.renmerix.network.StaffRejectPlacementPayload;
import com.mojang.blaze3d.systems.RenderSystem;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_437;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

/**
 * Pantalla de interacción de Poképarada con animación de disco fotográfico.
 */
@Environment(EnvType.CLIENT)
public final class PokestopScreen extends class_437 {
    private static final class_2960 TEX_PHOTODISC_BLUE = class_2960.method_60655("cobble_go_odyssey", "textures/block/pokestop_photodisc.png");
    private static final class_2960 TEX_PHOTODISC_PURPLE = class_2960.method_60655("cobble_go_odyssey", "textures/block/pokestop_photodisc_purple.png");

    /**
     * Dialog size in pixels. Every layout position is an offset from the top-left corner that
     * centres this box, so the disc centre at +165 is its horizontal middle.
     */
    private static final int DIALOG_W = 330;
    private static final int DIALOG_H = 245;

    private final OpenPokestopScreenPayload payload;
    /**
     * Floating labels shown after a successful spin. The list is replaced on each success, and
     * each label is drawn only during the 3000 ms after its spawn time.
     */
    private final List<RewardBubble> rewardBubbles = new ArrayList<>();

    /**
     * Seeded from the payload and set to false after a successful spin. Nothing in this class sets
     * it back to true.
     */
    private boolean canSpin;
    /**
     * Cooldown seconds, always measured from screenOpenTime by getEffectiveCooldownRemaining.
     */
    private long cooldownSeconds;
    private final long screenOpenTime;
    private boolean isSpinning = false;
    /**
     * Disc rotation in degrees, accumulated across frames and never wrapped.
     */
    private float spinAngle = 0f;
    /**
     * Degrees added to spinAngle per render call. A spin sets it to 45, and each frame lowers it
     * by 0.75.
     */
    private float spinVelocity = 0f;

    /**
     * Only assigned when the stop is not pending, so it stays null in the staff and review
     * layouts. Every use checks for null.
     */
    private class_4185 spinButton;
    private String feedbackMessage = "";
    /**
     * Wall-clock millisecond deadline until which feedbackMessage is drawn.
     */
    private long feedbackTime = 0L;

    public PokestopScreen(OpenPokestopScreenPayload payload) {
        super(class_2561.method_43470(payload.title()));
        this.payload = payload;
        this.canSpin = payload.canSpin();
        this.cooldownSeconds = payload.cooldownRemainingSeconds();
        this.screenOpenTime = System.currentTimeMillis();
    }

    @Override
    protected void method_25426() {
        // Clears any widgets already added, so a repeated call rebuilds the layout instead of
        // stacking duplicate buttons.
        this.method_37067();
        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.POWERSPOT_OPEN, 1.0f));
        }

        // Centres the dialog. For example, a 480-pixel-wide window gives dx = (480 - 330) / 2 =
        // 75.
        int dx = (this.field_22789 - DIALOG_W) / 2;
        int dy = (this.field_22790 - DIALOG_H) / 2;

        // Botón de cerrar
        this.method_37063(class_4185.method_46430(class_2561.method_43470("✕"), btn -> this.method_25419())
                .method_46434(dx + DIALOG_W - 24, dy + 6, 18, 18).method_46431());

        // Botones de acción inferiores
        int btnY = dy + DIALOG_H - 36;
        int btnW = 298;

        if (payload.status().equalsIgnoreCase("PENDING")) {
            if (payload.isStaff()) {
                // Splits the 298 px row into two 145 px buttons with an 8 px gap. The second
                // button starts at dx + 169 and ends at dx + 314, the same right edge as a
                // full-width button.
                int halfW = (btnW - 8) / 2;
                this.method_37063(class_4185.method_46430(class_2561.method_43470("§a✔ Aprobar"), btn -> {
                    ClientPlayNetworking.send(new StaffApprovePlacementPayload(
                            payload.placementId(), payload.category(), payload.title(), payload.description()
                    ));
                    this.method_25419();
                }).method_46434(dx + 16, btnY, halfW, 24).method_46431());

                this.method_37063(class_4185.method_46430(class_2561.method_43470("§c✖ Rechazar"), btn -> {
                    ClientPlayNetworking.send(new StaffRejectPlacementPayload(payload.placementId(), "Rechazado por moderación"));
                    this.method_25419();
                }).method_46434(dx + 16 + halfW + 8, btnY, halfW, 24).method_46431());
            } else {
                class_4185 pendingBtn = class_4185.method_46430(class_2561.method_43470("§e✦ En revisión por el Staff"), btn -> {})
                        .method_46434(dx + 16, btnY, btnW, 24).method_46431();
                // Disabled, so it only displays the review status. Its action is empty.
                pendingBtn.field_22763 = false;
                this.method_37063(pendingBtn);
            }
        } else {
            long remaining = getEffectiveCooldownRemaining();
            // A spin is offered only when the payload allows it and the cooldown has run out. For
            // example, 125 seconds left shows "Enfriamiento (02:05)".
            boolean activeSpin = canSpin && remaining <= 0;
            
            String label = activeSpin ? "§f§l⟳ Girar Fotodisco" 
                    : String.format("§d⏳ Enfriamiento (%02d:%02d)", remaining / 60, remaining % 60);

            spinButton = class_4185.method_46430(class_2561.method_43470(label), btn -> executeSpin())
                    .method_46434(dx + 16, btnY, btnW, 24).method_46431();
            // Also checks isSpinning, so a rebuild during the animation keeps the button disabled.
            spinButton.field_22763 = activeSpin && !isSpinning;
            this.method_37063(spinButton);
        }
    }

    /**
     * Subtracts the whole seconds elapsed since the screen opened from cooldownSeconds and clamps
     * the result at zero. For example, 90 s with 30.4 s elapsed gives 90 - 30 = 60.
     */
    private long getEffectiveCooldownRemaining() {
        long elapsedSec = (System.currentTimeMillis() - screenOpenTime) / 1000L;
        return Math.max(0L, cooldownSeconds - elapsedSec);
    }

    private void executeSpin() {
        // Same guard as the button state and the disc click, so repeated clicks send only one
        // request per spin.
        if (!canSpin || getEffectiveCooldownRemaining() > 0 || isSpinning) {
            return;
        }
        isSpinning = true;
        // With a start of 45 and a loss of 0.75 per frame in render, the disc stops after 60
        // frames, having turned 1372.5 degrees.
        spinVelocity = 45.0f;
        if (spinButton != null) {
            spinButton.field_22763 = false;
        }
        
        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.POWERSPOT_ZOOM_IN, 1.0f));
        }

        // The server's reply is handled by onSpinResult. The animation runs on its own and does
        // not wait for it.
        ClientPlayNetworking.send(new SpinPokestopPayload(payload.pokestopId()));
    }

    /**
     * On success, this blocks further spins on this screen, stores the new cooldown, plays the
     * collect sound and builds reward bubbles. On failure, it stops the disc at once, shows the
     * reason for 3.5 s and re-enables the button only if a spin is still allowed.
     */
    public void onSpinResult(PokestopSpinResultPayload result) {
        if (result.success()) {
            this.canSpin = false;
            this.cooldownSeconds = result.cooldownSeconds();
            
            if (this.field_22787 != null) {
                this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.POWERSPOT_COLLECT, 1.0f));
            }

            rewardBubbles.clear();
            String summary = result.grantedItemsSummary();
            if (summary != null && !summary.isEmpty()) {
                // Items arrive as one comma-joined string. Each becomes a bubble 35 px apart and
                // 120 ms later than the previous one, centred on the disc: three items give
                // offsets -35, 0 and 35.
                String[] items = summary.split(", ");
                float startX = -(items.length - 1) * 35f / 2f;
                for (int i = 0; i < items.length; i++) {
                    rewardBubbles.add(new RewardBubble(items[i], System.currentTimeMillis() + (i * 120L), startX + (i * 35f)));
                }
            } else {
                // Fallback bubble when the summary is null or empty.
                rewardBubbles.add(new RewardBubble("¡Objetos obtenidos!", System.currentTimeMillis(), 0f));
            }

            feedbackMessage = "§a¡Poképarada girada con éxito!";
            feedbackTime = System.currentTimeMillis() + 4000L;
        } else {
            this.isSpinning = false;
            this.spinVelocity = 0f;
            feedbackMessage = "§c" + result.reason();
            feedbackTime = System.currentTimeMillis() + 3500L;

            if (this.field_22787 != null) {
                this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
            }

            if (spinButton != null) {
                spinButton.field_22763 = canSpin && getEffectiveCooldownRemaining() <= 0;
            }
        }
    }

    /**
     * A click within radius 40 of the disc centre starts a spin. That radius matches the outer
     * halo drawn at discRadius + 4, so clicks on the ring count. Other clicks, or clicks while a
     * spin is not allowed, go to the widgets through super.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        int dx = (this.field_22789 - DIALOG_W) / 2;
        int dy = (this.field_22790 - DIALOG_H) / 2;
        int discCx = dx + 165;
        int discCy = dy + 115;

        // Tolerancia de clic sobre el disco 2D
        double distSq = (mouseX - discCx) * (mouseX - discCx) + (mouseY - discCy) * (mouseY - discCy);
        if (distSq <= 40 * 40 && canSpin && getEffectiveCooldownRemaining() <= 0 && !isSpinning) {
            executeSpin();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        // Dims the whole window behind the dialog.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x99000000);

        int dx = (this.field_22789 - DIALOG_W) / 2;
        int dy = (this.field_22790 - DIALOG_H) / 2;

        long remaining = getEffectiveCooldownRemaining();
        boolean inCooldown = remaining > 0;

        // Animar el giro del disco y etiqueta dinámica del botón
        if (isSpinning) {
            // The decay is applied per render call, so at lower frame rates the spin lasts longer
            // in real time.
            spinAngle += spinVelocity;
            spinVelocity = Math.max(0f, spinVelocity - 0.75f);
            // When the disc stops, the button shows the cooldown and stays disabled. The label
            // uses remaining as read at the top of this frame.
            if (spinVelocity <= 0.05f) {
                isSpinning = false;
                if (spinButton != null) {
                    spinButton.method_25355(class_2561.method_43470(String.format("§d⏳ Enfriamiento (%02d:%02d)", remaining / 60, remaining % 60)));
                    spinButton.field_22763 = false;
                }
            }
        } else if (spinButton != null && !payload.status().equalsIgnoreCase("PENDING")) {
            // Refreshed every frame, so the countdown ticks down and the button re-enables at zero
            // while canSpin is still true.
            if (inCooldown) {
                spinButton.method_25355(class_2561.method_43470(String.format("§d⏳ Enfriamiento (%02d:%02d)", remaining / 60, remaining % 60)));
                spinButton.field_22763 = false;
            } else if (canSpin) {
                spinButton.method_25355(class_2561.method_43470("§f§l⟳ Girar Fotodisco"));
                spinButton.field_22763 = true;
            }
        }

        // Colores de diálogo (Púrpura luminoso si está en cooldown)
        int borderColor = inCooldown ? 0xff8e24aa : 0xff1976d2;
        // Purple palette while cooling down, blue otherwise. The same inCooldown flag also picks
        // the disc texture and the ring colours.
        int bgColor = inCooldown ? 0xf8171220 : 0xf8121a24;

        graphics.method_25294(dx - 1, dy - 1, dx + DIALOG_W + 1, dy + DIALOG_H + 1, borderColor);
        graphics.method_25294(dx, dy, dx + DIALOG_W, dy + DIALOG_H, bgColor);

        // Área del encabezado
        int headerColor = inCooldown ? 0xff351a46 : 0xff143354;
        graphics.method_25294(dx, dy, dx + DIALOG_W, dy + 38, headerColor);
        // Two-pixel divider at the bottom of the 38 px header, in the border colour.
        graphics.method_25294(dx, dy + 36, dx + DIALOG_W, dy + 38, borderColor);

        // Falls back to a default name when the payload title is empty.
        String title = payload.title().isEmpty() ? "Poképarada" : payload.title();
        graphics.method_51433(this.field_22793, "§f§l" + title, dx + 14, dy + 10, 0xffffff, true);
        String categoryText = "§b[ " + payload.category().toUpperCase() + " ]";
        graphics.method_51433(this.field_22793, categoryText, dx + 14, dy + 22, 0x81d4fa, false);

        // Descripción de la Poképarada
        String desc = payload.description();
        if (desc.isEmpty()) desc = "Gira el fotodisco para conseguir Poké Balls, pociones y objetos de aventura.";
        // Text wider than 302 px is cut to 298 px and gets an ellipsis, which keeps the single
        // line inside the dialog.
        if (this.field_22793.method_1727(desc) > 302) {
            desc = this.field_22793.method_27523(desc, 298) + "...";
        }
        graphics.method_51433(this.field_22793, "§7" + desc, dx + 14, dy + 44, 0xaaaaaa, false);

        // --- CÍRCULO MENÚ EN 2D ---
        int discCx = dx + 165;
        int discCy = dy + 115;
        // The dark square is 72 px wide, larger than the 64 px texture, so a dark margin shows
        // around the spinning disc.
        int discRadius = 36;

        // Halo púrpura de cooldown en 2D
        int ringColor = inCooldown ? 0x66ab47bc : 0x6629b6f6;
        graphics.method_49601(discCx - discRadius - 4, discCy - discRadius - 4, (discRadius + 4) * 2, (discRadius + 4) * 2, ringColor);
        graphics.method_49601(discCx - discRadius - 1, discCy - discRadius - 1, (discRadius + 1) * 2, (discRadius + 1) * 2, borderColor);

        // Fondo del disco
        graphics.method_25294(discCx - discRadius, discCy - discRadius, discCx + discRadius, discCy + discRadius, 0xCC000000);

        // Dibujar la textura con rotación animada 2D
        class_4587 pose = graphics.method_51448();
        // Scopes the rotation to the texture alone. The pose moves to the disc centre, rotates by
        // spinAngle, then shifts back 32 px so the 64x64 image turns about its middle. It is
        // popped after drawing.
        pose.method_22903();
        pose.method_46416(discCx, discCy, 0);
        pose.method_22907(class_7833.field_40718.rotationDegrees(spinAngle));
        pose.method_46416(-32, -32, 0);

        class_2960 discTexture = inCooldown ? TEX_PHOTODISC_PURPLE : TEX_PHOTODISC_BLUE;
        // Blending lets the texture's transparent pixels show the dark backing beneath it.
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        graphics.method_25290(discTexture, 0, 0, 0f, 0f, 64, 64, 64, 64);
        pose.method_22909();

        // Borde por encima del disco
        graphics.method_49601(discCx - 32, discCy - 32, 64, 64, inCooldown ? 0x88ba68c8 : 0x884fc3f7);

        // Renderizar burbujas de recompensa flotantes
        long now = System.currentTimeMillis();
        for (RewardBubble bubble : rewardBubbles) {
            long age = now - bubble.spawnTime();
            // Skips bubbles whose staggered spawn time is still in the future and bubbles older
            // than 3 s. They stay in the list until the next success clears it.
            if (age < 0 || age >= 3000L) continue;

            // progress runs from 0 to 1 over a bubble's lifetime. The bubble rises 55 px, starting
            // 10 px above the disc centre.
            float progress = (float) age / 3000f;
            int bubbleY = (int) (discCy - 10 - (progress * 55f));
            int bubbleX = (int) (discCx + bubble.offsetX());

            int textW = this.field_22793.method_1727(bubble.text());
            int bLeft = bubbleX - textW / 2 - 6;
            int bRight = bubbleX + textW / 2 + 6;
            int bTop = bubbleY - 6;
            int bBottom = bubbleY + 12;

            // Quadratic fade. At half life, alpha is (1 - 0.25) * 255 = 191. The floors of 10 and
            // 20 keep the background and text alpha above zero.
            int alpha = (int) ((1.0f - progress * progress) * 255);
            int bubbleBg = (Math.max(10, alpha) << 24) | 0x1b24;
            int bubbleBorder = (Math.max(10, alpha) << 24) | 0x4fc3f7;

            graphics.method_25294(bLeft, bTop, bRight, bBottom, bubbleBg);
            graphics.method_49601(bLeft, bTop, bRight - bLeft, bBottom - bTop, bubbleBorder);

            int textColor = (Math.max(20, alpha) << 24) | 0xffffff;
            graphics.method_51433(this.field_22793, bubble.text(), bubbleX - textW / 2, bubbleY - 1, textColor, false);
        }

        // Mensaje de retroalimentación inferior
        if (now < feedbackTime && !feedbackMessage.isEmpty()) {
            int msgW = this.field_22793.method_1727(feedbackMessage);
            graphics.method_51433(this.field_22793, feedbackMessage, dx + (DIALOG_W - msgW) / 2, dy + DIALOG_H - 52, 0xFFFFFF, true);
        }

        // Widgets are drawn last, on top of the dialog.
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Override
    public boolean method_25421() {
        return false;
    }

    @Environment(EnvType.CLIENT)
    public record RewardBubble(String text, long spawnTime, float offsetX) {}
}
