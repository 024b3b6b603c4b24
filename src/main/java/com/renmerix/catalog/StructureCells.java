/*
 * Works out the collision shape of each block-sized cell covered by the four structure kinds
 * (PokéStop, gym, power spot, roulette) and keeps the world's footprint blocks in line with those
 * shapes. Each kind is drawn as boxes in sixteenths of a block around the centre of its origin
 * block. buildCell rotates the boxes by the owner's facing and clips them to one cell, and cell
 * caches the result in SHAPES. ensure walks the 5×4×5 volume above the origin, places or clears
 * footprint blocks wherever a cell is non-empty or empty, and emits lure particles. Each footprint
 * stores its offset from the origin, so anchor can lead any footprint back to the origin and
 * remove can clear exactly the blocks that belong to it.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.LureSpawnConfig;
import com.renmerix.core.StructureAmbienceConfig;
import com.renmerix.pokestop.OdysseyPokestopBlockEntity;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;

import java.util.Map;
import java.util.Objects;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2396;
import net.minecraft.class_2398;
import net.minecraft.class_2400;
import net.minecraft.class_2586;
import net.minecraft.class_259;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_7923;

/**
 * Builds and places the multi-cell footprints of the odyssey structure blocks.
 * X/Z index one 16x16 cell around the origin block; Y indexes the cell layer above it.
 */
public final class StructureCells {
    /**
     * Cache of clipped cell shapes. The key holds every input to buildCell, so an entry can be
     * reused for any later call with equal arguments. The concurrent map lets lookups from more
     * than one thread share it.
     */
    private static final Map<CellKey, class_265> SHAPES = new ConcurrentHashMap<>();

    private StructureCells() { }

    public static boolean isStop(class_2680 state) {
        return state.method_27852(OdysseyBlocks.ODYSSEY_POKESTOP_MARKER);
    }

    public static boolean supported(class_2680 state) {
        return isStop(state)
                || state.method_27852(OdysseyBlocks.ODYSSEY_ROULETTE_BLOCK)
                || state.method_27852(OdysseyBlocks.ODYSSEY_GYM_MARKER)
                || state.method_27852(OdysseyBlocks.ODYSSEY_POWER_SPOT);
    }

    // 1 = PokéStop, 2 = gym, 3 = power spot, 0 = roulette
    public static int kind(class_2680 state) {
        // Any state that is none of the first three kinds maps to 0, including states that are not
        // structure blocks at all, so callers that need a real structure should check supported
        // first.
        return isStop(state) ? 1
                : state.method_27852(OdysseyBlocks.ODYSSEY_GYM_MARKER) ? 2
                : state.method_27852(OdysseyBlocks.ODYSSEY_POWER_SPOT) ? 3
                : 0;
    }

    public static class_265 cell(class_2680 owner, int x, int y, int z) {
        // The owner state must carry the horizontal facing property, because its value sets the
        // rotation used for the boxes.
        return cell(kind(owner), owner.method_11654(class_2741.field_12481), x, y, z);
    }

    public static class_2338 anchor(class_1922 world, class_2338 pos) {
        class_2680 state = world.method_8320(pos);
        // Footprints store X = x+2, Y = y, Z = z+2 relative to their origin, so adding (2−X, −Y,
        // 2−Z) walks back to it. For example, a footprint at origin+(1,2,−2) stores (3,2,0), which
        // gives the offset (−1,−2,2). Any other block is treated as its own anchor.
        return state.method_26204() instanceof OdysseyRouletteFootprintBlock
                ? pos.method_10069(2 - state.method_11654(OdysseyRouletteFootprintBlock.X),
                        -state.method_11654(OdysseyRouletteFootprintBlock.Y),
                        2 - state.method_11654(OdysseyRouletteFootprintBlock.Z))
                : pos;
    }

    public static class_265 cell(boolean isStop, class_2350 facing, int x, int y, int z) {
        // This overload only ever yields PokéStop (1) or roulette (0) shapes.
        return cell(isStop ? 1 : 0, facing, x, y, z);
    }

    public static class_265 cell(int kind, class_2350 facing, int x, int y, int z) {
        // The lambda passes the captured x, y and z straight through. They match the key's fields,
        // so the cached value is the same one a rebuild from the key would give.
        return SHAPES.computeIfAbsent(new CellKey(kind, facing, x, y, z),
                key -> buildCell(key.kind(), key.facing(), x, y, z));
    }

