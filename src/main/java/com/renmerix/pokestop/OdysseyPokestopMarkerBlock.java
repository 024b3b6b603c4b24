/*
 * Runs the placeable pokestop marker block, linking each placed block to pokestop, POI and
 * placement records through its OdysseyPokestopBlockEntity. When a player with permission level 2
 * places it, an approved POI and pokestop are created at once; any other player placing it files a
 * pending placement through pokestopMarkers(). The ticker re-runs StructureCells.ensure every 20
 * world ticks and calls serverTick on every tick. Using the block with the Odyssey phone, or
 * through useFromPhone, checks active Rocket invasions first, then finds, repairs or creates the
 * pokestop, and otherwise falls back to placement review. Breaking it removes the cells, the
 * linked records and any pokestop at the same spot.
 */
package com.renmerix.pokestop;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.StructureCells;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseyMessages;

import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1309;
import net.minecraft.class_1657;
import net.minecraft.class_1750;
import net.minecraft.class_1799;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2343;
import net.minecraft.class_2350;
import net.minecraft.class_2398;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * The pokestop and placement ids that placement and interaction store on the block entity are read
 * back by method_9536 when the block is removed. That is how the records linked to this block get
 * cleaned up.
 */
public final class OdysseyPokestopMarkerBlock extends class_2248 implements class_2343 {
    /**
     * Registered in method_9515. The constructor gives it the default field_11035, and method_9605
     * replaces that with the value from the placement context.
     */
    public static final class_2753 FACING = class_2741.field_12481;
    private static final class_265 SHAPE = class_2248.method_9541(5.0D, 0.0D, 5.0D, 11.0D, 10.0D, 11.0D);

