/*
 * Answers Core's questions about a player's Cobblemon Pokémon by looking them up in the party
 * store and, for most lookups, the PC store as well. Both stores come from the online player when
 * the server can find one, otherwise from the player's UUID together with a value taken from the
 * server. Slots 1 to 6 map to party indexes 0 to 5, and slots from 7 up map to PC boxes of 30.
 * resolvePartySlot and resolvePartyAndPcOverview share that numbering. Gym defender marking writes
 * persistent data flags and a forced aspect that removal and repair later read back, and the
 * static checks classify max raid Pokémon.
 */
package com.renmerix.cobblemon;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.api.CobblemonPartyAccessor;
import com.renmerix.core.api.PartySlotPokemon;
import com.renmerix.core.api.PlayerPartyMemberSnapshot;
import com.renmerix.powerspot.PowerSpotMinimonIntegration;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_5250;
import net.minecraft.server.MinecraftServer;

/**
 * Implementación del {@link com.renmerix.core.api.CobblemonPartyAccessor}.
 * Traduce llamadas desde Core a métodos del API de Cobblemon.
 */
public final class CobblemonPartyAccessorImpl
        implements com.renmerix.core.api.CobblemonPartyAccessor {

    @Override
    public boolean isAvailable() {
        return true;
    }

    // Usar el jugador online si está conectado; si no, cargar por UUID
    private PlayerPartyStore getPartyStore(MinecraftServer server, UUID playerId) {
        // A null server, or no value from method_3760, skips the online lookup. A player not found
        // online also falls through to the UUID-based load below.
        if (server != null && server.method_3760() != null) {
            var player = server.method_3760().method_14602(playerId);
            if (player != null) {
                return Cobblemon.INSTANCE.getStorage().getParty(player);
            }
        }
        return Cobblemon.INSTANCE.getStorage().getParty(playerId, server.method_30611());
    }

    /**
     * Same online-then-UUID resolution as getPartyStore, but for the player's PC storage.
     */
    private PCStore getPCStore(MinecraftServer server, UUID playerId) {
        if (server != null && server.method_3760() != null) {
            var player = server.method_3760().method_14602(playerId);
            if (player != null) {
                return Cobblemon.INSTANCE.getStorage().getPC(player);
            }
        }
        return Cobblemon.INSTANCE.getStorage().getPC(playerId, server.method_30611());
    }

    @Override
    public boolean pokemonExistsInParty(MinecraftServer server, UUID playerId, UUID pokemonId) {
        // A match in the PC counts here too, not only the party. Any Throwable during either
        // lookup becomes false, so errors read as not found.
        try {
            // Buscar primero en la party
            var party = getPartyStore(server, playerId);
            if (party != null && party.get(pokemonId) != null) return true;

            // PC usa el mismo patrón
            var pc = getPCStore(server, playerId);
            return pc != null && pc.get(pokemonId) != null;
        } catch (Throwable ignored) {
            return false;
        }
    }

    @Override
    public Optional<PartySlotPokemon> resolvePartySlot(MinecraftServer server, UUID playerId, int slot) {
        // Slot numbers are 1-based, so 0 and negative values return empty before any store is
        // loaded.
        if (slot < 1) return Optional.empty();

        // Slots 1-6: Party (1-indexada para el usuario)
        if (slot <= 6) {
            var party = getPartyStore(server, playerId);
            if (party == null) return Optional.empty();
            // Converts the 1-based user slot to the store's 0-based index, e.g. slot 3 reads index
            // 2. An empty slot gives an empty Optional.
            Pokemon pokemon = party.get(slot - 1);
            return Optional.ofNullable(pokemon).map(CobblemonPartyAccessorImpl::toSnapshot);
        }

        // Slots 7+: PC (base 0, caja 30 Pokémon)
        try {
            var pc = getPCStore(server, playerId);
            if (pc == null) return Optional.empty();

            // PC slots continue after the six party slots. Slot 40 gives pcSlot 33, which is box
            // 1, position 3, and slot 7 gives box 0, position 0.
            int pcSlot = slot - 7;
            int boxIndex = pcSlot / 30;
            int slotInBox = pcSlot % 30;

            // A box index past the end returns empty rather than throwing. Positions inside a box
            // always fall between 0 and 29 because of the modulo.
            if (boxIndex < pc.getBoxes().size()) {
                Pokemon pokemon = pc.getBoxes().get(boxIndex).get(slotInBox);
                return Optional.ofNullable(pokemon).map(CobblemonPartyAccessorImpl::toSnapshot);
            }
        } catch (Throwable ignored) {}

        return Optional.empty();
    }

    @Override
    public Optional<PartySlotPokemon> resolveByPokemonUuid(MinecraftServer server, UUID playerId,
            UUID pokemonId) {
        // Intentar party primero
        var party = getPartyStore(server, playerId);
        // When both stores hold the UUID, the party wins over the PC. Party loading here sits
        // outside the try, so its exceptions reach the caller, while PC errors are swallowed.
        if (party != null) {
            Pokemon pokemon = party.get(pokemonId);
            if (pokemon != null) {
                return Optional.of(toSnapshot(pokemon));
            }
        }

        // Buscar en PC si no está en party
        try {
            var pc = getPCStore(server, playerId);
            if (pc != null) {
                Pokemon pokemon = pc.get(pokemonId);
                if (pokemon != null) {
                    return Optional.of(toSnapshot(pokemon));
                }
            }
        } catch (Throwable ignored) {}

        return Optional.empty();
    }

    @Override
    public List<PlayerPartyMemberSnapshot> resolvePartyOverview(MinecraftServer server,
            UUID playerId) {
        // The list is returned even after failures, holding whatever members were added before the
        // error.
        ArrayList<PlayerPartyMemberSnapshot> team = new ArrayList<>();
        try {
            var party = getPartyStore(server, playerId);
            if (party == null) return team;

            for (int i = 0; i < 6; i++) {
                // Each slot has its own try, so one failing Pokémon is logged with its 0-based
                // index and the loop moves on to the next slot.
                try {
                    Pokemon pokemon = party.get(i);
                if (pokemon == null) continue;
                // Pokémon that RenmeRix reports as stationed are left out of the overview
                // entirely.
                if (RenmeRix.isPokemonStationed(server, pokemon.getUuid())) continue;
                // The species name here is the lowercased name, with pikachu as the fallback when
                // the species is missing. The nickname falls back to that species name.
                String speciesName = pokemon.getSpecies() != null
                        ? pokemon.getSpecies().getName().toLowerCase() : "pikachu";
                String nickname = pokemon.getDisplayName(false) != null
                        ? pokemon.getDisplayName(false).getString() : speciesName;
                boolean isDynamaxReady = isDynamaxRaidMon(pokemon);
                // Party entries keep their real 1-based slot (i + 1) and carry the dynamax check
                // as a flag rather than being filtered by it.
                team.add(new PlayerPartyMemberSnapshot(
                        i + 1, pokemon.getUuid(), speciesName, nickname,
                        pokemon.getLevel(), pokemon.getCurrentHealth(),
                        pokemon.getMaxHealth(), pokemon.getShiny(), isDynamaxReady));
                } catch (Throwable e) {
                    RenmeRix.LOGGER.warn("Error al resolver pokemon en slot {}: {}", i, e.getMessage());
                }
            }
        } catch (Throwable e) {
            RenmeRix.LOGGER.warn("Error en resolvePartyOverview para {}: {}", playerId, e.getMessage());
        }
        return team;
    }

    @Override
    public List<PlayerPartyMemberSnapshot> resolvePartyAndPcOverview(
            MinecraftServer server, UUID playerId, int maxBoxes) {
        // Starts from the party overview so party members come first, then appends PC members that
        // pass the filters below.
        ArrayList<PlayerPartyMemberSnapshot> team = new ArrayList<>(
                resolvePartyOverview(server, playerId));

        try {
            var pc = getPCStore(server, playerId);
            if (pc == null) return team;

            // A maxBoxes of zero or less scans every box. Otherwise the count is capped by the
            // boxes that exist, e.g. maxBoxes 2 with 5 boxes scans boxes 0 and 1.
            int boxesToScan = maxBoxes <= 0
                    ? pc.getBoxes().size()
                    : Math.min(maxBoxes, pc.getBoxes().size());

            // virtualSlot is incremented before each position, including empty and skipped ones,
            // so the numbers line up with resolvePartySlot. Box 0 position 0 becomes 7, and box 1
            // position 0 becomes 37.
            int virtualSlot = 6;
            for (int box = 0; box < boxesToScan; box++) {
                var pcBox = pc.getBoxes().get(box);
                for (int s = 0; s < 30; s++) {
                    virtualSlot++;
                    Pokemon pokemon = pcBox.get(s);
                    if (pokemon == null) continue;
                    if (RenmeRix.isPokemonStationed(server, pokemon.getUuid())) continue;

                    boolean isDynamaxReady = isDynamaxRaidMon(pokemon);
                    // PC Pokémon, unlike party members, are listed only when isDynamaxRaidMon
                    // accepts them, so their flag is always true.
                    if (!isDynamaxReady) continue;

                    // Prefers the resource identifier's path for the species name, falling back to
                    // the lowercased name, then to pikachu.
                    String speciesName = pokemon.getSpecies() != null
                            ? pokemon.getSpecies().getResourceIdentifier() != null
                            ? pokemon.getSpecies().getResourceIdentifier().method_12832()
                            : pokemon.getSpecies().getName().toLowerCase()
                            : "pikachu";
                    String nickname = pokemon.getDisplayName(false).getString();
                    team.add(new PlayerPartyMemberSnapshot(
                            virtualSlot, pokemon.getUuid(),
                            speciesName, nickname,
                            pokemon.getLevel(),
                            pokemon.getCurrentHealth(),
                            pokemon.getMaxHealth(),
                            pokemon.getShiny(),
                            true));
                }
            }
        } catch (Throwable ignored) {}

        // A failure in the PC scan keeps the entries gathered so far, including all party members.
        return team;
    }

    @Override
    public void recallIfSpawned(MinecraftServer server, UUID playerId, UUID pokemonId) {
        try {
            // Only the party is searched, so a Pokémon stored in the PC is never recalled. Errors
            // are swallowed.
            var party = getPartyStore(server, playerId);
            if (party != null) {
                Pokemon pokemon = party.get(pokemonId);
                if (pokemon != null) {
                    pokemon.recall();
                }
            }
        } catch (Throwable ignored) {}
    }

    @Override
    public void attachGymDefenderMarker(MinecraftServer server, UUID playerId,
            UUID pokemonId, String gymDefenderName) {
        try {
            // Searches the party first, then the PC, the same order used by resolveByPokemonUuid.
            // An unknown UUID ends silently.
            Pokemon target = null;
            var party = getPartyStore(server, playerId);
            if (party != null) {
                target = party.get(pokemonId);
            }
            if (target == null) {
                var pc = getPCStore(server, playerId);
                if (pc != null) {
                    target = pc.get(pokemonId);
                }
            }

            if (target == null) return;

            // The flags go into persistent data only when it exists, but the aspect and label
            // steps below run either way.
            if (target.getPersistentData() != null) {
                target.getPersistentData().method_10556("gym_defender", true);
                target.getPersistentData().method_10582("gym_defender_name", gymDefenderName);
            }
            setDefenderAspect(target, true);
            setDefenderLabel(target);
        } catch (Throwable e) {
            RenmeRix.LOGGER.warn("Error al adjuntar marca de defensor a {}: {}", pokemonId, e.getMessage());
        }
    }

    @Override
   public void removeGymDefenderMarker(MinecraftServer server, UUID playerId, UUID pokemonId) {
        try {
            Pokemon pokemon = null;
            var party = getPartyStore(server, playerId);
            if (party != null) {
                pokemon = party.get(pokemonId);
            }
            if (pokemon == null) {
                var pc = getPCStore(server, playerId);
                if (pc != null) {
                    pokemon = pc.get(pokemonId);
                }
            }
            if (pokemon == null) return;
            // Without persistent data there are no flags or saved nickname to read, so only a
            // visible prefix is stripped before returning.
            var pokemonNbt = pokemon.getPersistentData();
            if (pokemonNbt == null) {
                // Solo quitar prefijo si lo tiene
                class_5250 nick = pokemon.getNickname();
                if (nick != null && (nick.getString().startsWith("\uD83D\uDEE1\uFE0F ") || nick.getString().startsWith("[Def] "))) {
                    // Removes one leading prefix of either form. If nothing remains, the nickname
                    // is cleared to null rather than set to empty text.
                    String stripped = nick.getString().replaceFirst("^(?:\uD83D\uDEE1\uFE0F |\\[Def\\] )", "");
                    pokemon.setNickname(stripped.isEmpty() ? null : class_2561.method_43470(stripped));
                }
                return;
            }

            // Clears the forced aspect before the persistent flags are dropped.
            setDefenderAspect(pokemon, false);
            pokemonNbt.method_10551("gym_defender");
            pokemonNbt.method_10551("gym_defender_name");

            // A saved original nickname takes priority over stripping. An empty or null saved
            // value clears the nickname, anything else is restored as stored, and the saved key is
            // dropped either way.
            if (pokemonNbt.method_10545("gym_defender_orig_nick")) {
                String original = pokemonNbt.method_10558("gym_defender_orig_nick");
                pokemonNbt.method_10551("gym_defender_orig_nick");
                if (original != null && !original.isEmpty()) {
                    pokemon.setNickname(class_2561.method_43470(original));
                } else {
                    pokemon.setNickname(null);
                }
            } else {
                // Nunca hubo apodo original guardado, solo quitar prefijo
                class_5250 nick = pokemon.getNickname();
                if (nick != null && (nick.getString().startsWith("\uD83D\uDEE1\uFE0F ") || nick.getString().startsWith("[Def] "))) {
                    String stripped = nick.getString().replaceFirst("^(?:\uD83D\uDEE1\uFE0F |\\[Def\\] )", "");
                    pokemon.setNickname(stripped.isEmpty() ? null : class_2561.method_43470(stripped));
                }
            }
        } catch (Throwable e) {
            RenmeRix.LOGGER.warn("Error al remover marca de defensor de {}: {}", pokemonId, e.getMessage());
        }
   }

   private static void setDefenderAspect(Pokemon pokemon, boolean enabled) {
        // Works on a copy of the forced aspects, so the Pokémon changes only when setForcedAspects
        // is called.
        Set<String> aspects = new HashSet<>(pokemon.getForcedAspects());
        boolean changed = enabled ? aspects.add("gym_defender") : aspects.remove("gym_defender");
        // Writes back when the add or remove changed the copy, or when the Pokémon's aspects still
        // disagree with enabled. For example, enabling when the forced set already has
        // gym_defender but getAspects does not still triggers a write.
        if (changed || pokemon.getAspects().contains("gym_defender") != enabled) {
            pokemon.setForcedAspects(aspects);
        }
    }

   /**
    * Re-forces the aspect and leaves the nickname without any defender prefix. A prefixed nickname
    * is replaced by the saved original or by the text after the prefix, and the saved original key
    * is always dropped afterwards.
    */
   private static void setDefenderLabel(Pokemon pokemon) {
        // 1. Forzar el aspecto para el modelo
        setDefenderAspect(pokemon, true);

        // 2. Quitar cualquier prefijo anterior (escudo o [Def]), restaurando el apodo original si está guardado
        class_2487 data = pokemon.getPersistentData();
        String current = pokemon.getNickname() == null ? "" : pokemon.getNickname().getString();
        if (current.startsWith("[Def] ") || current.startsWith("\uD83D\uDEE1\uFE0F ")) {
            // The saved original wins. Otherwise the prefix is cut by length: 6 characters for
            // [Def], or the shield text's own length, so [Def] Rex becomes Rex.
            String originalName = data.method_10545("gym_defender_orig_nick")
                    ? data.method_10558("gym_defender_orig_nick")
                    : current.substring(current.startsWith("[Def] ") ? 6 : "\uD83D\uDEE1\uFE0F ".length());
            pokemon.setNickname(originalName.isEmpty() ? null : class_2561.method_43470(originalName));
        }

        // 3. El apodo original ya no se necesita
        data.method_10551("gym_defender_orig_nick");
    }
    /**
     * Walks the online player's party and PC and reruns setDefenderLabel on each Pokémon flagged
     * gym_defender. Only Exception is caught here, unlike the Throwable handlers elsewhere.
     */
    public static void repairDefenderLabels(class_3222 player) {
        try {
            var cobblemon = Cobblemon.INSTANCE;
            for (Pokemon pokemon : cobblemon.getStorage().getParty(player)) {
                if (pokemon.getPersistentData().method_10577("gym_defender")) {
                    setDefenderLabel(pokemon);
                }
            }
            for (Pokemon pokemon : cobblemon.getStorage().getPC(player)) {
                if (pokemon.getPersistentData().method_10577("gym_defender")) {
                    setDefenderLabel(pokemon);
                }
            }
        } catch (Exception e) {
            RenmeRix.LOGGER.warn("Unable to repair defender labels", e);
        }
    }

    /**
     * Returns false for a null Pokémon, null persistent data, or any thrown error.
     */
    public static boolean isOdysseyMaxReward(Pokemon pokemon) {
        if (pokemon == null || pokemon.getPersistentData() == null) return false;
        try {
            // Mega raid NUNCA se considera odyssey max reward
            if (pokemon.getPersistentData().method_10577("mega_raid_reward")) return false;
            // An explicit odyssey_max_reward flag is enough. Otherwise a max_raid Pokémon
            // qualifies only at dynamax level exactly 10, so level 9 returns false.
            if (pokemon.getPersistentData().method_10577("odyssey_max_reward")) return true;
            return pokemon.getPersistentData().method_10577("max_raid")
                    && pokemon.getDmaxLevel() == 10;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Returns true at the first matching signal, checked in this order: persistent max_raid or
     * is_max flags, the gigantamax factor, a dynamax level above 0, max-related entries in aspects
     * or forced aspects, a species name accepted by PowerSpotMinimonIntegration, and finally
     * reflective canDynamax or canGigantamax. Each check has its own try, so a failing one falls
     * through to the next.
     */
    public static boolean isDynamaxRaidMon(Pokemon pokemon) {
        if (pokemon == null) return false;
        try {
            if (pokemon.getPersistentData() != null) {
                if (pokemon.getPersistentData().method_10577("max_raid")
                        || pokemon.getPersistentData().method_10577("is_max")) {
                    return true;
                }
            }
        } catch (Throwable ignored) {}
        try {
            if (pokemon.getGmaxFactor()) return true;
        } catch (Throwable ignored) {}
        try {
            // Any dynamax level above 0 counts here, a much wider rule than the level-10
            // requirement in isOdysseyMaxReward.
            if (pokemon.getDmaxLevel() > 0) return true;
        } catch (Throwable ignored) {}
        try {
            var aspects = pokemon.getAspects();
            if (aspects != null && (aspects.contains("max_raid") || aspects.contains("msd:dmax")
                    || aspects.contains("dmax") || aspects.contains("gmax"))) return true;
        } catch (Throwable ignored) {}
        try {
            var forcedAspects = pokemon.getForcedAspects();
            if (forcedAspects != null && (forcedAspects.contains("max_raid") || forcedAspects.contains("msd:dmax")
                    || forcedAspects.contains("dmax") || forcedAspects.contains("gmax")))
                return true;
        } catch (Throwable ignored) {}
        try {
            if (pokemon.getSpecies() != null) {
                String speciesName = pokemon.getSpecies().getName().toLowerCase();
                if (PowerSpotMinimonIntegration.isValidMaxSpecies(speciesName)) return true;
                // Both the lowercased name and the lowercased identifier path are offered, so a
                // species can match by either form.
                if (pokemon.getSpecies().getResourceIdentifier() != null) {
                    String resourceName = pokemon.getSpecies().getResourceIdentifier().method_12832().toLowerCase();
                    if (PowerSpotMinimonIntegration.isValidMaxSpecies(resourceName)) return true;
                }
            }
        } catch (Throwable ignored) {}
        try {
            // getMethod finds only public methods. If the Pokémon class has none with this name,
            // the exception is swallowed and the check is skipped.
            Method m = pokemon.getClass().getMethod("canDynamax");
            // The cast unboxes a returned Boolean. A non-boolean result throws and is ignored.
            if ((boolean) m.invoke(pokemon)) return true;
        } catch (Throwable ignored) {}
        try {
            Method m = pokemon.getClass().getMethod("canGigantamax");
            if ((boolean) m.invoke(pokemon)) return true;
        } catch (Throwable ignored) {}
        return false;
    }

    private static PartySlotPokemon toSnapshot(Pokemon pokemon) {
        // The species id is the full resource identifier text, not just the path used by the PC
        // overview.
        String speciesId = pokemon.getSpecies().getResourceIdentifier().toString();
        // Sums every base stat value, e.g. 45, 49, 49, 65, 65 and 45 give a total of 318.
        int baseStatTotal = pokemon.getSpecies().getBaseStats().values().stream()
                .mapToInt(Integer::intValue)
                .sum();

        return new PartySlotPokemon(
                pokemon.getUuid(),
                speciesId,
                pokemon.getLevel(),
                baseStatTotal);
    }
}
