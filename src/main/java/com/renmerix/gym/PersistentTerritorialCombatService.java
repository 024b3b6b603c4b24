/*
 * Runs a territorial gym challenge end to end in a single call. It checks the gym, its POI and
 * earlier sessions, releases defender assignments the defender service deems unavailable, and
 * snapshots defender and challenger Pokémon from live parties. It then validates everything
 * through TerritorialChallengeValidation and lets TerritorialCombatEngine decide the outcome
 * immediately. Each attempt that returns leaves a TerritorialCombatSession in saved data,
 * including rejected ones with their reason. A challenger win also marks the gym contested, while
 * cancel and expireStaleSessions end sessions that are not yet terminal.
 */
package com.renmerix.gym;

import com.renmerix.core.FeatureFlags;
import com.renmerix.core.api.CobblemonPartyAccessor;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.PartySlotPokemon;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialCombatService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiType;
import com.renmerix.team.TeamId;

import java.util.ArrayList;
import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.server.MinecraftServer;

public final class PersistentTerritorialCombatService implements TerritorialCombatService {

    private final TerritorialGymService gymService;
    private final PoiRegistryService poiRegistryService;
    private final TeamService teamService;
    private final GymDefenderService gymDefenderService;
    private final CobblemonPartyAccessor partyAccessor;
    private final ConfigService configService;
    /**
     * A supplier, so flag changes are picked up on the next attempt rather than fixed at
     * construction.
     */
    private final Supplier<FeatureFlags> featureFlags;

    public PersistentTerritorialCombatService(
            TerritorialGymService gymService,
            PoiRegistryService poiRegistryService,
            TeamService teamService,
            GymDefenderService gymDefenderService,
            CobblemonPartyAccessor partyAccessor,
            ConfigService configService,
            Supplier<FeatureFlags> featureFlags) {
        this.gymService = gymService;
        this.poiRegistryService = poiRegistryService;
        this.teamService = teamService;
        this.gymDefenderService = gymDefenderService;
        this.partyAccessor = partyAccessor;
        this.configService = configService;
        this.featureFlags = featureFlags;
    }

