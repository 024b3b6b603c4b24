package com.renmerix.command;

import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.DefenderMutationResult;
import com.renmerix.gym.GymMutationResult;
import com.renmerix.gym.GymRecord;
import com.renmerix.gym.GymState;
import com.renmerix.gym.MotivationApplicationResult;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.gym.OdysseyGymMarkerBlock;
import com.renmerix.gym.TerritorialSessionState;
import com.renmerix.team.TeamId;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;

import java.nio.charset.StandardCharsets;
import java.util.List;
import java.util.Optional;
import java.util.UUID;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

/**
 * Comandos de prueba para probar el ciclo de gimnasios en solitario.
 *
 * <p>Permiten a un operador montar y repetir el escenario completo: un gimnasio de otro
 * equipo, luego atacarlo como rival y ver cómo va bajando a 0, y por último reconquistarlo.
 * Aquí se escenifica a mano para poder probar todo sin depender de que aparezcan otros
 * jugadores.</p>
 */
public final class OdysseyGymTestCommands {
    /** Defensores del rival para el gimnasio de prueba. */
    private static final List<String> RIVAL_DEFENDERS = List.of(
            "pidgeot level=18", "raichu level=18", "sandslash level=18");
    /** Atacante del rival al probar el ataque contra un gimnasio propio. */
    private static final String RIVAL_ATTACKER = "dragonite level=80";

    private OdysseyGymTestCommands() {
    }

    /**
     * The veces argument is bounded to 1..5 by IntegerArgumentType. Omitting it runs a single
     * attack.
     */
    public static void register(CommandDispatcher<class_2168> dispatcher) {
        dispatcher.register(class_2170.method_9247("odyssey")
                .then(class_2170.method_9247("prueba")
                        .requires(source -> source.method_9259(2))
                        // 1) Da el gimnasio a un rival: lo vacía, lo reclama para su equipo
                        //    y coloca defensores suyos.
                        .then(class_2170.method_9247("gimnasio-rival")
                                .executes(context -> rivalGym(context.getSource().method_9207())))
                        // 2) El rival ataca mi gimnasio y gana: se aplica la pérdida de
                        //    motivación a mis defensores; se puede repetir hasta que quede vacío.
                        .then(class_2170.method_9247("atacar-mi-gimnasio")
                                .executes(context -> attackMyGym(context.getSource().method_9207(), 1))
                                .then(class_2170.method_9244("veces", IntegerArgumentType.integer(1, 5))
                                        .executes(context -> attackMyGym(context.getSource().method_9207(),
                                                IntegerArgumentType.getInteger(context, "veces")))))));
    }

    private static int rivalGym(class_3222 player) {
        var server = player.field_13995;
        Optional<GymRecord> found = lookedAtGym(player);
        // lookedAtGym has already told the player why, so this just returns 0.
        if (found.isEmpty()) {
            return 0;
        }
        TeamId own = RenmeRix.teams().currentTeam(server, player.method_5667());
        if (own == TeamId.NONE) {
            player.method_43496(class_2561.method_43470("§cPrimero elige un equipo."));
            return 0;
        }
        // rivalOf never returns the caller's own team here, because NONE was rejected above. The
        // rival is re-assigned on every run so its team always matches rivalTeam.
        TeamId rivalTeam = rivalOf(own);
        UUID rival = rivalUuid(rivalTeam);
        RenmeRix.teams().assign(server, rival, rivalTeam);

        GymRecord gym = found.get();
        UUID gymId = gym.gymId();
        // Empieza limpio: echa a los defensores anteriores y deja el gimnasio reclamable.
        RenmeRix.gymDefenders().adminKickAllDefenders(server, gymId);
        // Re-read after kicking, because the kick may rewrite the stored record. The earlier
        // snapshot is only a fallback if the lookup finds nothing.
        gym = RenmeRix.gyms().find(server, gymId).orElse(gym);
        // EMPTY and VACANT are left untouched. Any other state is stored as vacant at the current
        // time so the claim below can succeed.
        if (gym.state() != GymState.EMPTY && gym.state() != GymState.VACANT) {
            OdysseySavedData.get(server).putGym(gym.withVacantAfterDefendersExpelled(System.currentTimeMillis()));
        }
        GymMutationResult claim = RenmeRix.gyms().claim(server, gymId, rival, rivalTeam);
        if (!claim.success()) {
            player.method_43496(class_2561.method_43470("§cNo se pudo dar el gimnasio al rival: " + claim.reason()));
            return 0;
        }

        // Coloca los defensores del rival usando los primeros slots libres de su equipo.
        PlayerPartyStore party = freshParty(server, rival, RIVAL_DEFENDERS);
        int placed = 0;
        // assignFromPartySlot takes 1-based slots while party.get is 0-based, hence slot - 1. The
        // loop stops after the three RIVAL_DEFENDERS are placed or after slot 6. Stationed Pokémon
        // are skipped so one Pokémon is never assigned twice.
        for (int slot = 1; slot <= 6 && placed < RIVAL_DEFENDERS.size(); slot++) {
            Pokemon pokemon = party.get(slot - 1);
            if (pokemon == null || OdysseySavedData.get(server).isPokemonStationed(pokemon.getUuid())) {
                continue;
            }
            DefenderMutationResult result = RenmeRix.gymDefenders()
                    .assignFromPartySlot(server, gymId, rival, slot);
            if (result.success()) {
                placed++;
            }
        }
        player.method_43496(class_2561.method_43470("§a✔ Gimnasio de prueba listo: ahora es del Equipo "
                + rivalTeam.name() + " con " + placed + " defensores (nivel 18). §fÁbrelo y combate hasta"
                + " que pierdan la motivación; cuando quede vacío, reclámalo para tu equipo."));
        // Succeeds only if at least one defender was placed, even though the claim already went
        // through.
        return placed > 0 ? 1 : 0;
    }

