/*
 * Runs the camera mode as a screen over the world: on init it saves the current camera perspective
 * and FOV and starts the phone raise motion, then input drives the capture service and the game
 * options. Left click queues one world capture, right click closes, F switches between the selfie
 * perspective and another one, and scrolling changes the FOV as zoom. Both the close path and the
 * removal path call restoreView, which puts back the saved perspective and FOV once, whichever
 * runs first.
 */
package com.renmerix.client.camera;

import com.renmerix.client.OdysseyPhoneMotionController;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2561;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_5498;
import org.lwjgl.glfw.GLFW;

@Environment(EnvType.CLIENT)
public final class OdysseyCameraScreen extends class_437 {

    /**
     * Set once a world capture has been queued; it blocks further capture clicks and keeps closing
     * from starting the lowering motion.
     */
    private boolean captureRequested;
    private class_5498 previousCameraType;
    private int originalFov;
    private boolean restored;

    public OdysseyCameraScreen() {
        super(class_2561.method_43470("Cámara Odyssey"));
    }

    @Override
    protected void method_25426() {
        class_310 client = class_310.method_1551();
        // Saving only on the first init keeps the player's original perspective and FOV even if
        // init runs again after zoom or selfie changes have been applied.
        if (previousCameraType == null) {
            previousCameraType = client.field_1690.method_31044();
            originalFov = client.field_1690.method_41808().method_41753();
        }
        OdysseyPhoneMotionController.beginCameraRaise();
    }

    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        graphics.method_51433(this.field_22793, "CÁMARA ODYSSEY", 10, 10, 0xFFEAF7FF, true);
        graphics.method_51433(this.field_22793, "Clic: foto  ·  rueda: zoom  ·  F: selfie  ·  Esc: volver", 10, 24, 0xFFB9D2DF, true);
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (button == 0 && !captureRequested) {
            // When the capture service refuses the request, the album-full notice is sent to the
            // player and the click is still consumed, leaving captureRequested false so another
            // try is allowed.
            if (!OdysseyCameraCaptureService.queueWorldCapture()) {
                class_310 client = class_310.method_1551();
                if (client.field_1724 != null) {
                    client.field_1724.method_7353(class_2561.method_43470("§eÁlbum lleno: máximo 30 fotos."), true);
                }
                return true;
            }
            captureRequested = true;
            return true;
        }
        if (button == 1) {
            method_25419();
            return true;
        }
        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public void method_25419() {
        restoreView();
        if (!captureRequested) {
            OdysseyPhoneMotionController.beginCameraLower();
        }
        super.method_25419();
    }

    @Override
    public void method_25432() {
        restoreView();
        super.method_25432();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        if (keyCode == GLFW.GLFW_KEY_F) {
            class_310 client = class_310.method_1551();
            // From any perspective other than field_26666 this switches to field_26666 with the
            // selfie message; only from field_26666 does it go to field_26664 with the rear-camera
            // message.
            boolean selfie = client.field_1690.method_31044() == class_5498.field_26666;
            client.field_1690.method_31043(selfie ? class_5498.field_26664 : class_5498.field_26666);
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470(selfie ? "§bCámara trasera" : "§bCámara selfie"), true);
            }
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double deltaX, double deltaY) {
        class_310 client = class_310.method_1551();
        int current = client.field_1690.method_41808().method_41753();
        // Zoom by narrowing or widening the FOV in steps of 5, kept within 30..110
        int next = Math.max(30, Math.min(110, current - (int) Math.signum(deltaY) * 5));
        // Example: FOV 70 with one upward scroll (deltaY 1) gives 65; at 30 a further upward
        // scroll yields 30 again, so nothing is written and no message is sent.
        if (next != current) {
            client.field_1690.method_41808().method_41748(next);
            if (client.field_1724 != null) {
                client.field_1724.method_7353(class_2561.method_43470("§bZoom: §f" + next), true);
            }
        }
        return true;
    }

    private void restoreView() {
        // The flag makes a second call, from close followed by removal, a no-op so the saved
        // values are not written twice.
        if (restored) {
            return;
        }
        this.restored = true;
        class_310 client = class_310.method_1551();
        if (previousCameraType != null) {
            client.field_1690.method_31043(previousCameraType);
        }
        client.field_1690.method_41808().method_41748(originalFov);
    }

    @Override
    public boolean method_25421() {
        return false;
    }
}
