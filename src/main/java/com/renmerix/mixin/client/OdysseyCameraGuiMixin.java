/*
 * When the Odyssey camera is active, the class_329 method method_1753 is cancelled at its head and
 * OdysseyCameraHud draws in its place, so only the viewfinder is shown.
 */
package com.renmerix.mixin.client;

import com.renmerix.client.camera.OdysseyCameraCaptureService;
import com.renmerix.client.camera.OdysseyCameraHud;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_329;
import net.minecraft.class_332;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_329.class)
public class OdysseyCameraGuiMixin {
	@Inject(method = "method_1753", at = @At("HEAD"), cancellable = true)
	private void odyssey$viewfinder(class_332 graphics, class_9779 delta, CallbackInfo ci) {
		// When the camera is inactive the original method runs untouched; when active, cancelling
		// after the HUD call skips its whole body for this frame.
		if (OdysseyCameraCaptureService.isCameraActive()) {
			OdysseyCameraHud.render(graphics);
			ci.cancel();
		}
	}
}
