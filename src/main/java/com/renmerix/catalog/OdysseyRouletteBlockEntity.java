/*
 * Runs one roulette spin at a time and then delivers its prize. startSpin records the target slot,
 * the eight shown prize ids, the start angle, the total rotation, the owner and the pending
 * reward, and sets a wall-clock deadline. A non-null rewardOwner marks a spin in progress. Once
 * the deadline passes, serverTick spawns the reward as an item entity beside the block, tells the
 * owner if they are online, plays a sound and clears the pending state. Every change goes through
 * sync, and the client update tag is the full saved data, so clients animate the wheel from the
 * same numbers.
 */
package com.renmerix.catalog;

import java.util.List;
import java.util.UUID;

import net.minecraft.class_1542;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2586;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2622;
import net.minecraft.class_2680;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_7225;
import net.minecraft.class_7923;

public final class OdysseyRouletteBlockEntity extends class_2586 {
	public static final long SPIN_PHASE_MILLIS = 2_400L;
	public static final long DELIVERY_PHASE_MILLIS = 4_450L;
	/**
	 * The total is 2400 + 4450 = 6850 ms from startSpin until the reward may be released.
	 */
	public static final long TOTAL_SPIN_MILLIS = SPIN_PHASE_MILLIS + DELIVERY_PHASE_MILLIS;
	/**
	 * Holds System.currentTimeMillis() time, not game ticks. After a reload with the deadline
	 * already past, the reward is released on the first server tick.
	 */
	private long spinUntil;
	private int resultIndex;
	private float startAngleDegrees;
	private float spinDegrees;
	/**
	 * Defaults until startSpin overwrites all eight ids with the shown candidates; loading
	 * restores only the slots present in the tag.
	 */
	private final String[] slotPrizeIds = {"cobblemon:poke_ball", "cobblemon:great_ball", "cobblemon:ultra_ball", "cobblemon:master_ball", "cobblemon:quick_ball", "cobblemon:luxury_ball", "cobblemon:timer_ball", "cobblemon:repeat_ball"}; private UUID rewardOwner;
	private String pendingRewardId = ""; private int pendingRewardCount;
	public OdysseyRouletteBlockEntity(class_2338 pos, class_2680 state) { super(OdysseyBlocks.ODYSSEY_ROULETTE_BE, pos, state); }
	/**
	 * getSlotPrizeId wraps any index with floorMod, so -1 reads slot 7. The start angle is the
	 * previous result times 45. The spin is the signed delta to the new result plus 2 to 4 full
	 * turns. Example: from slot 1 (45) to slot 3 (135) with 2 turns gives 90 + 720 = 810 in the
	 * positive direction. In the negative direction the 90 becomes -270, giving -270 - 720 = -990.
	 */
	public long getSpinUntil() { return spinUntil; } public int getResultIndex() { return resultIndex; } public float getStartAngleDegrees() { return startAngleDegrees; } public float getSpinDegrees() { return spinDegrees; } public String getSlotPrizeId(int slot) { return slotPrizeIds[Math.floorMod(slot, slotPrizeIds.length)]; } public boolean isSpinning() { return rewardOwner != null; }
	// Eight slots of 45 degrees each; the wheel turns in a random direction with 2 to 4 extra full turns.
	public void startSpin(int resultIndex, class_3222 owner, class_1799 reward, List<RouletteTicketItem.PrizeCandidate> shown) { if (shown.size() != slotPrizeIds.length) throw new IllegalArgumentException("El carrusel requiere ocho cápsulas"); startAngleDegrees = this.resultIndex * 45f; this.resultIndex = Math.floorMod(resultIndex, 8); for (int i = 0; i < slotPrizeIds.length; i++) slotPrizeIds[i] = shown.get(i).id(); float delta = this.resultIndex * 45f - startAngleDegrees; int direction = owner.method_59922().method_43056() ? 1 : -1; int turns = 2 + owner.method_59922().method_43048(3); if (direction > 0 && delta < 0) delta += 360f; if (direction < 0 && delta > 0) delta -= 360f; spinDegrees = delta + direction * 360f * turns; rewardOwner = owner.method_5667(); pendingRewardId = class_7923.field_41178.method_10221(reward.method_7909()).toString(); pendingRewardCount = reward.method_7947(); spinUntil = System.currentTimeMillis() + TOTAL_SPIN_MILLIS; sync(); }
	/**
	 * Marks the block entity as changed so it is saved, then asks the level to resend this block
	 * so clients receive the fresh update tag. Without a level, only the changed mark happens.
	 */
	private void sync() { method_5431(); if (field_11863 != null) field_11863.method_8413(field_11867, method_11010(), method_11010(), 3); }
	/**
	 * Ids starting with "cobblemon:" become a capsule item; any other id is looked up in the item
	 * registry. An unparseable id yields air, which clears the spin without spawning anything. The
	 * count is clamped to 1..64, so a stored 0 gives 1 and 100 gives 64. If the level refuses the
	 * entity, the state is kept and the next tick tries again. The message is skipped for an
	 * offline owner, but the item still spawns.
	 */
	public static void serverTick(class_1937 level, class_2338 pos, class_2680 state, OdysseyRouletteBlockEntity blockEntity) { if (!level.method_8608() && level instanceof class_3218 serverLevel && blockEntity.rewardOwner != null && System.currentTimeMillis() >= blockEntity.spinUntil) { class_1799 capsule = blockEntity.pendingRewardId.startsWith("cobblemon:") ? RewardCapsuleItem.forBall(blockEntity.pendingRewardId) : class_1799.field_8037; class_2960 rewardId = class_2960.method_12829(blockEntity.pendingRewardId); class_1792 item = capsule.method_7960() ? rewardId == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(rewardId) : capsule.method_7909(); if (item == class_1802.field_8162) { blockEntity.rewardOwner = null; blockEntity.pendingRewardId = ""; blockEntity.pendingRewardCount = 0; blockEntity.sync(); return; } class_1542 reward = new class_1542(serverLevel, pos.method_10263() + 0.5, pos.method_10264() + 0.3, pos.method_10260() - 1.28, new class_1799(item, Math.max(1, Math.min(64, blockEntity.pendingRewardCount)))); reward.method_18800(0, 0.03, -0.10); class_3222 owner = serverLevel.method_8503().method_3760().method_14602(blockEntity.rewardOwner); if (owner != null) { reward.method_6981(owner); owner.method_43496(class_2561.method_43470("§aLa cápsula salió por la bandeja. Recógela y haz clic derecho para abrirla.")); } reward.method_48349(blockEntity.rewardOwner); reward.method_6988(); if (!serverLevel.method_8649(reward)) return; serverLevel.method_8396(null, pos, class_3417.field_14611, class_3419.field_15245, .8f, 1.1f); blockEntity.rewardOwner = null; blockEntity.pendingRewardId = ""; blockEntity.pendingRewardCount = 0; blockEntity.sync(); }
	}
	/**
	 * Zeroing the deadline lets the same delivery path run at once. It does nothing on the client,
	 * without a level, or when no spin is pending.
	 */
	public void releasePendingReward() { if (field_11863 == null || field_11863.method_8608() || rewardOwner == null) return; spinUntil = 0L; serverTick(field_11863, field_11867, method_11010(), this); }
	/**
	 * RewardOwner is written only while a spin is pending, so its absence in a tag means idle.
	 */
	@Override protected void method_11007(class_2487 tag, class_7225.class_7874 lookup) { super.method_11007(tag, lookup); tag.method_10544("SpinUntil", spinUntil); tag.method_10569("ResultIndex", resultIndex); tag.method_10548("StartAngle", startAngleDegrees); tag.method_10548("SpinDegrees", spinDegrees); tag.method_10582("PendingReward", pendingRewardId); tag.method_10569("PendingCount", pendingRewardCount); for (int i = 0; i < slotPrizeIds.length; i++) tag.method_10582("SlotPrize" + i, slotPrizeIds[i]); if (rewardOwner != null) tag.method_25927("RewardOwner", rewardOwner); }
	/**
	 * Missing keys read as zero or an empty string, and a missing RewardOwner leaves the wheel
	 * idle.
	 */
	@Override protected void method_11014(class_2487 tag, class_7225.class_7874 lookup) { super.method_11014(tag, lookup); spinUntil = tag.method_10537("SpinUntil"); resultIndex = tag.method_10550("ResultIndex"); startAngleDegrees = tag.method_10583("StartAngle"); spinDegrees = tag.method_10583("SpinDegrees"); pendingRewardId = tag.method_10558("PendingReward"); pendingRewardCount = tag.method_10550("PendingCount"); for (int i = 0; i < slotPrizeIds.length; i++) if (tag.method_10545("SlotPrize" + i)) slotPrizeIds[i] = tag.method_10558("SlotPrize" + i); rewardOwner = tag.method_25928("RewardOwner") ? tag.method_25926("RewardOwner") : null; }
	@Override public class_2596<class_2602> method_38235() { return class_2622.method_38585(this); }
	/**
	 * The update tag carries everything that is saved, including the owner and the pending reward,
	 * because it reuses the save method.
	 */
	@Override public class_2487 method_16887(class_7225.class_7874 lookup) { class_2487 tag = new class_2487(); method_11007(tag, lookup); return tag; }
}
