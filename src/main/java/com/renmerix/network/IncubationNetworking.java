/*
 * Handles the egg incubation exchange between client and server. registerTypes sets up the
 * incubator menu and the two payload types, registerHandlers listens for IncubationActionPayload,
 * and send answers with an IncubationSnapshotPayload. Each action runs on the server executor and
 * is dispatched on the payload's eggSlot value. Every branch except the -3 one ends in send, which
 * scans inventory slots 0 to 35 and serializes the eggs and incubators it finds as JSON.
 */
package com.renmerix.network;

import com.renmerix.catalog.EggIncubation;
import com.renmerix.catalog.EggIncubatorItem;
import com.renmerix.catalog.EggTypes;
import com.renmerix.catalog.IncubatorMenu;
import com.renmerix.catalog.OdysseyItems;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1703;
import net.minecraft.class_1799;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_747;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class IncubationNetworking {
    /**
     * Must run before registerHandlers and before any send, because the receiver and the snapshot
     * sender both use the payload types registered here: actions go client to server, snapshots
     * server to client.
     */
    public static void registerTypes() {
        IncubatorMenu.register();
        PayloadTypeRegistry.playC2S().register(IncubationActionPayload.TYPE, IncubationActionPayload.CODEC);
        PayloadTypeRegistry.playS2C().register(IncubationSnapshotPayload.TYPE, IncubationSnapshotPayload.CODEC);
    }

    public static void registerHandlers() {
        ServerPlayNetworking.registerGlobalReceiver(IncubationActionPayload.TYPE, (payload, context) -> {
            // The handler body is queued on the server executor, so the inventory reads and menu
            // changes below happen there rather than inside the network callback.
            context.server().execute(() -> {
                class_3222 player = context.player();
                // A player who fails either check gets no reply at all, not even a snapshot.
                if (!player.method_5805() || player.method_7325()) return;

                String message = "";
                // eggSlot -3 replaces the current menu with a new IncubatorMenu and keeps whatever
                // stack the cursor holds; this branch sends no snapshot.
                if (payload.eggSlot() == -3) {
                    class_1703 cursorMenu = player.field_7512;
                    // The cursor stack is kept in a local and the old menu's cursor is set to
                    // field_8037 before the new menu opens, so between the two menus only this
                    // variable holds the stack.
                    class_1799 cursorStack = cursorMenu.method_34255().method_7972();
                    cursorMenu.method_34254(class_1799.field_8037);
                    cursorMenu.method_7623();

                    player.method_17355(new class_747(
                            (syncId, inv, p) -> new IncubatorMenu(syncId, inv),
                            class_2561.method_43470("Incubadora")));

                    // Carry the cursor stack over into the newly opened menu.
                    player.field_7512.method_34254(cursorStack);
                    player.field_7512.method_37420();
                } else if (payload.eggSlot() == -2) {
                    // eggSlot -2 changes nothing; it only replies with a fixed message and a fresh
                    // snapshot.
                    send(player, "La incubación iniciada no se puede cancelar.");
                } else {
                    // eggSlot -1 skips incubation, so send runs with the initial empty message and
                    // serves as a plain snapshot refresh.
                    if (payload.eggSlot() != -1) {
                        int eggSlot = payload.eggSlot();
                        int activeSlot = payload.incubatorSlot();
                        // Valid input is an eggSlot in 0..35 and an incubatorSlot in -1..35 that
                        // differs from it. For example, eggSlot 5 with incubatorSlot 5 is
                        // rejected: it gets an error snapshot and returns before start is called.
                        if (eggSlot < 0 || eggSlot >= 36
                                || activeSlot < -1 || activeSlot >= 36 || activeSlot == eggSlot) {
                            send(player, "Selección de huevo o incubadora inválida. Vuelve a abrir la incubadora.");
                            return;
                        }
                        // incubatorSlot -1 passes field_8037 to EggIncubation.start as the
                        // incubator stack instead of reading an inventory slot.
                        class_1799 activeStack = activeSlot == -1
                                ? class_1799.field_8037
                                : player.method_31548().method_5438(activeSlot);
                        // Catches an inventory that changed after the client built its request: if
                        // the slot no longer holds an EggIncubatorItem, the action stops with a
                        // message.
                        if (activeSlot != -1 && !(activeStack.method_7909() instanceof EggIncubatorItem)) {
                            send(player, "La incubadora ya no está en esa posición.");
                            return;
                        }
                        boolean started = EggIncubation.start(
                                player, player.method_31548().method_5438(eggSlot), activeStack);
                        message = started
                                ? "¡Incubación iniciada! Camina para avanzar."
                                : "No se pudo iniciar: revisa espacio y disponibilidad de la incubadora.";
                        // Runs after the start attempt, whatever its result.
                        player.field_7498.method_7623();
                    }
                    send(player, message);
                }
            });
        });
    }

    /**
     * Builds the snapshot JSON with a top-level message and infiniteAvailable, then fills an eggs
     * array and an incubators array from slots 0 to 35. Each entry carries its slot and stack
     * count. Stacks that are neither eggs nor incubators are left out.
     */
    private static void send(class_3222 player, String message) {
        JsonObject root = new JsonObject();
        root.addProperty("message", message);
        root.addProperty("infiniteAvailable", EggIncubation.infiniteAvailable(player));
        JsonArray eggs = new JsonArray();
        JsonArray inactiveIncubators = new JsonArray();

        for (int slot = 0; slot < 36; slot++) {
            class_1799 stack = player.method_31548().method_5438(slot);
            // When the stack lacks this component, field_49302 is used instead, so the key lookups
            // below run on every slot.
            class_2487 eggNbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
            JsonObject obj = new JsonObject();
            obj.addProperty("slot", slot);
            obj.addProperty("count", stack.method_7947());
            if (stack.method_31574(OdysseyItems.DORMANT_EGG) || stack.method_31574(OdysseyItems.ACTIVE_EGG)) {
                // The stored EggKm value goes through EggTypes.normalize before it reaches the
                // client.
                obj.addProperty("km", EggTypes.normalize(eggNbt.method_10550("EggKm")));
                obj.addProperty("active", stack.method_31574(OdysseyItems.ACTIVE_EGG));
                obj.addProperty("walked", eggNbt.method_10574("Walked"));
                obj.addProperty("target", eggNbt.method_10574("HatchThreshold"));
                obj.addProperty("kind", eggNbt.method_10558("IncubatorKind"));
                eggs.add(obj);
            } else if (stack.method_7909() instanceof EggIncubatorItem) {
                obj.addProperty("super", stack.method_31574(OdysseyItems.SUPER_EGG_INCUBATOR));
                // An incubator without a UsesRemaining key is reported with 3 uses.
                obj.addProperty("uses", eggNbt.method_10545("UsesRemaining") ? eggNbt.method_10550("UsesRemaining") : 3);
                boolean locked = !EggIncubation.incubatorAvailable(player, stack);
                obj.addProperty("busy", locked);
                inactiveIncubators.add(obj);
            }
        }
        root.add("eggs", eggs);
        // The incubators array holds busy and available incubators alike; the busy flag, which is
        // the negation of incubatorAvailable, tells them apart.
        root.add("incubators", inactiveIncubators);
        ServerPlayNetworking.send(player, new IncubationSnapshotPayload(root.toString()));
    }
}
