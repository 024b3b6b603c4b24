/*
 * Gives OdysseyCameraCaptureService first refusal on scroll and mouse-button events in class_312,
 * cancelling the original handler whenever the service reports that it handled the event.
 */
package com.renmerix.mixin.client;

import com.renmerix.client.camera.OdysseyCameraCaptureService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_312;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_312.class)
public class OdysseyCameraMouseMixin {
	@Inject(method = "method_1598", at = @At("HEAD"), cancellable = true)
	private void odyssey$zoom(long window, double horizontal, double vertical, CallbackInfo ci) {
		// Only the vertical scroll offset is forwarded, so horizontal scrolling never reaches the
		// service.
		if (OdysseyCameraCaptureService.handleScroll(vertical)) {
			ci.cancel();
		}
	}

	@Inject(method = "method_1601", at = @At("HEAD"), cancellable = true)
	private void odyssey$shutter(long window, int button, int action, int modifiers, CallbackInfo ci) {
		// A true result stops the original click handling for this button and action.
		if (OdysseyCameraCaptureService.handleMouseButton(button, action)) {
			ci.cancel();
		}
	}
}
