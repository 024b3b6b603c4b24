/*
 * Hooks Cobblemon's damage instruction so the health a hit leaves on a Pokémon passes through
 * ShadowDamagePolicy before it is stored. The outer lambda reports each attacker and target pair
 * to the policy. The inner lambda is bracketed: its start saves the target and its pre-hit health
 * in ShadowDamageContext, the health write reads that pair, and its return clears it.
 */
package com.renmerix.arena.mixin

import com.renmerix.rocket.ShadowDamageContext
import com.renmerix.rocket.ShadowDamagePolicy
import com.cobblemon.mod.common.api.battles.interpreter.Effect
import com.cobblemon.mod.common.api.battles.model.PokemonBattle
import com.cobblemon.mod.common.battles.dispatch.CauserInstruction
import com.cobblemon.mod.common.battles.dispatch.DispatchResult
import com.cobblemon.mod.common.battles.interpreter.instructions.DamageInstruction
import com.cobblemon.mod.common.battles.pokemon.BattlePokemon

import kotlin.jvm.internal.Ref

import org.spongepowered.asm.mixin.Mixin
import org.spongepowered.asm.mixin.injection.At
import org.spongepowered.asm.mixin.injection.Inject
import org.spongepowered.asm.mixin.injection.ModifyArg
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable

@Mixin(
    value = [DamageInstruction::class],
    remap = false
)
abstract class ShadowDamageMixin {
    companion object {
        @JvmStatic
        @Inject(
            method = ["postActionEffect\$lambda\$0"],
            at = [At("HEAD")],
            remap = false
        )
        /**
         * Mixin requires the handler to take the lambda's arguments in order, followed by the
         * callback info.
         */
        private fun cobbleGoRememberDamageSource(
            attacker: BattlePokemon,
            flag: Ref.BooleanRef,
            label: String,
            effect: Effect,
            target: BattlePokemon,
            battle: PokemonBattle,
            instruction: DamageInstruction,
            causer: CauserInstruction,
            ci: CallbackInfoReturnable<DispatchResult>
        ) {
            // Only the target and attacker are used; the flag, label and other arguments are
            // ignored.
            ShadowDamagePolicy.recordAttacker(target, attacker)
        }

        // Replaces the health value written after the hit, using the target captured at the start of the lambda
        @JvmStatic
        @ModifyArg(
            method = ["postActionEffect\$lambda\$0\$1"],
            at = At(
                value = "INVOKE",
                target = "Lcom/cobblemon/mod/common/pokemon/Pokemon;setCurrentHealth(I)V"
            ),
            index = 0,
            remap = false
        )
        /**
         * Index 0 selects setCurrentHealth's only argument, so the value returned here is what
         * actually gets stored instead of Cobblemon's computed health.
         */
        private fun cobbleGoApplyShadowDamage(health: Int): Int {
            return ShadowDamagePolicy.adjustedHealth(
                ShadowDamageContext.target(),
                ShadowDamageContext.healthBeforeHit(),
                health
            )
        }

        @JvmStatic
        @Inject(
            method = ["postActionEffect\$lambda\$0\$1"],
            at = [At("HEAD")],
            remap = false
        )
        private fun cobbleGoCaptureTarget(
            target: BattlePokemon,
            first: Int,
            second: Int,
            ci: CallbackInfoReturnable<DispatchResult>
        ) {
            // Reading health at HEAD gives adjustedHealth the value from before this lambda writes
            // the damaged health.
            ShadowDamageContext.set(
                target,
                target.effectedPokemon.currentHealth
            )
        }

        @JvmStatic
        @Inject(
            method = ["postActionEffect\$lambda\$0\$1"],
            at = [At("RETURN")],
            remap = false
        )
        private fun cobbleGoClearTarget(
            target: BattlePokemon,
            first: Int,
            second: Int,
            ci: CallbackInfoReturnable<DispatchResult>
        ) {
            // Clearing at RETURN keeps a later health write from reading this hit's target and
            // health.
            ShadowDamageContext.clear()
        }
    }
}
