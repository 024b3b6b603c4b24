/*
 * Manages Pokéstop records kept in the server's saved data, each linked to exactly one approved
 * POI of type POKESTOP. Every call fetches the saved data afresh and looks the record up by id. If
 * a precondition fails, it returns a failure with a reason and writes nothing. Otherwise it stores
 * a replacement record built by one of the record's with-methods and stamped with the current
 * time. A spin feeds dimension, distance and cooldown-adjusted state into PokestopSpinValidation,
 * then grants the reward, marks the stop spun and notifies the battle pass and Dynamax hooks, in
 * that order.
 */
package com.renmerix.pokestop;

import com.renmerix.compat.BattlePassSpinBridge;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PoiRegistryService;
import com.renmerix.core.api.PokestopRewardProvider;
import com.renmerix.core.api.PokestopService;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;
import com.renmerix.powerspot.DynamaxStarterService;

import java.util.List;
import java.util.Optional;
import java.util.UUID;
import java.util.function.Supplier;

import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Implementación persistente (SavedData) del {@link PokestopService}. Usa
 * {@link PokestopTransitions} para los cambios de estado y no duplica Poképaradas por
 * {@code poiId}. Un spin válido entrega la recompensa vía {@link PokestopRewardProvider},
 * marca la Poképarada como girada (actualizando su cooldown) y avisa a
 * {@link BattlePassSpinBridge} y a {@link DynamaxStarterService}.
 */
public final class PersistentPokestopService implements PokestopService {

    private final PoiRegistryService poiRegistryService;
    private final ConfigService configService;
    /**
     * Read on every spin attempt, so changing the flag takes effect without rebuilding the
     * service. Only attemptSpin consults it; the staff mutations ignore it.
     */
    private final Supplier<Boolean> flagEnabled;
    /**
     * Decides and hands out the reward; a rejection from it ends the spin before any state is
     * written.
     */
    private final PokestopRewardProvider rewardProvider;

    public PersistentPokestopService(PoiRegistryService poiRegistryService, ConfigService configService, Supplier<Boolean> flagEnabled, PokestopRewardProvider rewardProvider) {
        this.poiRegistryService = poiRegistryService;
        this.configService = configService;
        this.flagEnabled = flagEnabled;
        this.rewardProvider = rewardProvider;
    }

    @Override
    public PokestopMutationResult createFromPoi(MinecraftServer server, UUID poiId, UUID staffUuid) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<PoiRecord> poiOpt = poiRegistryService.find(server, poiId);
        // The duplicate check goes against the saved Pokéstops, not the POI registry, so a second
        // createFromPoi for the same poiId fails on the last validation rule.
        boolean alreadyHasPokestop = data.findPokestopByPoi(poiId).isPresent();
        // The approval and type flags are guarded by isPresent so get() never runs on an empty
        // Optional. Because validate checks existence first, their false values for a missing POI
        // are never reported as the reason.
        Optional<String> problem = PokestopCreationValidation.validate(
                poiOpt.isPresent(),
                poiOpt.isPresent() && poiOpt.get().nominationStatus() == NominationStatus.APPROVED,
                poiOpt.isPresent() && poiOpt.get().poiType() == PoiType.POKESTOP,
                alreadyHasPokestop
        );
        if (problem.isPresent()) {
            // No id is returned because nothing was created.
            return PokestopMutationResult.failure(null, problem.get());
        }

        PoiRecord poi = poiOpt.get();
        // The Pokéstop gets its own random id, distinct from poiId; lookups by POI go through
        // findPokestopByPoi instead.
        UUID pokestopId = UUID.randomUUID();
        long now = System.currentTimeMillis();
        PokestopConfig pokestopConfig = configService.config().pokestop;
        // Copies the POI's name, description, category, position and radius as they are now. The
        // starting cooldown comes from the global default, and changeCooldown can alter it later
        // per stop.
        OdysseyPokestopRecord pokestop = OdysseyPokestopRecord.create(
                pokestopId,
                poiId,
                poi.name(),
                poi.description(),
                poi.category(),
                poi.dimensionKey(),
                poi.x(),
                poi.y(),
                poi.z(),
                poi.interactionRadius(),
                pokestopConfig.defaultSpinCooldownMillis,
                staffUuid,
                now
        );