    private static int attackMyGym(class_3222 player, int times) {
        var server = player.field_13995;
        Optional<GymRecord> found = lookedAtGym(player);
        if (found.isEmpty()) {
            return 0;
        }
        GymRecord gym = found.get();
        if (RenmeRix.gymDefenders().defendersOf(server, gym.gymId()).isEmpty()) {
            player.method_43496(class_2561.method_43470("§cEse gimnasio no tiene defensores. Reclámalo y deja un Pokémon primero."));
            return 0;
        }
        // The attacker always belongs to a team other than the gym owner's. For a MYSTIC gym it is
        // VALOR; for any other owner it is MYSTIC.
        TeamId rivalTeam = rivalOf(gym.ownerTeam());
        UUID rival = rivalUuid(rivalTeam);
        RenmeRix.teams().assign(server, rival, rivalTeam);
        PlayerPartyStore party = freshParty(server, rival, List.of(RIVAL_ATTACKER));
        // Usa el primer Pokémon de la party que no esté destinado en un gimnasio.
        int attackerSlot = 1;
        for (int slot = 0; slot < 6; slot++) {
            Pokemon pokemon = party.get(slot);
            if (pokemon != null && !OdysseySavedData.get(server).isPokemonStationed(pokemon.getUuid())) {
                attackerSlot = slot + 1;
                break;
            }
        }

        int wins = 0;
        // Stops at the first attempt the rival does not win, or once no defenders remain. At most
        // times attacks are made.
        for (int i = 0; i < times; i++) {
            var session = RenmeRix.territorialCombat()
                    .attemptChallenge(server, gym.gymId(), rival, attackerSlot);
            if (session.state() != TerritorialSessionState.CHALLENGER_WON) {
                player.method_43496(class_2561.method_43470("§eEl rival no pudo atacar: " + session.resultReason()));
                break;
            }
            MotivationApplicationResult applied = RenmeRix.gymMotivation()
                    .applyTerritorialCombatResult(server, session.sessionId());
            // Counted as a win even when the result was not applied. The message reports that case
            // separately.
            wins++;
            player.method_43496(class_2561.method_43470("§c⚔ Un entrenador del Equipo " + rivalTeam.name()
                    + " atacó tu gimnasio y ganó: " + (applied.applied()
                    ? applied.defendersAffected() + " defensor(es) perdieron motivación."
                    : "no se aplicó el resultado.")));
            if (RenmeRix.gymDefenders().defendersOf(server, gym.gymId()).isEmpty()) {
                player.method_43496(class_2561.method_43470("§c✕ Tus defensores se quedaron sin motivación y"
                        + " volvieron contigo. El gimnasio quedó libre."));
                break;
            }
        }
        if (wins > 0) {
            player.method_43496(class_2561.method_43470("§7Dales bayas desde el gimnasio para devolverles la motivación."));
        }
        // The command result is the number of wins, 0..times.
        return wins;
    }

    private static Optional<GymRecord> lookedAtGym(class_3222 player) {
        Optional<OdysseyGymBlockEntity> be = StructureCommandTargeting.lookedAt(player, OdysseyGymBlockEntity.class);
        if (be.isEmpty()) {
            player.method_43496(class_2561.method_43470("§cMira directamente al gimnasio que quieres usar para la prueba."));
            return Optional.empty();
        }
        // The gym is looked up by dimension id plus the looked-at block position. A block entity
        // with no registered gym still fails.
        Optional<GymRecord> gym = OdysseyGymMarkerBlock.findNearbyGym(
                player.field_13995, player.method_37908().method_27983().method_29177().toString(), be.get().method_11016());
        if (gym.isEmpty()) {
            player.method_43496(class_2561.method_43470("§cEse gimnasio todavía no está registrado."));
        }
        return gym;
    }

    private static TeamId rivalOf(TeamId team) {
        // Any team other than MYSTIC, including NONE, maps to MYSTIC.
        return team == TeamId.MYSTIC ? TeamId.VALOR : TeamId.MYSTIC;
    }

    /** UUID estable por equipo para el rival de prueba (reutilizable entre ensayos). */
    private static UUID rivalUuid(TeamId team) {
        // nameUUIDFromBytes is deterministic. The same team always yields the same UUID, across
        // restarts too, so the same test rival and its stationed Pokémon are reused.
        return UUID.nameUUIDFromBytes(("odyssey-rival-de-prueba-" + team.name()).getBytes(StandardCharsets.UTF_8));
    }

    /**
     * Quita de la party del rival los Pokémon no destinados en gimnasios y añade, curados,
     * los Pokémon pedidos; devuelve su PartyStore.
     */
    private static PlayerPartyStore freshParty(MinecraftServer server, UUID rival, List<String> specs) {
        // Party slots are read 0..5 here. Stationed Pokémon are kept so the defenders placed in
        // gyms stay valid.
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(rival, server.method_30611());
        for (int slot = 0; slot < 6; slot++) {
            Pokemon existing = party.get(slot);
            if (existing != null && !OdysseySavedData.get(server).isPokemonStationed(existing.getUuid())) {
                party.remove(existing);
            }
        }
        for (String spec : specs) {
            Pokemon pokemon = PokemonProperties.Companion.parse(spec).create(null);
            // Healed so every run starts from full HP regardless of earlier tests.
            pokemon.heal();
            party.add(pokemon);
        }
        return party;
    }
}
