/*
 * Describes one Rocket encounter at a Pokéstop (leader, dialogue, shadow Pokémon species, level
 * and shininess, and whether it was already beaten) for opening the encounter screen. Encoding and
 * decoding follow the record order.
 */
package com.renmerix.network;

import net.minecraft.class_2960;
import net.minecraft.class_8710;
import net.minecraft.class_9129;
import net.minecraft.class_9139;

/**
 * Carries Rocket encounter data to open the encounter screen.
 */
public record OpenRocketEncounterPayload(
    String pokestopId,
    String leaderType,
    String leaderName,
    String dialogue,
    String shadowSpecies,
    int pokemonLevel,
    boolean shadowShiny,
    boolean alreadyDefeated
) implements class_8710 {
    public static final class_8710.class_9154<OpenRocketEncounterPayload> TYPE = new class_8710.class_9154<>(
        class_2960.method_60655("cobble_go_odyssey", "open_rocket_encounter")
    );

    /**
     * Five strings come first, then a fixed four-byte int, then two one-byte booleans; the
     * decoder's argument list repeats that sequence exactly.
     */
    public static final class_9139<class_9129, OpenRocketEncounterPayload> CODEC = class_9139.method_56437(
        (buf, payload) -> {
            buf.method_10814(payload.pokestopId);
            buf.method_10814(payload.leaderType);
            buf.method_10814(payload.leaderName);
            buf.method_10814(payload.dialogue);
            buf.method_10814(payload.shadowSpecies);
            // The level is written as a plain four-byte int, not a variable-length int, so the
            // decoder reads it with readInt.
            buf.method_53002(payload.pokemonLevel);
            // Shiny comes before already-defeated on both sides; swapping them would show the
            // wrong state without any decoding error.
            buf.method_52964(payload.shadowShiny);
            buf.method_52964(payload.alreadyDefeated);
        },
        buf -> new OpenRocketEncounterPayload(
            buf.method_19772(), buf.method_19772(), buf.method_19772(), buf.method_19772(),
            buf.method_19772(), buf.readInt(), buf.readBoolean(), buf.readBoolean()
        )
    );

    @Override
    public class_8710.class_9154<OpenRocketEncounterPayload> method_56479() {
        return TYPE;
    }
}