    private static class_265 buildCell(int kind, class_2350 facing, int x, int y, int z) {
        class_265 shape = class_259.method_1073();
        // Box rows are {minX, minY, minZ, maxX, maxY, maxZ} in sixteenths of a block. X and Z are
        // measured from the origin block's centre, and Y is measured from its floor, so one box
        // can reach up to two cells out on each side and up to four cells high.
        double[][] boxes = kind == 2
                ? new double[][] {
                        {-1.3, 0, -1.3, 1.3, 32, 1.3},
                        {-23, 32, -16, 23, 39, 16},
                        {-16, 32, -23, 16, 39, 23}
                }
                : kind == 3
                ? new double[][] {
                        {-2.68, 0, -2.68, 2.68, 0.62, 2.68},
                        {-7, 22, -7, 7, 30, 7},
                        {-14, 30, -14, 14, 38, 14},
                        {-20.54, 38, -20.54, 20.54, 44, 20.54},
                        {-25, 44, -17, 25, 52, 17},
                        {-17, 44, -25, 17, 52, 25}
                }
                : kind == 1
                ? new double[][] {
                        {-12, 0, -8.5, 12, 5, 8.5},
                        {-6, 5, -5, 6, 34, 5},
                        {-13.7, 34, -3, 13.7, 60.5, 3}
                }
                : new double[][] {
                        {-24, 0, -10, 24, 32, 10}, {-20, 0, -18, 20, 32, 18},
                        {-12, 0, -24, 12, 32, 24}, {-20, 32, -20, 20, 36, 20},
                        {-12, 36, -12, 12, 40, 12}, {-7, 40, -7, 7, 46, 7},
                        {-6, 0, -30, 6, 16, -22}
                };
        for (double[] b : boxes) {
            double minX = Double.POSITIVE_INFINITY, minZ = minX, maxX = -minX, maxZ = -minX;
            // Facing picks a turn of 180°, 90°, −90° or 0° about the vertical axis. Rotating the
            // four corners and taking their bounds gives an axis-aligned box again. At 90°, rx =
            // bz and rz = −bx, so the PokéStop base x[−12,12] z[−8.5,8.5] becomes x[−8.5,8.5]
            // z[−12,12].
            double angle = Math.toRadians(switch (facing) { case field_11043 -> 180.0; case field_11034 -> 90.0; case field_11039 -> -90.0; default -> 0.0; });
            for (double bx : new double[] { b[0], b[3] }) for (double bz : new double[] { b[2], b[5] }) {
                double rx = bx * Math.cos(angle) + bz * Math.sin(angle);
                double rz = -bx * Math.sin(angle) + bz * Math.cos(angle);
                minX = Math.min(minX, rx); maxX = Math.max(maxX, rx); minZ = Math.min(minZ, rz); maxZ = Math.max(maxZ, rz);
            }
            // Adding 8 turns centre-relative coordinates into block-local ones, and subtracting 16
            // per cell index shifts into the neighbouring cell. Both are then clipped to 0..16.
            // For the PokéStop base in cell x=0, X runs from max(0,−4)=0 to min(16,20)=16. In cell
            // x=1, it runs from 0 to 12+8−16=4.
            double local0X = Math.max(0, minX + 8 - x * 16);
            double local0Z = Math.max(0, minZ + 8 - z * 16);
            double local0Y = Math.max(0, b[1] - y * 16);
            double local1X = Math.min(16, maxX + 8 - x * 16);
            double local1Z = Math.min(16, maxZ + 8 - z * 16);
            double local1Y = Math.min(16, b[4] - y * 16);
            // A box that misses this cell, or only touches its face, gives a zero or near-zero
            // extent on some axis and is skipped rather than adding a sliver.
            if (local1X <= local0X + 0.0001 || local1Z <= local0Z + 0.0001 || local1Y <= local0Y + 0.0001) continue;
            shape = class_259.method_1084(shape, class_2248.method_9541(local0X, local0Y, local0Z, local1X, local1Y, local1Z));
        }
        return shape;
    }

