/*
 * Hooks the server level class (class_3218): when ArenaPreservation.applies reports this level as
 * an arena, one int argument of method_18203 is forced to 0 and three other methods are skipped at
 * their start, while other levels run unchanged.
 */
package com.renmerix.arena.mixin;

import com.renmerix.arena.ArenaPreservation;

import net.minecraft.class_3218;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.ModifyVariable;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/** Arena-only ServerLevel guards for static structures and random ticks. */
@Mixin(class_3218.class)
public abstract class ArenaLevelMixin {
	/**
	 * ordinal 0 with argsOnly selects the first int parameter of the method, never a local
	 * variable.
	 */
	@ModifyVariable(method = "method_18203", at = @At("HEAD"), argsOnly = true, ordinal = 0, remap = false)
	private int odyssey$randomTicks(int ticks) {
		return ArenaPreservation.applies(this) ? 0 : ticks;
	}

	@Inject(method = {"method_14189", "method_14171", "method_52370"}, at = @At("HEAD"), cancellable = true, remap = false)
	private void odyssey$staticArena(CallbackInfo ci) {
		if (ArenaPreservation.applies(this)) {
			ci.cancel();
		}
	}
}
