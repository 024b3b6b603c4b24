/*
 * Registers staff commands under the odyssey literal that act on the power spot the player is
 * looking at, on the player's own Max Particle balance, on their Cobblemon party and on the raid
 * arena, plus the dynamax starter subcommands. register builds two Brigadier trees on the same
 * root literal, and each executes lambda hands the source and its parsed arguments to a private
 * execute method. Those methods share one pattern: get the player from the source, send an error
 * and return 0 when there is none, then call the power spot, profile or Cobblemon services and
 * report back, returning 1 or a count. Methods that change a spot resolve it through
 * findNearestSpot, which uses what the player is looking at rather than distance.
 */
package com.renmerix.command;

import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseyProfile;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.powerspot.DynamaxStarterService;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.renmerix.powerspot.PowerSpotConfig;
import com.renmerix.powerspot.PowerSpotMinimonIntegration;
import com.mojang.brigadier.CommandDispatcher;
import com.mojang.brigadier.arguments.IntegerArgumentType;
import com.mojang.brigadier.arguments.StringArgumentType;

import net.minecraft.class_2168;
import net.minecraft.class_2170;
import net.minecraft.class_2561;
import net.minecraft.class_3222;

public final class OdysseyPowerSpotCommands {

    /**
     * Level passed to method_9259 in the requires predicates; it gates the whole powerspot branch
     * and reset_starter, while claim_starter and starter have no requires at all.
     */
    private static final int PERMISSION_LEVEL_STAFF = 2;

    private OdysseyPowerSpotCommands() {
    }

