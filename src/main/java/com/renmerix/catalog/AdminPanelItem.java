/*
 * Gives operators of permission level 2 or higher an item that opens the admin panel over the
 * network, with a nearby gym preselected when one is found. Using it in the air looks for the
 * nearest active gym within 32 blocks of the player's block position. Using it on a block searches
 * from StructureCells.anchor of the clicked position, first within 1.5 blocks and then within 32.
 * findNearbyGym serves both paths, and other players get an error message with no panel.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.GymState;
import com.renmerix.network.OdysseyNetworking;
import com.renmerix.poi.PoiRecord;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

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
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.server.MinecraftServer;

public final class AdminPanelItem extends class_1792 {

    public AdminPanelItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        // Permission level 2 is required; the level is checked only on the server player.
        if (player instanceof class_3222 serverPlayer && serverPlayer.method_5687(2)) {
            level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14703, class_3419.field_15248, 0.8f, 1.6f);
            serverPlayer.method_7353(class_2561.method_43470("§6§l[Odyssey] §aAbriendo Panel de Administración..."), true);

            MinecraftServer server = level.method_8503();
            UUID gymId = null;
            // Without a server the gym id stays null and the panel opens with no gym passed.
            if (server != null) {
                String dimensionKey = level.method_27983().method_29177().toString();
                Optional<GymRecord> gymOpt = findNearbyGym(server, dimensionKey, player.method_24515(), 32.0);
                gymId = gymOpt.map(GymRecord::gymId).orElse(null);
            }
            OdysseyNetworking.openAdminPanelForPlayer(serverPlayer, gymId);
            return class_1271.method_22428(stack);
        }

        player.method_43496(class_2561.method_43470("§c[Gestor de Gimnasio] Este ítem es de uso exclusivo para Administradores y Operadores (OP)."));
        return class_1271.method_22431(stack);
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        class_1657 player = context.method_8036();
        // The clicked position goes through StructureCells.anchor, and that result is the point
        // for the sound and both gym searches.
        class_2338 pos = StructureCells.anchor(context.method_8045(), context.method_8037());

        if (level.method_8608()) {
            return class_1269.field_5812;
        }

        if (player instanceof class_3222 serverPlayer && serverPlayer.method_5687(2)) {
            MinecraftServer server = level.method_8503();
            // On the server side a missing server returns the pass result without a sound or a
            // panel.
            if (server == null) return class_1269.field_5811;
            
            level.method_43128(null, pos.method_10263(), pos.method_10264(), pos.method_10260(), class_3417.field_14703, class_3419.field_15248, 1.0f, 1.5f);
            
            String dimensionKey = level.method_27983().method_29177().toString();
            // The 1.5-block search comes first and the 32-block search is used only if it finds
            // nothing; either way the nearest gym in range wins.
            Optional<GymRecord> gymOpt = findNearbyGym(server, dimensionKey, pos, 1.5);
            if (gymOpt.isEmpty()) {
                gymOpt = findNearbyGym(server, dimensionKey, pos, 32.0);
            }
            UUID gymId = gymOpt.map(GymRecord::gymId).orElse(null);
            // The action-bar text depends only on whether a gym id was found.
            serverPlayer.method_7353(class_2561.method_43470(gymId != null ? "§6§l[Odyssey] §aPanel abierto para el gimnasio seleccionado." : "§6§l[Odyssey] §aAbriendo Panel de Administración..."), true);
            OdysseyNetworking.openAdminPanelForPlayer(serverPlayer, gymId);
            return class_1269.field_21466;
        }

        if (player != null) {
            player.method_43496(class_2561.method_43470("§c[Panel de Administración] Se requieren permisos de operador para usar el Panel Administrativo."));
        }
        // A player without permission gets the fail result, and the message is sent only when a
        // player is present.
        return class_1269.field_5814;
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§e§lHerramienta de Administración"));
        tooltipComponents.add(class_2561.method_43470("§b[Panel de Control y Administración]"));
        tooltipComponents.add(class_2561.method_43470("§7Dispositivo interactivo para moderación de"));
        tooltipComponents.add(class_2561.method_43470("§7gimnasios, incursiones y equipos de jugadores."));
        tooltipComponents.add(class_2561.method_43470(""));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho al aire: §fAbrir Panel Global"));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho en Gimnasio: §fModerar Gimnasio"));
        tooltipComponents.add(class_2561.method_43470(""));
        tooltipComponents.add(class_2561.method_43470("§c⚠ Exclusivo para Administradores y Staff (OP)."));
    }

    /**
     * Disabled gyms, gyms whose POI is missing and gyms in another dimension are skipped. Distance
     * is 3D from the block centre to the POI: block (10,64,10) and POI (10.5,64.5,12.5) are 2.0
     * apart. Ties keep the first gym found, and the result is empty when none is within maxRadius.
     */
    private static Optional<GymRecord> findNearbyGym(MinecraftServer server, String dimensionKey, class_2338 pos, double maxRadius) {
        List<GymRecord> allGyms = RenmeRix.gyms().all(server);
        GymRecord closest = null;
        double closestDist = Double.MAX_VALUE;

        for (GymRecord gym : allGyms) {
            if (gym.state() == GymState.DISABLED) continue;
            Optional<PoiRecord> poiOpt = RenmeRix.pois().find(server, gym.poiId());
            if (poiOpt.isEmpty()) continue;
            PoiRecord poi = poiOpt.get();

            if (!poi.dimensionKey().equals(dimensionKey)) continue;

            double dx = poi.x() - (pos.method_10263() + 0.5);
            double dy = poi.y() - (pos.method_10264() + 0.5);
            double dz = poi.z() - (pos.method_10260() + 0.5);
            double dist = Math.sqrt(dx * dx + dy * dy + dz * dz);

            if (dist <= maxRadius && dist < closestDist) {
                closestDist = dist;
                closest = gym;
            }
        }
        return Optional.ofNullable(closest);
    }
}
