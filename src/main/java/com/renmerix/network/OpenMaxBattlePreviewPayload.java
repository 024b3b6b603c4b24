/*
 * Bundles what the Max Battle preview needs for one spot: position, boss and tier, cost and time
 * left, lobby counts, playerMp, wallet and daily collection limits, a sub-view name and two data
 * strings. A ten-argument constructor fills the other nine fields with fixed defaults, and the
 * codec writes all 19 fields in declaration order.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the Max Battle preview screen for a given Max Raid spot.
 */
public record OpenMaxBattlePreviewPayload(
        class_2338 spotPos,
        String bossSpecies,
        int tier,
        int cost,
        long remainingSeconds,
        int maxPlayers,
        int currentLobbyCount,
        int playerMp,
        boolean isCreative,
        int bossCp,
        String subView,
        String partyData,
        String stationedData,
        int walletCap,
        int dailyCollected,
        int dailyLimit,
        boolean canCollectFromSpot,
        int collectionAmount,
        boolean starterAvailable
) implements class_8710 {

    public static final class_9154<OpenMaxBattlePreviewPayload> TYPE = new class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "open_max_battle_preview")
    );

    /**
     * Ints are written with method_53002 and read with Netty's readInt; remainingSeconds is the
     * only long and is read with readLong. Each read must therefore match its write in type as
     * well as position.
     */
    public static final class_9139<class_9129, OpenMaxBattlePreviewPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10807(payload.spotPos);
                // Null strings are written as empty strings, so bossSpecies, subView, partyData
                // and stationedData arrive as empty text rather than null.
                buf.method_10814(payload.bossSpecies != null ? payload.bossSpecies : "");
                buf.method_53002(payload.tier);
                buf.method_53002(payload.cost);
                buf.method_52974(payload.remainingSeconds);
                buf.method_53002(payload.maxPlayers);
                buf.method_53002(payload.currentLobbyCount);
                buf.method_53002(payload.playerMp);
                buf.method_52964(payload.isCreative);
                buf.method_53002(payload.bossCp);
                buf.method_10814(payload.subView != null ? payload.subView : "");
                // The two data strings are written with a length cap of 262144 and read through
                // method_10800 with the same cap, so the limit has to change on both sides
                // together.
                buf.method_10788(payload.partyData != null ? payload.partyData : "", 262144);
                buf.method_10788(payload.stationedData != null ? payload.stationedData : "", 262144);
                buf.method_53002(payload.walletCap);
                buf.method_53002(payload.dailyCollected);
                buf.method_53002(payload.dailyLimit);
                buf.method_52964(payload.canCollectFromSpot);
                buf.method_53002(payload.collectionAmount);
                buf.method_52964(payload.starterAvailable);
            },
            buf -> new OpenMaxBattlePreviewPayload(
                    buf.method_10811(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readLong(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.method_19772(),
                    buf.method_10800(262144),
                    buf.method_10800(262144),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readBoolean(),
                    buf.readInt(),
                    buf.readBoolean()
            )
    );

    /**
     * Short form for callers that pass only the battle fields. It sets subView to MAX_BATTLE,
     * leaves partyData and stationedData empty, and sets walletCap 1000, dailyCollected 0,
     * dailyLimit 800, canCollectFromSpot true, collectionAmount 120 and starterAvailable false.
     */
    public OpenMaxBattlePreviewPayload(
            class_2338 spotPos,
            String bossSpecies,
            int tier,
            int cost,
            long remainingSeconds,
            int maxPlayers,
            int currentLobbyCount,
            int playerMp,
            boolean isCreative,
            int bossCp) {
        this(spotPos, bossSpecies, tier, cost, remainingSeconds, maxPlayers, currentLobbyCount, playerMp, isCreative, bossCp, "MAX_BATTLE", "", "", 1000, 0, 800, true, 120, false);
    }

    @Override
    public class_9154<OpenMaxBattlePreviewPayload> method_56479() {
        return TYPE;
    }
}
