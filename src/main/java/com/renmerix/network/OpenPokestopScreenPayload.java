/*
 * Carries everything needed to open a Pokéstop screen: six text fields, whether the player can
 * spin now, the remaining cooldown, and a staff flag. A single codec writes and reads the fields
 * in record order, so the encoder and decoder must change together.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

public record OpenPokestopScreenPayload(
    String placementId,
    String status,
    String pokestopId,
    String title,
    String category,
    String description,
    boolean canSpin,
    long cooldownRemainingSeconds,
    boolean isStaff
) implements class_8710 {
    public static final class_8710.class_9154<OpenPokestopScreenPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_pokestop_screen")
    );
    
    /**
     * Java evaluates constructor arguments left to right, so the decoder's reads happen in the
     * same order as the writes; swapping two reads of the same kind would silently misassign
     * fields.
     */
    public static final class_9139<class_9129, OpenPokestopScreenPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_10814(payload.placementId);
            buf.method_10814(payload.status);
            buf.method_10814(payload.pokestopId);
            buf.method_10814(payload.title);
            buf.method_10814(payload.category);
            buf.method_10814(payload.description);
            // Booleans take one byte each; the staff flag is the last thing written, after the
            // cooldown.
            buf.method_52964(payload.canSpin);
            // The cooldown is written as a variable-length long, so small values such as 30
            // seconds take a single byte; it must be read back with the matching variable-length
            // read.
            buf.method_10791(payload.cooldownRemainingSeconds);
            buf.method_52964(payload.isStaff);
        },
        buf -> new OpenPokestopScreenPayload(
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.method_19772(),
            buf.readBoolean(),
            buf.method_10792(),
            buf.readBoolean()
        )
    );

    @Override
    public class_8710.class_9154<OpenPokestopScreenPayload> method_56479() {
        return TYPE;
    }
}
