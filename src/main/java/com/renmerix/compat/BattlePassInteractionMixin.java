package com.renmerix.compat;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1937;
import net.minecraft.class_2960;
import net.minecraft.class_3965;
import net.minecraft.class_7923;

import org.spongepowered.asm.mixin.Mixin;
import org.spongepowered.asm.mixin.Pseudo;
import org.spongepowered.asm.mixin.injection.At;
import org.spongepowered.asm.mixin.injection.Inject;
import org.spongepowered.asm.mixin.injection.callback.CallbackInfoReturnable;

/**
 * Evita que el manejador de interacción del Battle Pass actúe sobre los bloques de este mod:
 * para ellos la interacción se deja pasar sin más.
 */
@Pseudo
@Mixin(targets = "com/battlepass/event/BattlePassEvents", remap = false)
public abstract class BattlePassInteractionMixin {

    /**
     * require = 0 lets the game start when battlepass or this lambda is absent, in which case the
     * injection is skipped. remap = false because the target is not a game class.
     */
    @Inject(method = "lambda$register$5",
            at = @At("HEAD"), cancellable = true, require = 0, remap = false)
    private static void odyssey$confirmedSpinOnly(class_1657 player, class_1937 world, class_1268 hand,
            class_3965 hit, CallbackInfoReturnable<class_1269> cir) {
        class_2960 blockId = class_7923.field_41175.method_10221(
                world.method_8320(hit.method_17777()).method_26204());
        // Only blocks in the cobble_go_odyssey namespace are intercepted; all other blocks reach
        // the original handler.
        if (blockId.method_12836().equals("cobble_go_odyssey")) {
            // Returning a value at HEAD cancels the handler, so the interaction passes without its
            // logic.
            cir.setReturnValue(class_1269.field_5811);
        }
    }
}
