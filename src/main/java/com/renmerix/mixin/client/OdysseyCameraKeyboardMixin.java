/*
 * Sends each key event on class_309 to OdysseyCameraCaptureService first; when handleKey returns
 * true, the event is consumed and the original handler never runs.
 */
package com.renmerix.mixin.client;

import com.renmerix.client.camera.OdysseyCameraCaptureService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_309;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

@Environment(EnvType.CLIENT)
@Mixin(class_309.class)
public class OdysseyCameraKeyboardMixin {
	@Inject(method = "method_1466", at = @At("HEAD"), cancellable = true)
	private void odyssey$cameraKeys(long window, int key, int scan, int action, int modifiers, CallbackInfo ci) {
		// Only the key code and action are passed on; scan code and modifiers are ignored.
		if (OdysseyCameraCaptureService.handleKey(key, action)) {
			ci.cancel();
		}
	}
}