    public OdysseyPokestopMarkerBlock(class_4970.class_2251 settings) {
        super(settings);
        // Every state starts with a FACING value, so shape lookups that read FACING always find
        // one, even for states not created by a placement.
        this.method_9590(this.method_9564().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Only a property added here can be set by the method_11657 calls in the constructor and
        // in method_9605.
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        // Every marker gets its own entity. The other handlers fetch it with method_8321 and treat
        // a missing or foreign entity as null, skipping the id bookkeeping.
        return new OdysseyPokestopBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 world,
            class_2680 state,
            class_2591<T> type) {
        // No ticker is returned when method_8608() is true, so serverTick and the cell check run
        // only on the world that also handles placement and interaction.
        if (world.method_8608()) return null;
        // The ticker is only handed out for ODYSSEY_POKESTOP_BE, which keeps the cast inside the
        // lambda valid. Any other type gets null.
        return type == OdysseyBlocks.ODYSSEY_POKESTOP_BE
                ? (tickWorld, tickPos, tickState, tickEntity) -> {
                        // Throttled by world time modulo 20. At times 0, 20 and 40 the cells are
                        // re-ensured, while at 21 through 39 only serverTick runs.
                        if (tickWorld.method_8510() % 20L == 0L) {
                            StructureCells.ensure(tickWorld, tickPos);
                        }
                        OdysseyPokestopBlockEntity.serverTick(
                                tickWorld, tickPos, tickState, (OdysseyPokestopBlockEntity) tickEntity);
                    }
                : null;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 view, class_2338 pos, class_3726 context) {
        // The shape comes from StructureCells with the current FACING and zero offsets.
        // Method_9549 below returns this same shape, so the two queries cannot drift apart.
        return StructureCells.cell(true, state.method_11654(FACING), 0, 0, 0);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 view, class_2338 pos, class_3726 context) {
        return method_9530(state, view, pos, context);
    }

    /**
     * Display-only particle effects. A corrupted block entity emits two fixed particle types.
     * Otherwise one particle is emitted, plus a second one on a one-in-three roll.
     */
    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        // Efectos ambientales: partículas flotantes alrededor del marcador.
        double cx = pos.method_10263() + 0.5;
        // The origin sits 0.8 above the block base at the horizontal centre. Each jitter term
        // (random - 0.5) * 0.3 spreads a particle up to ±0.15 around the centre.
        double cy = pos.method_10264() + 0.8;
        double cz = pos.method_10260() + 0.5;
        if (world.method_8321(pos) instanceof OdysseyPokestopBlockEntity be && be.isCorrupted()) {
            world.method_8406(class_2398.field_11251,
                    cx + (random.method_43058() - 0.5) * 0.3, cy, cz + (random.method_43058() - 0.5) * 0.3,
                    0.0, 0.02, 0.0);
            world.method_8406(class_2398.field_22246,
                    cx + (random.method_43058() - 0.5) * 0.2, cy + 0.1, cz + (random.method_43058() - 0.5) * 0.2,
                    0.0, 0.01, 0.0);
        } else {
            world.method_8406(class_2398.field_28479,
                    cx + (random.method_43058() - 0.5) * 0.3, cy + 0.1, cz + (random.method_43058() - 0.5) * 0.3,
                    0.0, 0.01, 0.0);
            // method_43048(3) yields 0, 1 or 2, so the rising particle appears on about a third of
            // calls.
            if (random.method_43048(3) == 0) {
                world.method_8406(class_2398.field_11215,
                        cx + (random.method_43058() - 0.5) * 0.4, cy + 0.3, cz + (random.method_43058() - 0.5) * 0.4,
                        0.0, 0.05, 0.0);
            }
        }
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // Super runs first. Then all registration is skipped when method_8608() is true or when
        // the placer is not a class_3222. Such blocks stay unlinked until a later phone
        // interaction repairs or creates their records.
        super.method_9567(world, pos, state, placer, stack);
        if (world.method_8608() || !(placer instanceof class_3222 player)) {
            return;
        }

        // Saved data and every registry call need the server instance, so without one nothing is
        // recorded.
        if (world.method_8503() == null) {
            return;
        }

        // Ensamblar las celdas del marcador.
        StructureCells.ensure(world, pos);

        var server = world.method_8503();
        String dim = world.method_27983().method_29177().toString();

        // May be null. In that case no ids are stored, and a later interaction has to find the
        // placement by position instead.
        var be = world.method_8321(pos) instanceof OdysseyPokestopBlockEntity found ? found : null;

        // Si el colocador es OP, anclar directamente a un POI aprobado
        if (player.method_5687(2)) {
            long now = System.currentTimeMillis();
            // The POI is centred on the block at +0.5 on each axis. For a block at (10, 64, -3)
            // that gives (10.5, 64.5, -2.5), the same centre that cleanupRecordsAt later matches
            // against.
            var poiRecord = new com.renmerix.poi.PoiRecord(
                    java.util.UUID.randomUUID(), 1, "Poképarada Landmark", "Poképarada oficial de Cobble GO Odyssey",
                    "LANDMARK", dim, pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 16.0,
                    player.method_5667(), now, now, com.renmerix.poi.NominationStatus.APPROVED, player.method_5667(),
                    "anclada automáticamente al colocar marcador por staff", now,
                    com.renmerix.poi.PoiType.POKESTOP, true, 1);
            // The POI is saved before createFromPoi so that the call receives the id of a stored
            // POI.
            com.renmerix.data.OdysseySavedData.get(server).putPoi(poiRecord);
            
            var pokestopRes = com.renmerix.core.RenmeRix.pokestops()
                    .createFromPoi(server, poiRecord.poiId(), player.method_5667());
            
            // If creation fails, the POI saved above remains and no message is sent. The return
            // still keeps operators out of the pending-placement path.
            if (pokestopRes.success()) {
                if (be != null) {
                    be.setPokestopId(pokestopRes.pokestopId());
                    be.setName(poiRecord.name());
                    be.setDescription(poiRecord.description());
                    be.setCategory(poiRecord.category());
                }
                com.renmerix.core.RenmeRix.audit()
                        .record(
                                server,
                                "pokestop_marker.auto_created",
                                player.method_5667(),
                                "pokestop=" + pokestopRes.pokestopId()
                                        + " pos=" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260());
                player.method_43496(OdysseyMessages.pokestopCreatedApproved());
            }
            return;
        }

        // Registrar como pending placement si no es OP
        var placementRes = com.renmerix.core.RenmeRix.pokestopMarkers()
                .createFromBlockPlacement(server, dim, pos.method_10263(), pos.method_10264(), pos.method_10260(), player.method_5667());

        // Storing the placement id lets method_9536 cancel the request when the block breaks, and
        // lets the phone interaction open the review screen. On failure the registry's reason is
        // shown to the player.
        if (placementRes.success()) {
            if (be != null) {
                be.setPlacementId(placementRes.placementId());
            }
            player.method_43496(OdysseyMessages.pokestopSubmittedApproval());
        } else {
            player.method_43496(OdysseyMessages.pokestopRegistrationFailed(placementRes.reason()));
        }
    }

