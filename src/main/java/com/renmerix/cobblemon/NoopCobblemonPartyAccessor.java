/*
 * Each method ignores its arguments and returns a constant: false, an empty Optional or an empty
 * list.
 */
package com.renmerix.cobblemon;

import com.renmerix.core.api.CobblemonPartyAccessor;
import com.renmerix.core.api.PartySlotPokemon;
import com.renmerix.core.api.PlayerPartyMemberSnapshot;

import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Party accessor that always reports unavailable and resolves nothing.
 */
public final class NoopCobblemonPartyAccessor implements CobblemonPartyAccessor {
    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public boolean pokemonExistsInParty(MinecraftServer server, UUID ownerUuid, UUID pokemonUuid) {
        return false;
    }

    /**
     * slot1To6 is never range-checked, so values such as 0 or 7 also give an empty result rather
     * than an error.
     */
    @Override
    public Optional<PartySlotPokemon> resolvePartySlot(MinecraftServer server, UUID ownerUuid, int slot1To6) {
        return Optional.empty();
    }

    @Override
    public Optional<PartySlotPokemon> resolveByPokemonUuid(MinecraftServer server, UUID ownerUuid, UUID pokemonUuid) {
        return Optional.empty();
    }

    @Override
    public List<PlayerPartyMemberSnapshot> resolvePartyOverview(MinecraftServer server, UUID ownerUuid) {
        // The returned list is immutable; adding to it throws UnsupportedOperationException.
        return Collections.emptyList();
    }
}
