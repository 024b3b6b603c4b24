/*
 * Implements RealGymBattleProvider as permanently unavailable: it turns down every battle request
 * with one fixed reason and never reads the server, gym, challenger or defenders passed in.
 */
package com.renmerix.gym;

import com.renmerix.core.api.RealGymBattleProvider;

import java.util.List;
import java.util.UUID;

import net.minecraft.server.MinecraftServer;

/**
 * Real gym battle provider that is never available: every attempt is rejected with
 * {@link #BLOCK_REASON}.
 */
public final class BlockedCobblemonGymBattleProvider implements RealGymBattleProvider {
    /**
     * This text is the only rejection reason the provider ever returns, passed unchanged to
     * RealBattleAttemptResult.rejected.
     */
    public static final String BLOCK_REASON = "Combate real bloqueado (M4D): la API pública de Cobblemon "
            + "no permite iniciar un combate contra un defensor asignado sin generar una entidad "
            + "(BattleBuilder.pve/pvn exigen una PokemonEntity/NPCEntity ya en el mundo, prohibido) o sin "
            + "arriesgar datos reales de Pokémon (pvp1v1/pvp2v2 exigen ambos jugadores conectados y pueden "
            + "ajustar nivel). Ver docs/DECISIONS.md D-051.";

    @Override
    public boolean isAvailable() {
        return false;
    }

    @Override
    public RealBattleAttemptResult attemptBattle(MinecraftServer server, GymRecord gym, UUID challengerUuid,
            List<DefenderAssignment> orderedDefenders) {
        return RealBattleAttemptResult.rejected(BLOCK_REASON);
    }
}
