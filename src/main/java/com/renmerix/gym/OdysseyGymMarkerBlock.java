/*
 * Links a placed gym marker block to a saved gym record and POI record. Placing it fills the block
 * entity with an owner and a name; for a server player it also creates a POI and a gym, then sends
 * a naming payload. A plain phone use opens the gym screen, creating the records first if needed.
 * A sneaking operator cycles the team and rewrites the gym record. Breaking it by an allowed
 * player releases defenders and deletes both records. findNearbyGym matches a block to a gym by
 * the POI's dimension and its distance from the block centre, and TEAM in the block state is
 * updated together with the block entity's team.
 */
package com.renmerix.gym;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.StructureCells;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.network.OpenGymNamingPayload;
import com.renmerix.poi.NominationStatus;
import com.renmerix.poi.PoiRecord;
import com.renmerix.poi.PoiType;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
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
import net.minecraft.class_243;
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2754;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

import org.jetbrains.annotations.Nullable;

/**
 * Bloque marcador de gimnasio Odyssey.
 * Funciona como un tótem de equipo para los gimnasios territoriales del juego.
 */
public final class OdysseyGymMarkerBlock extends class_2248 implements class_2343 {
    /**
     * Team shown by the particles and cycled by sneak-use. The constructor sets it to NONE in the
     * default state, and placement forces it back to NONE.
     */
    public static final class_2754<TeamId> TEAM = class_2754.method_11850("team", TeamId.class);
    public static final class_2753 FACING = class_2741.field_12481;
    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    /**
     * The default state pairs TEAM NONE with FACING field_11035, so a state built without
     * placement context still has both properties set.
     */
    public OdysseyGymMarkerBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.field_10647.method_11664()
                .method_11657(TEAM, TeamId.NONE)
                .method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OdysseyGymBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 level, class_2680 state, class_2591<T> type) {
        // Returns no ticker when method_8608 is true. Structure upkeep and serverTick therefore
        // run only on the side that owns the MinecraftServer.
        if (level.method_8608()) {
            return null;
        }
        // Only the ODYSSEY_GYM_BE type gets a ticker. serverTick runs every tick, while
        // StructureCells.ensure runs only when method_8510 is a multiple of 20. For example, it
        // runs at 40 and 60 but not at 41.
        return type == OdysseyBlocks.ODYSSEY_GYM_BE ? (lvl, p, st, be) -> {
            if (lvl.method_8510() % 20 == 0) {
                StructureCells.ensure(lvl, p);
            }
            OdysseyGymBlockEntity.serverTick(lvl, p, st, (OdysseyGymBlockEntity) be);
        } : null;
    }

    /**
     * Checks run in order: method_7337, then permission level 2, then ownership. Any other player
     * passes only when the block entity's owner UUID equals theirs. A missing block entity or a
     * different owner gives false.
     */
    public static boolean canPlayerModifyGym(class_1937 level, class_2338 pos, class_1657 player) {
        if (player.method_7337()) {
            return true;
        }
        if (player.method_5687(2)) {
            return true;
        }
        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
            UUID owner = gymEntity.getOwnerUuid();
            if (owner != null && owner.equals(player.method_5667())) {
                return true;
            }
            // Sin dueño, solo un operador puede gestionarlo.
            if (owner == null) {
                return player.method_5687(2);
            }
        }
        return false;
    }

    @Override
    public float method_9594(class_2680 state, class_1657 player, class_1922 level, class_2338 pos) {
        // Denied players get zero break progress, so they cannot mine the block. The check applies
        // only when the view is a class_1937; any other class_1922 falls back to the default
        // speed.
        if (level instanceof class_1937 l && !canPlayerModifyGym(l, pos, player)) {
            return 0.0f;
        }
        return super.method_9594(state, player, level, pos);
    }

    @Override
    public void method_9606(class_2680 state, class_1937 level, class_2338 pos, class_1657 player) {
        // The protection notice is sent only when method_8608 is false. It names the stored owner,
        // or the generic phrase when that name is empty. The super call still runs afterwards.
        if (!level.method_8608() && !canPlayerModifyGym(level, pos, player)) {
            String ownerName = "otro entrenador";
            if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
                if (!gymEntity.getOwnerName().isEmpty()) {
                    ownerName = gymEntity.getOwnerName();
                }
            }
            player.method_7353(class_2561.method_43470("§c[Gimnasio Protegido] Este gimnasio pertenece a §e" + ownerName + "§c. Solo su dueño o un administrador pueden retirarlo."), true);
        }
        super.method_9606(state, level, pos, player);
    }

    @Override
    public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) {
        // Denied players get the state back unchanged, and no saved record is touched.
        if (!canPlayerModifyGym(level, pos, player)) {
            return state;
        }
        if (!level.method_8608() && level.method_8503() != null) {
            MinecraftServer server = level.method_8503();
            String dimension = level.method_27983().method_29177().toString();
            // The 0.01 tolerance matches only a POI sitting at this block's centre, which is where
            // the POI records in this file are placed. A POI at the centre of a neighbouring block
            // is 1.0 away and is left alone.
            Optional<GymRecord> nearby = findNearbyGym(server, dimension, pos, 0.01);
            if (nearby.isPresent()) {
                GymRecord gym = nearby.get();
                // 1. Liberar todos los defensores y devolverlos a sus entrenadores
                int released = RenmeRix.gymDefenders().releaseAllDefendersOf(server, gym.gymId());
                if (released > 0) {
                    player.method_43496(class_2561.method_43470("§e[Odyssey] Se han devuelto §6" + released + "§e Pokémon defensores a sus entrenadores al retirar el gimnasio."));
                }
                // 2. Eliminar el gimnasio y el POI del estado guardado
                OdysseySavedData savedData = OdysseySavedData.get(server);
                // Both the gym and its POI are removed, so the POI does not outlive the gym it
                // points to.
                savedData.removeGym(gym.gymId());
                savedData.removePoi(gym.poiId());
                RenmeRix.audit().record(server, "gym_marker.removed", player.method_5667(),
                        "gym=" + gym.gymId() + " pos=" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260());
            }
        }
        // The display is removed on both sides, and even when no gym record matched.
        GymMinimonIntegration.removeDisplay(level, pos);
        return super.method_9576(level, pos, state, player);
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 newState, boolean isMoving) {
        // Cleanup runs only when the block itself changes. TEAM updates through method_8652 keep
        // the same block and must not tear down the structure cells or the display.
        if (!state.method_27852(newState.method_26204())) {
            if (!level.method_8608()) {
                StructureCells.remove(level, pos);
            }
            GymMinimonIntegration.removeDisplay(level, pos);
            super.method_9536(state, level, pos, newState, isMoving);
        }
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        // Both properties must be registered here, or the method_11657 and method_11654 calls on
        // TEAM and FACING would fail.
        builder.method_11667(TEAM, FACING);
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042());
    }

    @Override
    public void method_9496(class_2680 state, class_1937 level, class_2338 pos, class_5819 random) {
        // Particles spawn at the block centre in x and z, 0.85 above the base. A spread of (random
        // - 0.5) * 0.25 gives offsets between -0.125 and 0.125. TEAM NONE spawns nothing.
        TeamId team = state.method_11654(TEAM);
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 0.85;
        double z = pos.method_10260() + 0.5;

        if (team == TeamId.MYSTIC) {
            level.method_8406(class_2398.field_22246, x + (random.method_43058() - 0.5) * 0.25, y, z + (random.method_43058() - 0.5) * 0.25, 0.0, 0.02, 0.0);
            level.method_8406(class_2398.field_11215, x + (random.method_43058() - 0.5) * 0.4, y + 0.2, z + (random.method_43058() - 0.5) * 0.4, 0.0, 0.05, 0.0);
        } else if (team == TeamId.VALOR) {
            level.method_8406(class_2398.field_11240, x + (random.method_43058() - 0.5) * 0.25, y, z + (random.method_43058() - 0.5) * 0.25, 0.0, 0.025, 0.0);
            level.method_8406(class_2398.field_11239, x + (random.method_43058() - 0.5) * 0.2, y, z + (random.method_43058() - 0.5) * 0.2, 0.0, 0.01, 0.0);
        } else if (team == TeamId.INSTINCT) {
            level.method_8406(class_2398.field_29644, x + (random.method_43058() - 0.5) * 0.35, y, z + (random.method_43058() - 0.5) * 0.35, 0.0, 0.02, 0.0);
            level.method_8406(class_2398.field_28479, x + (random.method_43058() - 0.5) * 0.25, y + 0.1, z + (random.method_43058() - 0.5) * 0.25, 0.0, 0.02, 0.0);
        }
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Outline and collision both use the StructureCells cell at offset 0,0,0.
        return StructureCells.cell(state, 0, 0, 0);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return method_9530(state, level, pos, context);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        // Super runs first. Structure cells are ensured only when method_8608 is false.
        super.method_9567(level, pos, state, placer, stack);
        if (!level.method_8608()) {
            StructureCells.ensure(level, pos);
        }

        // Asignación de equipo neutral/sin equipo al iniciar
        TeamId team = TeamId.NONE;
        // TEAM is always reset to NONE on placement, whatever state the item carried, using update
        // flags 3.
        level.method_8652(pos, state.method_11657(TEAM, team), 3);

        // Resolver el nombre del gimnasio
        String gymName = null;
        // The gym name starts from the stack's custom name component when one is present.
        if (stack.method_57826(class_9334.field_49631)) {
            class_2561 customNameComp = stack.method_57824(class_9334.field_49631);
            if (customNameComp != null) {
                gymName = customNameComp.getString();
            }
        }

        if (placer instanceof class_1657 p) {
            // For a player, a missing, blank or default item name (compared ignoring case) becomes
            // "Gimnasio de <profile name>". For example, an item renamed "gym marker" is replaced.
            // A name from a non-player placer is kept unless it is blank.
            if (gymName == null || gymName.isBlank() || gymName.equalsIgnoreCase("Marcador de Gimnasio") || gymName.equalsIgnoreCase("Gym Marker") || gymName.equalsIgnoreCase("Odyssey Gym Marker")) {
                gymName = "Gimnasio de " + p.method_7334().getName();
            }
        } else {
            if (gymName == null || gymName.isBlank()) {
                gymName = "Gimnasio Territorial";
            }
        }

        // A non-player placer leaves the owner UUID null and the owner name empty.
        // canPlayerModifyGym then admits only players who pass its first two checks.
        UUID ownerUuidValue = placer instanceof class_1657 pl ? pl.method_5667() : null;
        String ownerNameValue = placer instanceof class_1657 pl2 ? pl2.method_7334().getName() : "";

        // Configurar la entidad del bloque con el nombre y dueño detectados
        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
            gymEntity.setTeam(team);
            gymEntity.setDefendersCount(0);
            gymEntity.setOwnerUuid(ownerUuidValue);
            gymEntity.setOwnerName(ownerNameValue);
            gymEntity.setGymName(gymName);
        }

        // Crear automáticamente el gimnasio y abrir el asistente de nombre en el cliente
        if (!level.method_8608() && placer instanceof class_3222 serverPlayer && level.method_8503() != null) {
            MinecraftServer server = level.method_8503();
            String dimension = level.method_27983().method_29177().toString();
            // Uses the default 1.5 radius. A POI at an adjacent block's centre is 1.0 away, and a
            // horizontal diagonal is about 1.414, so both count as existing and nothing new is
            // created. A full 3D diagonal, about 1.732, does not count.
            Optional<GymRecord> nearby = findNearbyGym(server, dimension, pos);
            if (nearby.isEmpty()) {
                long now = System.currentTimeMillis();
                UUID poiId = UUID.randomUUID();
                // The POI is centred on the block with radius 24.0, already APPROVED, typed GYM,
                // and attributed to the owner UUID or else to the placing player.
                PoiRecord poi = new PoiRecord(
                        poiId,
                        1,
                        gymName,
                        "Gimnasio Territorial de " + ownerNameValue,
                        "LANDMARK",
                        dimension,
                        pos.method_10263() + 0.5,
                        pos.method_10264() + 0.5,
                        pos.method_10260() + 0.5,
                        24.0,
                        ownerUuidValue != null ? ownerUuidValue : serverPlayer.method_5667(),
                        now,
                        now,
                        NominationStatus.APPROVED,
                        ownerUuidValue != null ? ownerUuidValue : serverPlayer.method_5667(),
                        "colocado por " + ownerNameValue,
                        now,
                        PoiType.GYM,
                        true,
                        1
                );
                // The POI must be stored before createFromPoi, which receives only its id.
                OdysseySavedData.get(server).putPoi(poi);
                GymMutationResult result = RenmeRix.gyms().createFromPoi(server, poiId);
                if (result.success()) {
                    RenmeRix.audit().record(server, "gym_marker.auto_created", serverPlayer.method_5667(),
                            "gym=" + result.gymId() + " owner=" + ownerNameValue + " name=" + gymName + " pos=" + pos.method_10263() + "," + pos.method_10264() + "," + pos.method_10260());

                    // Abrimos el asistente de nombre de gimnasio en el cliente para completar la configuración
                    ServerPlayNetworking.send(serverPlayer, new OpenGymNamingPayload(result.gymId().toString(), gymName, pos));
                }
            }
            // The founding messages and the display sync run even when a nearby gym already
            // existed or creation failed.
            serverPlayer.method_43496(class_2561.method_43470("§a§l[Odyssey] §a¡Has fundado el §6" + gymName + "§a!"));
            serverPlayer.method_43496(class_2561.method_43470("§7Propietario: §e" + ownerNameValue + " §8| §7Solo tú o un administrador podéis retirarlo."));
            GymMinimonIntegration.syncDefenderDisplay(level, pos, team, List.of());
        }
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any stack other than the phone returns field_47731 without running the phone logic. A
        // phone use delegates to method_55766, and a result whose method_23665 is true becomes
        // method_55644 of the method_8608 flag.
        if (!stack.method_31574(OdysseyItems.ODYSSEY_PHONE)) {
            return class_9062.field_47731;
        }

        class_1269 phoneResult = method_55766(state, level, pos, player, hit);
        return phoneResult.method_23665()
                ? class_9062.method_55644(level.method_8608())
                : class_9062.field_47731;
    }

    /**
     * Remote use from the phone is refused when method_5707 to the point built from pos exceeds
     * 36.0. Otherwise it builds a class_3965 aimed at pos, so the shared method_55766 logic
     * handles it.
     */
    public class_1269 useFromPhone(class_3222 player, class_2338 pos) {
        if (player.method_5707(class_243.method_24953(pos)) > 36.0) {
            player.method_7353(class_2561.method_43470("§eAcércate al gimnasio para interactuar."), true);
            return class_1269.field_5814;
        }
        class_1937 level = player.method_37908();
        return method_55766(level.method_8320(pos), level, pos, player, new class_3965(player.method_33571(), player.method_5735(), pos, false));
    }

    @Override
    protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) {
        // Every interaction needs the phone in the inventory. The reminder is sent only when
        // method_8608 is false.
        if (!OdysseyPhoneItem.hasPhone(player)) {
            if (!level.method_8608()) {
                player.method_7353(class_2561.method_43470("§eNecesitas tener el Teléfono Odyssey en el inventario."), true);
            }
            return class_1269.method_29236(level.method_8608());
        }
        // Non-sneaking branch. The method_8608 side returns field_5812 at once, and the rest runs
        // for server players.
        if (!player.method_5715()) {
            if (level.method_8608()) {
                return class_1269.field_5812;
            }
            if (player instanceof class_3222 serverPlayer && level.method_8503() != null) {
                MinecraftServer server = level.method_8503();
                // A player with no team has one detected and stored through assign before the gym
                // lookup, so the screen update reflects that team.
                TeamId currentTeam = RenmeRix.teams().currentTeam(server, serverPlayer.method_5667());
                if (currentTeam == TeamId.NONE) {
                    TeamId detected = OdysseyNetworking.detectTeamFromPlayer(serverPlayer);
                    if (detected != TeamId.NONE) {
                        currentTeam = detected;
                        RenmeRix.teams().assign(server, serverPlayer.method_5667(), currentTeam);
                        serverPlayer.method_43496(class_2561.method_43470("§a§l[Odyssey] §a¡Insignia del Equipo " + currentTeam.displayName() + " reconocida automáticamente!"));
                    }
                }

                String dimension = level.method_27983().method_29177().toString();
                Optional<GymRecord> nearby = findNearbyGym(server, dimension, pos);

                // Auto-create the Gym POI and GymRecord if it does not exist yet
                if (nearby.isEmpty()) {
                    long now = System.currentTimeMillis();
                    UUID poiId = UUID.randomUUID();
                    String gymName = "Gimnasio de " + serverPlayer.method_7334().getName();
                    String ownerName = serverPlayer.method_7334().getName();
                    UUID ownerUuidValue = serverPlayer.method_5667();

                    if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
                        if (gymEntity.getGymName() != null && !gymEntity.getGymName().isEmpty()) {
                            gymName = gymEntity.getGymName();
                        }
                        if (gymEntity.getOwnerName() != null && !gymEntity.getOwnerName().isEmpty()) {
                            ownerName = gymEntity.getOwnerName();
                        }
                        if (gymEntity.getOwnerUuid() != null) {
                            ownerUuidValue = gymEntity.getOwnerUuid();
                        }
                    }

                    PoiRecord poi = new PoiRecord(
                            poiId,
                            1,
                            gymName,
                            "Gimnasio Territorial de " + ownerName,
                            "LANDMARK",
                            dimension,
                            pos.method_10263() + 0.5,
                            pos.method_10264() + 0.5,
                            pos.method_10260() + 0.5,
                            24.0,
                            ownerUuidValue,
                            now,
                            now,
                            NominationStatus.APPROVED,
                            ownerUuidValue,
                            "anclado automáticamente al interactuar",
                            now,
                            PoiType.GYM,
                            true,
                            1
                    );
                    OdysseySavedData.get(server).putPoi(poi);

                    GymMutationResult created = RenmeRix.gyms().createFromPoi(server, poiId);
                    if (created.success()) {
                        // The record is reloaded by id after creation. If creation fails, nearby
                        // stays empty and the plain status message below is sent instead.
                        nearby = RenmeRix.gyms().find(server, created.gymId());
                    }
                }

                if (nearby.isPresent()) {
                    GymRecord gym = nearby.get();
                    // When the block's TEAM differs from the gym's ownerTeam, both the state and
                    // the block entity are brought in line with the saved record.
                    if (state.method_11654(TEAM) != gym.ownerTeam()) {
                        level.method_8652(pos, state.method_11657(TEAM, gym.ownerTeam()), 3);
                        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) {
                            gymEntity.setTeam(gym.ownerTeam());
                        }
                    }
                    OdysseyNetworking.sendGymScreenUpdate(serverPlayer, server, gym.gymId(), RenmeRix.gyms(), RenmeRix.gymDefenders(), RenmeRix.pois(), RenmeRix.teams(), pos);
                    return class_1269.field_21466;
                }
                serverPlayer.method_43496(class_2561.method_43470("Gimnasio Territorial Odyssey — Equipo: " + state.method_11654(TEAM).displayName() + " (Shift + Clic para cambiar de equipo)"));
                return class_1269.field_21466;
            }
            // Reached when the player is not a class_3222 or method_8503 returns null.
            return class_1269.field_5812;
        }

        // Sneaking branch. Team changes happen only when method_8608 is false.
        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        // Changing the team needs permission level 2. Unlike canPlayerModifyGym, the owner alone
        // is not enough.
        if (!player.method_5687(2)) {
            player.method_7353(class_2561.method_43470("§cSolo un operador puede cambiar el equipo del gimnasio."), true);
            return class_1269.field_21466;
        }

        // Refusals are checked in order: Rocket occupation, then the block entity's defender
        // count, then saved defenders or an active session on the gym matched at 0.01.
        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity rocketEntity && rocketEntity.isRocketOccupied()) {
            player.method_7353(class_2561.method_43470("§cRetira primero la ocupación Rocket para cambiar el equipo."), true);
            return class_1269.field_21466;
        }

        Optional<GymRecord> nearbyGym = findNearbyGym(level.method_8503(), level.method_27983().method_29177().toString(), pos, 0.01);

        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity defendedEntity && defendedEntity.getDefendersCount() > 0) {
            player.method_7353(class_2561.method_43470("§cEl gimnasio tiene defensores. No se puede cambiar su equipo."), true);
            return class_1269.field_21466;
        }

        if (nearbyGym.isPresent()) {
            if (!RenmeRix.gymDefenders().defendersOf(level.method_8503(), nearbyGym.get().gymId()).isEmpty() || nearbyGym.get().activeSessionId() != null) {
                player.method_7353(class_2561.method_43470("§cEl gimnasio está ocupado o en combate. No se puede cambiar su equipo."), true);
                return class_1269.field_21466;
            }
        }

        // Cycles NONE, MYSTIC, VALOR, INSTINCT, then NONE again, so four sneak-uses return the
        // block to its starting team.
        TeamId newTeam = switch (state.method_11654(TEAM)) {
            case NONE -> TeamId.MYSTIC;
            case MYSTIC -> TeamId.VALOR;
            case VALOR -> TeamId.INSTINCT;
            case INSTINCT -> TeamId.NONE;
        };
        // The block state is written before the block entity so both hold the new team.
        level.method_8652(pos, state.method_11657(TEAM, newTeam), 3);
        if (level.method_8321(pos) instanceof OdysseyGymBlockEntity teamEntity) {
            teamEntity.setTeam(newTeam);
        }

        if (!level.method_8608() && level.method_8503() != null) {
            MinecraftServer server = level.method_8503();
            String dimension = level.method_27983().method_29177().toString();
            Optional<GymRecord> nearby = findNearbyGym(server, dimension, pos, 0.01);
            if (nearby.isPresent()) {
                GymRecord gym = nearby.get();
                // Going NONE replaces the gym with an empty record that keeps the same gymId and
                // poiId.
                if (newTeam == TeamId.NONE) {
                    // Vaciar el gimnasio si se vuelve neutral
                    OdysseySavedData.get(server).putGym(GymRecord.createEmpty(
                            gym.gymId(), gym.poiId(), System.currentTimeMillis()));
                } else {
                    // Re-instanciar el gimnasio con el nuevo equipo
                    int initialResolve = RenmeRix.configService().config().gym.initialDefenderResolve;
                    // The rebuilt record is CONTROLLED by the new team and owned by the operator,
                    // with resolve taken from the config. createdAt is kept and stateVersion is
                    // bumped; for example, version 4 becomes 5.
                    GymRecord record = new GymRecord(
                            gym.gymId(),
                            gym.schemaVersion(),
                            gym.poiId(),
                            GymState.CONTROLLED,
                            newTeam,
                            player.method_5667(),
                            System.currentTimeMillis(),
                            initialResolve,
                            null,
                            null,
                            0L,
                            gym.createdAt(),
                            System.currentTimeMillis(),
                            gym.stateVersion() + 1,
                            null
                    );
                    OdysseySavedData.get(server).putGym(record);
                }
            }
            // Defenders are read after the record is rewritten. An empty list is used when no gym
            // matched.
            var defenders = nearby.map(gymRecord -> RenmeRix.gymDefenders().defendersOf(server, gymRecord.gymId())).orElse(List.of());
            GymMinimonIntegration.syncDefenderDisplay(level, pos, newTeam, defenders);
        }

        String msg = switch (newTeam) {
            case NONE -> "§7✦ Gimnasio asignado a: §lNEUTRAL§r §7(Sin equipo)";
            case MYSTIC -> "§b✦ Gimnasio asignado a: §lEQUIPO MYSTIC§r §b(Articuno)";
            case VALOR -> "§c✦ Gimnasio asignado a: §lEQUIPO VALOR§r §c(Moltres)";
            case INSTINCT -> "§e✦ Gimnasio asignado a: §lEQUIPO INSTINCT§r §e(Zapdos)";
        };
        player.method_7353(class_2561.method_43470(msg), true);
        // The sound plays at the block with a null player, at volume 1.0 and pitch 1.2.
        level.method_8396(null, pos, class_3417.field_15015.comp_349(), class_3419.field_15245, 1.0f, 1.2f);

        return class_1269.method_29236(level.method_8608());
    }

    /**
     * The default 1.5 radius is used by placement and plain use.
     */
    public static Optional<GymRecord> findNearbyGym(MinecraftServer server, String dimension, class_2338 pos) {
        return findNearbyGym(server, dimension, pos, 1.5);
    }

    /**
     * Linear scan over all gyms. It skips DISABLED gyms, gyms without a POI and POIs in another
     * dimension, then measures the Euclidean distance from the POI to the block centre. For
     * example, a POI at 10.5,64.5,10.5 and a block at 11,64,10 are 1.0 apart. Strict less-than
     * keeps the earlier gym on ties.
     */
    public static Optional<GymRecord> findNearbyGym(MinecraftServer server, String dimension, class_2338 pos, double maxDistance) {
        List<GymRecord> gyms = RenmeRix.gyms().all(server);
        GymRecord nearest = null;
        double nearestDistance = Double.MAX_VALUE;
        for (GymRecord gym : gyms) {
            if (gym.state() == GymState.DISABLED) {
                continue;
            }
            Optional<PoiRecord> poiOpt = RenmeRix.pois().find(server, gym.poiId());
            if (poiOpt.isEmpty()) {
                continue;
            }
            PoiRecord poi = poiOpt.get();
            if (!poi.dimensionKey().equals(dimension)) {
                continue;
            }
            double dx = poi.x() - (pos.method_10263() + 0.5);
            double dy = poi.y() - (pos.method_10264() + 0.5);
            double dz = poi.z() - (pos.method_10260() + 0.5);
            double distance = Math.sqrt(dx * dx + dy * dy + dz * dz);
            if (distance <= maxDistance && distance < nearestDistance) {
                nearestDistance = distance;
                nearest = gym;
            }
        }
        // Empty when no gym passes the filters within maxDistance.
        return Optional.ofNullable(nearest);
    }
}