    public static void register(CommandDispatcher<net.minecraft.class_2168> dispatcher) {
        // Optional arguments nest, so each shorter form needs its own executes with defaults:
        // spawn with species alone uses tier 5 and 45 minutes, adding tier keeps 45 minutes, and
        // minutes is only reachable after tier. harvest without minutes uses 60, testcatch without
        // species uses charizard, and upgrademax without slot passes 0, which executeUpgradeMax
        // treats as the whole party. The argument types bound tier and slot to 1..6 and minutes to
        // 1..1440, so out-of-range input is rejected before any handler runs.
        dispatcher.register(class_2170.method_9247("odyssey")
            .then(class_2170.method_9247("powerspot")
                .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF))
                .then(class_2170.method_9247("spawn")
                    .then(class_2170.method_9244("species", StringArgumentType.word())
                        .executes(ctx -> executeSpawn(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "species"),
                            5, // Default tier 5
                            45 // Default duration 45 min
                        ))
                        .then(class_2170.method_9244("tier", IntegerArgumentType.integer(1, 6))
                            .executes(ctx -> executeSpawn(
                                ctx.getSource(),
                                StringArgumentType.getString(ctx, "species"),
                                IntegerArgumentType.getInteger(ctx, "tier"),
                                45 // Default duration 45 min
                            ))
                            .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 24 * 60))
                                .executes(ctx -> executeSpawn(
                                    ctx.getSource(),
                                    StringArgumentType.getString(ctx, "species"),
                                    IntegerArgumentType.getInteger(ctx, "tier"),
                                    IntegerArgumentType.getInteger(ctx, "minutes")
                                ))
                            )
                        )
                    )
                )
                .then(class_2170.method_9247("harvest")
                    .executes(ctx -> executeHarvest(ctx.getSource(), 60)) // Default 1 hr
                    .then(class_2170.method_9244("minutes", IntegerArgumentType.integer(1, 24 * 60))
                        .executes(ctx -> executeHarvest(
                            ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "minutes")
                        ))
                    )
                )
                .then(class_2170.method_9247("reset")
                    .executes(ctx -> executeReset(ctx.getSource()))
                )
                .then(class_2170.method_9247("mp")
                    .then(class_2170.method_9247("add")
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(1, 10000))
                            .executes(ctx -> executeAddMp(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "amount")
                            ))
                        )
                    )
                    .then(class_2170.method_9247("set")
                        .then(class_2170.method_9244("amount", IntegerArgumentType.integer(0, 10000))
                            .executes(ctx -> executeSetMp(
                                ctx.getSource(),
                                IntegerArgumentType.getInteger(ctx, "amount")
                            ))
                        )
                    )
                )
                .then(class_2170.method_9247("testcatch")
                    .executes(ctx -> executeTestCatch(ctx.getSource(), "charizard"))
                    .then(class_2170.method_9244("species", StringArgumentType.word())
                        .executes(ctx -> executeTestCatch(
                            ctx.getSource(),
                            StringArgumentType.getString(ctx, "species")
                        ))
                    )
                )
                .then(class_2170.method_9247("upgrademax")
                    .executes(ctx -> executeUpgradeMax(ctx.getSource(), 0))
                    .then(class_2170.method_9244("slot", IntegerArgumentType.integer(1, 6))
                        .executes(ctx -> executeUpgradeMax(
                            ctx.getSource(),
                            IntegerArgumentType.getInteger(ctx, "slot")
                        ))
                    )
                )
                .then(class_2170.method_9247("win")
                    .executes(ctx -> executeWin(ctx.getSource()))
                )
            )
        );

        // Registering the odyssey literal a second time merges into the existing root node, so
        // dynamax ends up beside powerspot rather than replacing it.
        dispatcher.register(class_2170.method_9247("odyssey")
            .then(class_2170.method_9247("dynamax")
                .then(class_2170.method_9247("reset_starter")
                    .requires(source -> source.method_9259(PERMISSION_LEVEL_STAFF))
                    .executes(ctx -> {
                        class_3222 player = ctx.getSource().method_44023();
                        // A source without a player returns 0 silently here, while the other
                        // handlers send an error message first.
                        if (player == null) return 0;
                        // The rollback is keyed by player.method_5667() in the saved data obtained
                        // from player.field_13995.
                        OdysseySavedData.get(player.field_13995).rollbackStarterDynamax(player.method_5667());
                        ctx.getSource().method_9226(() -> class_2561.method_43470("§aInicial Dinamax reiniciado. Guarda tus Dinamax en el PC y toca un Power Spot."), false);
                        return 1;
                    })
                )
                .then(class_2170.method_9247("claim_starter")
                    .then(class_2170.method_9244("species", StringArgumentType.word())
                        .executes(ctx -> {
                            class_2168 source = ctx.getSource();
                            class_3222 player = source.method_44023();
                            if (player == null) {
                                source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
                                return 0;
                            }
                            String species = StringArgumentType.getString(ctx, "species");
                            // claimStarter's boolean maps to 1 or 0, and this lambda sends no
                            // message of its own.
                            return DynamaxStarterService.claimStarter(player, species) ? 1 : 0;
                        })
                    )
                )
                .then(class_2170.method_9247("starter")
                    .executes(ctx -> {
                        class_2168 source = ctx.getSource();
                        class_3222 player = source.method_44023();
                        if (player == null) {
                            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
                            return 0;
                        }
                        DynamaxStarterService.sendStarterOfferMessage(player);
                        return 1;
                    })
                )
            )
        );
    }

    /**
     * No distance search happens despite the name: it returns whatever
     * StructureCommandTargeting.lookedAt resolves for the player, or null when that Optional is
     * empty, which callers turn into a "look at the node" error.
     */
    private static OdysseyPowerSpotBlockEntity findNearestSpot(class_3222 player) {
        return StructureCommandTargeting.lookedAt(player, OdysseyPowerSpotBlockEntity.class).orElse(null);
    }

    /**
     * The species word doubles as a tier selector, and CP is taken from the final tier, so the
     * numeric check must run before the CP switch.
     */
    private static int executeSpawn(class_2168 source, String species, int tier, int minutes) {
      class_3222 player = source.method_44023();
      if (player == null) {
          source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
          return 0;
      }

      OdysseyPowerSpotBlockEntity be = findNearestSpot(player);
      if (be == null) {
          source.method_9213(class_2561.method_43470("§cMira directamente el Nodo de poder que quieres modificar."));
          return 0;
      }

      // Si el parámetro species es un número entre 1 y 6, se interpreta como el TIER y se elige un jefe de ese tier
      int parsedTier = -1;
      // Any parse failure, including an ordinary species name, leaves parsedTier at -1 so the word
      // is used as a species.
      try {
          parsedTier = Integer.parseInt(species);
      } catch (Exception ignored) {}

      // Example: "spawn 3" sets tier 3 and draws a tier-3 boss, overriding any explicit tier
      // argument; "spawn 7" is not a tier and goes on as the species string "7".
      if (parsedTier >= 1 && parsedTier <= 6) {
          tier = parsedTier;
          species = pickBossForTier(be, tier);
      }

      // CP según el tier
      int cp = switch (tier) {
          // Only tiers 3, 5 and 6 have their own CP, so tiers 1, 2 and 4 all get the default 8500.
          case 3 -> 24000;
          case 5 -> 48000;
          case 6 -> 62000;
          default -> 8500;
      };

      be.spawnBattle(species, tier, cp, minutes);
      // species and tier were reassigned above, and the feedback lambda can only capture
      // effectively final variables, hence these copies.
      String finalSpecies = species;
      int finalTier = tier;
      source.method_9226(() -> class_2561.method_43470(String.format(
          "§d⚡ ¡Combate Max iniciado en el Power Spot! (%s Tier %d, %d minutos)",
          finalSpecies.toUpperCase(), finalTier, minutes
      )), true);
      return 1;
    }

    /**
     * Gathers configured bosses of exactly this tier whose species pass isValidMaxSpecies; a null
     * bosses list counts as no matches.
     */
    private static String pickBossForTier(OdysseyPowerSpotBlockEntity be, int tier) {
        PowerSpotConfig config = be.getConfig();
        java.util.List<String> matches = new java.util.ArrayList<>();
        
        if (config.bosses != null) {
            for (PowerSpotConfig.DynamaxBossEntry b : config.bosses) {
                if (b.tier == tier && PowerSpotMinimonIntegration.isValidMaxSpecies(b.species)) {
                    matches.add(b.species);
                }
            }
        }
        
        if (!matches.isEmpty()) {
            // Uniform pick with a fresh Random; with a single match that species is always
            // returned.
            return matches.get(new java.util.Random().nextInt(matches.size()));
        }
        
        // Fallbacks por Tier si no hay jefes válidos configurados para ese tier
        return switch (tier) {
            // Reached only when no configured boss qualifies; tiers 2 and 4 land on the default
            // snorlax.
            case 1 -> "pikachu";
            case 3 -> "butterfree";
            case 5 -> "machamp";
            case 6 -> "charizard";
            default -> "snorlax";
        };
    }

    private static int executeHarvest(class_2168 source, int minutes) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        OdysseyPowerSpotBlockEntity be = findNearestSpot(player);
        if (be == null) {
            source.method_9213(class_2561.method_43470("§cMira directamente el Nodo de poder que quieres modificar."));
            return 0;
        }

        // minutes is 1..1440 from the argument, or 60 from the bare harvest literal.
        be.setHarvestOnly(minutes);
        source.method_9226(() -> class_2561.method_43470(String.format(
                "§a🍇 Power Spot puesto en modo Recolección Pacífica (sin combate por %d minutos).",
                minutes
        )), true);
        return 1;
    }

    private static int executeReset(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        OdysseyPowerSpotBlockEntity be = findNearestSpot(player);
        if (be == null) {
            source.method_9213(class_2561.method_43470("§cMira directamente el Nodo de poder que quieres modificar."));
            return 0;
        }

        // The cooldown is cleared and the battle forced active before the boss rotates, then a
        // fresh expiry is set 45 minutes (2,700,000 ms) from now.
        be.setDefeatedCooldownUntil(0L);
        be.setBattleActive(true);
        be.rotateRandomBoss();
        be.setCycleExpiryTime(System.currentTimeMillis() + (45 * 60 * 1000L)); // 45 min default

        // Runs after every setter so the mark and the method_8413 call carry the new values;
        // method_8413 gets the spot's position, its current state as both old and new state, and
        // flag 3.
        be.method_5431();
        if (player.method_37908() != null) {
            player.method_37908().method_8413(be.method_11016(), be.method_11010(), be.method_11010(), 3);
        }

        source.method_9226(() -> class_2561.method_43470("§a✔ Cooldowns reiniciados y nuevo jefe Dinamax generado."), true);
        return 1;
    }

    private static int executeAddMp(class_2168 source, int amount) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        // The cap starts at 1000 and becomes powerspot.maxMpCapacity only when the config service
        // and its config are present; any Throwable while reading keeps 1000.
        int max = 1000;
        try {
            if (RenmeRix.configService() != null && RenmeRix.configService().config() != null) {
                max = RenmeRix.configService().config().powerspot.maxMpCapacity;
            }
        } catch (Throwable ignored) {
        }

        // The cap is passed into addMaxParticles, and the returned balance is what the message
        // shows as total/max.
        int total = RenmeRix.profiles().addMaxParticles(player.field_13995, player.method_5667(), amount, max);
        // max may be reassigned in the try block, so an effectively final copy is needed for the
        // lambda.
        int displayMax = max;
        source.method_9226(() -> class_2561.method_43470(String.format(
                "§d✦ Añadidas +%d Partículas Max (MP). Saldo actual: %d/%d MP",
                amount, total, displayMax
        )), true);
        return 1;
    }

    private static int executeSetMp(class_2168 source, int amount) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        // No capacity is read here; the argument type alone bounds amount to 0..10000.
        OdysseyProfile profile = RenmeRix.profiles().getOrCreate(player.field_13995, player.method_5667());
        // The value returned by withMaxParticles, stamped with the current time, is what update
        // stores for this player.
        RenmeRix.profiles().update(player.field_13995, profile.withMaxParticles(amount, System.currentTimeMillis()));

        source.method_9226(() -> class_2561.method_43470(String.format(
                "§d✦ Saldo de Partículas Max establecido en: %d MP",
                amount
        )), true);
        return 1;
    }

    private static int executeTestCatch(class_2168 source, String species) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        // The species word is passed through unchecked; whether the phase can start is decided
        // entirely by startAdminTestCatchPhase.
        boolean success = MaxBattleArenaManager.startAdminTestCatchPhase(player, species);
        if (success) {
            source.method_9226(() -> class_2561.method_43470(String.format(
                    "§a⚡ ¡Iniciando prueba de Zona de Captura (Pokéball) con %s! Se te ha entregado 1 Honor Ball.",
                    species.toUpperCase()
            )), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470("§cNo se pudo iniciar la fase de captura. Revisa la dimensión de arena."));
            return 0;
        }
    }

    private static int executeWin(class_2168 source) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        // The result depends only on adminWinCurrentRaid; on false the player gets an error and
        // the command returns 0.
        boolean success = MaxBattleArenaManager.adminWinCurrentRaid(player);
        if (success) {
            source.method_9226(() -> class_2561.method_43470(
                    "§a⚡ ¡Victoria concedida! Pasando a la Zona de Captura Pokéball..."
            ), true);
            return 1;
        } else {
            source.method_9213(class_2561.method_43470(
                    "§cNo estás dentro de una raid activa para forzar la victoria. Usa '/odyssey testcatch [species]' para probar la captura directamente."
            ));
            return 0;
        }
    }

    /**
     * slot 0 means scan the whole party, and 1..6 picks one slot; the result is the number of
     * Pokémon upgraded.
     */
    private static int executeUpgradeMax(class_2168 source, int slot) {
        class_3222 player = source.method_44023();
        if (player == null) {
            source.method_9213(class_2561.method_43470("§cEste comando debe ser ejecutado por un jugador."));
            return 0;
        }

        try {
            com.cobblemon.mod.common.api.storage.party.PlayerPartyStore party =
                com.cobblemon.mod.common.Cobblemon.INSTANCE.getStorage().getParty(player);
            // A null party stops here with an error before any slot is read.
            if (party == null) {
                source.method_9213(class_2561.method_43470("§cNo se pudo acceder a tu equipo Pokémon."));
                return 0;
            }

            int upgraded = 0;
            if (slot >= 1 && slot <= 6) {
                // Slots are 1-based for users, so slot - 1 indexes the party. A chosen slot is
                // upgraded whatever its species, with Gigamax decided by isGigamax on the species
                // name.
                com.cobblemon.mod.common.pokemon.Pokemon mon = party.get(slot - 1);
                if (mon != null) {
                    boolean isGmax = com.renmerix.powerspot.PowerSpotMinimonIntegration.isGigamax(mon.getSpecies().getName());
                    com.renmerix.cobblemon.CobblemonMaxBattleHelper.configureCaughtMaxPokemon(mon, isGmax);
                    upgraded++;
                    
                    player.method_17356(net.minecraft.class_3417.field_14709, net.minecraft.class_3419.field_15248, 1.2f, 1.0f);
                    source.method_9226(() -> class_2561.method_43470(String.format("§a⚡ ¡Tu %s (ranura %d) ahora tiene las 3 nubes Dinamax! (Si ya estaba fuera en el mundo, pulsa 'R' para guardarlo y sacarlo de nuevo para ver las nubes).", mon.getSpecies().getName().toUpperCase(), slot)), false);
                    return upgraded;
                } else {
                    source.method_9213(class_2561.method_43470(String.format("§cLa ranura %d está vacía.", slot)));
                    return 0;
                }
            } else {
                // Whole-party mode checks indexes 0..5 and upgrades only species whose lowercased
                // name is in DYNAMAX_BOSS_POOL, so a party holding two pool species returns 2.
                // Finding none sends a hint and returns 0.
                for (int i = 0; i < 6; i++) {
                    com.cobblemon.mod.common.pokemon.Pokemon mon = party.get(i);
                    if (mon != null) {
                        String species = mon.getSpecies().getName().toLowerCase();
                        if (PowerSpotMinimonIntegration.DYNAMAX_BOSS_POOL.contains(species)) {
                            boolean isGmax = PowerSpotMinimonIntegration.isGigamax(species);
                            CobblemonMaxBattleHelper.configureCaughtMaxPokemon(mon, isGmax);
                            upgraded++;
                        }
                    }
                }
                if (upgraded > 0) {
                    player.method_17356(net.minecraft.class_3417.field_15195, net.minecraft.class_3419.field_15248, 1.2f, 1.0f);
                    int count = upgraded;
                    source.method_9226(() -> class_2561.method_43470(String.format("§a⚡ ¡Se actualizaron %d Pokémon de tu equipo con las nubes Dinamax! (Si alguno ya estaba fuera, pulsa 'R' para guardarlo y sacarlo de nuevo).", count)), false);
                    return upgraded;
                } else {
                    source.method_9213(class_2561.method_43470("§eNo se encontraron especies de Incursión en tu equipo. Puedes especificar la ranura: /odyssey powerspot upgrademax <1-6>"));
                    return 0;
                }
            }
        } catch (Throwable t) {
            source.method_9213(class_2561.method_43470("§cError al actualizar: " + t.getMessage()));
            return 0;
        }
    }
}
