/*
 * Converts a RocketInvasionRecord to and from an NBT compound, with one key per record field.
 * write stores the leader type by enum name and both lists as string lists. read reverses this,
 * rebuilds the party from the rescue species when no party entries are stored, and drops
 * defeated-player entries that are not valid UUIDs.
 */
package com.renmerix.rocket;

import java.util.ArrayList;
import java.util.List;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;

public final class RocketInvasionRecordCodec {
    private RocketInvasionRecordCodec() {
    }

    public static class_2487 write(RocketInvasionRecord record) {
        class_2487 nbt = new class_2487();
        nbt.method_25927("invasionId", record.invasionId());
        nbt.method_25927("pokestopId", record.pokestopId());
        nbt.method_10582("dimensionKey", record.dimensionKey());
        nbt.method_10549("x", record.x());
        nbt.method_10549("y", record.y());
        nbt.method_10549("z", record.z());
        // Stores the constant's name; read hands that string to RocketLeaderType.fromString.
        nbt.method_10582("leaderType", record.leaderType().name());
        nbt.method_10582("leaderName", record.leaderName());
        nbt.method_10582("dialogue", record.dialogue());
        nbt.method_10582("shadowSpecies", record.shadowSpecies());
        nbt.method_10556("shadowShiny", record.shadowShiny());
        class_2499 party = new class_2499();
        // List order is kept, so the party reads back in the same slot order.
        for (String species : record.partySpecies()) party.add(class_2519.method_23256(species));
        nbt.method_10566("partySpecies", party);
        nbt.method_10569("pokemonLevel", record.pokemonLevel());
        nbt.method_10544("startedAt", record.startedAt());
        nbt.method_10544("expiresAt", record.expiresAt());
        nbt.method_10556("isPurified", record.isPurified());
        class_2499 defeatedList = new class_2499();
        // A null defeated list is written as an empty list under the same key.
        if (record.defeatedPlayerUuids() != null) {
            for (UUID uuid : record.defeatedPlayerUuids()) {
                // UUIDs are stored as text so that read can parse them with UUID.fromString.
                defeatedList.add(class_2519.method_23256(uuid.toString()));
            }
        }
        nbt.method_10566("defeatedPlayers", defeatedList);
        return nbt;
    }

    public static RocketInvasionRecord read(class_2487 nbt) {
        UUID invasionId = nbt.method_25926("invasionId");
        UUID pokestopId = nbt.method_25926("pokestopId");
        String dimensionKey = nbt.method_10558("dimensionKey");
        double x = nbt.method_10574("x");
        double y = nbt.method_10574("y");
        double z = nbt.method_10574("z");
        RocketLeaderType leaderType = RocketLeaderType.fromString(nbt.method_10558("leaderType"));
        String leaderName = nbt.method_10558("leaderName");
        String dialogue = nbt.method_10558("dialogue");
        String shadowSpecies = nbt.method_10558("shadowSpecies");
        boolean shadowShiny = nbt.method_10577("shadowShiny");
        List<String> partySpecies = new ArrayList<>();
        // 8 = tipo de etiqueta NBT de cadena
        class_2499 party = nbt.method_10554("partySpecies", 8);
        for (int i = 0; i < party.size(); i++) partySpecies.add(party.method_10608(i));
        // With no party entries read and a non-blank rescue species, the party becomes that
        // species alone, the same shape the shortest create overload builds.
        if (partySpecies.isEmpty() && !shadowSpecies.isBlank()) partySpecies.add(shadowSpecies);
        int pokemonLevel = nbt.method_10550("pokemonLevel");
        long startedAt = nbt.method_10537("startedAt");
        long expiresAt = nbt.method_10537("expiresAt");
        boolean isPurified = nbt.method_10577("isPurified");

        List<UUID> defeatedPlayers = new ArrayList<>();
        class_2499 defeatedList = nbt.method_10554("defeatedPlayers", 8);
        for (int i = 0; i < defeatedList.size(); i++) {
            // An entry that fails to parse is skipped, and the remaining entries are kept.
            try {
                defeatedPlayers.add(UUID.fromString(defeatedList.method_10608(i)));
            } catch (Exception ignored) {
            }
        }

        // The canonical constructor takes expiresAt as stored instead of recomputing it, and
        // receives the lists built above as they are.
        return new RocketInvasionRecord(
                invasionId, pokestopId, dimensionKey, x, y, z, leaderType, leaderName, dialogue,
                shadowSpecies, shadowShiny, partySpecies, pokemonLevel, startedAt, expiresAt, defeatedPlayers, isPurified
        );
    }
}
