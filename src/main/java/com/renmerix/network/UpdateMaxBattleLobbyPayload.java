/*
 * Carries a lobby's position, boss species, four int settings, two large text blobs, the selected
 * slots and the ready flag under the update_max_battle_lobby packet id. The encoder writes the ten
 * fields in record order, and the decoder reads them back in that order into the constructor.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * S2C: Updates the client-side Max Battle lobby panel state.
 */
public record UpdateMaxBattleLobbyPayload(
        class_2338 spotPos,
        String bossSpecies,
        int tier,
        int cost,
        int lobbyCountdownSeconds,
        int maxPlayers,
        String playersData,
        String partyData,
        String selectedSlots,
        boolean isUserReady
) implements class_8710 {

    public static final class_8710.class_9154<UpdateMaxBattleLobbyPayload> TYPE = new class_8710.class_9154<>(
            class_2960.method_60655("cobble_go_odyssey", "update_max_battle_lobby"));

    public static final class_9139<class_9129, UpdateMaxBattleLobbyPayload> CODEC = class_9139.method_56437(
            (buf, payload) -> {
                buf.method_10807(payload.spotPos());
                // A null string is written as an empty string, so the receiver gets an empty
                // string rather than null for bossSpecies, playersData, partyData and
                // selectedSlots.
                buf.method_10814(payload.bossSpecies() != null ? payload.bossSpecies() : "");
                buf.method_53002(payload.tier());
                buf.method_53002(payload.cost());
                buf.method_53002(payload.lobbyCountdownSeconds());
                buf.method_53002(payload.maxPlayers());
                // The two data strings are written with an explicit 262144 limit, and the decoder
                // passes the same limit when reading them. The other strings are written without
                // an explicit limit.
                buf.method_10788(payload.playersData() != null ? payload.playersData() : "", 262144);
                buf.method_10788(payload.partyData() != null ? payload.partyData() : "", 262144);
                buf.method_10814(payload.selectedSlots() != null ? payload.selectedSlots() : "");
                buf.method_52964(payload.isUserReady());
            },
            buf -> new UpdateMaxBattleLobbyPayload(
                    buf.method_10811(),
                    buf.method_19772(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.readInt(),
                    buf.method_10800(262144),
                    buf.method_10800(262144),
                    buf.method_19772(),
                    buf.readBoolean()
            )
    );

    @Override
    public class_8710.class_9154<UpdateMaxBattleLobbyPayload> method_56479() {
        return TYPE;
    }
}
