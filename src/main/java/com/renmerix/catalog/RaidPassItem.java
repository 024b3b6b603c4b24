/*
 * Opens a gym's screen for the player when the item is used within 32 blocks of a gym in the same
 * dimension. The lookup runs on the server from the player's block position. On a hit, it sends
 * that gym's data together with the gym, defender, POI and team stores over the network, plays a
 * sound and returns CONSUME. Otherwise it shows a hint and passes. The stack is never shrunk.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.network.OdysseyNetworking;

import java.util.List;
import java.util.Optional;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

/**
 * The Raid Pass Item; using it near a gym opens that gym's screen.
 */
public final class RaidPassItem extends class_1792 {
    public RaidPassItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) {
            // The client reports success and leaves the lookup to the server.
            return class_1271.method_22427(stack);
        }

        // Without a ServerPlayer or a running server there is nothing to send, so the use passes.
        if (!(player instanceof class_3222 serverPlayer) || level.method_8503() == null) {
            return class_1271.method_22430(stack);
        }

        // Scan for a gym within 32 blocks
        class_2338 playerPos = serverPlayer.method_24515();
        // The dimension id string is matched against the dimension stored with each gym.
        String dimensionKey = level.method_27983().method_29177().toString();
        // Searches a 32-block radius around the player's block position.
        Optional<GymRecord> gymOpt = OdysseyGymMarkerBlock.findNearbyGym(level.method_8503(), dimensionKey, playerPos, 32.0D);

        if (gymOpt.isPresent()) {
            GymRecord gym = gymOpt.get();
            // Send the screen of this specific gym to the player
            OdysseyNetworking.sendGymScreenUpdate(
                    serverPlayer,
                    level.method_8503(),
                    gym.gymId(),
                    RenmeRix.gyms(),
                    RenmeRix.gymDefenders(),
                    RenmeRix.pois(),
                    RenmeRix.teams(),
                    playerPos
            );
            // The null player means the sound plays for everyone nearby, including the user,
            // centred on the player's block.
            level.method_43128(null, playerPos.method_10263() + 0.5D, playerPos.method_10264() + 0.5D, playerPos.method_10260() + 0.5D,
                    class_3417.field_14709, class_3419.field_15248, 0.7F, 1.3F);
            // CONSUME marks the use as handled but leaves the stack count unchanged.
            return class_1271.method_22428(stack);
        }

        // The hint goes to the action bar.
        serverPlayer.method_7353(class_2561.method_43470("§e✦ Usa tu Pase de Incursión frente al Fotodisco de un Gimnasio con Incursión activa."), true);
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§aPase de Incursión Diario§r"));
        tooltipComponents.add(class_2561.method_43470("§7Permite desafiar a los Jefes de Incursión"));
        tooltipComponents.add(class_2561.method_43470("§7y Mega Incursiones en Gimnasios Territoriales."));
        tooltipComponents.add(class_2561.method_43470("§8Obtén 1 gratis cada día girando el Fotodisco."));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
