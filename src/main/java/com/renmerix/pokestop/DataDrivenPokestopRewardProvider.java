/*
 * Decides and hands out the items a player gets from spinning a pokestop, returning either a
 * granted result listing item ids and counts or a rejected result with a Spanish reason. The table
 * is chosen by the pokestop's category, with a fallback to the "default" table, and then rolled
 * through PokestopRewardRoll. Rolled ids are resolved against the item registry, and a Dormant Egg
 * gets its distance from a weighted roll. Counts are scaled for the MYSTIC team and the inventory
 * fit is checked, all before anything is given. Every failure path returns before
 * PhotoDiscInventoryGrant.grant runs, so a rejection leaves the inventory untouched.
 */
package com.renmerix.pokestop;

import com.renmerix.catalog.EggIncubation;
import com.renmerix.catalog.EggTypes;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.api.ConfigService;
import com.renmerix.core.api.PokestopRewardProvider;
import com.renmerix.team.TeamId;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Random;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

/**
 * Rolls {@link PokestopRewardTable pokestop reward tables} from the live {@link ConfigService}
 * using persistent item ids and immediately grants the rolled rewards to the player.
 */
public final class DataDrivenPokestopRewardProvider implements PokestopRewardProvider {

    private final ConfigService configService;
    /**
     * One generator is shared by the table roll and the egg-distance roll, so seeding it makes
     * both reproducible.
     */
    private final Random random;

    public DataDrivenPokestopRewardProvider(ConfigService configService, Random random) {
        this.configService = configService;
        this.random = random;
    }

    @Override
    public boolean isAvailable() {
        return FabricLoader.getInstance().isModLoaded("cobblemon");
    }

    @Override
    public PokestopRewardGrantResult grantReward(MinecraftServer server, class_3222 player, OdysseyPokestopRecord pokestop) {
        if (!isAvailable()) {
            return PokestopRewardGrantResult.rejected("Cobblemon no está instalado — las recompensas de Poképarada dependen de sus ítems reales");
        }
        PokestopRewardTable table = resolveTable(pokestop.category());
        // A missing table or one with no entries rejects the spin instead of granting nothing.
        if (table == null || table.entries == null || table.entries.isEmpty()) {
            return PokestopRewardGrantResult.rejected("no hay una tabla de recompensas configurada para la categoría '" + pokestop.category() + "'");
        }
        List<RolledReward> rolled = PokestopRewardRoll.roll(table, random);
        if (rolled.isEmpty()) {
            return PokestopRewardGrantResult.rejected("la tabla de recompensas no generó ningún ítem");
        }
        List<class_1799> stacks = resolveStacks(rolled);
        // Empty when every rolled id is malformed or not registered on this server.
        if (stacks.isEmpty()) {
            return PokestopRewardGrantResult.rejected("ningún ítem de la tabla de recompensas existe en el registro actual del servidor");
        }

        double multiplier = 1.0;
        // Any failure in the team lookup is swallowed, so the bonus is lost but the spin still
        // proceeds at multiplier 1.0.
        try {
            TeamId trainerTeam = RenmeRix.teams().currentTeam(server, player.method_5667());
            if (trainerTeam == TeamId.MYSTIC) {
                multiplier = 1.5;
            }
        } catch (Exception ignored) {}

        for (class_1799 stack : stacks) {
            // Rounds up, so a count of 3 becomes ceil(4.5) = 5 and a count of 1 becomes ceil(1.5)
            // = 2.
            stack.method_7939((int) Math.ceil(stack.method_7947() * multiplier));
        }

        // The fit check runs on the already-scaled stacks, so the bonus counts toward the space
        // needed.
        if (!PhotoDiscInventoryGrant.fits(player.method_31548(), stacks)) {
            return PokestopRewardGrantResult.rejected("inventario lleno — no hay espacio para la recompensa; no se otorgó ni se perdió nada");
        }

        List<GrantedItem> granted = new ArrayList<>();
        for (class_1799 stack : stacks) {
            // Ids and counts are read before granting, so the result reports the scaled counts
            // that were actually handed over.
            String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString();
            int count = stack.method_7947();
            granted.add(new GrantedItem(itemId, count));
        }
        PhotoDiscInventoryGrant.grant(player, stacks);
        if (multiplier > 1.0) {
            player.method_7353(class_2561.method_43470("§b[Sabiduría] §fBono de Equipo: +50% Objetos de la Pokeparada!"), false);
        }
        return PokestopRewardGrantResult.granted(granted);
    }

    /** Category-specific table when one is configured, otherwise the {@code default} table. */
    private PokestopRewardTable resolveTable(String category) {
        // Config is read on every call, so edits to the live config apply to the next spin.
        Map<String, PokestopRewardTable> tables = configService.config().pokestop.rewardTablesByCategory;
        if (tables == null) {
            return null;
        }
        PokestopRewardTable specific = tables.get(category);
        // A category table that exists but has no entries falls through to "default", just like a
        // missing one.
        if (specific != null && specific.entries != null && !specific.entries.isEmpty()) {
            return specific;
        }
        return tables.get("default");
    }

    /** Resolves each rolled persistent item id to a stack; unknown ids are skipped. */
    private List<class_1799> resolveStacks(List<RolledReward> rolled) {
        List<class_1799> stacks = new ArrayList<>();
        for (RolledReward reward : rolled) {
            class_2960 id = class_2960.method_12829(reward.itemId());
            if (id == null) {
                continue;
            }
            Optional<class_1792> item = class_7923.field_41178.method_17966(id);
            if (item.isEmpty()) {
                continue;
            }
            // One distance is rolled per reward, so every egg in this stack shares the same
            // distance.
            if (item.get() == OdysseyItems.DORMANT_EGG) {
                class_1799 egg = EggIncubation.createEgg(rollEggKm());
                egg.method_7939(reward.count());
                stacks.add(egg);
            } else {
                stacks.add(new class_1799(item.get(), reward.count()));
            }
        }
        return stacks;
    }

    /** Weighted roll of a Dormant Egg's base distance, each weight clamped to [0, 10000]. */
    private int rollEggKm() {
        Map<Integer, Integer> weights = configService.config().pokestop.eggDistanceWeights;
        if (weights == null) {
            return 2;
        }
        int total = 0;
        for (int km : EggTypes.DISTANCES) {
            // Missing weights count as 0 and each weight is clamped to 0..10000, so negative
            // values cannot shrink the total.
            total += Math.max(0, Math.min(10000, weights.get(km) == null ? 0 : weights.get(km)));
        }
        if (total == 0) {
            return 2;
        }
        // For example, with weights 60, 30 and 10 the total is 100; a pick of 75 becomes 15 after
        // the first distance and -15 after the second, so the second distance wins. The second
        // loop must clamp exactly like the first, or the pick could run past the end.
        int pick = random.nextInt(total);
        for (int km : EggTypes.DISTANCES) {
            pick -= Math.max(0, Math.min(10000, weights.get(km) == null ? 0 : weights.get(km)));
            if (pick < 0) {
                return km;
            }
        }
        return 2;
    }
}
