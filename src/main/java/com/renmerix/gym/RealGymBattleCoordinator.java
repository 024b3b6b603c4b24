/*
 * An unknown gym id is rejected before anything else is loaded. Otherwise the POI status, the
 * challenger's team and the defender list are gathered, unavailable defender assignments are
 * released, and the list is read again. Only then are the current feature flags consulted, so the
 * release side effects happen even when the flags end up rejecting the attempt.
 */
package com.renmerix.gym;

import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.RealGymBattleProvider;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiType;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

/**
 * Orchestrates loading state for a real gym battle, calls
 * {@link RealBattleValidation}, then delegates to the
 * {@link RealGymBattleProvider}.
 */
public final class RealGymBattleCoordinator {

    private final TerritorialGymService gymService;
    private final PoiRegistryService poiRegistryService;
    private final TeamService teamService;
    private final GymDefenderService gymDefenderService;
    private final RealGymBattleProvider realBattleProvider;
    /**
     * Read through get() on every attempt rather than stored once, so flag changes take effect on
     * the next call.
     */
    private final Supplier<FeatureFlags> featureFlags;

    public RealGymBattleCoordinator(
            TerritorialGymService gymService,
            PoiRegistryService poiRegistryService,
            TeamService teamService,
            GymDefenderService gymDefenderService,
            RealGymBattleProvider realBattleProvider,
            Supplier<FeatureFlags> featureFlags
    ) {
        this.gymService = gymService;
        this.poiRegistryService = poiRegistryService;
        this.teamService = teamService;
        this.gymDefenderService = gymDefenderService;
        this.realBattleProvider = realBattleProvider;
        this.featureFlags = featureFlags;
    }

    public RealBattleAttemptResult attemptBattle(MinecraftServer server, UUID gymId, UUID challengerUuid) {
        Optional<GymRecord> gymOpt = gymService.find(server, gymId);
        if (gymOpt.isEmpty()) {
            return RealBattleAttemptResult.rejected("no existe ningún gimnasio con ese id");
        }
        GymRecord gym = gymOpt.get();

        // A POI that is missing, not APPROVED or not of type GYM yields false in each case, and
        // the validator turns false into its POI rejection.
        boolean poiStillValid = poiRegistryService.find(server, gym.poiId())
                .filter(poi -> poi.nominationStatus() == NominationStatus.APPROVED && poi.poiType() == PoiType.GYM)
                .isPresent();

        TeamId challengerTeam = teamService.currentTeam(server, challengerUuid);

        // Ensure unavailable assignments are actually released before we read the order.
        for (DefenderAssignment assignment : gymDefenderService.defendersOf(server, gymId)) {
            // Releases are applied one assignment at a time, over the list read just before, and
            // the return value of each call is not used.
            gymDefenderService.releaseIfUnavailable(server, assignment.assignmentId());
        }
        // This second read is the list that is validated and passed to the provider, so its order
        // is whatever defendersOf returns after the releases.
        List<DefenderAssignment> orderedDefenders = gymDefenderService.defendersOf(server, gymId);

        FeatureFlags flags = featureFlags.get();
        Optional<String> problem = RealBattleValidation.validate(
                flags.gymEnabled(),
                flags.gymCobblemonBattlesEnabled(),
                gym,
                poiStillValid,
                challengerTeam,
                orderedDefenders
        );
        if (problem.isPresent()) {
            return RealBattleAttemptResult.rejected(problem.get());
        }

        // Reached only when validate returned empty, and the provider's result is returned
        // unchanged.
        return realBattleProvider.attemptBattle(server, gym, challengerUuid, orderedDefenders);
    }
}
