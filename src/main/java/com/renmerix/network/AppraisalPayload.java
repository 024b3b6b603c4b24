/*
 * Defines a payload describing one party member's appraisal: leader name, species name, level,
 * party slot, six IVs and a star count. A static helper turns an IV total into a star rating.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Because ivs is an array, the generated record equals() compares the array reference rather than
 * its contents.
 */
public record AppraisalPayload(String leader, String pokemonName, int level, int partySlot, int[] ivs, int stars) implements class_8710 {
    public static final class_8710.class_9154<AppraisalPayload> TYPE = new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "appraisal"));

    /**
     * The encoder writes the fields in declaration order; the decoder below must read them in
     * exactly this order.
     */
    public static final class_9139<class_9129, AppraisalPayload> CODEC = class_9139.method_56437((buf, payload) -> {
        buf.method_10788(payload.leader, 32);
        buf.method_10788(payload.pokemonName, 64);
        buf.method_10804(payload.level);
        buf.method_10804(payload.partySlot);
        // Exactly six IV entries are sent. An ivs array shorter than six throws an index exception
        // here, and entries past the sixth are dropped.
        for (int i = 0; i < 6; i++) buf.method_10804(payload.ivs[i]);
        buf.method_10804(payload.stars);
    }, buf -> {
        // The decoder passes the same bounds as the encoder: 32 for leader and 64 for the name.
        String leader = buf.method_10800(32);
        String name = buf.method_10800(64);
        int level = buf.method_10816();
        int slot = buf.method_10816();
        int[] ivs = new int[6];
        // A fresh six-slot array is always built, so every decoded payload has exactly six IVs.
        for (int i = 0; i < 6; i++) ivs[i] = buf.method_10816();
        // Stars is sent as its own field, so the receiver gets it as sent rather than recomputing
        // it from the IVs.
        int stars = buf.method_10816();
        return new AppraisalPayload(leader, name, level, slot, ivs, stars);
    });

    /** Maps an IV total (out of 186) to an appraisal rating from 0 to 4 stars. */
    public static int starsFor(int ivTotal) {
        // For example, 160/186 ≈ 0.860 gives 3 stars, 150/186 ≈ 0.806 gives 2, 100/186 ≈ 0.538
        // gives 1, and any negative total gives 0.
        double pct = (double) ivTotal / 186.0;
        // The full-total check comes before the ratio checks, so 186 or more returns 4 without
        // relying on floating-point equality.
        if (ivTotal >= 186) return 4;
        if (pct >= 0.8222222222222222) return 3;
        if (pct >= 0.6666666666666666) return 2;
        if (pct >= 0.5111111111111111) return 1;
        return 0;
    }

    @Override
    public class_8710.class_9154<? extends class_8710> method_56479() { return TYPE; }
}
