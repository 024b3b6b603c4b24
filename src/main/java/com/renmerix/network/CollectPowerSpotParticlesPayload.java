/*
 * Defines a payload of a single block position under the id collect_powerspot_particles. The
 * receiver tells it apart from the claim and confirm payloads, which have the same one-position
 * layout, only by its TYPE.
 */
package com.renmerix.network;

import net.minecraft.class_2338;
import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Request to collect particles at the power spot located at {@code spotPos}.
 */
public record CollectPowerSpotParticlesPayload(class_2338 spotPos) implements class_8710 {

    public static final class_8710.class_9154<CollectPowerSpotParticlesPayload> TYPE =
            new class_8710.class_9154<>(class_2960.method_60655("cobble_go_odyssey", "collect_powerspot_particles"));

    /**
     * Uses the same method_10807/method_10811 pair as the other position payloads. Changing one
     * side without the other would desynchronize the buffer for every reader of this type.
     */
    public static final class_9139<class_9129, CollectPowerSpotParticlesPayload> CODEC =
            class_9139.method_56437(
                    (b, p) -> b.method_10807(p.spotPos),
                    b -> new CollectPowerSpotParticlesPayload(b.method_10811())
            );

    @Override
    public class_8710.class_9154<CollectPowerSpotParticlesPayload> method_56479() { return TYPE; }
}