    @Override
    public TerritorialCombatSession attemptChallenge(
            MinecraftServer server, UUID gymId, UUID challengerUuid, int challengerPartySlot) {
        OdysseySavedData data = OdysseySavedData.get(server);
        // One reading serves as both creation time and expiry base; resolution time is read again
        // after the engine runs.
        long now = System.currentTimeMillis();

        Optional<GymRecord> gymOpt = gymService.find(server, gymId);
        if (gymOpt.isEmpty()) {
            return persistInvalid(data, gymId, challengerUuid, now, "no existe ningún gimnasio con ese id");
        }
        GymRecord gym = gymOpt.get();

        // Same APPROVED-and-GYM rule as the gym service's POI check, reduced to a boolean; a
        // missing POI counts as invalid.
        boolean poiStillValid = poiRegistryService.find(server, gym.poiId())
                .filter(poi -> poi.nominationStatus() == NominationStatus.APPROVED
                        && poi.poiType() == PoiType.GYM)
                .isPresent();

        // Evaluated before this attempt stores its own session, so it reflects only earlier
        // sessions for the gym.
        boolean gymHasActiveOrUnresolvedSession =
                data.hasUnresolvedTerritorialCombatSession(gymId);

        // Releases first and lists again afterwards, so the snapshot loop sees only assignments
        // that survived; which ones are released is decided by GymDefenderService.
        for (DefenderAssignment assignment : gymDefenderService.defendersOf(server, gymId)) {
            gymDefenderService.releaseIfUnavailable(server, assignment.assignmentId());
        }

        List<TerritorialDefenderSnapshot> defenders = new ArrayList<>();
        for (DefenderAssignment assignment : gymDefenderService.defendersOf(server, gymId)) {
            // Stats come from the owner's current party by Pokémon UUID, not from the assignment;
            // a defender that cannot be resolved is dropped silently, which can shrink or empty
            // the list handed to validation.
            Optional<PartySlotPokemon> fresh =
                    partyAccessor.resolveByPokemonUuid(server, assignment.playerUuid(), assignment.pokemonUuid());
            fresh.ifPresent(f -> defenders.add(new TerritorialDefenderSnapshot(
                    assignment.assignmentId(),
                    gymId,
                    assignment.playerUuid(),
                    f.pokemonUuid(),
                    f.speciesIdSnapshot(),
                    f.levelSnapshot(),
                    f.baseStatTotalSnapshot())));
        }

        // The challenger's team is read at attempt time and passed to the validator.
        TeamId challengerTeam = teamService.currentTeam(server, challengerUuid);

        Optional<PartySlotPokemon> chosen =
                partyAccessor.resolvePartySlot(server, challengerUuid, challengerPartySlot);
        // An unresolvable party slot becomes null here and reaches validation only as the
        // challenger != null flag.
        TerritorialChallengerSnapshot challenger = chosen
                .map(f -> new TerritorialChallengerSnapshot(
                        challengerUuid,
                        f.pokemonUuid(),
                        f.speciesIdSnapshot(),
                        f.levelSnapshot(),
                        f.baseStatTotalSnapshot()))
                .orElse(null);

        FeatureFlags flags = featureFlags.get();
        // All rule checks live in the validator; this method only gathers inputs and turns a
        // returned reason into a session built by TerritorialCombatSession.invalid.
        Optional<String> invalidReason = TerritorialChallengeValidation.validate(
                flags.gymEnabled(),
                flags.gymTerritorialCombatEnabled(),
                gym,
                poiStillValid,
                gymHasActiveOrUnresolvedSession,
                challengerTeam,
                defenders,
                challenger != null);
        if (invalidReason.isPresent()) {
            return persistInvalid(data, gymId, challengerUuid, now, invalidReason.get());
        }

        long timeoutMs = configService.config().gym.territorialSessionTimeoutMillis;
        // Example: a timeout of 300000 ms at now = 1000 gives expiresAt = 301000, the value
        // expireStaleSessions compares against.
        long expiresAt = now + timeoutMs;

        TerritorialCombatSession session = TerritorialCombatSession.prepared(
                gymId, challengerUuid, now, expiresAt, challenger, defenders);
        // Stored as prepared and then again as active, so each stage is written before the engine
        // runs.
        data.putTerritorialCombatSession(session);

        session = session.withActive();
        data.putTerritorialCombatSession(session);

        // An empty result means no defender stopped the challenger, which counts as a challenger
        // win.
        Optional<UUID> stoppingDefender = TerritorialCombatEngine.resolve(challenger, defenders);
        long resolvedAt = System.currentTimeMillis();
        if (stoppingDefender.isPresent()) {
            session = session.withDefenderWon(stoppingDefender.get(), resolvedAt);
        } else {
            session = session.withChallengerWon(resolvedAt);
            // Only a challenger win touches the gym record; a defender win changes just the
            // session.
            GymRecord contested = gym.withTerritorialContested(resolvedAt);
            data.putGym(contested);
        }
        data.putTerritorialCombatSession(session);
        return session;
    }

    /**
     * Stores a rejected attempt so its reason stays readable through find and sessionsByGym; gymId
     * may name a gym that does not exist.
     */
    private TerritorialCombatSession persistInvalid(
            OdysseySavedData data, UUID gymId, UUID challengerUuid, long now, String reason) {
        TerritorialCombatSession session = TerritorialCombatSession.invalid(gymId, challengerUuid, now, reason);
        data.putTerritorialCombatSession(session);
        return session;
    }

    @Override
    public Optional<TerritorialCombatSession> find(MinecraftServer server, UUID sessionId) {
        return OdysseySavedData.get(server).findTerritorialCombatSession(sessionId);
    }

    @Override
    public List<TerritorialCombatSession> sessionsByGym(MinecraftServer server, UUID gymId) {
        return OdysseySavedData.get(server).territorialCombatSessionsByGym(gymId);
    }

    @Override
    public Optional<TerritorialCombatSession> cancel(MinecraftServer server, UUID sessionId, String reason) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<TerritorialCombatSession> opt = data.findTerritorialCombatSession(sessionId);
        // Missing and already terminal sessions both return empty, so cancelling the same session
        // twice changes nothing the second time.
        if (opt.isEmpty() || opt.get().state().isTerminal()) {
            return Optional.empty();
        }
        TerritorialCombatSession cancelled =
                opt.get().withCancelled(System.currentTimeMillis(), reason);
        data.putTerritorialCombatSession(cancelled);
        return Optional.of(cancelled);
    }

    @Override
    public int expireStaleSessions(MinecraftServer server) {
        OdysseySavedData data = OdysseySavedData.get(server);
        long now = System.currentTimeMillis();
        int count = 0;
        for (TerritorialCombatSession session : data.allTerritorialCombatSessions()) {
            // Strict comparison: a session whose expiresAt equals now is not yet expired; each
            // expired one is written separately and counted.
            if (!session.state().isTerminal() && now > session.expiresAt()) {
                data.putTerritorialCombatSession(session.withExpired(now));
                count++;
            }
        }
        return count;
    }
}