    @Override
    public void method_9536(class_2680 oldState, class_1937 world, class_2338 pos, class_2680 newState, boolean moved) {
        // Cleanup only happens when the block itself is replaced. A state change that keeps this
        // block, such as a different FACING, leaves every record untouched.
        if (!oldState.method_27852(newState.method_26204()) && !world.method_8608() && world.method_8503() != null) {
            // Desensamblar las celdas del marcador.
            StructureCells.remove(world, pos);

            var server = world.method_8503();
            // The entity is read here, before super runs at the end of this branch, so the stored
            // ids can still be used below.
            var be = world.method_8321(pos);

            // 1. Cancelar placement pendiente si existe.
            if (be instanceof OdysseyPokestopBlockEntity obe && obe.getPlacementId() != null) {
                com.renmerix.core.RenmeRix.pokestopMarkers()
                        .cancelPendingDueToBlockBroken(server, obe.getPlacementId());
            }

            // 2. Retirar la poképarada vinculada si existe.
            if (be instanceof OdysseyPokestopBlockEntity obe && obe.getPokestopId() != null) {
                // The linked pokestop is removed together with its invasion and its POI.
                removeMarkerState(server, obe.getPokestopId());
            }

            // 3. Retirar por coordenadas cualquier otra poképarada registrada en esta posición.
            String dimKey = world.method_27983().method_29177().toString();
            // The coordinate sweep catches records that the entity did not point to, for example
            // when the entity was null or its ids were never stored.
            cleanupRecordsAt(server, dimKey, pos);

            super.method_9536(oldState, world, pos, newState, moved);
        }
    }

    /**
     * clearInvasion runs even when no record is found. The archive and the POI removal happen only
     * when find returns a record, and the POI id is taken from that record.
     */
    private static void removeMarkerState(MinecraftServer server, java.util.UUID pokestopId) {
        com.renmerix.core.RenmeRix.rocket().clearInvasion(server, pokestopId);
        com.renmerix.core.RenmeRix.pokestops().find(server, pokestopId).ifPresent(record -> {
            com.renmerix.core.RenmeRix.pokestops().archive(server, pokestopId);
            com.renmerix.data.OdysseySavedData.get(server).removePoi(record.poiId());
        });
    }

    private static void cleanupRecordsAt(MinecraftServer server, String dimKey, class_2338 pos) {
        // Matches records in the same dimension that lie within 0.6 of the block centre on each
        // axis. For a block at (10, 64, -3), a record at x 10.5 matches, while one at x 11.5 (off
        // by 1.0) does not.
        for (var rec : com.renmerix.core.RenmeRix.pokestops().all(server)) {
            if (rec.dimensionKey().equals(dimKey)
                    && !(Math.abs(rec.x() - (pos.method_10263() + 0.5)) > 0.6)
                    && !(Math.abs(rec.y() - (pos.method_10264() + 0.5)) > 0.6)
                    && !(Math.abs(rec.z() - (pos.method_10260() + 0.5)) > 0.6)) {
                removeMarkerState(server, rec.pokestopId());
            }
        }
    }

    @Override
    protected class_9062 method_55765(
            class_1799 stack,
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_1268 hand,
            class_3965 hit) {
        // Only the Odyssey phone in hand triggers the interaction. Any other item returns
        // field_47731 and leaves this block out of it.
        if (!stack.method_31574(OdysseyItems.ODYSSEY_PHONE)) {
            return class_9062.field_47731;
        }
        class_1269 result = method_55766(state, world, pos, player, hit);
        // The shared handler's result is mapped back: method_23665 true becomes method_55644 for
        // this world, anything else becomes field_47731.
        return result.method_23665() ? class_9062.method_55644(world.method_8608()) : class_9062.field_47731;
    }

    /**
     * Lets the phone trigger the same interaction without a real click. method_55766 reads neither
     * the state nor the hit result, so only pos and the player affect the outcome.
     */
    public class_1269 useFromPhone(class_3222 player, class_2338 pos) {
        class_1937 world = player.method_37908();
        return method_55766(world.method_8320(pos), world, pos, player,
                new class_3965(player.method_33571(), player.method_5735(), pos, false));
    }

