/*
 * Builds the data shown by the phone item's screen on the server and sends it to the player when
 * the item is used in the air or on a block. Both use handlers do nothing on the client and route
 * server players into openOrUpdate. openOrUpdate either hands a sneaking operator's click on a gym
 * marker to that block, or it collects the team, an encoded party string, nearby points of
 * interest, a status line, profile currencies, the player's gym and Power Spot postings, and
 * research data into one OpenOdysseyPhonePayload. hasPhone and isHoldingPhone are static checks
 * other code can call without opening anything.
 */
package com.renmerix.catalog;

import com.renmerix.core.api.PartySlotPokemon;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.network.OpenOdysseyPhonePayload;
import com.renmerix.pokestop.OdysseyPokestopMarkerBlock;
import com.renmerix.powerspot.OdysseyPowerSpotBlock;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_239;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_3965;

public final class OdysseyPhoneItem extends class_1792 {
    public OdysseyPhoneItem(class_1792.class_1793 properties) {
        super(properties);
    }

    /**
     * On the client this returns at once with the same result kind as the server success path, so
     * the screen is opened only by the server's payload. Players that are not server players, or a
     * level with no server, get the other result kind and nothing is sent.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) {
            return class_1271.method_22428(stack);
        }
        if (!(player instanceof class_3222 serverPlayer) || level.method_8503() == null) {
            return class_1271.method_22430(stack);
        }
        openOrUpdate(serverPlayer);
        return class_1271.method_22428(stack);
    }

    /**
     * Using the phone on a block opens the same screen as using it in the air; a context whose
     * player is not a server player passes with field_5811.
     */
    @Override
    public class_1269 method_7884(class_1838 context) {
        if (context.method_8045().method_8608()) {
            return class_1269.field_21466;
        }
        if (!(context.method_8036() instanceof class_3222 serverPlayer)) {
            return class_1269.field_5811;
        }
        openOrUpdate(serverPlayer);
        return class_1269.field_21466;
    }

    /**
     * Searches the main inventory list and the off-hand; a null player counts as having no phone.
     */
    public static boolean hasPhone(class_1657 player) {
        if (player == null) return false;
        boolean inInventory = player.method_31548().field_7547.stream().anyMatch(stack -> stack.method_31574(OdysseyItems.ODYSSEY_PHONE));
        boolean inOffHand = player.method_6079().method_31574(OdysseyItems.ODYSSEY_PHONE);
        return inInventory || inOffHand;
    }

    /**
     * Only the two hand slots count here, unlike hasPhone, so a phone in a storage slot returns
     * false.
     */
    public static boolean isHoldingPhone(class_1657 player) {
        if (player == null) return false;
        return player.method_6047().method_31574(OdysseyItems.ODYSSEY_PHONE)
                || player.method_6079().method_31574(OdysseyItems.ODYSSEY_PHONE);
    }

