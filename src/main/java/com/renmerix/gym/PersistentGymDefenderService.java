/*
 * Keeps each gym's defender assignments in the server's saved data: it validates and stores a
 * party Pokémon as a defender, then removes it again when the owner releases it, an admin kicks
 * it, it leaves the party, its motivation runs out or the hourly decay empties it. Every removal
 * follows the same steps: pay coins for the time spent defending, delete the assignment, remove
 * the party marker, recall any spawned entity, vacate the gym if no defenders remain, and resync
 * the gym display. Motivation changes arrive from outside through
 * reduceMotivationAndExpelIfDepleted and restoreMotivation, while serverTick drives the time-based
 * decay.
 */
package com.renmerix.gym;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.EconomyConfig;
import com.renmerix.core.api.AuditEventService;
import com.renmerix.core.api.CobblemonPartyAccessor;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.GymDefenderService;
import com.renmerix.core.api.PartySlotPokemon;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.TeamService;
import com.renmerix.core.api.TerritorialGymService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.poi.PoiRecord;
import com.renmerix.research.ResearchService;
import com.renmerix.shop.CoinEarnings;
import com.renmerix.team.TeamId;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class PersistentGymDefenderService implements GymDefenderService {
    private final TerritorialGymService gymService;
    private final TeamService teamService;
    private final ConfigService configService;
    private final CobblemonPartyAccessor partyAccessor;
    private final AuditEventService audit;
    private final PoiRegistryService poiRegistryService;

    /**
     * Wall-clock millis of the last decay pass. It starts at 0, so the first serverTick after
     * construction runs a decay pass at once.
     */
    private long lastDecayTick = 0L;

    /**
     * Called from the server tick loop. The only state it touches is lastDecayTick, so decay runs
     * at most once per hour of real time whatever the tick rate.
     */
    public void serverTick(net.minecraft.server.MinecraftServer server) {
        long now = System.currentTimeMillis();
        // Aplica el desgaste de motivación como mucho una vez por hora.
        if (now - lastDecayTick >= 3600000L) {
            lastDecayTick = now;
            decayAllDefenders(server);
        }
    }

    /**
     * Takes 50 motivation from every assignment in one pass. For example, a defender at 120 drops
     * to 70, then 20, then is returned on the third pass.
     */
    private void decayAllDefenders(net.minecraft.server.MinecraftServer server) {
        var data = OdysseySavedData.get(server);
        HashSet<UUID> gymIds = new HashSet<>();
        // Walks a copy of the assignments so that removing or replacing entries inside the loop
        // does not disturb the list being iterated.
        for (var assignment : new ArrayList<>(data.allDefenderAssignments())) {
            // Reaching exactly 0 counts as depleted. A defender at 50 is removed rather than kept
            // at zero.
            int newMotivation = assignment.motivation() - 50;
            if (newMotivation <= 0) {
                awardCoinsForDefense(server, assignment);
                data.removeDefenderAssignment(assignment.assignmentId());
                partyAccessor.removeGymDefenderMarker(server, assignment.playerUuid(), assignment.pokemonUuid());
                partyAccessor.recallIfSpawned(server, assignment.playerUuid(), assignment.pokemonUuid());
                gymIds.add(assignment.gymId());
                audit.record(server, "gym.defender_auto_returned", assignment.playerUuid(), "motivation=0");
            } else {
                data.putDefenderAssignment(assignment.withMotivationReducedBy(50));
            }
        }
        // Vacancy checks and display syncs run once per affected gym after the loop, not once per
        // removed defender.
        for (var gymId : gymIds) {
            checkAndSetVacantIfEmpty(server, data, gymId);
            syncGymDisplay(server, gymId);
        }
    }

    /**
     * Passes a null registry, so syncGymDisplay falls back to RenmeRix.pois() and the gym-name
     * lookups fall back to their default text.
     */
    public PersistentGymDefenderService(
            TerritorialGymService gymService, TeamService teamService,
            ConfigService configService, CobblemonPartyAccessor partyAccessor, AuditEventService audit) {
        this(gymService, teamService, configService, partyAccessor, audit, null);
    }

    public PersistentGymDefenderService(
            TerritorialGymService gymService, TeamService teamService,
            ConfigService configService, CobblemonPartyAccessor partyAccessor, AuditEventService audit,
            PoiRegistryService poiRegistryService) {
        this.gymService = gymService;
        this.teamService = teamService;
        this.configService = configService;
        this.partyAccessor = partyAccessor;
        this.audit = audit;
        this.poiRegistryService = poiRegistryService;
    }

    /**
     * Pays for whole blocks of gymMinutes since assignedAt, capped at gymDailyCap. For example, 95
     * minutes with gymMinutes 30 gives 3 coins.
     */
    private void awardCoinsForDefense(MinecraftServer server, DefenderAssignment assignment) {
        long elapsedMs = System.currentTimeMillis() - assignment.assignedAt();
        long elapsedMinutes = elapsedMs / 60000L;
        // A missing economy section falls back to a default EconomyConfig, so the cap and rate are
        // always defined.
        EconomyConfig economy = configService.config().economy == null ? new EconomyConfig() : configService.config().economy;
        // A negative elapsed time, such as assignedAt lying in the future, is clamped to 0 minutes
        // and so pays 0 coins.
        int totalCoins = (int) Math.min(economy.gymDailyCap(), Math.max(0L, elapsedMinutes) / economy.gymMinutes());
        var data = OdysseySavedData.get(server);
        // The computed amount, the cap and the current UTC day number go to claimDailyCoins under
        // the "gym" key. Its return value replaces the computed amount as what is actually
        // granted.
        int earned = data.claimDailyCoins(assignment.playerUuid(), "gym", totalCoins, economy.gymDailyCap(), LocalDate.now(ZoneOffset.UTC).toEpochDay());
        // CoinEarnings.earn gets the final say on the amount. Only its result decides whether the
        // player is told.
        earned = CoinEarnings.earn(server, assignment.playerUuid(), earned);
        if (earned > 0) {
            // The chat message is sent only when the player lookup returns someone, so offline
            // owners get no message.
            class_3222 player = server.method_3760().method_14602(assignment.playerUuid());
            if (player != null) {
                player.method_43496(class_2561.method_43470("§e¡Tu Pokémon ha regresado del gimnasio con " + earned + " Pokémonedas!"));
            }
        }
    }

    /**
     * Vacates the gym only when no assignments remain for it and it is CONTROLLED or CONTESTED.
     * Gyms in any other state are left as they are.
     */
    private void checkAndSetVacantIfEmpty(MinecraftServer server, OdysseySavedData data, UUID gymId) {
        List<DefenderAssignment> remaining = data.defenderAssignmentsByGym(gymId);
        if (remaining.isEmpty()) {
            var gymOpt = gymService.find(server, gymId);
            if (gymOpt.isPresent()) {
                GymRecord gym = gymOpt.get();
                if (gym.state() == GymState.CONTROLLED || gym.state() == GymState.CONTESTED) {
                    GymRecord vacated = gym.withVacantAfterDefendersExpelled(System.currentTimeMillis());
                    data.putGym(vacated);
                }
            }
        }
    }

    /**
     * Prefers the injected POI registry and falls back to the global one. When neither exists, the
     * display sync is skipped.
     */
    private void syncGymDisplay(MinecraftServer server, UUID gymId) {
        var poi = poiRegistryService != null ? poiRegistryService : RenmeRix.pois();
        if (poi != null) {
            OdysseyNetworking.syncMinimonForGym(server, gymId, gymService, this, poi, null);
        }
    }

    /**
     * Runs the checks in order, stopping at the first failure: Cobblemon available, gym exists,
     * gym CONTROLLED, player on the owning team, slot occupied, Pokémon not already stationed,
     * then the validator's limits. No state changes until every check passes.
     */
    @Override
    public DefenderMutationResult assignFromPartySlot(
            MinecraftServer server,
            UUID gymId,
            UUID playerUuid,
            int slotIndex) {
        if (!partyAccessor.isAvailable()) {
            return DefenderMutationResult.failure("Cobblemon no está disponible en este servidor.");
        }

        Optional<GymRecord> gymOpt = gymService.find(server, gymId);
        if (gymOpt.isEmpty()) {
            return DefenderMutationResult.failure("no existe ningún gimnasio con ese id");
        }
        GymRecord gym = gymOpt.get();

        // El gimnasio debe estar en estado CONTROLLED para aceptar defensores.
        if (gym.state() != GymState.CONTROLLED) {
            return DefenderMutationResult.failure(
                    "el gimnasio no está controlado (estado " + gym.state() + ")");
        }

        // Solo jugadores del equipo dueño pueden asignar defensores.
        TeamId playerTeam = teamService.currentTeam(server, playerUuid);
        // A player with no team is rejected even if the gym's owner team is also NONE.
        if (playerTeam == TeamId.NONE || playerTeam != gym.ownerTeam()) {
            return DefenderMutationResult.failure(
                    "sólo un jugador del equipo dueño del gimnasio puede asignar un defensor");
        }

        // Resolver el Pokémon desde la party de Cobblemon.
        Optional<PartySlotPokemon> slotOpt = partyAccessor.resolvePartySlot(server, playerUuid, slotIndex);
        if (slotOpt.isEmpty()) {
            return DefenderMutationResult.failure(
                    "no hay ningún Pokémon en el slot " + slotIndex + " de tu party");
        }
        PartySlotPokemon pokemon = slotOpt.get();

        OdysseySavedData data = OdysseySavedData.get(server);

        // Anti-duplicación cross-sistema: no se puede estar en gimnasio ni en Power Spot.
        if (data.isPokemonStationed(pokemon.pokemonUuid())) {
            return DefenderMutationResult.failure(
                    "este Pokémon ya está defendiendo un Gimnasio o en un Power Spot");
        }

        // Validar la asignación contra los defensores actuales del gimnasio.
        List<DefenderAssignment> current = data.defenderAssignmentsByGym(gymId);
        // maxDefenders is enforced by DefenderAssignmentValidator together with the gym's current
        // assignments, the player and the Pokémon.
        int maxDefenders = configService.config().gym.maxDefenders;
        Optional<String> validationError = DefenderAssignmentValidator.validate(
                current, playerUuid, pokemon.pokemonUuid(), maxDefenders);
        if (validationError.isPresent()) {
            return DefenderMutationResult.failure(validationError.get());
        }

        // Crear y persistir la asignación.
        DefenderAssignment assignment = DefenderAssignment.create(
                gymId,
                playerUuid,
                pokemon.pokemonUuid(),
                pokemon.speciesIdSnapshot(),
                System.currentTimeMillis());
        // The assignment is stored before the recall and the marker are applied, and the display
        // sync runs last so it sees the new defender.
        data.putDefenderAssignment(assignment);
        ResearchService.record(server, playerUuid, "gym_defender");
        // Retirar la entidad si está fuera al estacionarlo como defensor.
        partyAccessor.recallIfSpawned(server, playerUuid, pokemon.pokemonUuid());
        // The marker's gym name uses only the injected registry. Without one it is the fixed text
        // "Gimnasio", with no global fallback.
        String gymName = gymOpt.flatMap(g -> poiRegistryService != null ? poiRegistryService.find(server, g.poiId()) : Optional.<PoiRecord>empty()).map(PoiRecord::name).orElse("Gimnasio");
        partyAccessor.attachGymDefenderMarker(server, playerUuid, pokemon.pokemonUuid(), gymName);
        syncGymDisplay(server, gymId);

        return DefenderMutationResult.success(assignment.assignmentId());
    }

    /**
     * Releases the caller's own defender from the given gym, looked up by gym and player, and pays
     * coins before removing it.
     */
    @Override
    public DefenderMutationResult release(
            MinecraftServer server,
            UUID gymId,
            UUID playerUuid) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<DefenderAssignment> assignment = data.findDefenderAssignmentByGymAndPlayer(gymId, playerUuid);
        if (assignment.isEmpty()) {
            return DefenderMutationResult.failure("no tienes un defensor asignado en ese gimnasio");
        }

        // Coins are worked out from the assignment's own assignedAt, so the record passed in is
        // enough even though it is removed next.
        awardCoinsForDefense(server, assignment.get());

        data.removeDefenderAssignment(assignment.get().assignmentId());
        partyAccessor.removeGymDefenderMarker(server, playerUuid, assignment.get().pokemonUuid());
        partyAccessor.recallIfSpawned(server, playerUuid, assignment.get().pokemonUuid());
        // The vacancy check runs after removal, so releasing the last defender of a CONTROLLED or
        // CONTESTED gym makes it vacant.
        checkAndSetVacantIfEmpty(server, data, gymId);
        syncGymDisplay(server, gymId);
        return DefenderMutationResult.success(assignment.get().assignmentId());
    }

    @Override
    public List<DefenderAssignment> defendersOf(MinecraftServer server, UUID gymId) {
        return OdysseySavedData.get(server).defenderAssignmentsByGym(gymId);
    }

    @Override
    public List<DefenderAssignment> allAssignments(MinecraftServer server) {
        return OdysseySavedData.get(server).allDefenderAssignments();
    }

    /**
     * Returns how many assignments were removed. For a gym with no defenders it returns 0 but
     * still runs the vacancy check and display sync.
     */
    @Override
    public int releaseAllDefendersOf(MinecraftServer server, UUID gymId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        List<DefenderAssignment> assignments = data.defenderAssignmentsByGym(gymId);
        for (var assignment : assignments) {
            awardCoinsForDefense(server, assignment);
            data.removeDefenderAssignment(assignment.assignmentId());
            partyAccessor.removeGymDefenderMarker(server, assignment.playerUuid(), assignment.pokemonUuid());
            partyAccessor.recallIfSpawned(server, assignment.playerUuid(), assignment.pokemonUuid());
        }
        checkAndSetVacantIfEmpty(server, data, gymId);
        syncGymDisplay(server, gymId);
        return assignments.size();
    }

    @Override
    public int releaseAllDefendersOfPlayer(MinecraftServer server, UUID playerUuid) {
        OdysseySavedData data = OdysseySavedData.get(server);
        List<DefenderAssignment> assignments = data.defenderAssignmentsByPlayer(playerUuid);
        // A player with no defenders returns 0 at once, with no sync and no audit entry.
        if (assignments.isEmpty()) {
            return 0;
        }
        // Gimnasios afectados (dedup) para revisar cuáles quedan sin defensores.
        HashSet<UUID> gymIds = new HashSet<>();
        for (DefenderAssignment assignment : assignments) {
            awardCoinsForDefense(server, assignment);
            data.removeDefenderAssignment(assignment.assignmentId());
            partyAccessor.removeGymDefenderMarker(server, assignment.playerUuid(), assignment.pokemonUuid());
            partyAccessor.recallIfSpawned(server, assignment.playerUuid(), assignment.pokemonUuid());
            gymIds.add(assignment.gymId());
        }
        for (UUID gymId : gymIds) {
            checkAndSetVacantIfEmpty(server, data, gymId);
            syncGymDisplay(server, gymId);
        }
        // Writes one audit entry for the whole batch, carrying the total count across all gyms.
        audit.record(server, "gym.player_defenders_released", playerUuid, "count=" + assignments.size());
        return assignments.size();
    }

    @Override
    public DefenderMutationResult adminKickDefender(
            MinecraftServer server,
            UUID gymId,
            UUID defenderPlayerUuid) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<DefenderAssignment> assignment = data.findDefenderAssignmentByGymAndPlayer(gymId, defenderPlayerUuid);
        if (assignment.isEmpty()) {
            return DefenderMutationResult.failure("El jugador no tiene un Pokémon defendiendo este gimnasio.");
        }

        awardCoinsForDefense(server, assignment.get());

        data.removeDefenderAssignment(assignment.get().assignmentId());
        partyAccessor.removeGymDefenderMarker(server, defenderPlayerUuid, assignment.get().pokemonUuid());
        partyAccessor.recallIfSpawned(server, defenderPlayerUuid, assignment.get().pokemonUuid());
        checkAndSetVacantIfEmpty(server, data, gymId);
        syncGymDisplay(server, gymId);
        audit.record(server, "gym.defender_admin_kicked", defenderPlayerUuid, "gym=" + gymId + " assignment=" + assignment.get().assignmentId());
        return DefenderMutationResult.success(assignment.get().assignmentId());
    }

    @Override
    public int adminKickAllDefenders(MinecraftServer server, UUID gymId) {
        // Reuses the normal gym-wide release, so kicked defenders are paid coins the same way. The
        // audit entry has no player UUID.
        int count = releaseAllDefendersOf(server, gymId);
        audit.record(server, "gym.all_defenders_admin_kicked", null, "gym=" + gymId + " count=" + count);
        return count;
    }

    /**
     * Returns true only when an assignment exists and its Pokémon is no longer in the owner's
     * party. In that case the assignment is removed with the usual cleanup.
     */
    @Override
    public boolean releaseIfUnavailable(MinecraftServer server, UUID assignmentId) {
        // When Cobblemon is unavailable, party membership cannot be checked, so the assignment is
        // kept and false is returned.
        if (!partyAccessor.isAvailable()) {
            return false;
        }
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<DefenderAssignment> assignmentOpt = data.findDefenderAssignment(assignmentId);
        if (assignmentOpt.isEmpty()) {
            return false;
        }
        DefenderAssignment assignment = assignmentOpt.get();
        boolean inParty = partyAccessor.pokemonExistsInParty(server, assignment.playerUuid(), assignment.pokemonUuid());
        if (inParty) {
            return false;
        }

        // Re-reads the assignment from saved data by id to pay coins. It was just found, so the
        // lookup is present.
        awardCoinsForDefense(server, data.findDefenderAssignment(assignmentId).get());
        data.removeDefenderAssignment(assignmentId);
        partyAccessor.removeGymDefenderMarker(server, assignment.playerUuid(), assignment.pokemonUuid());
        partyAccessor.recallIfSpawned(server, assignment.playerUuid(), assignment.pokemonUuid());
        checkAndSetVacantIfEmpty(server, data, assignment.gymId());
        syncGymDisplay(server, assignment.gymId());
        audit.record(server, "gym.defender_released_unavailable", assignment.playerUuid(), "gym=" + assignment.gymId() + " pokemon=" + assignment.pokemonUuid() + " species=" + assignment.speciesIdSnapshot());
        return true;
    }

    /**
     * With allowExpulsion, a reduction that takes motivation to 0 or below expels the defender
     * instead of storing a zero value. For example, motivation 30 and reduction 40 means expelled.
     * Otherwise motivation drops and the owner is told.
     */
    @Override
    public MotivationReductionResult reduceMotivationAndExpelIfDepleted(
            MinecraftServer server,
            UUID assignmentId,
            int reduction,
            boolean allowExpulsion) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<DefenderAssignment> assignmentOpt = data.findDefenderAssignment(assignmentId);
        if (assignmentOpt.isEmpty()) {
            return MotivationReductionResult.failure("no existe ninguna asignación con ese id");
        }
        DefenderAssignment assignment = assignmentOpt.get();

        // A reduction that would reach zero cannot expel when allowExpulsion is false. The only
        // other path to expulsion is DefenderExpulsionDecision with the assignment's pending flag.
        boolean depletesNow = allowExpulsion && (assignment.motivation() - reduction) <= 0;
        if (depletesNow || DefenderExpulsionDecision.shouldExpelNow(allowExpulsion, assignment.isPendingExpulsion())) {
            // The owner is notified before removal, using the species snapshot and the gym's name
            // lookup.
            notifyOwner(server, assignment, "§c✕ Tu " + pretty(assignment.speciesIdSnapshot()) + " se quedó sin motivación y volvió contigo desde " + gymName(server, assignment.gymId()) + ".");
            awardCoinsForDefense(server, data.findDefenderAssignment(assignmentId).get());
            data.removeDefenderAssignment(assignmentId);
            partyAccessor.removeGymDefenderMarker(server, assignment.playerUuid(), assignment.pokemonUuid());
            partyAccessor.recallIfSpawned(server, assignment.playerUuid(), assignment.pokemonUuid());
            checkAndSetVacantIfEmpty(server, data, assignment.gymId());
            syncGymDisplay(server, assignment.gymId());
            audit.record(server, "gym.defender_expelled_motivation", assignment.playerUuid(), "gym=" + assignment.gymId() + " pokemon=" + assignment.pokemonUuid() + " species=" + assignment.speciesIdSnapshot());
            return MotivationReductionResult.expelled(assignmentId);
        }

        // The notice reports reduced.motivation(), the value actually stored, not the raw
        // subtraction.
        DefenderAssignment reduced = assignment.withMotivationReducedBy(reduction);
        data.putDefenderAssignment(reduced);
        String where = gymName(server, assignment.gymId());
        // allowExpulsion also picks the message: with it, a warning that the gym was attacked plus
        // the berry hint; without it, a message that the defender held on.
        notifyOwner(server, assignment, allowExpulsion
                ? "§c⚔ ¡Atacaron " + where + "! Tu " + pretty(assignment.speciesIdSnapshot())
                    + " bajó a " + reduced.motivation() + "% de motivación. Dale bayas para recuperarla."
                : "§a🛡 Tu " + pretty(assignment.speciesIdSnapshot())
                    + " resistió un ataque en " + where + " (" + reduced.motivation() + "% de motivación).");
        return MotivationReductionResult.reduced(assignmentId, reduced.motivation());
    }

    /**
     * Does nothing for offline owners. Online owners get the chat message and a sound.
     */
    private void notifyOwner(MinecraftServer server, DefenderAssignment assignment, String message) {
        class_3222 player = server.method_3760().method_14602(assignment.playerUuid());
        if (player != null) {
            player.method_43496(class_2561.method_43470(message));
            player.method_17356(class_3417.field_14793.comp_349(), class_3419.field_15248, 0.8f, 0.8f);
        }
    }

    /**
     * Builds "el gimnasio <name>" when the gym and its POI resolve through the injected registry,
     * and "tu gimnasio" otherwise.
     */
    private String gymName(MinecraftServer server, UUID gymId) {
        return gymService.find(server, gymId)
                .flatMap(g -> poiRegistryService != null ? poiRegistryService.find(server, g.poiId()) : Optional.<PoiRecord>empty())
                .map(PoiRecord::name)
                .map(name -> "el gimnasio " + name)
                .orElse("tu gimnasio");
    }

    /**
     * Removes any namespace up to the first ':' and capitalises the first letter. For example,
     * "mod:eevee" becomes "Eevee". Null or blank gives "Pokémon".
     */
    private static String pretty(String speciesId) {
        if (speciesId == null || speciesId.isBlank()) {
            return "Pokémon";
        }
        String base = speciesId.contains(":") ? speciesId.substring(speciesId.indexOf(':') + 1) : speciesId;
        return base.substring(0, 1).toUpperCase() + base.substring(1);
    }

    /**
     * index is a position in the list defendersOf returns, so callers must use that same order.
     * Out-of-range indexes return false with nothing written.
     */
    @Override
    public boolean restoreMotivation(MinecraftServer server, UUID gymId, int index, int amount) {
        List<DefenderAssignment> defenders = defendersOf(server, gymId);
        if (index < 0 || index >= defenders.size()) {
            return false;
        }
        DefenderAssignment defender = defenders.get(index);
        // Any upper limit on motivation is set by withMotivationIncreasedBy. The audit entry
        // records the resulting value, not the amount added.
        DefenderAssignment updated = defender.withMotivationIncreasedBy(amount);
        var data = OdysseySavedData.get(server);
        data.putDefenderAssignment(updated);
        audit.record(server, "gym.defender_motivation_restored", defender.playerUuid(),
                "gym=" + gymId + " pokemon=" + defender.pokemonUuid() + " newMotivation=" + updated.motivation());
        return true;
    }
}
