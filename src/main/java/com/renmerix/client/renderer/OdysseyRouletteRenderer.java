/*
 * Draws the roulette wheel and its eight prize capsules. The wheel spins for 2400 ms of a 6850 ms
 * window from the block entity, and a delivery clip for the winning slot plays for the rest. At
 * rest the wheel points at resultIndex * 45 degrees. Capsules are placed on a radius-13 circle
 * inside the same rotation as the wheel, and each is offset by its own pose row.
 */
package com.renmerix.client.renderer;

import com.renmerix.catalog.OdysseyRouletteBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_7833;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public final class OdysseyRouletteRenderer implements class_827<OdysseyRouletteBlockEntity> {
	public OdysseyRouletteRenderer(class_5614.class_5615 context) {
	}

	@Override
	public boolean method_3563(OdysseyRouletteBlockEntity blockEntity) {
		return true;
	}

	@Override
	public int method_33893() {
		return 64;
	}

	@Override
	public void method_3569(OdysseyRouletteBlockEntity be, float tick,
			class_4587 stack, class_4597 buffers, int light, int overlay) {
		long now = System.currentTimeMillis();
		double idleTime = be.method_10997() == null ? 0.0
				: (be.method_10997().method_8510() + tick) / 20.0;
		ApprovedStructureModel model = ApprovedStructureModel.get("roulette");
		float angle = be.getResultIndex() * 45f;
		float[][] pose;
		if (now < be.getSpinUntil()) {
			// The whole sequence is 6850 ms, so 5000 ms remaining means 1850 ms have elapsed.
			double elapsedMillis = 6_850L - (be.getSpinUntil() - now);
			if (elapsedMillis < 2_400.0) {
				pose = model.sample("runtime_reposo", idleTime);
				if (elapsedMillis < 600.0) {
					model.applyAnimation(pose, "runtime_pulsar",
							Math.max(0.0, elapsedMillis) / 1_000.0);
				}
				double t = Math.max(0.0, Math.min(1.0, elapsedMillis / 2_400.0));
				// This is smootherstep, 6t^5 - 15t^4 + 10t^3. It starts and stops with zero slope,
				// and t = 0.5 gives 0.5.
				double ease = t * t * t * (t * (t * 6.0 - 15.0) + 10.0);
				angle = be.getStartAngleDegrees() + be.getSpinDegrees() * (float) ease;
			} else {
				// Delivery time is capped at 4.45 s. Clip numbers are one-based, so a resultIndex
				// of 2 samples runtime_entrega_03.
				double deliveryTime = Math.min(4.45, (elapsedMillis - 2_400.0) / 1_000.0);
				pose = model.sample("runtime_entrega_" +
						String.format("%02d", be.getResultIndex() + 1), deliveryTime);
			}
		} else {
			pose = model.sample("runtime_reposo", idleTime);
		}
		// The angle is added to row 14 of the pose, on top of whatever the clip put there.
		pose[14][4] += angle;
		for (int i = 0; i < 8; i++) {
			pose[15 + i][6] = 0f;
			pose[15 + i][7] = 0f;
			pose[15 + i][8] = 0f;
		}
		stack.method_22903();
		stack.method_22904(0.5, 0.0, 0.5);
		StructureFacing.apply(stack, be.method_11010());
		model.render(stack, buffers, light, pose);
		stack.method_22903();
		stack.method_22907(class_7833.field_40716.rotationDegrees(angle));
		for (int i = 0; i < 8; i++) {
			String id = be.getSlotPrizeId(i);
			// Only the text after the first colon is kept, so "mod:gold" becomes capsule_gold; an
			// id without a colon is used whole.
			String name = id.substring(id.indexOf(':') + 1);
			ApprovedStructureModel capsule = ApprovedStructureModel.get("capsule_" + name);
			// Slots sit 45 degrees apart. Slot 2 lands at x = 13, z ≈ 0, in units later divided by
			// 16.
			double radialAngle = i * Math.PI / 4.0;
			double x = 13.0 * Math.sin(radialAngle);
			double z = -13.0 * Math.cos(radialAngle);
			float[] animation = pose[15 + i];
			stack.method_22903();
			stack.method_22904((x + animation[0]) / 16.0,
					(19.9 + animation[1]) / 16.0,
					(z + animation[2]) / 16.0);
			stack.method_22907(class_7833.field_40714.rotationDegrees(animation[3]));
			capsule.render(stack, buffers, light, capsule.sample("", 0.0));
			stack.method_22909();
		}
		// These two calls close the rotation frame and the outer frame, matching the earlier two
		// method_22903 calls.
		stack.method_22909();
		stack.method_22909();
	}
}
