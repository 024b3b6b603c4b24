/*
 * Gives players their first Dynamax Pokémon in two ways. The first is a clickable chat offer whose
 * buttons run the claim_starter command with a species. The second is a mission that counts
 * Pokéstop spins and awards a random Tier 1 species once the configured count is reached. Both
 * paths reserve the claim in OdysseySavedData before creating the Pokémon, then call
 * deliverDynamaxPokemon, and roll the reservation back if delivery fails. A claim the saved data
 * refuses stops the path before any Pokémon is created.
 */
package com.renmerix.powerspot;

import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseySounds;
import com.renmerix.data.OdysseySavedData;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.api.storage.pc.PCStore;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.UUID;

import net.minecraft.class_2558;
import net.minecraft.class_2561;
import net.minecraft.class_2568;
import net.minecraft.class_3222;
import net.minecraft.class_3419;
import net.minecraft.class_5250;

/**
 * Service for delivering Dynamax starter Pokemon and handling initial missions.
 */
public final class DynamaxStarterService {

    private DynamaxStarterService() {}

    /**
     * Sends the interactive starter selection chat message to a new player.
     */
    public static void sendStarterOfferMessage(class_3222 player) {
        if (player == null) return;

        OdysseySavedData data = OdysseySavedData.get(player.field_13995);
        // Players who already claimed a starter get no offer at all.
        if (data.hasClaimedStarterDynamax(player.method_5667())) {
            return;
        }

        class_5250 header = class_2561.method_43470("§8§m----------------------------------------");
        player.method_43496(header);

        class_5250 greeting = class_2561.method_43470("§d§l[ODYSSEY DINAMAX] §f¡Bienvenido a los fenómenos Dinamax!");
        player.method_43496(greeting);

        class_5250 prompt = class_2561.method_43470("§7Para combatir en Nodos Dinamax necesitas un Pokémon capaz de canalizar Partículas Max.");
        player.method_43496(prompt);

        class_5250 choice = class_2561.method_43470("§eElige a tu primer compañero Dinamax (haz clic en uno):");
        player.method_43496(choice);

        // Each button carries a click event that runs the claim command for its species, plus a
        // hover tooltip. The three buttons are joined on one line, separated by two spaces.
        class_5250 buttons = class_2561.method_43473();
        
        class_5250 bulbasaurBtn = class_2561.method_43470(" §a§l[ 🌿 Bulbasaur ]")
                .method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/odyssey dynamax claim_starter bulbasaur"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("§aClic para elegir a Bulbasaur Dinamax"))));

        class_5250 charmanderBtn = class_2561.method_43470(" §c§l[ 🔥 Charmander ]")
                .method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/odyssey dynamax claim_starter charmander"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("§cClic para elegir a Charmander Dinamax"))));

        class_5250 squirtleBtn = class_2561.method_43470(" §9§l[ 💧 Squirtle ]")
                .method_27694(style -> style.method_10958(new class_2558(class_2558.class_2559.field_11750, "/odyssey dynamax claim_starter squirtle"))
                        .method_10949(new class_2568(class_2568.class_5247.field_24342, class_2561.method_43470("§9Clic para elegir a Squirtle Dinamax"))));

        buttons.method_10852(bulbasaurBtn).method_27693("  ").method_10852(charmanderBtn).method_27693("  ").method_10852(squirtleBtn);
        player.method_43496(buttons);

        class_5250 footer = class_2561.method_43470("§8§m----------------------------------------");
        player.method_43496(footer);
    }

    /**
     * Claims and delivers a starter Dinamax Pokémon to the player.
     */
    public static boolean claimStarter(class_3222 player, String species) {
        // Null or blank species are rejected silently, without the error sound or a message.
        if (player == null || species == null || species.isBlank()) {
            return false;
        }

        // Lowercased and trimmed, so " Bulbasaur " from a typed command becomes "bulbasaur". That
        // form is used for validation, the saved claim and delivery.
        String cleanSpecies = species.toLowerCase().trim();
        PowerSpotConfig config = PowerSpotConfig.current();

        // Validate starter species
        if (!config.isValidStarter(cleanSpecies)) {
            // An invalid species plays the error sound and lists the three starters. Nothing is
            // recorded.
            player.method_17356(OdysseySounds.UI_ERROR, class_3419.field_15248, 1.0f, 1.0f);
            player.method_43496(class_2561.method_43470("§cEspecie no válida. Debes elegir entre: Bulbasaur, Charmander o Squirtle."));
            return false;
        }

        OdysseySavedData data = OdysseySavedData.get(player.field_13995);
        UUID uuid = player.method_5667();

        // The claim is recorded before delivery, and a false result is treated as an earlier
        // claim. Repeated button clicks therefore cannot reach delivery twice while the claim
        // stands.
        if (!data.tryClaimStarterDynamax(uuid, cleanSpecies)) {
            player.method_17356(OdysseySounds.UI_ERROR, class_3419.field_15248, 1.0f, 1.0f);
            player.method_43496(class_2561.method_43470("§eYa has reclamado tu Pokémon Dinamax inicial anteriormente."));
            return false;
        }

        boolean delivered = deliverDynamaxPokemon(player, cleanSpecies, config.starterDynamaxLevel);
        if (!delivered) {
            // Undoing the claim lets the player click the offer again after a failed delivery.
            data.rollbackStarterDynamax(uuid);
            player.method_17356(OdysseySounds.UI_ERROR, class_3419.field_15248, 1.0f, 1.0f);
            player.method_43496(class_2561.method_43470("§cError al entregar tu Pokémon Dinamax. Inténtalo de nuevo más tarde."));
            return false;
        }

        player.method_17356(OdysseySounds.UI_COMPLETE, class_3419.field_15248, 1.0f, 1.0f);
        // capitalize turns "charmander" into "Charmander" for the message.
        player.method_43496(class_2561.method_43470("§a§l¡Felicitaciones! §fHas recibido a §e" + capitalize(cleanSpecies) 
                + " §fDinamax (Nivel " + config.starterDynamaxLevel + "). ¡Ya puedes ingresar a Combates Max!"));

        return true;
    }

