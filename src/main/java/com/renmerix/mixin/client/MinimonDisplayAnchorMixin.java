package com.renmerix.mixin.client;

import com.renmerix.client.renderer.StructureDisplayAnchors;
import com.minimons.block.entity.MinimonDisplayBlockEntity;
import com.minimons.client.render.MinimonDisplayBlockEntityRenderer;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Places each rendered Minimon display at the anchor resolved for it by
 * {@link StructureDisplayAnchors}: hidden anchors are pushed far below the
 * block, visible ones are offset and scaled around the anchor's pivot.
 */
@Environment(EnvType.CLIENT)
@Mixin(MinimonDisplayBlockEntityRenderer.class)
public abstract class MinimonDisplayAnchorMixin {
	/**
	 * Set only by odyssey$begin and cleared by odyssey$end. Being per thread, a HEAD on one thread
	 * pairs only with the RETURN on that same thread.
	 */
	private static final ThreadLocal<Boolean> ODYSSEY_PUSHED =
			ThreadLocal.withInitial(() -> false);

	/**
	 * Every path here ends with the flag set, so the method_22909 at RETURN always has a matching
	 * method_22903 from this call.
	 */
	@Inject(method = "render", at = @At("HEAD"))
	private void odyssey$begin(
			MinimonDisplayBlockEntity display,
			float tickDelta,
			class_4587 pose,
			class_4597 buffers,
			int light,
			int overlay,
			CallbackInfo ci
	) {
		StructureDisplayAnchors.Anchor anchor =
				StructureDisplayAnchors.resolve(display);
		pose.method_22903();
		// A hidden anchor is moved 512 blocks down instead of being skipped, so render still runs
		// and still returns to odyssey$end.
		pose.method_22904(0.0D, anchor.hidden() ? -512.0D : anchor.offsetY(), 0.0D);
		// Scaling is skipped for hidden anchors because nothing at -512 is meant to be seen.
		if (!anchor.hidden()) {
			// Scale around the block centre at the anchor's vertical pivot.
			pose.method_22904(0.5D, anchor.pivotY(), 0.5D);
			// Move to the pivot, scale, then move back, so the pivot stays fixed. With pivotY 0.5
			// and scale 2, a point at y 1.0 lands at 0.5 + 2 × 0.5 = 1.5.
			pose.method_22905(anchor.scale(), anchor.scale(), anchor.scale());
			pose.method_22904(-0.5D, -anchor.pivotY(), -0.5D);
		}
		ODYSSEY_PUSHED.set(true);
	}

	@Inject(method = "render", at = @At("RETURN"))
	private void odyssey$end(
			MinimonDisplayBlockEntity display,
			float tickDelta,
			class_4587 pose,
			class_4597 buffers,
			int light,
			int overlay,
			CallbackInfo ci
	) {
		// The flag check means a RETURN with no HEAD on this thread leaves the stack alone.
		if (Boolean.TRUE.equals(ODYSSEY_PUSHED.get())) {
			pose.method_22909();
			ODYSSEY_PUSHED.set(false);
		}
	}
}
