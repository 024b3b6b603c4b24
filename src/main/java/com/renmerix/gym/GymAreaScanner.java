package com.renmerix.gym;

import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.network.OpenTeamSelectionPayload;
import com.renmerix.poi.PoiRecord;
import com.renmerix.team.PendingGymAction;
import com.renmerix.team.PendingGymInteractionRegistry;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.function.Supplier;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_243;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Detects when a player without a team enters the area of a gym.
 * Runs on the end of each server tick and scans every 20 ticks.
 *
 * <p>When a player with no team enters a gym's radius, an enter-area interaction is remembered
 * and {@link OpenTeamSelectionPayload} is sent to open the team-selection screen.
 */
public final class GymAreaScanner {
    private static final int SCAN_INTERVAL_TICKS = 20;

    private final TerritorialGymService gymService;
    private final PoiRegistryService poiRegistryService;
    private final TeamService teamService;
    private final PendingGymInteractionRegistry pendingGymInteractions;
    private final Supplier<FeatureFlags> featureFlags;

    /**
     * Advances only while the gym feature is enabled and resets after each scan.
     */
    private int tickCounter = 0;

    public GymAreaScanner(
            TerritorialGymService gymService,
            PoiRegistryService poiRegistryService,
            TeamService teamService,
            PendingGymInteractionRegistry pendingGymInteractions,
            Supplier<FeatureFlags> featureFlags) {
        this.gymService = gymService;
        this.poiRegistryService = poiRegistryService;
        this.teamService = teamService;
        this.pendingGymInteractions = pendingGymInteractions;
        this.featureFlags = featureFlags;
    }

    public void onEndServerTick(MinecraftServer server) {
        // While disabled, the counter stays where it stopped and resumes from there.
        if (!featureFlags.get().gymEnabled()) return;
        tickCounter++;
        // With 20 ticks per second, 20 ticks means about one scan per second.
        if (tickCounter < SCAN_INTERVAL_TICKS) return;
        tickCounter = 0;
        scan(server);
    }

    private void scan(MinecraftServer server) {
        List<GymRecord> gyms = gymService.all(server);
        if (gyms.isEmpty()) return;

        for (class_3222 player : server.method_3760().method_14571()) {
            TeamId team = teamService.currentTeam(server, player.method_5667());
            // Only prompt players without an active team.
            if (team != TeamId.NONE) continue;
            // Players with a pending interaction are skipped, so the screen is not resent every
            // scan while they stay in the area.
            if (pendingGymInteractions.hasPending(player.method_5667())) continue;

            // Compared as a string, so it must use the same format as PoiRecord.dimensionKey.
            String playerDimension = player.method_37908().method_27983().method_29177().toString();
            class_243 pos = player.method_19538();

            for (GymRecord gym : gyms) {
                // Disabled gyms and gyms whose POI is missing never prompt.
                if (gym.state() == GymState.DISABLED) continue;
                Optional<PoiRecord> poiOpt = poiRegistryService.find(server, gym.poiId());
                if (poiOpt.isEmpty()) continue;
                PoiRecord poi = poiOpt.get();
                if (!poi.dimensionKey().equals(playerDimension)) continue;
                // A 3D distance including height, so players far above or below are not prompted.
                // For example, dx 3, dy 4, dz 0 gives 5.
                double dx = poi.x() - pos.method_10216(), dy = poi.y() - pos.method_10214(), dz = poi.z() - pos.method_10215();
                double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
                // Inclusive: a player exactly on the radius is prompted.
                if (distance <= poi.interactionRadius()) {
                    // Register the pending enter-area action for this gym.
                    pendingGymInteractions.remember(player.method_5667(), gym.gymId(), PendingGymAction.ENTER_AREA);
                    // Request client to open the team selection GUI.
                    ServerPlayNetworking.send(player, new OpenTeamSelectionPayload());
                    break; // one prompt per player per scan
                }
            }
        }
    }
}
