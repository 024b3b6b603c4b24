/*
 * Wires the raid lobby and the raid service into server events at mod start. A client-to-server
 * Action payload is routed to GymRaidLobbyManager on the server thread, while a server-to-client
 * State payload carries a JSON string. Cobblemon victory and flee events push one outcome per
 * battle player into a concurrent queue, and the end-of-tick handler drains that queue into
 * GlobalRaidService.battleEnded. Pending raid data is loaded when the server starts; when it
 * stops, that data is saved and the runtime state and queue are cleared.
 */
package com.renmerix.arena;

import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;

import java.util.Queue;
import java.util.UUID;
import java.util.concurrent.ConcurrentLinkedQueue;

import net.fabricmc.api.ModInitializer;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayConnectionEvents;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/** Raid-queue protocol plus bridges from Cobblemon events to the global raid service. */
public final class GymRaidProtocol implements ModInitializer {
    public record State(String json) implements class_8710 {
        public static final class_8710.class_9154<State> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "gym_raid_lobby"));
        public static final class_9139<class_9129, State> CODEC = class_9139.method_56437((buf, state) -> buf.method_10814(state.json), buf -> new State(buf.method_19772()));
        public class_8710.class_9154<State> method_56479() { return TYPE; }
    }

    public record Action(String action) implements class_8710 {
        public static final class_8710.class_9154<Action> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "gym_raid_action"));
        // Action strings are capped at 16 characters.
        public static final class_9139<class_9129, Action> CODEC = class_9139.method_56437((buf, action) -> buf.method_10788(action.action, 16), buf -> new Action(buf.method_10800(16)));
        public class_8710.class_9154<Action> method_56479() { return TYPE; }
    }

    /**
     * Keeps only UUIDs and the result, so the player object is looked up again when the outcome is
     * applied.
     */
    private record PendingOutcome(UUID player, UUID battleId, boolean won) {}
    // Battle events may arrive off the server thread, so outcomes are queued and applied
    // at the end of the server tick.
    private static final Queue<PendingOutcome> OUTCOMES = new ConcurrentLinkedQueue<>();

    @Override
    public void onInitialize() {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            PendingOutcome outcome;
            // Drains every queued outcome each tick; outcomes for players no longer online are
            // dropped without being applied.
            while ((outcome = OUTCOMES.poll()) != null) {
                class_3222 player = server.method_3760().method_14602(outcome.player());
                if (player != null) GlobalRaidService.battleEnded(player, outcome.battleId(), outcome.won());
            }
        });
        ServerLifecycleEvents.SERVER_STARTED.register(GlobalRaidService::loadPending);
        ServerLifecycleEvents.SERVER_STOPPING.register(server -> {
            GlobalRaidService.savePending(server);
            GlobalRaidService.resetRuntime();
            // Clearing the queue keeps outcomes from a stopping server from being applied after
            // the next start in the same process.
            OUTCOMES.clear();
        });
        PayloadTypeRegistry.playS2C().register(State.TYPE, State.CODEC);
        PayloadTypeRegistry.playC2S().register(Action.TYPE, Action.CODEC);
        // The lobby action runs through context.server().execute, so it happens on the server
        // thread; the true flag is passed only here, unlike the disconnect call.
        ServerPlayNetworking.registerGlobalReceiver(Action.TYPE, (payload, context) -> context.server().execute(() -> GymRaidLobbyManager.action(context.player(), payload.action(), true)));
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> {
            for (class_3222 p : event.getBattle().getPlayers()) {
                // A wild capture counts as a loss for everyone; otherwise a player wins only if
                // some winner is a PlayerBattleActor whose entity equals them. Example: if the
                // winners hold A's actor, A gets true and B gets false.
                boolean won = !event.getWasWildCapture() && event.getWinners().stream().anyMatch(actor -> actor instanceof PlayerBattleActor pa && p.equals(pa.getEntity()));
                OUTCOMES.add(new PendingOutcome(p.method_5667(), event.getBattle().getBattleId(), won));
            }
        });
        ServerPlayConnectionEvents.DISCONNECT.register((handler, server) -> {
            GymRaidLobbyManager.action(handler.field_14140, "leave");
            GlobalRaidService.onPlayerDisconnect(handler.field_14140);
        });
        CobblemonEvents.BATTLE_FLED.subscribe(event -> {
            for (class_3222 p : event.getBattle().getPlayers()) OUTCOMES.add(new PendingOutcome(p.method_5667(), event.getBattle().getBattleId(), false));
        });
    }
}