    /**
     * Returns without sending anything for a null player or one with no server, so callers need no
     * checks of their own. The gym-marker branch below returns early, so an operator's sneak-click
     * on a gym never opens the phone screen.
     */
    public static void openOrUpdate(class_3222 player) {
        if (player == null || player.method_5682() == null) return;
        
        // --- SHIFT + CLIC DERECHO (OPERADOR) SOBRE UN GIMNASIO: LO GESTIONA EL BLOQUE ---
        if (player.method_5715() && player.method_5687(2)) {
            // Ray-casts 6 blocks from the eyes; the hit position goes through
            // StructureCells.anchor so that a click on any cell of a multi-block gym resolves to
            // the position that holds the marker block.
            class_239 hitResult = player.method_5745(6.0, 1.0F, false);
            if (hitResult instanceof class_3965 blockHit && hitResult.method_17783() == class_239.class_240.field_1332) {
                class_2338 pos = StructureCells.anchor(player.method_37908(), blockHit.method_17777());
                if (player.method_37908().method_8320(pos).method_26204() instanceof OdysseyGymMarkerBlock marker) {
                    marker.useFromPhone(player, pos);
                    return;
                }
            }
        }
        
        // Datos para la interfaz del móvil
        net.minecraft.server.MinecraftServer server = player.method_5682();
        net.minecraft.class_1937 level = player.method_37908();
        com.renmerix.team.TeamId team = com.renmerix.core.RenmeRix.teams().currentTeam(server, player.method_5667());
        
        List<com.renmerix.core.api.PlayerPartyMemberSnapshot> partyOverview;
        // A failing party lookup is not allowed to block the screen: the party part falls back to
        // an empty list and the rest of the payload is still built.
        try {
            partyOverview = com.renmerix.core.RenmeRix.partyAccessor().resolvePartyOverview(server, player.method_5667());
        } catch (Exception e) {
            partyOverview = List.of();
        }

        String partyStr = OdysseyNetworking.encodeParty(partyOverview, OdysseySavedData.get(server));

        // --- RADAR DETECTION LOGIC ---
        double pTx = player.method_23317();
        double pTz = player.method_23321();
        List<ScannedPoi> scannedPoisList = new java.util.ArrayList<>();
        boolean nearRocket = false;

        // Scans a square of 25 by 25 chunks around the player's chunk, 12 either side, only on a
        // server level.
        if (level instanceof class_3218 serverLevel) {
            // Shifting the block coordinate right by 4 gives the chunk index, e.g. block x 37 is
            // chunk 2 and block x -1 is chunk -1.
            int centerCx = player.method_31477() >> 4;
            int centerCz = player.method_31479() >> 4;
            int radChunks = 12;

            for (int cx = centerCx - radChunks; cx <= centerCx + radChunks; cx++) {
                for (int cz = centerCz - radChunks; cz <= centerCz + radChunks; cz++) {
                    // The false flag together with the null check means only chunks already
                    // available are scanned; chunks that are not loaded are skipped and never
                    // loaded for the radar.
                    net.minecraft.class_2818 chunk = serverLevel.method_14178().method_12126(cx, cz, false);
                    if (chunk != null) {
                        for (class_2338 pos : chunk.method_12021()) {
                            double dx = pos.method_10263() + 0.5 - pTx;
                            double dz = pos.method_10260() + 0.5 - pTz;
                            // The value is the horizontal distance in blocks, rounded; height is
                            // ignored, e.g. dx 30 and dz 40 give 50. The chunk square reaches
                            // about 192 to 207 blocks along each axis, so the 250 limit only trims
                            // its corners.
                            int distSq = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                            
                            if (distSq <= 250) {
                                net.minecraft.class_2680 state = chunk.method_8320(pos);
                                net.minecraft.class_2960 blockId = net.minecraft.class_7923.field_41175.method_10221(state.method_26204());
                                String namespace = blockId.method_12836();
                                String path = blockId.method_12832();

                                // The namespace test comes first, so any block from that namespace
                                // is classified by whether its path contains "black", and the
                                // marker-block checks are tried only for other blocks.
                                if (namespace.equals("cobblemon_pokestops")) {
                                    if (path.contains("black")) {
                                        scannedPoisList.add(new ScannedPoi("POKESTOP", "Poképarada Invadida", distSq, "ROCKET", directionFrom(dx, dz)));
                                        nearRocket = true;
                                    } else {
                                        scannedPoisList.add(new ScannedPoi("POKESTOP", "Poképarada", distSq, "NEUTRAL", directionFrom(dx, dz)));
                                    }
                                } else if (state.method_26204() instanceof OdysseyGymMarkerBlock) {
                                    scannedPoisList.add(new ScannedPoi("GYM", "Gimnasio Territorial", distSq, "GIMNASIO", directionFrom(dx, dz)));
                                } else if (state.method_26204() instanceof OdysseyPowerSpotBlock) {
                                    scannedPoisList.add(new ScannedPoi("POWER_SPOT", "Power Spot Dynamax", distSq, "MAX", directionFrom(dx, dz)));
                                } else if (state.method_26204() instanceof OdysseyPokestopMarkerBlock) {
                                    scannedPoisList.add(new ScannedPoi("POKESTOP", "Poképarada Odyssey", distSq, "DISPONIBLE", directionFrom(dx, dz)));
                                }
                            }
                        }
                    }
                }
            }
        }

        // 2. Escanear POIs aprobados
        List<com.renmerix.poi.PoiRecord> customPois = com.renmerix.core.RenmeRix.pois().listByStatus(server, com.renmerix.poi.NominationStatus.APPROVED);
        // Approved POI records are matched by stored coordinates alone, with no dimension test,
        // using the same 250 block rounded horizontal distance.
        for (com.renmerix.poi.PoiRecord poi : customPois) {
            double dx = poi.x() - pTx;
            double dz = poi.z() - pTz;
            int distSq = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
            if (distSq <= 250) {
                scannedPoisList.add(new ScannedPoi(poi.poiType().name(), poi.name(), distSq, "TERRITORIO", directionFrom(dx, dz)));
            }
        }

        // 3. Escanear Invasiones Rockets Activas
        String currentDim = level.method_27983().method_29177().toString();
        // Tracks the nearest invasion in the current dimension; the strict less-than keeps the
        // first one found when two are at the same distance.
        String closestRocketName = null;
        int closestRocketDist = Integer.MAX_VALUE;
        // Invasions are compared with the dimension key string of the player's level, so only
        // those in the same dimension reach the radar list or the alert.
        for (com.renmerix.rocket.RocketInvasionRecord inv : com.renmerix.core.RenmeRix.rocket().getActiveInvasions(server)) {
            if (inv.dimensionKey().equals(currentDim)) {
                double dx = inv.x() - pTx;
                double dz = inv.z() - pTz;
                int distSq = (int) Math.round(Math.sqrt(dx * dx + dz * dz));
                if (distSq <= 250) {
                    scannedPoisList.add(new ScannedPoi("ROCKET", inv.leaderName(), distSq, "INVASIÓN", directionFrom(dx, dz)));
                    nearRocket = true;
                    if (distSq < closestRocketDist) {
                        closestRocketDist = distSq;
                        closestRocketName = inv.leaderName();
                    }
                }
            }
        }

        // Ordenar por distancia de menor a mayor
        scannedPoisList.sort(java.util.Comparator.comparingInt(ScannedPoi::distance));

        // Codificar top 4 POIs
        StringBuilder scannedPoisStr = new StringBuilder();
        // After the sort only the four nearest entries are sent, e.g. six hits at 10, 40, 40, 90,
        // 120 and 200 blocks send the first four, with ties kept in sort order. Fields are joined
        // with ':' and entries with ';'.
        int listSize = Math.min(4, scannedPoisList.size());
        for (int i = 0; i < listSize; i++) {
            ScannedPoi poi = scannedPoisList.get(i);
            if (i > 0) scannedPoisStr.append(";");
            scannedPoisStr.append(poi.type).append(":")
                          .append(poi.name).append(":")
                          .append(poi.distance).append(":")
                          .append(poi.region).append(":")
                          .append(poi.direction);
        }

        OdysseyProfile profile = com.renmerix.core.RenmeRix.profiles().getOrCreate(server, player.method_5667());

        // Verificar si el jugador tiene un Rocket Radar
        boolean hasRadar = false;
        // Only the main inventory list is searched for the radar item, not the off-hand.
        for (net.minecraft.class_1799 stack : player.method_31548().field_7547) {
            if (stack.method_31574(OdysseyItems.ROCKET_RADAR)) {
                hasRadar = true;
                break;
            }
        }

        // Generar mensaje de estado dinámico
        String statusMessage;
        // Status priority: a named nearest invasion wins, then a tainted Pokéstop block that set
        // nearRocket, then owning the radar, else the stable message.
        if (closestRocketName != null) {
            statusMessage = "§4¡ALERTA! Invasión activa: " + closestRocketName + " a " + closestRocketDist + "m.";
        } else if (nearRocket) {
            statusMessage = "§4¡ALERTA CRÍTICA! Invasión activa de Team GO Rocket detectada en la zona.";
        } else if (hasRadar) {
            statusMessage = "§c¡RADAR ACTIVO! Interceptando frecuencias de Team GO Rocket...";
        } else {
            statusMessage = "ESTABLE (Sin perturbaciones en el radar)";
        }

        // Codificar postes de gimnasio activos del jugador
        com.renmerix.data.OdysseySavedData savedData = com.renmerix.data.OdysseySavedData.get(server);
        StringBuilder activeGymsSb = new StringBuilder();
        
        // Each defender assignment of the player becomes one GYM entry. The node name falls back
        // to a generic label unless both the gym record and its POI record are found, in which
        // case it is the POI name plus its block coordinates.
        for (com.renmerix.gym.DefenderAssignment da : savedData.defenderAssignmentsByPlayer(player.method_5667())) {
            String nodeName = "Gimnasio Territorial";
            java.util.Optional<com.renmerix.gym.GymRecord> gymRec = com.renmerix.core.RenmeRix.gyms().find(server, da.gymId());
            if (gymRec.isPresent()) {
                java.util.Optional<com.renmerix.poi.PoiRecord> poiRec = com.renmerix.core.RenmeRix.pois().find(server, gymRec.get().poiId());
                if (poiRec.isPresent()) {
                    nodeName = poiRec.get().name() + " (" + (int)poiRec.get().x() + ", " + (int)poiRec.get().y() + ", " + (int)poiRec.get().z() + ")";
                }
            }
            // Level 50 and the stored species are shown unless the Pokémon is still found in the
            // player's party by UUID, in which case the party's level and species replace them.
            int shownLevel = 50;
            String pName = da.speciesIdSnapshot();
            // Drops everything up to the first ':', e.g. "cobblemon:pikachu" becomes "pikachu",
            // then turns any remaining ':' or ';' into '_' so the value cannot split the encoded
            // fields or entries.
            if (pName.contains(":")) pName = pName.substring(pName.indexOf(':') + 1);
            pName = pName.replace(':', '_').replace(';', '_');
            String shownForm = pName;
            java.util.Optional<com.renmerix.core.api.PartySlotPokemon> partySlot = com.renmerix.core.RenmeRix.partyAccessor().resolveByPokemonUuid(server, player.method_5667(), da.pokemonUuid());
            if (partySlot.isPresent()) {
                shownLevel = partySlot.get().levelSnapshot();
                shownForm = partySlot.get().speciesIdSnapshot();
                if (shownForm.contains(":")) shownForm = shownForm.substring(shownForm.indexOf(':') + 1);
                shownForm = shownForm.replace(':', '_').replace(';', '_');
            }
            
            // GYM and POWER_SPOT entries share one builder, so the separator is added before every
            // entry except the very first, whichever kind it is.
            if (activeGymsSb.length() > 0) activeGymsSb.append(";");
            String controllingTeam = gymRec.isPresent() ? gymRec.get().ownerTeam().name() : "NONE";
            String motivation = String.valueOf(da.motivation());
            String uuidStr = String.valueOf(da.pokemonUuid());
            String plate = pName;
            // Field order for GYM entries: gym id, node name, Pokémon UUID, species from the
            // assignment, displayed species, level, motivation, owning team, or NONE when the gym
            // record is missing.
            activeGymsSb.append("GYM:").append(da.gymId()).append(":")
                        .append(nodeName.replace(':', ' ').replace(';', ' ')).append(":")
                        .append(uuidStr).append(":")
                        .append(plate).append(":")
                        .append(shownForm).append(":")
                        .append(shownLevel).append(":")
                        .append(motivation).append(":")
                        .append(controllingTeam);
        }
        
        // Codificar estaciones Power Spot activas del jugador
        for (com.renmerix.powerspot.PowerSpotStationedAssignment ps : savedData.powerSpotAssignmentsByPlayer(player.method_5667())) {
            String spotName = "Power Spot (" + ps.spotPos().method_10263() + ", " + ps.spotPos().method_10260() + ")";
            // Minutes since stationing, rounded down, e.g. 125000 ms gives 2; the max keeps a
            // stationing time that lies in the future from giving a negative value.
            long uptimeMinutes = Math.max(0, (System.currentTimeMillis() - ps.stationedAt()) / 60000L);
            String uuidStr = String.valueOf(ps.pokemonUuid());
            String plate = ps.speciesId();
            if (plate.contains(":")) plate = plate.substring(plate.indexOf(':') + 1);
            plate = plate.replace(':', '_').replace(';', '_');
            
            if (activeGymsSb.length() > 0) activeGymsSb.append(";");
            // POWER_SPOT entries carry the spot position as x,y,z joined by commas, followed by
            // name, UUID, species, display name, level, uptime minutes and available candies.
            activeGymsSb.append("POWER_SPOT:")
                        .append(ps.spotPos().method_10263() + "," + ps.spotPos().method_10264() + "," + ps.spotPos().method_10260()).append(":")
                        .append(spotName.replace(':', ' ').replace(';', ' ')).append(":")
                        .append(uuidStr).append(":")
                        .append(plate).append(":")
                        .append(ps.displayName().replace(':', ' ').replace(';', ' ')).append(":")
                        .append(ps.level()).append(":")
                        .append(uptimeMinutes).append(":")
                        .append(ps.getAvailableCandies());
        }

        // The sound plays for everyone nearby, since no player is excluded, and it plays before
        // the payload is sent.
        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14627, class_3419.field_15248, 1.0f, 1.5f);
        ServerPlayNetworking.send(player, new OpenOdysseyPhonePayload(
                player.method_7334().getName(), 
                team.name(), 
                partyStr, 
                scannedPoisStr.toString(), 
                statusMessage,
                profile.maxParticles(),
                profile.pokecoins(),
                activeGymsSb.toString(),
                com.renmerix.research.ResearchService.snapshot(server, player.method_5667()),
                com.renmerix.research.ResearchService.achievements(server, player.method_5667())
        ));
    }

    /**
     * Adds four fixed tooltip lines ahead of whatever the superclass adds.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> lines, class_1836 flag) {
        lines.add(class_2561.method_43470("§b§lMóvil Pokémon Odyssey"));
        lines.add(class_2561.method_43470("§7Terminal interactivo de entrenador (Companion UI)."));
        lines.add(class_2561.method_43470("§7Clic derecho en Poképaradas, gimnasios y nodos para interactuar."));
        lines.add(class_2561.method_43470("§6▶ Clic derecho al aire: §fAbrir interfaz del Móvil"));
        super.method_7851(stack, context, lines, flag);
    }

    private record ScannedPoi(String type, String name, int distance, String region, String direction) {}

    /**
     * Turns a horizontal offset into one of eight compass labels; atan2 of dx against -dz puts
     * negative z at 0 degrees. The +22.5 centres each 45 degree sector and +360 keeps the value
     * positive before the modulo, e.g. dx 0, dz -10 gives angle 0 and index floor(382.5 / 45) % 8
     * = 0, "N"; dx 10, dz 0 gives 90 degrees and index 10 % 8 = 2, "E".
     */
    private static String directionFrom(double dx, double dz) {
        double angle = Math.toDegrees(Math.atan2(dx, -dz));
        String[] points = new String[]{"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        int index = (int)Math.floor((angle + 22.5 + 360.0) / 45.0) % 8;
        return points[index];
    }
}
