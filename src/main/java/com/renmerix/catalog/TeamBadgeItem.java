/*
 * A badge tied to one team. On the server, right-clicking it plays sounds, bursts particles in the
 * team's style and shows the team's motto on the action bar. It also joins a player who has no
 * team to the badge's team. A player who is already in another team is only told how to switch,
 * and their team is left as it is. The tooltip shows the team name in its colour together with the
 * motto.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.renmerix.team.TeamId;

import java.util.List;

import net.minecraft.class_1268;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class TeamBadgeItem extends class_1792 {
    /**
     * The team this badge resonates with and assigns, fixed when the item is built.
     */
    private final TeamId team;
    /**
     * Text shown as the motto on the action bar and in the tooltip.
     */
    private final String motto;

    public TeamBadgeItem(TeamId team, String motto, class_1792.class_1793 properties) {
        super(properties);
        this.team = team;
        this.motto = motto;
    }

    @Override
    public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        class_1799 stack = player.method_5998(hand);
        if (level.method_8608()) {
            return class_1271.method_22427(stack);
        }

        if (player instanceof class_3222 serverPlayer) {
            level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_19167, class_3419.field_15248, 1.0F, 1.3F);
            level.method_43128((class_1657) null, player.method_23317(), player.method_23318(), player.method_23321(),
                    class_3417.field_26980, class_3419.field_15248, 1.0F, 1.5F);
            if (level instanceof class_3218 sl) {
                // Teams other than the three named ones, such as NONE, get the generic fallback
                // particle.
                class_2400 particle = switch (this.team) {
                    case MYSTIC -> class_2398.field_22246;
                    case VALOR -> class_2398.field_11240;
                    case INSTINCT -> class_2398.field_29644;
                    default -> class_2398.field_11215;
                };
                // Thirty particles are spread up to 0.6 blocks around a point one block above the
                // player's feet.
                sl.method_14199(particle, player.method_23317(), player.method_23318() + 1.0, player.method_23321(),
                        30, 0.6D, 0.6D, 0.6D, 0.1D);
            }

            // Auto-assign team if none
            if (level.method_8503() != null) {
                // The player's team is looked up by UUID in the team service for this server.
                TeamId current = RenmeRix.teams().currentTeam(level.method_8503(), serverPlayer.method_5667());
                if (current == TeamId.NONE) {
                    // Only a player with no team is assigned; the badge never changes an existing
                    // team.
                    RenmeRix.teams().assign(level.method_8503(), serverPlayer.method_5667(), this.team);
                    serverPlayer.method_43496(class_2561.method_43470("§a§l[Odyssey] §a¡Has jurado lealtad al Equipo " + this.team.displayName() + "!"));
                } else if (current != this.team) {
                    serverPlayer.method_43496(class_2561.method_43470("§c[Odyssey] Ya perteneces al Equipo " + current.displayName() + ". Para cambiar de equipo necesitas un Contrato de Equipo o asistencia administrativa."));
                }
            }

            // The motto shows on every server-side use, whatever happened to the player's team.
            serverPlayer.method_7353(class_2561.method_43470("§l" + this.team.displayName().toUpperCase() + " §7- §f\"" + this.motto + "\""), true);
            return class_1271.method_22428(stack);
        }
        return class_1271.method_22430(stack);
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        // Teams outside the three named ones fall back to white.
        String color = switch (this.team) {
            case MYSTIC -> "§9";
            case VALOR -> "§c";
            case INSTINCT -> "§e";
            default -> "§f";
        };
        tooltipComponents.add(class_2561.method_43470(color + "§lInsignia del Equipo " + this.team.displayName()));
        tooltipComponents.add(class_2561.method_43470("§7«" + this.motto + "»"));
        tooltipComponents.add(class_2561.method_43470("§6▶ Clic derecho: §fResonar lema y efectos elementales"));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
