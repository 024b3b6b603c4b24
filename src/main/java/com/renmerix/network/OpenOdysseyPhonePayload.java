package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Opens the Odyssey phone UI populated with the trainer's data.
 */
public record OpenOdysseyPhonePayload(
    String trainerName,
    String team,
    String partyData,
    String nearbyPoiData,
    String rocketThreatLevel,
    int maxParticles,
    int pokecoins,
    String stationedData,
    String researchData,
    String achievementData
) implements class_8710 {

    /**
     * The path here identifies this packet; it must differ from every other payload path in the
     * cobble_go_odyssey namespace.
     */
    public static final class_8710.class_9154<OpenOdysseyPhonePayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_odyssey_phone")
    );

    /**
     * Fields are written and read in one fixed order, with the two ints between the fifth and
     * sixth strings. Reordering a record component means changing both lambdas the same way. The
     * party and stationed data take the same larger cap as in OpenMaxBattlePreviewPayload.
     */
    public static final class_9139<class_9129, OpenOdysseyPhonePayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_10814(payload.trainerName);
            buf.method_10814(payload.team);
            buf.method_10788(payload.partyData, 262144);
            buf.method_10814(payload.nearbyPoiData);
            buf.method_10814(payload.rocketThreatLevel);
            buf.method_53002(payload.maxParticles);
            buf.method_53002(payload.pokecoins);
            buf.method_10788(payload.stationedData, 262144);
            buf.method_10814(payload.researchData);
            buf.method_10814(payload.achievementData);
        },
        buf -> new OpenOdysseyPhonePayload(
            buf.method_19772(), buf.method_19772(),
            buf.method_10800(262144), buf.method_19772(),
            buf.method_19772(),
            buf.readInt(), buf.readInt(),
            buf.method_10800(262144), buf.method_19772(), buf.method_19772()
        )
    );

    // Leaves the stationed, research and achievement data empty
    public OpenOdysseyPhonePayload(
        String trainerName, String team, String partyData, String nearbyPoiData,
        String rocketThreatLevel, int maxParticles, int pokecoins
    ) {
        // Empty strings rather than null, so the encoder has a value for every string field.
        this(trainerName, team, partyData, nearbyPoiData, rocketThreatLevel, maxParticles, pokecoins,
            "", "", "");
    }

    @Override
    public class_8710.class_9154<OpenOdysseyPhonePayload> method_56479() {
        return TYPE;
    }
}
