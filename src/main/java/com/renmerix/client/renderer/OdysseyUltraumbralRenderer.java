/*
 * Draws the ultraumbral structure and animates it from the block entity's open flag. Each block
 * entity gets its own StructureAnimationState, which receives world time, the flag and the rest,
 * open and close clip names each frame, and returns the pose to draw. Weak keys drop that state
 * along with the entity.
 */
package com.renmerix.client.renderer;

import com.renmerix.ultraumbral.OdysseyUltraumbralBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public final class OdysseyUltraumbralRenderer
		implements class_827<OdysseyUltraumbralBlockEntity> {
	private final Map<OdysseyUltraumbralBlockEntity, StructureAnimationState> animations =
			new WeakHashMap<>();

	public OdysseyUltraumbralRenderer(class_5614.class_5615 context) {}

	@Override
	public boolean method_3563(OdysseyUltraumbralBlockEntity entity) {
		return true;
	}

	@Override
	public int method_33893() {
		return 128;
	}

	@Override
	public void method_3569(OdysseyUltraumbralBlockEntity be, float tick,
			class_4587 stack, class_4597 buffers, int light, int overlay) {
		// For example, 100 from method_8510 plus a tick of 0.5 gives 5.025 s; without a world,
		// time stays 0.
		double time = be.method_10997() == null ? 0.0
				: ((double) be.method_10997().method_8510() + tick) / 20.0;
		ApprovedStructureModel model = ApprovedStructureModel.get("ultraumbral");
		// The same state object is reused every frame, so it can carry whatever it records about
		// earlier open flags from one call to the next.
		float[][] pose = animations.computeIfAbsent(be,
				key -> new StructureAnimationState()).sample(model, time,
				be.isOpen(), "ultra_reposo", "ultra_abrir", "ultra_cerrar");
		stack.method_22903();
		stack.method_22904(0.5, 0.0, 0.5);
		StructureFacing.apply(stack, be.method_11010());
		model.render(stack, buffers, light, pose);
		stack.method_22909();
	}
}
