/*
 * Item that installs a lure on a Pokéstop block entity when used on a block. It resolves the
 * clicked position to an anchor and refuses if a lure is already running there. Otherwise it
 * records the lure both in LureService and on the block entity, plays two sounds, messages the
 * player and uses up one item. Using it in the air only shows a hint, and the tooltip adds lines
 * for the configured lure type.
 */
package com.renmerix.catalog;

import com.renmerix.core.LureService;
import com.renmerix.core.LureTooltipInfo;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;

import java.util.List;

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
import net.minecraft.class_2586;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public class LureModuleItem extends class_1792 {

    /**
     * Lure type passed to LureService, the block entity and the tooltip; the one-argument
     * constructor uses "normal".
     */
    private final String lureType;

    public LureModuleItem(class_1792.class_1793 properties) {
        this(properties, "normal");
    }

    public LureModuleItem(class_1792.class_1793 properties, String lureType) {
        super(properties);
        this.lureType = lureType;
    }

    @Override
    public class_1269 method_7884(class_1838 context) {
        class_1937 level = context.method_8045();
        // All work happens on the server; the client returns at once.
        if (level.method_8608()) return class_1269.field_5812;

        // The clicked position is turned into an anchor first, and the block entity is looked up
        // at the anchor rather than at the clicked block.
        class_2338 pos = StructureCells.anchor(context.method_8045(), context.method_8037());
        class_1657 player = context.method_8036();

        if (level instanceof class_3218 serverLevel && player instanceof class_3222 serverPlayer) {
            class_2586 be = level.method_8321(pos);
            if (be instanceof OdysseyPokestopBlockEntity pokestopBe) {
                // Either record blocks a second lure: the service's state, or the block entity's
                // expiry in wall-clock milliseconds.
                if (LureService.isLureActive(serverLevel, pos) || pokestopBe.getLureExpiryTime() > System.currentTimeMillis()) {
                    serverPlayer.method_43496(class_2561.method_43470("§cEsta Poképarada ya cuenta con un Módulo Cebo activo."));
                    return class_1269.field_5814;
                }

                // Activate Lure
                LureService.activateLure(serverLevel, pos, serverPlayer, lureType);
                // The block entity's expiry is now plus the service duration; e.g. a 1,800,000 ms
                // duration expires 30 minutes after installing.
                pokestopBe.activateLure(lureType, System.currentTimeMillis() + LureService.durationMillis());

                // Sounds
                level.method_8396(null, pos, class_3417.field_14703, class_3419.field_15245, 1.0f, 1.8f);
                level.method_8396(null, pos, class_3417.field_26980, class_3419.field_15245, 1.0f, 1.5f);

                // Message
                serverPlayer.method_43496(class_2561.method_43470("§d🌸 ¡Has instalado un Módulo Cebo! Atraerá Pokémon salvajes a esta Poképarada durante " + (LureService.durationMillis() / 60000L) + " minutos."));

                // Consume Item
                context.method_8041().method_7934(1);
                return class_1269.field_21466;
            }
            // The target is not a Pokéstop, so a hint is shown as an overlay message and the use
            // passes.
            serverPlayer.method_7353(class_2561.method_43470("§e✦ Haz clic derecho directamente sobre una Poképarada para instalar el Módulo Cebo."), true);
            return class_1269.field_5811;
        }
        return class_1269.field_5811;
    }

    /**
     * Using the item in the air never installs anything; on the server it only shows the hint with
     * the duration in whole minutes.
     */
    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) return class_1271.method_22427(stack);
        if (player instanceof class_3222 serverPlayer) {
            serverPlayer.method_7353(class_2561.method_43470("§e✦ Haz clic derecho sobre una Poképarada para instalar el Módulo Cebo y atraer Pokémon durante " + (LureService.durationMillis() / 60000L) + " minutos."), true);
        }
        return class_1271.method_22430(stack);
    }

    /**
     * Tooltip order: title, description, the type-specific lines from LureTooltipInfo, the usage
     * line, then whatever the base item adds.
     */
    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        tooltipComponents.add(class_2561.method_43470("§d§lMódulo Cebo"));
        tooltipComponents.add(class_2561.method_43470("§7Instala un cebo aromático en una Poképarada."));
        for (String line : LureTooltipInfo.lines(lureType)) {
            tooltipComponents.add(class_2561.method_43470(line));
        }
        tooltipComponents.add(class_2561.method_43470("§6▶ Uso: §fClic derecho sobre una Poképarada"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
