/*
 * Lets a team member spend one berry from their inventory to raise a gym defender's motivation,
 * with a per-player, per-gym limit over a rolling half hour. feedOwn finds the defender slot from
 * a Pokémon UUID and hands that index to feed. feed runs its checks in order: the gym exists, the
 * player is on the owning team, the index is valid, motivation is below 100, and the rate limit
 * allows it. Only then does it pick the highest-value berry, restore motivation, consume the item
 * and record the time. All players share the static FED map of timestamp queues.
 */
package com.renmerix.gym;

import com.renmerix.core.RenmeRix;
import com.renmerix.team.TeamId;

import java.util.ArrayDeque;
import java.util.Deque;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class GymBerryService {
    private static final int LIMIT = 10;
    /**
     * 30 × 60 × 1000 = 1,800,000 ms, a rolling window rather than fixed half-hour blocks.
     */
    private static final long WINDOW_MILLIS = 30L * 60L * 1000L;
    /**
     * Each deque holds feed times, oldest first; ArrayDeque is not thread-safe, so every access
     * below locks on the deque itself.
     */
    private static final Map<String, Deque<Long>> FED = new ConcurrentHashMap<>();

    private GymBerryService() {}

    /**
     * A slot matches only when both the Pokémon and its owner match, so another player's copy of
     * the same UUID is ignored; passing null as the item lets any berry qualify.
     */
    public static void feedOwn(class_3222 player, UUID gymId, UUID pokemonUuid) {
        List<DefenderAssignment> defenders = RenmeRix.gymDefenders().defendersOf(player.field_13995, gymId);
        for (int i = 0; i < defenders.size(); i++) {
            DefenderAssignment assignment = defenders.get(i);
            if (assignment.pokemonUuid().equals(pokemonUuid) && assignment.playerUuid().equals(player.method_5667())) {
                feed(player, gymId, i, null);
                return;
            }
        }
        player.method_7353(class_2561.method_43470("§cEse Pokémon ya no está defendiendo ningún gimnasio."), true);
    }

    /**
     * Returns true only when a berry was actually consumed; every rejection sends a message and
     * returns false.
     */
    public static boolean feed(class_3222 player, UUID gymId, int defenderIndex, String expectedItemId) {
        MinecraftServer server = player.field_13995;
        Optional<GymRecord> gym = RenmeRix.gyms().find(server, gymId);
        if (gym.isEmpty()) {
            return false;
        }
        TeamId playerTeam = RenmeRix.teams().currentTeam(server, player.method_5667());
        // NONE is rejected even when the gym's owner is also NONE.
        if (playerTeam == TeamId.NONE || playerTeam != gym.get().ownerTeam()) {
            say(player, "§cSolo miembros del equipo " + gym.get().ownerTeam().displayName() + " pueden alimentar a estos defensores.");
            return false;
        }
        List<DefenderAssignment> defenders = RenmeRix.gymDefenders().defendersOf(server, gymId);
        if (defenderIndex < 0 || defenderIndex >= defenders.size()) {
            say(player, "§cNo se encontró a ese defensor.");
            return false;
        }
        DefenderAssignment target = defenders.get(defenderIndex);
        if (target.motivation() >= 100) {
            say(player, "§eEse defensor ya tiene la motivación al máximo.");
            return false;
        }
        // The key pairs player and gym, so the limit of 10 applies separately to each gym.
        String key = player.method_5667() + "|" + gymId;
        long now = System.currentTimeMillis();
        Deque<Long> history = FED.computeIfAbsent(key, ignored -> new ArrayDeque<>());
        synchronized (history) {
            // Drops timestamps older than the window, e.g. a feed 31 minutes ago no longer counts.
            while (!history.isEmpty() && now - history.peekFirst() > WINDOW_MILLIS) {
                history.pollFirst();
            }
            if (history.size() >= LIMIT) {
                // Minutes until the oldest feed expires, rounded down with a minimum of 1: oldest
                // at 25 min ago gives 300,000/60,000 = 5; at 29.5 min ago it gives 0, shown as 1.
                long minutes = Math.max(1L, (WINDOW_MILLIS - (now - history.peekFirst())) / 60000L);
                say(player, "§eYa diste " + LIMIT + " bayas en este gimnasio. Podrás dar más en " + minutes + " min.");
                return false;
            }
        }

        // The empty stack is the "nothing found" marker checked after the scan.
        class_1799 best = class_1799.field_8037;
        int bestAmount = 0;
        for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
            class_1799 candidate = player.method_31548().method_5438(slot);
            if (candidate.method_7960()) {
                continue;
            }
            String id = class_7923.field_41178.method_10221(candidate.method_7909()).toString().toLowerCase();
            if (expectedItemId != null && !id.equals(expectedItemId)) {
                continue;
            }
            // Scores are 100 for golden_razz, 50 for sitrus and 20 for any other berry id;
            // non-berries score 0 and are never chosen. The strict > keeps the first slot on ties,
            // so oran then sitrus picks sitrus (+50).
            int amount = id.contains("golden_razz") ? 100 : id.contains("sitrus") ? 50 : (id.contains("berry") || id.contains("berries") ? 20 : 0);
            if (amount > bestAmount) {
                best = candidate;
                bestAmount = amount;
            }
        }
        if (best.method_7960()) {
            say(player, "§cNo tienes bayas en tu inventario para alimentar a los defensores.");
            return false;
        }
        // The name is read before the stack is shrunk, since removing the last item empties it.
        String itemName = best.method_7964().getString();
        // Motivation is restored before the berry is taken, so a failed restore costs nothing.
        if (!RenmeRix.gymDefenders().restoreMotivation(server, gymId, defenderIndex, bestAmount)) {
            say(player, "§cNo se pudo alimentar al defensor seleccionado.");
            return false;
        }
        best.method_7934(1);
        // Only successful feeds are recorded, so rejected attempts do not use up the limit.
        synchronized (history) {
            history.addLast(now);
        }

        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_20614, class_3419.field_15248, 1.0f, 1.0f);
        player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627, class_3419.field_15248, 0.8f, 1.2f);

        // The size is read after adding, so it counts this feed, e.g. "3/10".
        say(player, "§a¡Has alimentado al defensor con " + itemName + "! (+" + bestAmount + "% motivación · " + history.size() + "/" + LIMIT + " en esta media hora)");
        return true;
    }

    /**
     * Sends each message twice: once to chat and once as an overlay (the true flag).
     */
    private static void say(class_3222 player, String text) {
        player.method_43496(class_2561.method_43470(text));
        player.method_7353(class_2561.method_43470(text), true);
    }
}
