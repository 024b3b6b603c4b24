/*
 * Holds the full gym screen state in one record of 20 components: gym identity and ownership
 * strings, permission flags, party data, a cooldown, raid details and a refreshOnly flag. Three
 * extra constructors let callers leave out trailing fields, each chaining down to a fuller one.
 * The codec serializes all 20 fields in declaration order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the gym screen for the player with a snapshot of the gym's state.
 */
public record OpenGymScreenPayload(
        String gymId,
        String poiName,
        String state,
        String ownerTeam,
        String defendersData,
        String playerTeam,
        boolean canClaim,
        boolean canDeposit,
        boolean hasOwnDefender,
        boolean canChallenge,
        String partyData,
        int photoDiscCooldownSeconds,
        boolean hasRaid,
        String raidBossSpecies,
        boolean isMegaRaid,
        int raidTier,
        int raidBossCp,
        int raidRemainingSeconds,
        int raidStage,
        boolean refreshOnly
) implements class_8710 {

    /**
     * Leaves out refreshOnly, which becomes false, so payloads built this way are not marked
     * refresh-only.
     */
    public OpenGymScreenPayload(String gymId, String poiName, String state, String ownerTeam,
            String defendersData, String playerTeam, boolean canClaim, boolean canDeposit,
            boolean hasOwnDefender, boolean canChallenge, String partyData,
            int photoDiscCooldownSeconds, boolean hasRaid, String raidBossSpecies,
            boolean isMegaRaid, int raidTier, int raidBossCp, int raidRemainingSeconds, int raidStage) {
        this(gymId, poiName, state, ownerTeam, defendersData, playerTeam, canClaim, canDeposit,
                hasOwnDefender, canChallenge, partyData, photoDiscCooldownSeconds, hasRaid,
                raidBossSpecies, isMegaRaid, raidTier, raidBossCp, raidRemainingSeconds, raidStage, false);
    }

    /**
     * Also leaves out raidStage and derives it from hasRaid (true gives 2, false gives 0). It then
     * chains to the constructor above, so refreshOnly is false as well.
     */
    public OpenGymScreenPayload(String gymId, String poiName, String state, String ownerTeam,
            String defendersData, String playerTeam, boolean canClaim, boolean canDeposit,
            boolean hasOwnDefender, boolean canChallenge, String partyData,
            int photoDiscCooldownSeconds, boolean hasRaid, String raidBossSpecies,
            boolean isMegaRaid, int raidTier, int raidBossCp, int raidRemainingSeconds) {
        this(gymId, poiName, state, ownerTeam, defendersData, playerTeam, canClaim, canDeposit,
                hasOwnDefender, canChallenge, partyData, photoDiscCooldownSeconds, hasRaid,
                raidBossSpecies, isMegaRaid, raidTier, raidBossCp, raidRemainingSeconds, hasRaid ? 2 : 0);
    }

    /**
     * Form for a gym without raid data: cooldown 0, hasRaid false, empty species, isMegaRaid
     * false, and tier, CP, remaining seconds and stage all 0. Because raidStage is passed
     * explicitly as 0, the hasRaid-based default is skipped; refreshOnly still ends up false.
     */
    public OpenGymScreenPayload(String gymId, String poiName, String state, String ownerTeam,
            String defendersData, String playerTeam, boolean canClaim, boolean canDeposit,
            boolean hasOwnDefender, boolean canChallenge, String partyData) {
        this(gymId, poiName, state, ownerTeam, defendersData, playerTeam, canClaim, canDeposit,
                hasOwnDefender, canChallenge, partyData, 0, false, "", false, 0, 0, 0, 0);
    }

    public static final class_9154<OpenGymScreenPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "open_gym_screen"));

    /**
     * Writer and reader must agree field by field. Strings use method_10814/method_19772, booleans
     * use method_52964/readBoolean, and ints use method_10804/method_10816. The 20 values go in
     * declaration order, so a new component must be added at the same position in both lambdas and
     * in the canonical constructor.
     */
    public static final class_9139<class_9129, OpenGymScreenPayload> CODEC = class_9139.method_56437(
            (buf, p) -> {
                buf.method_10814(p.gymId());
                buf.method_10814(p.poiName());
                buf.method_10814(p.state());
                buf.method_10814(p.ownerTeam());
                buf.method_10814(p.defendersData());
                buf.method_10814(p.playerTeam());
                buf.method_52964(p.canClaim());
                buf.method_52964(p.canDeposit());
                buf.method_52964(p.hasOwnDefender());
                buf.method_52964(p.canChallenge());
                buf.method_10814(p.partyData());
                buf.method_10804(p.photoDiscCooldownSeconds());
                buf.method_52964(p.hasRaid());
                buf.method_10814(p.raidBossSpecies());
                buf.method_52964(p.isMegaRaid());
                buf.method_10804(p.raidTier());
                buf.method_10804(p.raidBossCp());
                buf.method_10804(p.raidRemainingSeconds());
                buf.method_10804(p.raidStage());
                // refreshOnly is the last value on the wire, after raidStage, matching its place
                // as the final argument the decoder passes to the constructor.
                buf.method_52964(p.refreshOnly());
            },
            buf -> new OpenGymScreenPayload(
                    buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
                    buf.method_19772(), buf.method_19772(), buf.readBoolean(), buf.readBoolean(),
                    buf.readBoolean(), buf.readBoolean(), buf.method_19772(), buf.method_10816(), buf.readBoolean(),
                    buf.method_19772(), buf.readBoolean(), buf.method_10816(), buf.method_10816(), buf.method_10816(),
                    buf.method_10816(), buf.readBoolean()
            )
    );

    @Override
    public class_9154<OpenGymScreenPayload> method_56479() { return TYPE; }
}
