/*
 * Defines a block with a facing property and a block entity that acts as a power spot. Its outline
 * and collision shape comes from StructureCells, which the block also creates on placement,
 * re-ensures every 20 ticks from the ticker and removes when the block is replaced. The ticker
 * hands every tick to OdysseyPowerSpotBlockEntity.serverTick. Using the block with the phone item,
 * or calling useFromPhone directly, checks that the player holds a phone and then opens the
 * MaxBattleArenaManager preview for the block entity.
 */
package com.renmerix.powerspot;

import com.renmerix.catalog.OdysseyBlocks;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.catalog.StructureCells;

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
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5558;
import net.minecraft.class_5819;
import net.minecraft.class_9062;

import org.jetbrains.annotations.Nullable;

public final class OdysseyPowerSpotBlock extends class_2248 implements class_2343 {

    /**
     * The only state property; the constructor sets it to field_11035 by default, and placement
     * replaces that with the value from the placement context.
     */
    public static final class_2753 FACING = class_2741.field_12481;

    private static final class_265 SHAPE = class_2248.method_9541(0.0, 0.0, 0.0, 16.0, 16.0, 16.0);

    public OdysseyPowerSpotBlock(class_4970.class_2251 settings) {
        super(settings);
        this.method_9590(this.method_9564().method_11657(FACING, class_2350.field_11035));
    }

    @Override
    public class_2680 method_9605(class_1750 context) {
        return this.method_9564().method_11657(FACING, context.method_8042());
    }