    public static void ensure(class_1937 level, class_2338 origin) {
        class_2680 owner = level.method_8320(origin);
        isStop(owner);
        StructureAmbienceConfig ambience = RenmeRix.configService().config().structureAmbience;
        if (ambience == null) ambience = new StructureAmbienceConfig();
        class_2586 entity = level.method_8321(origin);
        String lure = entity instanceof OdysseyPokestopBlockEntity pokestop ? pokestop.getLureType() : "";
        // Lighting depends on the global switch. For power spots it also depends on their block
        // entity reporting an active battle.
        boolean lit = ambience.lightingEnabled && (kind(owner) == 2
                || kind(owner) == 0
                || kind(owner) == 1
                || entity instanceof OdysseyPowerSpotBlockEntity power && power.isBattleActive());
        // Particles need a non-empty lure, the particle switch on and a server level. They appear
        // only on calls made when game time is a multiple of 20×interval ticks; for example,
        // interval 3 fires every 60 ticks.
        if (!lure.isEmpty()
                && ambience.lureParticlesEnabled
                && level instanceof class_3218 server
                && level.method_8510() % (20L * ambience.interval()) == 0L) {
            // The configured particle id for the lure is parsed and looked up in the particle
            // registry. A null or unparsable id, an unknown type, or a type that needs extra
            // parameters all fall back to the fixed default particle type.
            class_2960 id = class_2960.method_12829(Objects.toString(ambience.particle(lure), ""));
            class_2396<?> particle = id == null ? null : class_7923.field_41180.method_10223(id);
            class_2400 options = particle instanceof class_2400 options2
                    ? options2 : class_2398.field_43379;
            LureSpawnConfig area = LureSpawnConfig.current();
            for (int i = 0; i < ambience.count(); i++) {
                // Each particle is placed at a random angle and a sampled radius around the block
                // centre, at the configured height plus up to one block. It is sent only if its
                // chunk is loaded and the block there passes method_26215, so particles do not
                // appear inside solid blocks.
                double angle = server.field_9229.method_43058() * Math.PI * 2;
                double radius = area.sampleRadius(server.field_9229.method_43058());
                double px = origin.method_10263() + 0.5 + Math.cos(angle) * radius;
                double pz = origin.method_10260() + 0.5 + Math.sin(angle) * radius;
                double py = origin.method_10264() + ambience.height() + server.field_9229.method_43058();
                class_2338 emission = class_2338.method_49637(px, py, pz);
                if (server.method_8393(emission.method_10263() >> 4, emission.method_10260() >> 4)
                        && server.method_8320(emission).method_26215())
                    server.method_14199(options, px, py, pz, 1, 0, 0, 0, 0);
            }
        }
        class_2350 facing = owner.method_11654(class_2741.field_12481);
        class_2248 footprint = kind(owner) == 2 ? OdysseyBlocks.ODYSSEY_GYM_FOOTPRINT
                : kind(owner) == 3 ? OdysseyBlocks.ODYSSEY_POWER_SPOT_FOOTPRINT
                : kind(owner) == 1 ? OdysseyBlocks.ODYSSEY_POKESTOP_FOOTPRINT
                : OdysseyBlocks.ODYSSEY_ROULETTE_FOOTPRINT;
        // The volume covers y 0..3 and x, z −2..2, which is 100 positions. The origin is skipped,
        // so 99 are checked. Positions in unloaded chunks are left alone so this call does not
        // load them.
        for (int y = 0; y < 4; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            if (x == 0 && y == 0 && z == 0) continue;
            class_2338 pos = origin.method_10069(x, y, z);
            if (!level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) continue;
            class_2680 old = level.method_8320(pos);
            // A block counts as owned only when it is this kind's footprint and anchors back to
            // this origin. Footprints of neighbouring structures are therefore never cleared or
            // rewritten.
            boolean owned = old.method_27852(footprint) && anchor(level, pos).equals(origin);
            // Roulette footprints at y=0 in the inner 3×3 that store X=Z=2 do not anchor to this
            // origin unless they sit directly above it. They are still taken over so they can be
            // rewritten with correct offsets.
            boolean legacy = kind(owner) == 0 && y == 0
                    && Math.abs(x) <= 1 && Math.abs(z) <= 1 && old.method_27852(footprint)
                    && old.method_11654(OdysseyRouletteFootprintBlock.X) == 2
                    && old.method_11654(OdysseyRouletteFootprintBlock.Z) == 2;
            // A cell whose clipped shape is empty needs no footprint. A block there is removed
            // only if this origin owns it.
            if (cell(owner, x, y, z).method_1110()) { if (owned) level.method_8650(pos, false); continue; }
            // Occupied positions are left untouched unless their state passes method_45474 or the
            // block is owned or legacy.
            if (!old.method_45474() && !owned && !legacy) continue;
            // X and Z are stored offset by 2 so they stay non-negative (0..4) for anchor to
            // reverse. Only layers from y=1 upward carry the lit flag.
            class_2680 target = footprint.method_9564()
                    .method_11657(OdysseyRouletteFootprintBlock.X, x + 2)
                    .method_11657(OdysseyRouletteFootprintBlock.LIT, lit && y >= 1)
                    .method_11657(OdysseyRouletteFootprintBlock.Y, y)
                    .method_11657(OdysseyRouletteFootprintBlock.Z, z + 2)
                    .method_11657(OdysseyRouletteFootprintBlock.FACING, facing);
            // The block is written only when the state actually differs, which avoids resending
            // identical states on repeated calls. Flag 3 notifies neighbours and sends the change
            // to clients.
            if (!old.equals(target)) level.method_8652(pos, target, 3);
        }
    }

    public static void remove(class_1937 level, class_2338 origin) {
        // This scans the same 5×4×5 volume as ensure. It clears any footprint-class block that
        // anchors to this origin, whatever the owner's kind, and skips unloaded chunks.
        for (int y = 0; y < 4; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++) {
            class_2338 pos = origin.method_10069(x, y, z);
            if (!level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) continue;
            class_2680 old = level.method_8320(pos);
            if (old.method_26204() instanceof OdysseyRouletteFootprintBlock && anchor(level, pos).equals(origin)) level.method_8650(pos, false);
        }
    }

    private record CellKey(int kind, class_2350 facing, int x, int y, int z) { }
}