    /**
     * Handles Pokéstop spins to track the Dynamax spin mission.
     */
    public static void onPokestopSpin(class_3222 player) {
        if (player == null) return;

        PowerSpotConfig config = PowerSpotConfig.current();
        // With the mission disabled, spins are not counted at all.
        if (!config.dynamaxMissionEnabled) return;

        OdysseySavedData data = OdysseySavedData.get(player.field_13995);
        UUID uuid = player.method_5667();

        // Once the mission reward is claimed, later spins are no longer recorded.
        if (data.hasClaimedMissionDynamax(uuid)) return;

        int requiredSpins = config.dynamaxMissionRequiredSpins;
        // Records this spin and returns the resulting count. With 10 required, a count of 3 shows
        // "3/10" and returns; a count of 10 or more goes on to the reward.
        int currentSpins = data.recordPokestopSpinForDynamaxMission(uuid, requiredSpins);

        if (currentSpins < requiredSpins) {
            player.method_7353(class_2561.method_43470("§e[Misión Dinamax] §fPoképaradas giradas: §a" + currentSpins + "§7/§a" + requiredSpins), true);
            return;
        }

        // Mission completed: reward a random Tier 1 species
        String chosenSpecies = config.getRandomTier1Species();
        // The species is picked before the claim so it can be stored with it. A refused claim ends
        // quietly without a message.
        if (!data.tryClaimMissionDynamax(uuid, chosenSpecies)) {
            return; // Already claimed
        }

        boolean delivered = deliverDynamaxPokemon(player, chosenSpecies, config.dynamaxMissionRewardLevel);
        if (!delivered) {
            // The rollback undoes the claim so a later spin can reach this reward path again. The
            // message tells the player to spin another Pokéstop.
            data.rollbackMissionDynamax(uuid);
            player.method_43496(class_2561.method_43470("§cNo se pudo entregar la recompensa de la Misión Dinamax. Gira otra Poképarada para reintentar."));
            return;
        }

        player.method_17356(OdysseySounds.UI_COMPLETE, class_3419.field_15248, 1.0f, 1.0f);
        player.method_43496(class_2561.method_43470("§8§m----------------------------------------"));
        player.method_43496(class_2561.method_43470("§6§l¡MISIÓN INICIAL DINAMAX COMPLETADA! §aHas girado " + requiredSpins + " Poképaradas y obtenido a §e" 
                + capitalize(chosenSpecies) + " §aDinamax (Nivel " + config.dynamaxMissionRewardLevel + ") para tus combates."));
        player.method_43496(class_2561.method_43470("§8§m----------------------------------------"));
    }

    /**
     * Delivers the Dinamax Pokemon to the player using Cobblemon API.
     */
    public static boolean deliverDynamaxPokemon(class_3222 player, String species, int level) {
        // The level is passed through unchecked. Only a missing player or species fails early.
        if (player == null || species == null || species.isBlank()) return false;

        try {
            PokemonProperties props = new PokemonProperties();
            props.setSpecies(species);
            props.setLevel(level);

            // Create the Pokemon from the given properties
            Pokemon pokemon = props.create();
            // A null result from create is logged and reported as a failed delivery.
            if (pokemon == null) {
                RenmeRix.LOGGER.error("No se pudo crear la entidad Pokemon para especie {}", species);
                return false;
            }

            // Applies CobblemonMaxBattleHelper's caught-Pokémon setup before the Pokémon is
            // stored, so whichever store receives it gets it already configured.
            CobblemonMaxBattleHelper.configureCaughtMaxPokemon(pokemon, false);

            PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
            // The party is tried first. If it is absent or add returns false, the same Pokémon is
            // offered to the PC, and the player is told it went there.
            if (party != null && party.add(pokemon)) {
                return true;
            }

            // Fallback to PC if party is full
            PCStore pc = Cobblemon.INSTANCE.getStorage().getPC(player);
            if (pc != null && pc.add(pokemon)) {
                player.method_43496(class_2561.method_43470("§eTu equipo estaba lleno: " + capitalize(species) + " Dinamax fue enviado a tu PC."));
                return true;
            }

            // Neither store accepted the Pokémon, so callers treat this as a failure and roll back
            // their claim.
            RenmeRix.LOGGER.warn("No se pudo entregar Pokemon {} a party ni PC de {}", species, player.method_5820());
            return false;
        } catch (Throwable t) {
            RenmeRix.LOGGER.error("Error al entregar Pokemon Dinamax a " + player.method_5820(), t);
            return false;
        }
    }

    private static String capitalize(String text) {
        // Uppercases the first character and lowercases the rest, so "bULBASAUR" becomes
        // "Bulbasaur". Null or blank input gives an empty string.
        if (text == null || text.isBlank()) return "";
        return Character.toUpperCase(text.charAt(0)) + text.substring(1).toLowerCase();
    }
}
