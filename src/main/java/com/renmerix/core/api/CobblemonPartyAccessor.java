/*
 * Looks up a player's party members per server, either by slot or by Pokémon UUID, and returns
 * Optionals or snapshot lists.
 */
package com.renmerix.core.api;

import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

public interface CobblemonPartyAccessor {
    boolean isAvailable();

    boolean pokemonExistsInParty(MinecraftServer server, UUID playerUuid, UUID pokemonUuid);

    Optional<PartySlotPokemon> resolvePartySlot(MinecraftServer server, UUID playerUuid, int partySlot);

    Optional<PartySlotPokemon> resolveByPokemonUuid(MinecraftServer server, UUID playerUuid, UUID pokemonUuid);

    List<PlayerPartyMemberSnapshot> resolvePartyOverview(MinecraftServer server, UUID playerUuid);

    /**
     * The default ignores boxLimit and returns only the party overview; PC boxes appear only in
     * implementations that override it.
     */
    default List<PlayerPartyMemberSnapshot> resolvePartyAndPcOverview(MinecraftServer server, UUID playerUuid, int boxLimit) {
        return resolvePartyOverview(server, playerUuid);
    }

    /**
     * This method and the two marker methods below do nothing by default, so implementations may
     * leave them out.
     */
    default void recallIfSpawned(MinecraftServer server, UUID playerUuid, UUID pokemonUuid) {}

    default void attachGymDefenderMarker(MinecraftServer server, UUID playerUuid, UUID pokemonUuid, String gymName) {}

    default void removeGymDefenderMarker(MinecraftServer server, UUID playerUuid, UUID pokemonUuid) {}
}
