/*
 * Draws the power spot model with an energy layer that fades over two world seconds whenever the
 * spot becomes powered or unpowered. When engaged, it lifts the MAX symbol above the displayed
 * Pokémon node, then adds a raid indicator for an active battle or for a raid the local player has
 * won. A static preview draws the same model slowly turning inside a GUI.
 */
package com.renmerix.client.renderer;

import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

@Environment(EnvType.CLIENT)
public final class OdysseyPowerSpotRenderer
		implements net.minecraft.class_827<OdysseyPowerSpotBlockEntity> {
	/**
	 * This holds the last powered flag and its change time per block entity, dropped with the
	 * entity through weak keys.
	 */
	private final Map<OdysseyPowerSpotBlockEntity, PowerVisualState> states =
			new WeakHashMap<>();

	public OdysseyPowerSpotRenderer(net.minecraft.class_5614.class_5615 context) {
	}

	@Override
	public boolean method_3563(OdysseyPowerSpotBlockEntity blockEntity) {
		return true;
	}

	@Override
	public int method_33893() {
		return 128;
	}

	@Override
	public void method_3569(OdysseyPowerSpotBlockEntity blockEntity, float partialTick,
			net.minecraft.class_4587 stack,
			net.minecraft.class_4597 buffers, int light, int overlay) {
		double worldSeconds = blockEntity.method_10997() == null ? 0.0
				: ((double) blockEntity.method_10997().method_8510() + partialTick) / 20.0;
		boolean powered = blockEntity.isBattleActive() ||
				blockEntity.hasStationedPokemon();
		boolean engaged = blockEntity.isBattleActive() ||
				blockEntity.hasStationedPokemon();
		String clip = engaged ? "combate_max_slot" : "reposo_nodo";
		ApprovedStructureModel model = ApprovedStructureModel.get("power_spot");
		PowerVisualState visual = states.computeIfAbsent(blockEntity,
				ignored -> new PowerVisualState());
		// On first sight changedAt is set to now, so an already powered spot still fades in from
		// zero.
		if (!visual.initialized) {
			visual.initialized = true;
			visual.powered = powered;
			visual.changedAt = worldSeconds;
		} else if (visual.powered != powered) {
			visual.powered = powered;
			visual.changedAt = worldSeconds;
		}
		// Example: 0.5 s after powering, fade is 0.25, so intensity is 0.25; 0.5 s after
		// unpowering, intensity is 0.75.
		double fade = Math.min(1.0,
				Math.max(0.0, (worldSeconds - visual.changedAt) / 2.0));
		float intensity = powered ? (float) fade : (float) (1.0 - fade);
		float[][] pose = model.sample(clip, worldSeconds);
		model.setScale(pose, "energia_max", intensity);
		// A scale of 0 always applies to simbolo_max here, whatever the state.
		model.setScale(pose, "simbolo_max", 0f);
		StructureDisplayAnchors.update(blockEntity, model, pose, "slot_pokemon_max");
		// Altura por defecto del símbolo MAX, en bloques.
		float headY = 5.1932635f;
		if (engaged) {
			// The stationed species takes priority, and the boss species is used otherwise.
			float pokemonY = StructureDisplayAnchors.pokemonHeight(blockEntity,
					blockEntity.hasStationedPokemon() ? blockEntity.getStationedSpecies()
							: blockEntity.getBossSpecies());
			float nodeTop = 3.3125f + StructureDisplayAnchors.displayedNodeHeight(
					pokemonY) + 0.30f;
			// The lift is multiplied by 16. For example, a nodeTop of 6.0 gives an offset of (6.0
			// - 5.1932635) * 16 ≈ 12.91.
			model.offsetY(pose, "simbolo_max", (nodeTop - headY) * 16f);
			headY = nodeTop;
		}
		stack.method_22903();
		stack.method_22904(0.5, 0.0, 0.5);
		StructureFacing.apply(stack, blockEntity.method_11010());
		model.render(stack, buffers, light, pose);
		net.minecraft.class_746 player =
				net.minecraft.class_310.method_1551().field_1724;
		// There is no player while the client has none loaded, so only an active battle can show
		// the indicator then.
		boolean playerWon = player != null &&
				blockEntity.hasWonRaid(player.method_5667());
		if (blockEntity.isBattleActive() || playerWon) {
			// headY is either the default height or the raised node top, so the indicator follows
			// the symbol.
			RaidIndicatorRenderer.render(stack, buffers, "max",
					playerWon ? "victory" : "active", worldSeconds, headY + 0.35f,
					blockEntity.getRemainingAvailabilitySeconds(),
					blockEntity.getBattleRemainingFraction());
		}
		stack.method_22909();
	}

	public static void render3DPowerSpotPreview(
			net.minecraft.class_332 graphics, float x, float y, float scale) {
		net.minecraft.class_310 client =
				net.minecraft.class_310.method_1551();
		double time = client.field_1687 == null ? 0.0
				: client.field_1687.method_8510() / 20.0;
		net.minecraft.class_4587 matrices = graphics.method_51448();
		matrices.method_22903();
		matrices.method_46416(x, y, 150.0F);
		matrices.method_22905(scale, -scale, scale);
		matrices.method_22907(net.minecraft.class_7833.field_40714
				.rotationDegrees(14.0F));
		// This angle is time * 20 mod 360. For example, 20 s gives 400, which becomes 40 degrees.
		matrices.method_22907(net.minecraft.class_7833.field_40716
				.rotationDegrees((float) ((time * 20.0) % 360.0)));
		ApprovedStructureModel model = ApprovedStructureModel.get("power_spot");
		model.render(matrices, graphics.method_51450(), 15728880,
				model.sample("reposo_nodo", time));
		graphics.method_51452();
		matrices.method_22909();
	}

	@Environment(EnvType.CLIENT)
	private static final class PowerVisualState {
		boolean initialized;
		boolean powered;
		double changedAt;
	}
}
