/*
 * Provides an adjustment screen for one placed photo. Four arrow buttons grow or shrink its frame,
 * and two checkboxes cover glowing and fixed. The screen never changes the entity itself: each
 * control sends a PhotoEditPayload with the entity id and an action code. Every frame it reads the
 * entity's current values back to relabel the arrows, enable or disable them, and draw the
 * checkmarks. Holding Shift turns every arrow from grow into shrink.
 */
package com.renmerix.client.photo;

import com.renmerix.network.PhotoEditPayload;
import com.renmerix.photo.PaperPhotoEntity;

import java.util.function.BooleanSupplier;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_4185;
import net.minecraft.class_4264;
import net.minecraft.class_437;
import net.minecraft.class_6382;

@Environment(EnvType.CLIENT)
public final class PhotoPaperEditScreen extends class_437 {
    private static final class_2960 TEXTURE = class_2960.method_60655(
            "cobble_go_odyssey", "textures/gui/edit_picture_frame.png");
    private final PaperPhotoEntity photo;
    /**
     * The buttons are indexed up, right, down, left. The render method relies on even indexes
     * being vertical (height) and odd indexes being horizontal (width).
     */
    private final class_4185[] arrows = new class_4185[4];
    private int x;
    private int y;

    public PhotoPaperEditScreen(PaperPhotoEntity photo) {
        super(class_2561.method_43470("Ajustar foto"));
        this.photo = photo;
    }

    @Override
    protected void method_25426() {
        // x and y are the top-left corner of the 158×52 panel, centred on screen. The arrows sit
        // 24 pixels outside its edges.
        x = field_22789 / 2 - 79;
        y = field_22790 / 2 - 26;
        // Shift is read at click time. With Shift held, the arrows send the even codes 0, 2, 4 and
        // 6; otherwise they send the odd codes 1, 3, 5 and 7.
        arrows[0] = method_37063(class_4185.method_46430(class_2561.method_43470("↑"),
                b -> send(method_25442() ? 0 : 1))
                .method_46434(x, y - 24, 158, 20).method_46431());
        arrows[1] = method_37063(class_4185.method_46430(class_2561.method_43470("→"),
                b -> send(method_25442() ? 2 : 3))
                .method_46434(x + 162, y, 20, 52).method_46431());
        arrows[2] = method_37063(class_4185.method_46430(class_2561.method_43470("↓"),
                b -> send(method_25442() ? 4 : 5))
                .method_46434(x, y + 56, 158, 20).method_46431());
        arrows[3] = method_37063(class_4185.method_46430(class_2561.method_43470("←"),
                b -> send(method_25442() ? 6 : 7))
                .method_46434(x - 24, y, 20, 52).method_46431());
        // The checkboxes send only their action code. The checked state they show comes from the
        // entity, so it changes only after the entity's value changes.
        method_37063(new PhotoCheckbox(x + 7, y + 34, "Brillante", photo::pictureGlowing,
                () -> send(8)));
        method_37063(new PhotoCheckbox(x + 99, y + 34, "Fija", photo::fixed,
                () -> send(9)));
    }

    private void send(int action) {
        ClientPlayNetworking.send(new PhotoEditPayload(photo.method_5628(), action));
    }

    @Override
    public void method_25393() {
        // The screen closes when there is no player, when the entity is no longer alive, or when
        // the player's eye position falls outside the entity's bounding box grown by 8 in every
        // direction.
        if (field_22787.field_1724 == null || !photo.method_5805() || !photo.method_5829()
                .method_1014(8.0).method_1006(field_22787.field_1724.method_33571())) {
            method_25419();
        }
    }

    @Override
    public boolean method_25421() { return false; }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        boolean shrink = method_25442();
        // With Shift held, each label points inward. For example, the top button shows ↓, meaning
        // the height will shrink.
        String[] labels = shrink ? new String[]{"↓", "←", "↑", "→"} : new String[]{"↑", "→", "↓", "←"};
        for (int i = 0; i < arrows.length; i++) {
            arrows[i].method_25355(class_2561.method_43470(labels[i]));
            int value = i % 2 == 0 ? photo.frameHeight() : photo.frameWidth();
            // The limits keep the frame between 1 and 16 on each axis. Shrinking needs a value
            // above 1 and growing needs a value below 16, so at width 16 the side arrows are
            // disabled unless Shift is held.
            arrows[i].field_22763 = shrink ? value > 1 : value < 16;
        }
        graphics.method_25290(TEXTURE, x, y, 0.0F, 0.0F, 158, 52, 256, 256);
        graphics.method_25300(field_22793, "Tamaño: " + photo.frameWidth() + " × " + photo.frameHeight(),
                field_22789 / 2, y + 7, -1);
        graphics.method_25300(field_22793, "Mantén Shift para reducir", field_22789 / 2, y + 18, 0xFFA0A0A0);
        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    @Environment(EnvType.CLIENT)
    private final class PhotoCheckbox extends class_4264 {
        private final BooleanSupplier checked;
        private final Runnable action;

        PhotoCheckbox(int x, int y, String label, BooleanSupplier checked, Runnable action) {
            super(x, y, 11, 11, class_2561.method_43470(label));
            this.checked = checked;
            this.action = action;
        }

        @Override public void method_25306() { action.run(); }

        @Override
        protected void method_48579(class_332 graphics, int mouseX, int mouseY, float delta) {
            // The sprites sit in the row at v=52 below the panel: u 0 is the plain box, u 11 is
            // the hovered box and u 22 is the checkmark drawn on top.
            graphics.method_25290(TEXTURE, method_46426(), method_46427(), method_25367() ? 11.0F : 0.0F, 52.0F, 11, 11, 256, 256);
            if (checked.getAsBoolean()) {
                graphics.method_25290(TEXTURE, method_46426(), method_46427(), 22.0F, 52.0F, 11, 11, 256, 256);
            }
            graphics.method_51439(PhotoPaperEditScreen.this.field_22793, method_25369(), method_46426() + 15,
                    method_46427() + 2, 0xFFE0E0E0, true);
        }

        @Override
        protected void method_47399(class_6382 output) { method_37021(output); }
    }
}
