/*
 * Hooks three class_757 methods for the capture service: beginFrame at the start of method_3192,
 * captureRenderedWorld after method_3188 returns, and a replaced field-of-view result from
 * method_3196 while the camera is active.
 */
package com.renmerix.mixin.client;

import com.renmerix.client.camera.OdysseyCameraCaptureService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_4184;
import net.minecraft.class_757;
import net.minecraft.class_9779;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

@Environment(EnvType.CLIENT)
@Mixin(class_757.class)
public class OdysseyCameraRenderMixin {
	@Inject(method = "method_3192", at = @At("HEAD"))
	private void odyssey$frame(class_9779 delta, boolean renderLevel, CallbackInfo ci) {
		// Runs at head, before any world rendering for this frame.
		OdysseyCameraCaptureService.beginFrame();
	}

	@Inject(method = "method_3188", at = @At("RETURN"))
	private void odyssey$photograph(class_9779 delta, CallbackInfo ci) {
		// At RETURN the world pass has finished, so the capture sees the rendered scene.
		OdysseyCameraCaptureService.captureRenderedWorld();
	}

	@Inject(method = "method_3196", at = @At("RETURN"), cancellable = true)
	private void odyssey$zoom(class_4184 camera, float partialTick, boolean useSetting, CallbackInfoReturnable<Double> cir) {
		// useSetting must also be true, so calls that do not use the configured field of view keep
		// their own result.
		if (OdysseyCameraCaptureService.isCameraActive() && useSetting) {
			double base = class_310.method_1551().field_1690.method_41808().method_41753();
			// Zoom is applied in tangent space: with a base of 70 and zoom 2, tan(35°)=0.700 is
			// halved to 0.350, atan gives 19.29°, and doubling gives about 38.6°; a zoom of 1
			// returns the base.
			cir.setReturnValue(Math.toDegrees(2.0D * Math.atan(
					Math.tan(Math.toRadians(base) / 2.0D) / OdysseyCameraCaptureService.zoomFactor()
			)));
		}
	}
}
