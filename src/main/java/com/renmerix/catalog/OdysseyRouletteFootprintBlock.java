/*
 * One invisible cell of a multi-block structure. Each cell stores its offset inside the structure
 * (X and Z 0–4 with 2 as the centre, Y 0–3), a facing and a lit flag. StructureCells turns these
 * into the collision shape and locates the anchor block. Every 40 ticks each cell rechecks its
 * anchor and removes itself once the anchor state is no longer supported. Use, and breaking by
 * creative or permission-level-2 players, is redirected to the anchor.
 */
package com.renmerix.catalog;

import net.minecraft.class_1269;
import net.minecraft.class_1657;
import net.minecraft.class_1922;
import net.minecraft.class_1937;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2464;
import net.minecraft.class_265;
import net.minecraft.class_2680;
import net.minecraft.class_2689;
import net.minecraft.class_2741;
import net.minecraft.class_2746;
import net.minecraft.class_2753;
import net.minecraft.class_2758;
import net.minecraft.class_3218;
import net.minecraft.class_3726;
import net.minecraft.class_3965;
import net.minecraft.class_4970;
import net.minecraft.class_5819;

/** Invisible collision cell of a multi-block structure; use and breaking are forwarded to the anchor block. */
public final class OdysseyRouletteFootprintBlock extends class_2248 {
	public static final class_2758 X = class_2758.method_11867("offset_x", 0, 4);
public static final class_2758 Y = class_2758.method_11867("offset_y", 0, 3); public static final class_2758 Z = class_2758.method_11867("offset_z", 0, 4); public static final class_2753 FACING = class_2741.field_12481; public static final class_2746 LIT = class_2741.field_12548;
	/**
	 * Passed to StructureCells.cell to choose the shape set; the one-argument constructor uses 0.
	 */
	private final int structureKind;
	public OdysseyRouletteFootprintBlock(class_4970.class_2251 properties) { this(properties, 0); }
	/**
	 * Light level is 12 while LIT is set and 0 otherwise. The default state is the centre column
	 * (2, 0, 2) facing south.
	 */
	public OdysseyRouletteFootprintBlock(class_4970.class_2251 properties, int kind) { super(properties.method_9624().method_9631(state -> state.method_11654(LIT) ? 12 : 0)); structureKind = kind; method_9590(method_9564().method_11657(LIT, false).method_11657(X, 2).method_11657(Y, 0).method_11657(Z, 2).method_11657(FACING, class_2350.field_11035)); }
	@Override protected void method_9515(class_2689.class_2690<class_2248, class_2680> builder) { builder.method_11667(X, Y, Z, FACING, LIT); }
	/**
	 * Starts the 40-tick check loop, on the server only.
	 */
	@Override public void method_9615(class_2680 state, class_1937 level, class_2338 pos, class_2680 old, boolean moving) { if (!level.method_8608()) level.method_39279(pos, this, 40); }
	/**
	 * The chunk coordinates come from >> 4. While the anchor's chunk is unloaded, the cell just
	 * waits another 40 ticks rather than judging an unloaded state. A supported anchor also
	 * reschedules, so the loop lasts as long as the cell exists.
	 */
	@Override protected void method_9588(class_2680 state, class_3218 level, class_2338 pos, class_5819 random) { class_2338 anchor = StructureCells.anchor(level, pos); if (!level.method_8393(anchor.method_10263() >> 4, anchor.method_10260() >> 4)) { level.method_39279(pos, this, 40); return; } class_2680 anchorState = level.method_8320(anchor); if (!StructureCells.supported(anchorState)) level.method_8650(pos, false); else level.method_39279(pos, this, 40); }
	@Override public class_2464 method_9604(class_2680 state) { return class_2464.field_11455; }
	/**
	 * Collision uses the same per-cell shape as the outline.
	 */
	@Override public class_265 method_9530(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return method_9549(state, level, pos, context); }
/**
 * X and Z are shifted by -2 so offsets run -2..2 around the anchor. For example, offset_x 4
 * becomes +2; Y is passed unchanged.
 */
@Override public class_265 method_9549(class_2680 state, class_1922 level, class_2338 pos, class_3726 context) { return StructureCells.cell(structureKind, state.method_11654(FACING), state.method_11654(X) - 2, state.method_11654(Y), state.method_11654(Z) - 2); }
	/**
	 * The hit is rebuilt with the anchor's position but the original hit point and side, so the
	 * anchor handles it as a direct click. A cell that resolves to itself passes, which prevents
	 * recursion.
	 */
	@Override protected class_1269 method_55766(class_2680 state, class_1937 level, class_2338 pos, class_1657 player, class_3965 hit) { class_2338 anchor = StructureCells.anchor(level, pos); return anchor.equals(pos) ? class_1269.field_5811 : level.method_8320(anchor).method_55781(level, player, new class_3965(hit.method_17784(), hit.method_17780(), anchor, hit.method_17781())); }
	/**
	 * Only creative players or permission-level-2 players break the whole structure, and drops are
	 * kept only for the non-creative ones. Other players remove just this cell.
	 */
	@Override public class_2680 method_9576(class_1937 level, class_2338 pos, class_2680 state, class_1657 player) { if (!level.method_8608() && (player.method_7337() || player.method_5687(2))) { class_2338 anchor = StructureCells.anchor(level, pos); if (!anchor.equals(pos)) level.method_8651(anchor, !player.method_7337(), player); } return super.method_9576(level, pos, state, player); }
}
