/*
 * Builds per-segment lure tooltip text on the server, serialises it as JSON and pushes it to
 * clients as a LureTooltipPayload. send delivers a fresh snapshot to one player on demand. tick
 * recomputes the snapshot every 100 server ticks and broadcasts it to all online players only when
 * the JSON differs from the stored last value. Each segment's lines compare Poké Snack base
 * category percentages with the config's adjusted buckets.
 */
package com.renmerix.cobblemon;

import com.renmerix.core.LureService;
import com.renmerix.core.LureSpawnConfig;
import com.renmerix.network.LureTooltipPayload;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.spawning.preset.BestSpawnerConfig;
import com.google.gson.Gson;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LureTooltipServer {
    /**
     * Only tick writes this; send bypasses it, so a direct send neither suppresses nor triggers a
     * later broadcast.
     */
    private static String last = "";

    public static void send(class_3222 player) {
        ServerPlayNetworking.send(player, new LureTooltipPayload(snapshot()));
    }

    public static void tick(MinecraftServer server) {
        // The comparison and broadcast run once every 100 ticks.
        if (server.method_3780() % 100 != 0) return;
        String payload = snapshot();
        if (payload.equals(last)) return;
        last = payload;
        for (class_3222 player : server.method_3760().method_14571())
            ServerPlayNetworking.send(player, new LureTooltipPayload(payload));
    }

    private static String snapshot() {
        LureSpawnConfig rules = LureSpawnConfig.current();
        BestSpawnerConfig nativeConfig = Cobblemon.INSTANCE.getBestSpawner().getConfig();
        Map<String, Float> snack = nativeConfig.getPokeSnackBuckets();
        // Same bucket choice as the spawn path: "world" uses the world buckets, and any other
        // value uses the snack buckets.
        Map<String, Float> adjusted = rules.adjustedBuckets("world".equals(rules.bucketSource) ? nativeConfig.getWorldBuckets() : snack);
        // LinkedHashMap keeps the segment list order in the JSON.
        Map<String, List<String>> segments = new LinkedHashMap<>();
        for (String segment : List.of("normal", "glaciar", "musgoso", "magnetico", "lluvioso", "volcanico", "aereo", "mistico", "umbrio", "combate", "draconico", "primordial", "neofuturo")) {
            var profile = rules.profile(segment);
            List<String> lines = new ArrayList<>();
            lines.add("§aDuración: " + LureService.durationMillis() / 60000L + " min · Apariciones variables");
            // Disabled segments still get the full tooltip, with this warning placed right after
            // the duration line.
            if (!rules.enabled || !profile.enabled) lines.add("§cApariciones desactivadas por el servidor");
            lines.add("§7Rareza: Poké Snack base → este cebo");
            for (String category : List.of("uncommon", "rare", "ultra-rare")) {
                double before = LureSpawnConfig.percent(snack, category), after = LureSpawnConfig.percent(adjusted, category);
                String label = switch (category) {
                    case "uncommon" -> "Poco común";
                    case "rare" -> "Raro";
                    default -> "Ultrarraro";
                };
                // Relative change in percent: before 10 and after 12 give +20.0%; it is left out
                // when before is 0, which avoids dividing by zero.
                String difference = before > 0 ? String.format(Locale.ROOT, " (%+.1f%% relativo)", (after / before - 1) * 100) : "";
                lines.add(String.format(Locale.ROOT, "§b%s: %.2f%% → %.2f%%%s", label, before, after, difference));
            }
            lines.add("§8Pesos de categoría; no garantizan una especie.");
            lines.add("§8Las recetas de Poké Snacks pueden modificar su efecto.");
            if (profile.boostedTypes != null && !profile.boostedTypes.isEmpty())
                lines.add("§7Afinidad: " + String.join(", ", profile.boostedTypes)
                        + " · peso ×" + LureSpawnConfig.bounded(profile.typeWeightMultiplier, 2.0, 0.0, 10.0));
            lines.add("§7Máximo cerca: " + rules.cap() + " · Total por cebo: " + rules.totalCap());
            lines.add("§8El bioma y las exclusiones del servidor se respetan.");
            segments.put(segment, lines);
        }
        return new Gson().toJson(segments);
    }
}
