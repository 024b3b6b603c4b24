/*
 * A directional roulette machine block that spans several structure cells, with a block entity
 * that runs the spin logic. Placement and a server ticker keep the extra cells in place through
 * StructureCells, and removal clears them and releases any reward the block entity still holds.
 * Right-clicking finds the first roulette ticket in the player's inventory and hands it to
 * RouletteService.spin with the block entity; a player with no ticket only gets a chat message.
 */
package com.renmerix.catalog;

import java.util.Random;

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
import net.minecraft.class_2464;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2591;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2753;
import net.minecraft.class_2769;
import net.minecraft.class_3222;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;

public class OdysseyRouletteBlock extends class_2248 implements class_2343 {
    public static final class_2753 FACING = class_2741.field_12481;
    private static final Random RNG = new Random();

    private static final class_265 MACHINE_BODY = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 24.0, 16.0);

    public OdysseyRouletteBlock(class_4970.class_2251 properties) {
        super(properties);
        // The default state faces field_11035, so a state built without placement context still
        // has a facing value.
        this.method_9590(this.method_9564().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        // The placed machine takes the facing given by the placement context.
        return this.method_9564().method_11657(FACING, context.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11455;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        // Outline and collision both use the same single StructureCells cell for this facing, so
        // the shape turns with the block.
        return StructureCells.cell(
                false,
                state.method_11654(FACING),
                0, 0, 0);
    }

    @Override
    public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) {
        return StructureCells.cell(
                false,
                state.method_11654(FACING),
                0, 0, 0);
    }

    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OdysseyRouletteBlockEntity(pos, state);
    }

    @Override
    public <T extends class_2586> class_5558<T> method_31645(
            class_1937 level,
            class_2680 state,
            class_2591<T> type
    ) {
        // A ticker is returned only on the server and only for the roulette block entity type;
        // otherwise null, so nothing ticks on the client. Every 20 game ticks the footprint is
        // rebuilt, so missing structure cells come back within a second, and the block entity
        // logic runs on every tick.
        return !level.method_8608() && type == OdysseyBlocks.ODYSSEY_ROULETTE_BE
                ? (class_5558<T>) (class_5558<OdysseyRouletteBlockEntity>) (l, p, s, be) -> {
                    if (l.method_8510() % 20L == 0L) {
                        ensureFootprint(l, p);
                    }
                    OdysseyRouletteBlockEntity.serverTick(l, p, s, be);
                }
                : null;
    }

    private static void ensureFootprint(class_1937 level, class_2338 centre) {
        StructureCells.ensure(level, centre);
    }

    @Override
    public void method_9567(class_1937 level, class_2338 pos, class_2680 state, class_1309 placer, class_1799 stack) {
        super.method_9567(level, pos, state, placer, stack);
        if (!level.method_8608()) {
            ensureFootprint(level, pos);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 level, class_2338 pos, class_2680 replacement, boolean moving) {
        // Both steps run only when the block itself is replaced, not when just its state changes,
        // such as a facing update, and only on the server.
        if (!state.method_27852(replacement.method_26204()) && !level.method_8608()) {
            StructureCells.remove(level, pos);
        }
        // The pending reward is released before the superclass handles the removal, while the
        // block entity is still looked up at this position.
        if (!state.method_27852(replacement.method_26204()) && !level.method_8608()
                && level.method_8321(pos) instanceof OdysseyRouletteBlockEntity be) {
            be.releasePendingReward();
        }
        super.method_9536(state, level, pos, replacement, moving);
    }

    @Override
    public class_1269 method_55766(
            class_2680 state,
            class_1937 level,
            class_2338 pos,
            class_1657 player,
            class_3965 hitResult
    ) {
        if (level.method_8608()) {
            return class_1269.field_5812;
        }
        if (!(player instanceof net.minecraft.class_3222 serverPlayer)) {
            return class_1269.field_21466;
        }
        if (!(level.method_8321(pos) instanceof OdysseyRouletteBlockEntity be)) {
            return class_1269.field_21466;
        }

        // Slots are searched in index order and the first ticket stack found is spun, so a later
        // ticket stack is untouched; a failed spin returns field_5814 instead of success.
        for (int i = 0; i < serverPlayer.method_31548().method_5439(); i++) {
            var ticket = serverPlayer.method_31548().method_5438(i);
            if (ticket.method_31574(OdysseyItems.ROULETTE_TICKET)) {
                return RouletteService.spin(serverPlayer, ticket, be) ? class_1269.field_21466 : class_1269.field_5814;
            }
        }

        // Reached only when no slot holds a ticket; this still returns success, so the click
        // counts as handled.
        serverPlayer.method_43496(class_2561.method_43470("§eNecesitas un Boleto de Ruleta para girar."));
        return class_1269.field_21466;
    }

}
