/*
 * Maps ball names (the prize id without its "cobblemon:" prefix) to weighted reward tables. The
 * tables are read from a JSON file in the config directory, and defaults are written on first run.
 * If the file is unreadable or lacks rewards, an empty config is used, so every lookup returns
 * null and fails validation. select then draws one entry from a valid table by weight.
 */
package com.renmerix.catalog;

import com.renmerix.core.RenmeRix;
import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.fabricmc.loader.api.FabricLoader;

public final class RewardCapsuleConfig {
    /**
     * LinkedHashMap keeps insertion order, so the written JSON lists balls in prize order.
     */
    public Map<String, List<Entry>> rewards = new LinkedHashMap<>();
    /**
     * Lazily filled by table on first use and replaced on each load.
     */
    private static volatile RewardCapsuleConfig current;
    /**
     * Every prize first gets the oran berry/potion/poke ball table (45/35/20). Names containing
     * heal or luxury are replaced by a sitrus berry/super potion table. Names containing ultra,
     * master or origin are replaced by a great ball/super potion/rare candy table. Later checks
     * win, so "ultra_ball" ends with 60/30/10.
     */
    public static RewardCapsuleConfig defaults() { RewardCapsuleConfig config = new RewardCapsuleConfig(); for (RouletteTicketItem.PrizeCandidate ball : RouletteTicketItem.PRIZES) { String name = ball.id().substring("cobblemon:".length()); config.rewards.put(name, new ArrayList<>(List.of(new Entry("cobblemon:oran_berry", 2, 4, 45D), new Entry("cobblemon:potion", 1, 2, 35D), new Entry("cobblemon:poke_ball", 2, 3, 20D)))); if (name.contains("heal") || name.contains("luxury")) config.rewards.put(name, new ArrayList<>(List.of(new Entry("cobblemon:sitrus_berry", 2, 3, 60D), new Entry("cobblemon:super_potion", 1, 2, 40D)))); if (name.contains("ultra") || name.contains("master") || name.contains("origin")) config.rewards.put(name, new ArrayList<>(List.of(new Entry("cobblemon:great_ball", 2, 3, 60D), new Entry("cobblemon:super_potion", 1, 2, 30D), new Entry("cobblemon:rare_candy", 1, 1, 10D)))); } return config; }
    /**
     * Any failure here, including a failed write of the defaults or JSON without a rewards map,
     * leaves an empty config in place and is logged.
     */
    public static void load() { Path file = FabricLoader.getInstance().getConfigDir().resolve("cobble_go_odyssey/roulette_rewards.json"); try { Files.createDirectories(file.getParent()); Gson gson = new GsonBuilder().setPrettyPrinting().create(); if (!Files.exists(file)) Files.writeString(file, gson.toJson(defaults())); current = gson.fromJson(Files.readString(file), RewardCapsuleConfig.class); if (current == null || current.rewards == null) throw new IllegalArgumentException("Missing rewards"); } catch (Exception exception) { current = new RewardCapsuleConfig(); RenmeRix.LOGGER.error("Invalid roulette rewards {}; openings disabled, capsules preserved", file, exception); } }
    /**
     * Returns null for a ball with no entry.
     */
    public static List<Entry> table(String ball) { if (current == null) load(); return current.rewards.get(ball); }
    /**
     * A valid table has 1 to 128 entries, each with 1 <= min <= max <= 64 and a finite positive
     * weight, and the summed weight must also be finite. The item string is only checked for null.
     */
    public static boolean valid(List<Entry> table) { if (table == null || table.isEmpty() || table.size() > 128) return false; double sum = 0D; for (Entry entry : table) { if (entry == null || entry.item() == null || entry.min() < 1 || entry.max() < entry.min() || entry.max() > 64 || !Double.isFinite(entry.weight()) || entry.weight() <= 0D) return false; sum += entry.weight(); } return Double.isFinite(sum) && sum > 0D; }
    /**
     * unit is clamped to [0, just below 1) and scaled by the total weight, then weights are
     * subtracted in order until the remainder is negative. With 45/35/20 and unit 0.6, the
     * remainder is 60, then 15, then -20, so the second entry is chosen; unit 0 picks the first.
     * The last entry covers floating-point rounding.
     */
    public static Entry select(List<Entry> table, double unit) { if (!valid(table)) throw new IllegalArgumentException("Invalid reward table"); double remaining = Math.max(0D, Math.min(Math.nextDown(1D), unit)) * table.stream().mapToDouble(Entry::weight).sum(); for (Entry entry : table) { remaining -= entry.weight(); if (remaining < 0D) return entry; } return table.getLast(); }
    /**
     * min and max bound the stack count, and weight is relative to the table's total.
     */
    public record Entry(String item, int min, int max, double weight) {}
}