        data.putPokestop(pokestop);
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public Optional<OdysseyPokestopRecord> find(MinecraftServer server, UUID pokestopId) {
        return OdysseySavedData.get(server).findPokestop(pokestopId);
    }

    @Override
    public Optional<OdysseyPokestopRecord> findByPoi(MinecraftServer server, UUID poiId) {
        return OdysseySavedData.get(server).findPokestopByPoi(poiId);
    }

    @Override
    public List<OdysseyPokestopRecord> all(MinecraftServer server) {
        return OdysseySavedData.get(server).allPokestops();
    }

    @Override
    public PokestopMutationResult disable(MinecraftServer server, UUID pokestopId, String reason) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        OdysseyPokestopRecord pokestop = existing.get();
        // Checks the stored state, not the cooldown-adjusted effective state that attemptSpin
        // uses; the allowed transitions live in PokestopTransitions.
        if (!PokestopTransitions.canDisable(pokestop.state())) {
            return PokestopMutationResult.failure(pokestopId, "no se puede deshabilitar desde el estado " + pokestop.state());
        }
        data.putPokestop(pokestop.withDisabled(reason, System.currentTimeMillis()));
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public PokestopMutationResult enable(MinecraftServer server, UUID pokestopId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        OdysseyPokestopRecord pokestop = existing.get();
        if (!PokestopTransitions.canEnable(pokestop.state())) {
            return PokestopMutationResult.failure(pokestopId, "sólo se puede rehabilitar desde DISABLED");
        }
        data.putPokestop(pokestop.withEnabled(System.currentTimeMillis()));
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public PokestopMutationResult archive(MinecraftServer server, UUID pokestopId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        OdysseyPokestopRecord pokestop = existing.get();
        if (!PokestopTransitions.canArchive(pokestop.state())) {
            return PokestopMutationResult.failure(pokestopId, "no se puede archivar desde el estado " + pokestop.state());
        }
        data.putPokestop(pokestop.withArchived(System.currentTimeMillis()));
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public PokestopMutationResult changeArea(MinecraftServer server, UUID pokestopId, double interactionRadius) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        PokestopConfig pokestopConfig = configService.config().pokestop;
        // Both bounds are inclusive. With the default range 1.0 to 32.0, a radius of 32.0 passes
        // and 32.5 fails. No state check is made, so the radius of a stop in any state can be
        // changed.
        if (interactionRadius < pokestopConfig.minInteractionRadius || interactionRadius > pokestopConfig.maxInteractionRadius) {
            return PokestopMutationResult.failure(pokestopId, "radio fuera de rango permitido ["
                    + pokestopConfig.minInteractionRadius + ", " + pokestopConfig.maxInteractionRadius + "]");
        }

        data.putPokestop(existing.get().withInteractionRadius(interactionRadius, System.currentTimeMillis()));
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public PokestopMutationResult changeCooldown(MinecraftServer server, UUID pokestopId, long cooldownMillis) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        // Zero passes; only negatives are rejected. As with changeArea, the stop's state is not
        // checked.
        if (cooldownMillis < 0L) {
            return PokestopMutationResult.failure(pokestopId, "el cooldown no puede ser negativo");
        }

        data.putPokestop(existing.get().withCooldownMillis(cooldownMillis, System.currentTimeMillis()));
        return PokestopMutationResult.success(pokestopId);
    }

    @Override
    public PokestopMutationResult repair(MinecraftServer server, UUID pokestopId) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        if (existing.isEmpty()) {
            return PokestopMutationResult.failure(pokestopId, "no existe ninguna Poképarada Odyssey con ese id");
        }
        OdysseyPokestopRecord pokestop = existing.get();
        // Repair can only disable a stop: it acts when the linked POI has vanished, lost its
        // approval or changed type.
        Optional<String> problem = validateLinkedPoiStillValid(server, pokestop.poiId());
        if (problem.isPresent()) {
            // An already disabled stop is left untouched, keeping its earlier reason. The call
            // reports failure so the caller knows nothing was written.
            if (pokestop.state() == PokestopState.DISABLED) {
                return PokestopMutationResult.failure(pokestopId, "ya estaba DISABLED: " + problem.get());
            }
            // The prefix marks the reason as automatic so it can be told apart from a staff reason
            // set through disable.
            data.putPokestop(pokestop.withDisabled("reparación automática: " + problem.get(), System.currentTimeMillis()));
            return PokestopMutationResult.success(pokestopId);
        }
        // A healthy link is reported as a failure because no change was made.
        return PokestopMutationResult.failure(pokestopId, "sin problemas detectados: el POI vinculado sigue APPROVED y POKESTOP");
    }

