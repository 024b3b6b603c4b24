/*
 * Injects at the head of two block-state methods (class_4970.class_4971), each gated by
 * ArenaPreservation.applies on the world argument. In arena worlds method_26191 returns the
 * receiving state itself, and method_26182 is skipped only when the state's block is a class_2276;
 * in other worlds both run normally.
 */
package com.renmerix.arena.mixin;

import com.renmerix.arena.ArenaPreservation;

import net.minecraft.class_1936;
import net.minecraft.class_1937;
import net.minecraft.class_2276;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2680;
import net.minecraft.class_4970;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/** Block-update resistance and suppressed carved pumpkin placement callbacks for arena tiles. */
@Mixin(class_4970.class_4971.class)
public abstract class ArenaStateMixin {
	@Inject(method = "method_26191", at = @At("HEAD"), cancellable = true, remap = false)
	private void odyssey$preserveShape(
			class_2350 direction,
			class_2680 neighbor,
			class_1936 world,
			class_2338 pos,
			class_2338 neighborPos,
			CallbackInfoReturnable<class_2680> cir
	) {
		if (ArenaPreservation.applies(world)) {
			// Returning this state ignores direction, neighbor and both positions, so none of them
			// changes the result in arena worlds.
			cir.setReturnValue((class_2680) (Object) this);
		}
	}

	@Inject(method = "method_26182", at = @At("HEAD"), cancellable = true, remap = false)
	private void odyssey$decorativePumpkin(
			class_1937 world,
			class_2338 pos,
			class_2680 oldState,
			boolean moving,
			CallbackInfo ci
	) {
		// The cast through Object is needed because the mixin class is not a class_2680 at compile
		// time; at runtime this is the state the code was injected into.
		if (ArenaPreservation.applies(world) && ((class_2680) (Object) this).method_26204() instanceof class_2276) {
			ci.cancel();
		}
	}
}
