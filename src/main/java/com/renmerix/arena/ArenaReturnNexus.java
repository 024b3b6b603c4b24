/*
 * Turns use of the class_2246.field_23152 block in Odyssey arena levels into a two-step exit: the
 * first use prompts the player and stores the tick, and a second use 4 to 100 ticks later runs the
 * odyssey leave command as that player. CONFIRM holds one pending prompt tick per player UUID and
 * is cleared when the server stops. giveEditorBlock gives a player for whom method_5687(2) holds
 * one named item, but only when none is already carried.
 */
package com.renmerix.arena;

import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.player.UseBlockCallback;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2246;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_9334;

public final class ArenaReturnNexus {
    private static final Map<UUID, Long> CONFIRM = new HashMap<>();
    private ArenaReturnNexus() {}
    public static void register() {
        UseBlockCallback.EVENT.register((player, world, hand, hit) -> {
            if (!ArenaPreservation.applies(world) || !world.method_8320(hit.method_17777()).method_27852(class_2246.field_23152)) return class_1269.field_5811;
            if (world.method_8608() || hand != class_1268.field_5808) return class_1269.field_5812;
            if (!(player instanceof class_3222 sp)) return class_1269.field_5814;
            // The pending entry is removed up front, so a confirmed leave or a fresh prompt each
            // replace it; only the too-soon branch puts it back. Example: a prompt at tick 1000,
            // then a use at 1002 is ignored, a use at 1050 leaves, and a use at 1101 prompts
            // again.
            long now = world.method_8510(); Long pending = CONFIRM.remove(sp.method_5667());
            // Require a deliberate second interaction only shortly after the first prompt;
            // interactions within a few ticks of the prompt are ignored.
            if (pending != null && now >= pending && now - pending < 4) {
                CONFIRM.put(sp.method_5667(), pending);
                return class_1269.field_5812;
            }
            if (pending != null && now >= pending && now - pending <= 100) sp.field_13995.method_3734().method_44252(sp.method_5671(), "odyssey leave");
            else {
                CONFIRM.put(sp.method_5667(), now);
                sp.method_43496(class_2561.method_43470("§eNexo de regreso: vuelve a interactuar en 5 segundos para confirmar la salida. Guarda antes tus cambios si estás editando."));
            }
            return class_1269.field_5812;
        });
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> CONFIRM.clear());
    }

    public static void giveEditorBlock(class_3222 player) {
        if (!player.method_5687(2)) return;
        // Returns without giving anything if any slot already holds class_1802.field_23141, so
        // repeated calls do not stack copies.
        for (int i = 0; i < player.method_31548().method_5439(); i++) if (player.method_31548().method_5438(i).method_31574(class_1802.field_23141)) return;
        class_1799 stack = new class_1799(class_1802.field_23141);
        stack.method_57379(class_9334.field_49631, class_2561.method_43470("Nexo de regreso"));
        if (!player.method_31548().method_7394(stack)) player.method_43496(class_2561.method_43470("§eInventario lleno: busca Nexo de reaparición en creativo para colocar la salida."));
    }
}
