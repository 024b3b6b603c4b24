/*
 * Used on the server, this item plays a sound, sends the holder a payload that opens the team
 * selection screen on their client, and posts a chat notice. The contract is not consumed or
 * changed here, so any cost, and the team change itself, is handled after the player chooses.
 */
package com.renmerix.catalog;

import com.renmerix.network.OpenTeamSelectionPayload;

import java.util.List;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class TeamContractItem extends class_1792 {
    public TeamContractItem(class_1792.class_1793 properties) { super(properties); }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        // The client returns early, so the sound, payload and message come only from the server.
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        if (player instanceof class_3222 serverPlayer) {
            // With a null player, the sound plays for everyone nearby.
            level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_17481, class_3419.field_15248, 1.0F, 1.0F);
            
            // The payload only asks the client to open the team selection screen, so no team is
            // changed at this point.
            ServerPlayNetworking.send(serverPlayer, new OpenTeamSelectionPayload());
            serverPlayer.method_43496(class_2561.method_43470("§6Desenrollando Contrato de Equipo Odyssey..."));
            // The stack comes back unchanged; using the contract here does not spend it.
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§6§lContrato de Equipo"));
        tooltipComponents.add(class_2561.method_43470("§7Pergamino de alianza territorial."));
        tooltipComponents.add(class_2561.method_43470("§7Permite unirte o cambiarte a §9Mystic§7, §cValor §7o §eInstinct§7."));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fAbrir selección de equipo"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
