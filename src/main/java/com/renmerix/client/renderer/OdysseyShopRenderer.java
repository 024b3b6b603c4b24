/*
 * Draws the shop structure model at the block center, turned to the block's facing, with no
 * animation.
 */
package com.renmerix.client.renderer;

import com.renmerix.shop.OdysseyShopBlockEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class OdysseyShopRenderer implements net.minecraft.class_827<OdysseyShopBlockEntity> {
	public OdysseyShopRenderer(net.minecraft.class_5614.class_5615 context) {
	}

	@Override
	public boolean method_3563(OdysseyShopBlockEntity entity) {
		return true;
	}

	@Override
	public int method_33893() {
		return 64;
	}

	@Override
	public void method_3569(OdysseyShopBlockEntity entity, float tick, net.minecraft.class_4587 stack,
			net.minecraft.class_4597 buffers, int light, int overlay) {
		stack.method_22903();
		stack.method_22904(0.5, 0.0, 0.5);
		StructureFacing.apply(stack, entity.method_11010());
		ApprovedStructureModel model = ApprovedStructureModel.get("shop");
		// The pose uses an empty clip name at fixed time 0, so nothing here depends on time or on
		// block entity state.
		model.render(stack, buffers, light, model.sample("", 0.0));
		stack.method_22909();
	}
}