    /**
     * Repeats the creation rules except the duplicate check and returns the first rule that fails,
     * checking existence, then approval, then type.
     */
    private Optional<String> validateLinkedPoiStillValid(MinecraftServer server, UUID poiId) {
        Optional<PoiRecord> poi = poiRegistryService.find(server, poiId);
        if (poi.isEmpty()) {
            return Optional.of("no existe ningún POI con ese id");
        }
        PoiRecord record = poi.get();
        if (record.nominationStatus() != NominationStatus.APPROVED) {
            return Optional.of("el POI debe estar APPROVED (está " + record.nominationStatus() + ")");
        }
        if (record.poiType() != PoiType.POKESTOP) {
            return Optional.of("el POI debe ser de tipo POKESTOP (es " + record.poiType() + ")");
        }
        return Optional.empty();
    }

    @Override
    public PokestopSpinResult attemptSpin(MinecraftServer server, UUID pokestopId, UUID playerUuid, String playerDimensionKey, double playerX, double playerY, double playerZ) {
        OdysseySavedData data = OdysseySavedData.get(server);
        Optional<OdysseyPokestopRecord> existing = data.findPokestop(pokestopId);
        // One timestamp serves both the cooldown check and withSpun, so the new cooldown starts at
        // the same instant the old one was checked against.
        long now = System.currentTimeMillis();

        boolean pokestopExists = existing.isPresent();
        // Each flag requires the ones before it, so a missing stop makes all of them false without
        // calling get() on an empty Optional.
        boolean sameDimension = pokestopExists && playerDimensionKey.equals(existing.get().dimensionKey());
        boolean withinRange = pokestopExists && sameDimension && withinRadius(existing.get(), playerX, playerY, playerZ);
        // effectiveState folds cooldownExpiresAt against now into the state, so a stop still
        // cooling down fails canSpin. DISABLED for a missing stop is only a placeholder, because
        // validate reports nonexistence first.
        PokestopState effectiveState = pokestopExists
                ? PokestopTransitions.effectiveState(existing.get().state(), existing.get().cooldownExpiresAt(), now)
                : PokestopState.DISABLED;

        Optional<String> problem = PokestopSpinValidation.validate(
                flagEnabled.get(),
                pokestopExists,
                sameDimension,
                withinRange,
                effectiveState
        );
        if (problem.isPresent()) {
            // The id is echoed only when the stop exists.
            return PokestopSpinResult.failure(pokestopExists ? pokestopId : null, problem.get());
        }

        // The player is looked up only after the cheap checks pass; a null result is reported as
        // the player not being connected.
        class_3222 player = server.method_3760().method_14602(playerUuid);
        if (player == null) {
            return PokestopSpinResult.failure(pokestopId, "el jugador no está conectado");
        }

        OdysseyPokestopRecord pokestop = existing.get();
        // The reward is granted before the spin is saved. A rejection therefore starts no cooldown
        // and fires neither hook.
        PokestopRewardGrantResult grantResult = rewardProvider.grantReward(server, player, pokestop);
        if (!grantResult.granted()) {
            return PokestopSpinResult.failure(pokestopId, grantResult.reason());
        }

        // Saving withSpun(now) starts the cooldown before the hooks run, so a second attempt fails
        // on state even if a hook throws.
        data.putPokestop(pokestop.withSpun(now));
        BattlePassSpinBridge.successfulSpin(player);
        DynamaxStarterService.onPokestopSpin(player);
        // A fresh id is made for each successful spin; it is returned to the caller and not stored
        // here.
        UUID spinId = UUID.randomUUID();
        return PokestopSpinResult.success(pokestopId, spinId, grantResult.items());
    }

    private boolean withinRadius(OdysseyPokestopRecord pokestop, double x, double y, double z) {
        double dx = pokestop.x() - x;
        double dy = pokestop.y() - y;
        double dz = pokestop.z() - z;
        double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
        return distance <= pokestop.interactionRadius();
    }
}