    @Override
    protected class_1269 method_55766(
            class_2680 state,
            class_1937 world,
            class_2338 pos,
            class_1657 player,
            class_3965 hit) {
        // The phone has to be in the inventory even on the useFromPhone path. The hint is only
        // sent when method_8608() is false.
        if (!OdysseyPhoneItem.hasPhone(player)) {
            if (!world.method_8608()) {
                player.method_7353(class_2561.method_43470("§eNecesitas tener el Teléfono " + "Odyssey en el inventario."), true);
            }
            return class_1269.method_29236(world.method_8608());
        }

        // Past this point everything needs the server, so the other side just reports field_5812.
        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        if (!(player instanceof class_3222 serverPlayer) || world.method_8503() == null) {
            return class_1269.field_5812;
        }

        var server = world.method_8503();
        String dimKey = world.method_27983().method_29177().toString();
        
        // 1. Verificar si el marcador está bajo una invasión Rocket activa
        var be = world.method_8321(pos) instanceof OdysseyPokestopBlockEntity found ? found : null;
        // An invasion counts only when it is in the same dimension and its pokestopId equals the
        // id stored on the block entity. A marker without a stored id never opens an encounter.
        for (var inv : RenmeRix.rocket().getActiveInvasions(server)) {
            if (inv.dimensionKey().equals(dimKey)) {
                boolean matchesPokestop = be != null && be.getPokestopId() != null && be.getPokestopId().equals(inv.pokestopId());
                if (matchesPokestop) {
                    // CLIFF, SIERRA and ARLO need ROCKET_RADAR, and GIOVANNI needs
                    // SUPER_ROCKET_RADAR. Other leader types need no radar. A missing radar skips
                    // the invasion via continue, so the player falls through to the normal
                    // pokestop flow.
                    boolean needsRocketRadar = inv.leaderType() == com.renmerix.rocket.RocketLeaderType.CLIFF 
                            || inv.leaderType() == com.renmerix.rocket.RocketLeaderType.SIERRA
                            || inv.leaderType() == com.renmerix.rocket.RocketLeaderType.ARLO;
                            
                    boolean needsSuperRadar = inv.leaderType() == com.renmerix.rocket.RocketLeaderType.GIOVANNI;

                    // Only field_7547 is searched, so a radar held in any other inventory list
                    // does not count.
                    boolean hasRocketRadar = serverPlayer.method_31548().field_7547.stream()
                            .anyMatch(stack -> stack.method_7909() == com.renmerix.catalog.OdysseyItems.ROCKET_RADAR);
                    boolean hasSuperRocketRadar = serverPlayer.method_31548().field_7547.stream()
                            .anyMatch(stack -> stack.method_7909() == com.renmerix.catalog.OdysseyItems.SUPER_ROCKET_RADAR);

                    if ((needsSuperRadar && !hasSuperRocketRadar) || (needsRocketRadar && !hasRocketRadar)) {
                        continue;
                    }

                    // The encounter screen opens even after a win. The alreadyDefeated flag is
                    // sent along for the screen to use.
                    boolean alreadyDefeated = inv.hasDefeated(serverPlayer.method_5667());
                    net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(serverPlayer,
                            new com.renmerix.network.OpenRocketEncounterPayload(
                                    inv.pokestopId().toString(),
                                    inv.leaderType().name(),
                                    inv.leaderName(),
                                    inv.dialogue(),
                                    inv.shadowSpecies(),
                                    inv.pokemonLevel(),
                                    inv.shadowShiny(),
                                    alreadyDefeated
                            )
                    );
                    return class_1269.field_21466;
                }
            }
        }
        
        // 2. Buscar Poképarada
        java.util.Optional<com.renmerix.pokestop.OdysseyPokestopRecord> pokestopOpt = java.util.Optional.empty();
        if (be != null && be.getPokestopId() != null) {
            pokestopOpt = com.renmerix.core.RenmeRix.pokestops().find(server, be.getPokestopId());
        }
        
        // Self-repair para marcadores legacy huérfanos si es admin
        if (pokestopOpt.isEmpty() && serverPlayer.method_5687(2)) {
            var submittedPois = com.renmerix.core.RenmeRix.pois().listByStatus(server, com.renmerix.poi.NominationStatus.SUBMITTED);
            var orphanMatch = submittedPois.stream()
                    .filter(poi -> poi.dimensionKey().equals(dimKey))
                    .filter(poi -> Math.abs(poi.x() - pos.method_10263() - 0.5) < 1.0 && Math.abs(poi.y() - pos.method_10264() - 0.5) < 1.0 && Math.abs(poi.z() - pos.method_10260() - 0.5) < 1.0)
                    .findFirst();
                    
            if (orphanMatch.isPresent()) {
                java.util.UUID orphanPoiId = orphanMatch.get().poiId();
                // The POI must be approved as POKESTOP before createFromPoi is called. The new id
                // is only stored on the entity and looked up when creation succeeds.
                var approveRes = com.renmerix.core.RenmeRix.pois().approve(server, orphanPoiId, com.renmerix.poi.PoiType.POKESTOP, serverPlayer.method_5667(), "reparación de marcador legado");
                if (approveRes.success()) {
                    var pokestopRes = com.renmerix.core.RenmeRix.pokestops().createFromPoi(server, orphanPoiId, serverPlayer.method_5667());
                    if (pokestopRes.success() && be != null) {
                        be.setPokestopId(pokestopRes.pokestopId());
                    }
                    if (pokestopRes.success()) {
                        pokestopOpt = com.renmerix.core.RenmeRix.pokestops().find(server, pokestopRes.pokestopId());
                    }
                }
            }
        }
        
        // Auto-creación si no existe POI/Pokestop (solo staff y sin solicitud del marcador; el resto pasa por revisión)
        if (pokestopOpt.isEmpty() && serverPlayer.method_5687(2) && (be == null || be.getPlacementId() == null)) {
            long now = System.currentTimeMillis();
            // Reuses the entity's stored name when an entity exists. This POI is saved with 3.0
            // where the placement path uses 16.0.
            var poiRecord = new com.renmerix.poi.PoiRecord(
                    java.util.UUID.randomUUID(), 1, be != null ? be.getName() : "Poképarada",
                    "Punto de interacción de Cobble GO Odyssey", "LANDMARK", dimKey,
                    pos.method_10263() + 0.5, pos.method_10264() + 0.5, pos.method_10260() + 0.5, 3.0,
                    serverPlayer.method_5667(), now, now, com.renmerix.poi.NominationStatus.APPROVED,
                    serverPlayer.method_5667(), "anclada automáticamente al interactuar", now,
                    com.renmerix.poi.PoiType.POKESTOP, true, 1);
            com.renmerix.data.OdysseySavedData.get(server).putPoi(poiRecord);
            var pokestopRes = com.renmerix.core.RenmeRix.pokestops().createFromPoi(server, poiRecord.poiId(), serverPlayer.method_5667());
            if (pokestopRes.success()) {
                pokestopOpt = com.renmerix.core.RenmeRix.pokestops().find(server, pokestopRes.pokestopId());
                if (be != null) {
                    be.setPokestopId(pokestopRes.pokestopId());
                }
            }
        }
        
        // Once a pokestop is resolved, sneaking opens the menu and any other use attempts a spin
        // right away. Either way the placement review below is never reached.
        if (pokestopOpt.isPresent()) {
            var record = pokestopOpt.get();
            
            // Si se está AGACHADO, abrir menú GUI completo
            if (serverPlayer.method_5715()) {
                // Without a block entity the cooldown is 0, so canSpin then depends only on the
                // effective state being ACTIVE.
                long cooldownSecs = be != null ? be.getCooldownRemainingSeconds(serverPlayer.method_5667()) : 0L;
                // canSpin needs both a zero per-player cooldown from the entity and an effective
                // state that PokestopTransitions accepts. The effective state is computed from the
                // record's state and cooldownExpiresAt at the current time.
                boolean canSpin = cooldownSecs <= 0L && PokestopTransitions.canSpin(
                        PokestopTransitions.effectiveState(record.state(), record.cooldownExpiresAt(), System.currentTimeMillis()));
                boolean isAdmin = serverPlayer.method_5687(2);
                
                net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(serverPlayer,
                        new com.renmerix.network.OpenPokestopScreenPayload(
                                be != null && be.getPlacementId() != null ? be.getPlacementId().toString() : "",
                                record.state().name(),
                                record.pokestopId().toString(),
                                record.name(),
                                record.category(),
                                record.description(),
                                canSpin,
                                cooldownSecs,
                                isAdmin
                        )
                );
                return class_1269.field_21466;
            }
            
            // NO agachado: Girar directamente (Spin rápido)
            var spinResult = com.renmerix.core.RenmeRix.pokestops().attemptSpin(
                    server,
                    record.pokestopId(),
                    serverPlayer.method_5667(),
                    dimKey,
                    serverPlayer.method_23317(),
                    serverPlayer.method_23318(),
                    serverPlayer.method_23321()
            );
            
            if (spinResult.success()) {
                if (be != null) {
                    // The spin is only recorded on the entity after the registry accepts it, so a
                    // failed attempt leaves the entity's per-player data unchanged.
                    be.recordSpin(serverPlayer.method_5667());
                }
                world.method_8396(null, pos, class_3417.field_14709,
                        class_3419.field_15245, 0.8f, 1.2f); // pitch up
                serverPlayer.method_43496(class_2561.method_43470("§aPoképarada girada. Recompensas entregadas."));
            } else {
                // On failure the registry's reason is shown as an action-bar style message.
                serverPlayer.method_7353(class_2561.method_43470("§e" + spinResult.reason()), true);
            }
            return class_1269.field_21466;
        }
        
        // 3. Fallback a Placement Review si no hay Poképarada activa
        java.util.Optional<com.renmerix.pokestop.OdysseyPokestopPlacement> placementOpt = java.util.Optional.empty();
        // Looks up by stored id first, then by exact block coordinates. A position match is
        // written back to the entity so later uses can look it up by id.
        if (be != null && be.getPlacementId() != null) {
            placementOpt = com.renmerix.core.RenmeRix.pokestopMarkers().find(server, be.getPlacementId());
        }
        
        if (placementOpt.isEmpty()) {
            placementOpt = com.renmerix.core.RenmeRix.pokestopMarkers().findByPosition(
                    server, dimKey, pos.method_10263(), pos.method_10264(), pos.method_10260());
            if (placementOpt.isPresent() && be != null) {
                be.setPlacementId(placementOpt.get().placementId());
            }
        }

        // Nothing is linked to this block. Admins and players get different messages, and the use
        // is still consumed.
        if (placementOpt.isEmpty()) {
            if (serverPlayer.method_5687(2)) {
                serverPlayer.method_43496(OdysseyMessages.pokestopUnregistered());
            } else {
                serverPlayer.method_43496(OdysseyMessages.pokestopInactive());
            }
            return class_1269.field_21466;
        }

        var placement = placementOpt.get();
        boolean isAdmin = serverPlayer.method_5687(2);

        // Non-admins only see the review screen while the request is PENDING. A REJECTED request
        // shows its reason, and any other status ends silently.
        if (!isAdmin && placement.status() != com.renmerix.pokestop.PlacementStatus.PENDING) {
            if (placement.status() == com.renmerix.pokestop.PlacementStatus.REJECTED) {
                serverPlayer.method_43496(
                        com.renmerix.core.OdysseyMessages.pokestopRejected(placement.decisionReason())
                );
            }
            return class_1269.field_21466;
        }

        // The review screen gets an empty pokestop id, canSpin false and cooldown 0, because no
        // pokestop exists yet.
        net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking.send(serverPlayer,
                new com.renmerix.network.OpenPokestopScreenPayload(
                        placement.placementId().toString(),
                        placement.status().name(),
                        "",
                        "Solicitud de Poképarada",
                        "LANDMARK",
                        "Colocada en (" + pos.method_10263() + ", " + pos.method_10264() + ", " + pos.method_10260() + ")",
                        false, 0L, isAdmin
                )
        );

        return class_1269.field_21466;
    }

