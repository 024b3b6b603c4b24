/*
 * Item that calls a GRUNT-led rocket balloon down onto the server player who uses it, unless one
 * already targets them. It searches for balloon entities in a box grown by 64 blocks around the
 * player. A balloon aimed at this player that is not rising away counts as active; otherwise a new
 * one is spawned through RocketBalloonEntity.spawnForPlayer, followed by a sound and a chat
 * message. The stack is not shrunk in this class.
 */
package com.renmerix.catalog;

import com.renmerix.entity.OdysseyEntities;
import com.renmerix.rocket.RocketBalloonEntity;
import com.renmerix.rocket.RocketLeaderType;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class RocketRadarItem extends class_1792 {

    public RocketRadarItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client returns at once, and the balloon check and spawn run only on the server.
        if (level.method_8608()) return class_1271.method_22427(stack);
        // Both the player and the level must be server-side types to search entities and spawn.
        if (!(player instanceof class_3222 serverPlayer) || !(level instanceof class_3218 serverLevel)) {
            return class_1271.method_22430(stack);
        }

        // Verificar si ya hay un globo activo para este jugador
        boolean hasActiveBalloon = false;
        // Balloons more than 64 blocks outside the player's box are not found, so one of them
        // would not stop a new spawn.
        var nearby = serverLevel.method_18023(
                OdysseyEntities.ROCKET_BALLOON,
                serverPlayer.method_5829().method_1014(64.0),
                b -> true);
        for (var b : nearby) {
            if (b.isTargetPlayer(serverPlayer) && !b.isRisingAway()) {
                hasActiveBalloon = true;
                break;
            }
        }

        // If a balloon is already active, only the warning is sent and nothing is spawned.
        if (hasActiveBalloon) {
            serverPlayer.method_7353(
                    class_2561.method_43470("§e[Radar Rocket] §f¡El globo de Jessie y James ya está descendiendo sobre ti!"),
                    false);
            return class_1271.method_22428(stack);
        }

        // Spawnar el globo del Team Rocket
        RocketBalloonEntity.spawnForPlayer(serverPlayer, RocketLeaderType.GRUNT);

        serverLevel.method_43128(
                null,
                serverPlayer.method_23317(), serverPlayer.method_23318(), serverPlayer.method_23321(),
                class_3417.field_15045,
                class_3419.field_15248,
                0.8F, 1.5F);

        serverPlayer.method_7353(
                class_2561.method_43470("§5[Radar Rocket] §f¡Señal captada! El globo de Jessie y James desciende hacia ti."),
                false);
        return class_1271.method_22428(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> lines, class_1836 flag) {
        // Tooltip lines are fixed Spanish text using § formatting codes rather than translation
        // keys.
        lines.add(class_2561.method_43470("§5§lRadar Rocket"));
        lines.add(class_2561.method_43470("§7Atrae el globo del Team Rocket (Jessie y James)."));
        lines.add(class_2561.method_43470("§6▶ Clic derecho: §fHacer descender el globo"));
        lines.add(class_2561.method_43470("§7Se consume tras derrotar a Jessie y James."));
    }
}
