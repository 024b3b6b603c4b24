/*
 * Bundles a mod version string, a schema version, a feature bitmask and a profile creation
 * timestamp into one packet under the status_snapshot id. The static of factory folds four
 * booleans into the bitmask. The codec sends the four record components in declaration order, and
 * the four accessor methods unpack the bits on the receiving side. The factory and the accessors
 * must therefore agree on the flag constants.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9135;
import net.minecraft.class_9139;

/**
 * S2C Network Packet carrying a snapshot of the mod's current status flags
 * and player profile metadata.
 */
public record StatusSnapshotPayload(
    String modVersion,
    int schemaVersion,
    int featureFlagsBitmask,   // bit0=teams_enabled, bit1=lobbies_enabled, bit2=gym_enabled, bit3=rocket_enabled
    long profileCreatedAt
) implements class_8710 {

    // Bitmask flag values
    private static final int FLAG_TEAMS    = 1 << 0;
    private static final int FLAG_LOBBIES  = 1 << 1;
    private static final int FLAG_GYM      = 1 << 2;
    private static final int FLAG_ROCKET   = 1 << 3;

    public static final class_8710.class_9154<StatusSnapshotPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "status_snapshot"));

    /**
     * The components are listed in the record's declaration order, so the tuple codec can pass the
     * decoded values straight to the canonical constructor.
     */
    public static final class_9139<class_9129, StatusSnapshotPayload> CODEC = class_9139.method_56905(
        class_9135.field_48554, StatusSnapshotPayload::modVersion,
        class_9135.field_48550, StatusSnapshotPayload::schemaVersion,
        class_9135.field_48550, StatusSnapshotPayload::featureFlagsBitmask,
        class_9135.field_48551, StatusSnapshotPayload::profileCreatedAt,
        StatusSnapshotPayload::new
    );

    /**
     * Builds a payload from boolean feature flags.
     */
    public static StatusSnapshotPayload of(String modVersion, int schemaVersion,
                                            boolean teams, boolean lobbies, boolean gym, boolean rocket,
                                            long profileCreatedAt) {
        // Each true flag ORs in its bit. For example, teams and gym true with the others false
        // gives 1 | 4 = 5.
        int mask = 0;
        if (teams)   mask |= FLAG_TEAMS;
        if (lobbies) mask |= FLAG_LOBBIES;
        if (gym)     mask |= FLAG_GYM;
        if (rocket)  mask |= FLAG_ROCKET;
        return new StatusSnapshotPayload(modVersion, schemaVersion, mask, profileCreatedAt);
    }

    /**
     * Each accessor tests one bit, so bits above bit 3 are carried but ignored. With mask 5,
     * gymEnabled sees 5 & 4 = 4 and returns true, while lobbiesEnabled sees 5 & 2 = 0 and returns
     * false.
     */
    public boolean teamsEnabled()   { return (featureFlagsBitmask & FLAG_TEAMS)   != 0; }
    public boolean lobbiesEnabled() { return (featureFlagsBitmask & FLAG_LOBBIES) != 0; }
    public boolean gymEnabled()     { return (featureFlagsBitmask & FLAG_GYM)     != 0; }
    public boolean rocketEnabled()  { return (featureFlagsBitmask & FLAG_ROCKET)  != 0; }

    @Override
    public class_8710.class_9154<StatusSnapshotPayload> method_56479() {
        return TYPE;
    }
}
