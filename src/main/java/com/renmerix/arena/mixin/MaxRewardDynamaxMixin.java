/*
 * Wraps ShowdownActionRequest.sanitize with two MaxRewardGimmick calls that both receive the
 * request itself and the acting BattleActor. beforeSanitize runs just before sanitize first calls
 * PokemonBattle.getPlayers, and afterSanitize runs at the method's final return, so within one
 * sanitize call the first hook always fires before the second.
 */
package com.renmerix.arena.mixin;

import com.renmerix.cobblemon.MaxRewardGimmick;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.battles.model.actor.BattleActor;
import com.cobblemon.mod.common.battles.ShowdownActionRequest;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfo;

/**
 * Arena Max Rewards hooks around Cobblemon's Showdown sanitizer: a Dynamax Band
 * is lent before the first player lookup and handled again once sanitizing ends.
 */
@Mixin(value = ShowdownActionRequest.class, remap = false)
public abstract class MaxRewardDynamaxMixin {
	/**
	 * ordinal 0 targets only the first getPlayers() call, so later calls in the same sanitize do
	 * not fire this hook again.
	 */
	@Inject(
			method = "sanitize",
			at = @At(
					value = "INVOKE",
					target = "Lcom/cobblemon/mod/common/api/battles/model/PokemonBattle;getPlayers()Ljava/util/List;",
					ordinal = 0
			),
			remap = false
	)
	private void cobbleGo$lendBandToMaxRewards(PokemonBattle battle, BattleActor actor, CallbackInfo ci) {
		MaxRewardGimmick.beforeSanitize((ShowdownActionRequest) (Object) this, actor);
	}

	/**
	 * TAIL places the hook before the last return only, so an early return or an exception inside
	 * sanitize skips afterSanitize.
	 */
	@Inject(method = "sanitize", at = @At("TAIL"), remap = false)
	private void cobbleGo$onlyRewardsUseLentBand(PokemonBattle battle, BattleActor actor, CallbackInfo ci) {
		MaxRewardGimmick.afterSanitize((ShowdownActionRequest) (Object) this, actor);
	}
}