    /**
     * Returns the closest pokestop in the dimension that is not DISABLED or ARCHIVED and lies
     * within max(16, interactionRadius) of the block centre. A record 20 away with radius 25
     * qualifies (400 <= 625), while one with radius 3 uses 16 and fails (400 > 256).
     */
    public static java.util.Optional<com.renmerix.pokestop.OdysseyPokestopRecord> findNearbyPokestop(MinecraftServer server, String dimKey, class_2338 pos) {
        java.util.List<com.renmerix.pokestop.OdysseyPokestopRecord> allPokestops = com.renmerix.core.RenmeRix.pokestops().all(server);
        com.renmerix.pokestop.OdysseyPokestopRecord closest = null;
        double closestDistSq = Double.MAX_VALUE;

        for (var ps : allPokestops) {
            if (ps.state() == com.renmerix.pokestop.PokestopState.DISABLED || ps.state() == com.renmerix.pokestop.PokestopState.ARCHIVED) {
                continue;
            }
            if (!ps.dimensionKey().equals(dimKey)) {
                continue;
            }
            double dx = ps.x() - (pos.method_10263() + 0.5);
            double dy = ps.y() - (pos.method_10264() + 0.5);
            double dz = ps.z() - (pos.method_10260() + 0.5);
            double distSq = dx * dx + dy * dy + dz * dz;
            double radius = Math.max(16.0, ps.interactionRadius());
            // The strict < keeps the first of two equally distant records in list order.
            if (distSq <= radius * radius && distSq < closestDistSq) {
                closest = ps;
                closestDistSq = distSq;
            }
        }
        return java.util.Optional.ofNullable(closest);
    }
}