    @Override
    protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) {
        builder.method_11667(FACING);
    }

    @Override
    public class_2464 method_9604(class_2680 state) {
        return class_2464.field_11456;
    }

    @Override
    public class_265 method_9530(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        // The shape is the structure cell at offset 0,0,0, meaning the block's own position. The
        // shape therefore depends on what StructureCells returns for this state.
        return StructureCells.cell(state, 0, 0, 0);
    }

    // Collision uses the same shape as the outline
    @Override
    public class_265 method_9549(class_2680 state, class_1922 world, class_2338 pos, class_3726 context) {
        return method_9530(state, world, pos, context);
    }

    @Nullable
    @Override
    public class_2586 method_10123(class_2338 pos, class_2680 state) {
        return new OdysseyPowerSpotBlockEntity(pos, state);
    }

    @Nullable
    @Override
    public <T extends class_2586> class_5558<T> method_31645(class_1937 world, class_2680 state, class_2591<T> type) {
        // Returning null when world.method_8608() is true means only the other side gets a ticker.
        // That side is the one that calls serverTick.
        if (world.method_8608()) return null;
        // Other block entity types get no ticker, so the cast to OdysseyPowerSpotBlockEntity below
        // only runs for this block's own type.
        return type == OdysseyBlocks.ODYSSEY_POWER_SPOT_BE
                ? (level, blockPos, blockState, blockEntity) -> {
            // The cell check runs on ticks whose time is divisible by 20. For example, time 40
            // runs it and time 41 does not. It runs before serverTick on those ticks.
            if (level.method_8510() % 20L == 0L) {
                StructureCells.ensure(level, blockPos);
            }
            OdysseyPowerSpotBlockEntity.serverTick(level, blockPos, blockState, (OdysseyPowerSpotBlockEntity) blockEntity);
        }
                : null;
    }

    @Override
    public void method_9567(class_1937 world, class_2338 pos, class_2680 state, @Nullable class_1309 placer, class_1799 stack) {
        super.method_9567(world, pos, state, placer, stack);
        // The cells are created before the block entity picks its boss and clears any old display.
        if (!world.method_8608()) {
            StructureCells.ensure(world, pos);
        }
        if (!world.method_8608() && world.method_8321(pos) instanceof OdysseyPowerSpotBlockEntity blockEntity) {
            blockEntity.rotateRandomBoss();
            PowerSpotMinimonIntegration.removeDisplay(world, pos);
        }
    }

    @Override
    public void method_9536(class_2680 state, class_1937 world, class_2338 pos, class_2680 neighborState, boolean moved) {
        // Cleanup only runs when the block turns into a different block. A state change of this
        // same block, such as a new FACING, keeps the cells, the display and the block entity.
        if (!state.method_27852(neighborState.method_26204())) {
            if (!world.method_8608()) {
                StructureCells.remove(world, pos);
            }
            // Unlike the cell removal above, the display removal is not limited by the
            // world.method_8608() check.
            PowerSpotMinimonIntegration.removeDisplay(world, pos);
            super.method_9536(state, world, pos, neighborState, moved);
        }
    }

    @Override
    public void method_9496(class_2680 state, class_1937 world, class_2338 pos, class_5819 random) {
        double x = pos.method_10263() + 0.5;
        double y = pos.method_10264() + 1.0;
        double z = pos.method_10260() + 0.5;

        // The first particle spawns when method_43048(2) returns 0, so on about half the calls. It
        // stays within ±0.3 of the block centre, just above the top face.
        if (random.method_43048(2) == 0) {
            world.method_8406(
                class_2398.field_11216,
                x + (random.method_43058() - 0.5) * 0.6,
                y + 0.05,
                z + (random.method_43058() - 0.5) * 0.6,
                0.0,
                0.015,
                0.0
            );
        }
        // The second particle spawns on about one call in three. It spreads within ±0.4 of the
        // centre and has small random sideways velocity.
        if (random.method_43048(3) == 0) {
            world.method_8406(
                class_2398.field_11214,
                x + (random.method_43058() - 0.5) * 0.8,
                y + 0.05,
                z + (random.method_43058() - 0.5) * 0.8,
                (random.method_43058() - 0.5) * 0.1,
                0.03,
                (random.method_43058() - 0.5) * 0.1
            );
        }
    }

    @Override
    protected class_9062 method_55765(class_1799 stack, class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_1268 hand, class_3965 hit) {
        // Any stack other than the phone returns field_47731 without running the use logic.
        if (!stack.method_31574(OdysseyItems.ODYSSEY_PHONE)) {
            return class_9062.field_47731;
        }
        class_1269 result = method_55766(state, world, pos, player, hit);
        return result.method_23665()
                ? class_9062.method_55644(world.method_8608())
                : class_9062.field_47731;
    }

    /**
     * Builds a hit result from the player's own values and the target position. This runs the same
     * use logic as clicking the block, even when the player is not clicking it.
     */
    public class_1269 useFromPhone(class_3222 player, class_2338 pos) {
        class_1937 world = player.method_37908();
        return method_55766(
                world.method_8320(pos),
                world,
                pos,
                player,
                new class_3965(player.method_33571(), player.method_5735(), pos, false)
        );
    }

    protected class_1269 method_55766(class_2680 state, class_1937 world, class_2338 pos, class_1657 player, class_3965 hit) {
        // The phone check comes first, so players without it never reach the preview. They get the
        // message only once, because it is sent on one side only.
        if (!OdysseyPhoneItem.hasPhone(player)) {
            if (!world.method_8608()) {
                player.method_7353(class_2561.method_43470("§eNecesitas tener el Teléfono Odyssey en el inventario."), true);
            }
            return class_1269.method_29236(world.method_8608());
        }

        if (world.method_8608()) {
            return class_1269.field_5812;
        }

        // The preview needs a class_3222 player and a block entity of the right type at pos. A
        // missing block entity returns field_5811 instead of field_21466.
        if (player instanceof class_3222 serverPlayer) {
            if (world.method_8321(pos) instanceof OdysseyPowerSpotBlockEntity blockEntity) {
                MaxBattleArenaManager.openPreview(serverPlayer, pos, blockEntity);
                return class_1269.field_21466;
            }
            return class_1269.field_5811;
        }

        return class_1269.field_5812;
    }
}
