/*
 * Draws the pokestop structure model, choosing the rocket or normal model from the corruption flag
 * and animating it from the lure type. A per-block-entity LureVisualState detects lure or
 * corruption changes between frames. On such a change it plays an ACTIVAR_ or DESACTIVAR_ clip
 * timed on the client clock, and steady idle or recharge clips follow world time. While a spin
 * window from the block entity is open, the pose is rebuilt from an ambience clip plus
 * GIRAR_CON_FRENADO. Small static helpers map lure names to variants and build clip names by
 * convention.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.RenmeRix;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_827;

@Environment(EnvType.CLIENT)
public final class OdysseyPokestopRenderer implements class_827<OdysseyPokestopBlockEntity> {
	/**
	 * Weak keys let an entry vanish once its block entity is no longer referenced, so removed
	 * pokestops do not pin state.
	 */
	private final Map<OdysseyPokestopBlockEntity, LureVisualState> states = new WeakHashMap<>();

	public OdysseyPokestopRenderer(class_5614.class_5615 context) {
	}

	@Override
	public boolean method_3563(OdysseyPokestopBlockEntity blockEntity) {
		return true;
	}

	@Override
	public int method_33893() {
		return 96;
	}

	@Override
	public void method_3569(OdysseyPokestopBlockEntity be, float partialTick, class_4587 stack,
			class_4597 buffers, int light, int overlay) {
		// Example: method_8510 returning 200 with partialTick 0.5 gives 10.025 s; with no world
		// the clips sample at 0.
		double worldSeconds = be.method_10997() == null ? 0.0
				: ((double) be.method_10997().method_8510() + partialTick) / 20.0;
		// Transitions and change detection use this monotonic client clock, so they run on real
		// time rather than world time.
		double clientSeconds = System.nanoTime() / 1_000_000_000.0;
		String lure = be.getLureType();
		String variant = lure.isBlank() ? "BLANCA" : approvedVariant(lure);
		boolean rocket = be.isCorrupted();
		ApprovedStructureModel model = ApprovedStructureModel.get(rocket ? "pokestop_rocket" : "pokestop_normal");
		LureVisualState visual = states.computeIfAbsent(be, ignored -> new LureVisualState());
		// This runs on the first frame, or after more than a second without rendering. It adopts
		// the current state without animating, so a pokestop coming back into view does not replay
		// an old transition.
		if (!visual.initialized || clientSeconds - visual.lastSeen > 1.0) {
			visual.previousLure = variant;
			visual.lure = variant;
			visual.rocket = rocket;
			// With negative infinity, elapsed becomes infinite and transitioning stays false until
			// a real change.
			visual.changedAt = Double.NEGATIVE_INFINITY;
			visual.initialized = true;
		} else if (!variant.equals(visual.lure) || visual.rocket != rocket) {
			visual.previousLure = visual.lure;
			visual.lure = variant;
			visual.rocket = rocket;
			visual.changedAt = clientSeconds;
			// Resetting to -1 makes the trace below log again from the 0 bucket.
			visual.lastTraceHalfSecond = -1;
			RenmeRix.LOGGER.info("Poképarada {}: inicia {} desde {} (cliente t={})",
					be.method_11016(),
					transitionClip(lure.isBlank(), variant, visual.previousLure),
					visual.previousLure,
					String.format(java.util.Locale.ROOT, "%.2f", clientSeconds));
		}
		// This is updated after the checks above so that the one-second gap test compares against
		// the previous frame.
		visual.lastSeen = clientSeconds;
		boolean recharging = be.isVisuallyRecharging();
		String steadyClip = steadyClip(variant, recharging);
		String transitionClip = transitionClip(lure.isBlank(), variant, visual.previousLure);
		double elapsed = Math.max(0.0, clientSeconds - visual.changedAt);
		// Example: a change 0.8 s ago with a 2.0 s clip is transitioning; at 2.0 s it falls back
		// to the steady clip.
		boolean transitioning = transitionClip != null &&
				elapsed < model.animationLength(transitionClip);
		if (transitioning) {
			// This buckets elapsed time into halves, so 1.3 s becomes 2, and the trace logs at
			// most once per bucket.
			int halfSecond = (int) (elapsed * 2.0);
			if (halfSecond != visual.lastTraceHalfSecond) {
				visual.lastTraceHalfSecond = halfSecond;
				RenmeRix.LOGGER.info("Poképarada {}: {} t={}/{} s", be.method_11016(),
						transitionClip,
						String.format(java.util.Locale.ROOT, "%.2f", elapsed),
						String.format(java.util.Locale.ROOT, "%.2f",
								model.animationLength(transitionClip)));
			}
		}
		// When deactivating from MUSGOSO, the base is REPOSO_MUSGOSO; any activation starts from
		// 01_REPOSO_BLANCA.
		String baseClip = transitioning ? transitionBaseClip(lure.isBlank(), visual.previousLure)
				: steadyClip;
		float[][] pose = model.sample(baseClip, worldSeconds);
		// The predicate limits this overlay to the name 04_fotodisco, layered on the steady clip
		// at world time.
		if (!transitioning) model.applyAnimation(pose, "01_REPOSO_BLANCA", worldSeconds,
				name -> name.equals("04_fotodisco"));
		if (transitioning) model.applyAnimation(pose, transitionClip, elapsed);

		long spinStartedAt = be.getVisualSpinStartedAt();
		long now = System.currentTimeMillis();
		// The spin window is in wall-clock milliseconds from the block entity; a start of 0 means
		// no spin.
		if (spinStartedAt > 0L && now >= spinStartedAt &&
				now < be.getVisualSpinUntil()) {
			double spinSeconds = (now - spinStartedAt) / 1_000.0;
			double spinLength = model.animationLength("GIRAR_CON_FRENADO");
			if (spinSeconds < spinLength) {
				// This discards any transition pose; the spin is laid over an ambience clip
				// instead.
				pose = model.sample(ambienceClip(variant, recharging), worldSeconds);
				model.applyAnimation(pose, "GIRAR_CON_FRENADO", spinSeconds);
			}
		}
		stack.method_22903();
		stack.method_22904(0.5, 0.0, 0.5);
		StructureFacing.apply(stack, be.method_11010());
		model.render(stack, buffers, light, pose,
				rocket ? Set.of("INDICADOR_ROCKET_R") : Set.of());
		stack.method_22909();
	}

	private static String approvedVariant(String lure) {
		// Lowercasing under Locale.ROOT accepts English or Spanish names in any case. For example,
		// "Glacial" maps to GLACIAR, and unknown names map to NORMAL.
		return switch (lure.toLowerCase(java.util.Locale.ROOT)) {
		case "normal" -> "NORMAL";
		case "glacial", "glaciar" -> "GLACIAR";
		case "mossy", "musgoso" -> "MUSGOSO";
		case "magnetic", "magnetico" -> "MAGNETICO";
		case "rainy", "lluvioso" -> "LLUVIOSO";
		case "volcanic", "volcanico" -> "VOLCANICO";
		case "aerial", "aereo" -> "AEREO";
		case "mystic", "mistico" -> "MISTICO";
		case "shadow", "umbrio" -> "UMBRIO";
		case "combat", "combate" -> "COMBATE";
		case "draconic", "draconico" -> "DRACONICO";
		case "primordial" -> "PRIMORDIAL";
		case "neofuture", "neo_futuro", "neofuturo" -> "NEOFUTURO";
		default -> "NORMAL";
		};
	}

	private static String steadyClip(String variant, boolean recharging) {
		if ("BLANCA".equals(variant)) {
			return recharging ? "REPOSO_BLANCA_RECARGA" : "01_REPOSO_BLANCA";
		}
		// For example, VOLCANICO while recharging gives RECARGA_VOLCANICO.
		return (recharging ? "RECARGA_" : "REPOSO_") + variant;
	}

	private static String ambienceClip(String variant, boolean recharging) {
		if ("BLANCA".equals(variant)) {
			return recharging ? "AMBIENTE_BLANCA_RECARGA" : "AMBIENTE_BLANCA";
		}
		return recharging ? "AMBIENTE_RECARGA_" + variant : "AMBIENTE_" + variant;
	}

	private static String transitionBaseClip(boolean noActiveLure, String previous) {
		if (!noActiveLure) return "01_REPOSO_BLANCA";
		return previous != null && !"BLANCA".equals(previous)
				? "REPOSO_" + previous : "01_REPOSO_BLANCA";
	}

	/**
	 * For example, removing a MISTICO lure gives DESACTIVAR_MISTICO, and adding AEREO gives
	 * ACTIVAR_AEREO.
	 */
	private static String transitionClip(boolean noActiveLure, String current, String previous) {
		if (previous == null) return null;
		return noActiveLure ? "DESACTIVAR_" + previous : "ACTIVAR_" + current;
	}

	@Environment(EnvType.CLIENT)
	private static final class LureVisualState {
		private String lure;
		private String previousLure;
		private boolean rocket;
		private double changedAt;
		private double lastSeen;
		private int lastTraceHalfSecond = -1;
		private boolean initialized;
	}
}
