/*
 * Two head injections on class_759. The first cancels method_22976 outright while the camera is
 * active. The second takes over method_3228 for stacks matching the phone: it pushes a pose,
 * offsets it to the chosen side, lets OdysseyPhoneMotionController adjust it, draws the item
 * through the shadowed method_3233, and then cancels.
 */
package com.renmerix.mixin.client;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.client.OdysseyPhoneMotionController;
import com.renmerix.client.camera.OdysseyCameraCaptureService;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1268;
import net.minecraft.class_1306;
import net.minecraft.class_1309;
import net.minecraft.class_1799;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_742;
import net.minecraft.class_746;
import net.minecraft.class_759;
import net.minecraft.class_811;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Shadow;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Hides the first-person hands while the Odyssey camera is active and renders
 * the Odyssey phone with its own grip in place of the vanilla held-item pose.
 */
@Environment(EnvType.CLIENT)
@Mixin(class_759.class)
public abstract class OdysseyPhoneAnimationMixin {
	@Inject(method = "method_22976",
			at = @At("HEAD"), cancellable = true)
	private void odyssey$cleanCamera(
		float partialTick,
		class_4587 poses,
		class_4597.class_4598 buffers,
		class_746 player,
		int light,
		CallbackInfo ci
	) {
		if (OdysseyCameraCaptureService.isCameraActive()) ci.cancel();
	}

	/**
	 * Shadow of the target's own item-drawing method, so the phone goes through the same item
	 * renderer with the display context chosen for its side.
	 */
	@Shadow
	public abstract void method_3233(
		class_1309 player,
		class_1799 stack,
		class_811 transformType,
		boolean leftHanded,
		class_4587 poses,
		class_4597 buffers,
		int light
	);

	@Inject(
		method = "method_3228",
		at = @At("HEAD"), cancellable = true
	)
	private void odyssey$animatePhone(
		class_742 player,
		float partialTick,
		float pitch,
		class_1268 hand,
		float swingProgress,
		class_1799 stack,
		float equippedProgress,
		class_4587 poses,
		class_4597 buffers,
		int light,
		CallbackInfo ci
	) {
		// Any other stack returns here and falls through to vanilla rendering.
		if (!stack.method_31574(OdysseyItems.ODYSSEY_PHONE)) return;
		// For field_5808 the player's method_6068 arm is used, otherwise its opposite; left is
		// true when that arm equals field_6182.
		boolean left = (hand == class_1268.field_5808
			? player.method_6068() : player.method_6068().method_5928())
			== class_1306.field_6182;
		// Push here and pop in finally, so the pose stack stays balanced even if the motion
		// controller or the item draw throws.
		poses.method_22903();
		try {
			// Only the x offset changes sign between sides; y and z are shared.
			poses.method_46416(left ? -0.56F : 0.56F, -0.52F, -0.72F);
			OdysseyPhoneMotionController.apply(poses, left);
			method_3233(player, stack,
				left ? class_811.field_4321 : class_811.field_4322,
				left, poses, buffers, light);
		} finally {
			poses.method_22909();
		}
		// Cancelled only after the phone is drawn, so the vanilla pose for this hand is skipped
		// entirely.
		ci.cancel();
	}
}
