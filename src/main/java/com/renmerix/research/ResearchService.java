/*
 * Keeps per-player research counters in a saved state compound and pays Pokécoins when goals are
 * reached. For an activity, record raises a weekly counter and a lifetime "achievement_" counter.
 * It pays each objective once per reward flag and each achievement tier once per tier flag, then
 * marks the saved data dirty. Every read and write goes through state(), which runs a one-time
 * migration and clears weekly counters and flags when the UTC week changes. snapshot and
 * achievements serialise pipe-separated rows joined by semicolons, and objectivesJson gives the
 * objectives as JSON.
 */
package com.renmerix.research;

import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.events.LoreEventService;
import com.renmerix.events.RayquazaLegacyService;
import com.renmerix.network.AchievementToastPayload;
import com.renmerix.shop.CoinEarnings;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.time.LocalDate;
import java.time.ZoneOffset;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class ResearchService {

    /**
     * Only these keys are zeroed, and have their reward flags cleared, at each week change.
     * max_win and purify have objectives but are not listed here, so state() never resets their
     * counters or reward flags.
     */
    private static final String[] WEEKLY = {"raid_win", "rocket_win", "gym_defender", "pokestop_spin"};
    /**
     * The key matches the activity key, goal is the count needed while the counter lives (one week
     * for WEEKLY keys), and coins is the payout. objectiveFor returns the first row whose key
     * matches.
     */
    private static final Objective[] OBJECTIVES = {
            new Objective("raid_win", "SEMANAL", "Incursión de la semana", "Gana incursiones", 3, 50),
            new Objective("rocket_win", "SEMANAL", "Limpieza Rocket", "Derrota miembros Rocket", 5, 35),
            new Objective("gym_defender", "SEMANAL", "Guardián del gimnasio", "Asigna defensores", 2, 20),
            new Objective("pokestop_spin", "SEMANAL", "Trabajo de campo", "Gira Poképaradas Odyssey", 5, 20),
            new Objective("max_win", "ESPECIAL", "Ecos del cielo", "Vence combates Max", 3, 40),
            new Objective("purify", "ESPECIAL", "Purificación responsable", "Purifica Pokémon Shadow", 3, 40)
    };
    /**
     * There are three tiers per activity key, listed with the lowest goal first. The tiers of a
     * key share one lifetime counter, and each tier has its own paid flag from
     * achievementRewardKey.
     */
    private static final Achievement[] ACHIEVEMENTS = {
            new Achievement("pokestop_spin", "EXPLORACIÓN", "Primer giro", "Gira 25 Poképaradas", 1, 25, 50),
            new Achievement("pokestop_spin", "EXPLORACIÓN", "Ruta local", "Gira 50 Poképaradas", 2, 50, 125),
            new Achievement("pokestop_spin", "EXPLORACIÓN", "Mapa Odyssey", "Gira 100 Poképaradas", 3, 100, 300),
            new Achievement("raid_win", "INCURSIONES", "Incursionista", "Gana 25 incursiones", 1, 25, 60),
            new Achievement("raid_win", "INCURSIONES", "Veterano de incursiones", "Gana 50 incursiones", 2, 50, 150),
            new Achievement("raid_win", "INCURSIONES", "Leyenda de incursiones", "Gana 100 incursiones", 3, 100, 350),
            new Achievement("rocket_win", "TEAM GO ROCKET", "Resistencia Rocket", "Derrota 25 miembros Rocket", 1, 25, 60),
            new Achievement("rocket_win", "TEAM GO ROCKET", "Cazacohetes", "Derrota 50 miembros Rocket", 2, 50, 150),
            new Achievement("rocket_win", "TEAM GO ROCKET", "Caída del Imperio", "Derrota 100 miembros Rocket", 3, 100, 350),
            new Achievement("gym_defender", "GIMNASIOS", "Centinela", "Asigna 25 defensores", 1, 25, 50),
            new Achievement("gym_defender", "GIMNASIOS", "Guardián Odyssey", "Asigna 50 defensores", 2, 50, 125),
            new Achievement("gym_defender", "GIMNASIOS", "Bastión del equipo", "Asigna 100 defensores", 3, 100, 300),
            new Achievement("max_win", "PODER MAX", "Energía Max", "Gana 25 combates Max", 1, 25, 60),
            new Achievement("max_win", "PODER MAX", "Sobrecarga Max", "Gana 50 combates Max", 2, 50, 150),
            new Achievement("max_win", "PODER MAX", "Maestro Max", "Gana 100 combates Max", 3, 100, 350),
            new Achievement("purify", "SOMBRAS", "Luz inicial", "Purifica 25 Pokémon Shadow", 1, 25, 60),
            new Achievement("purify", "SOMBRAS", "Purificador", "Purifica 50 Pokémon Shadow", 2, 50, 150),
            new Achievement("purify", "SOMBRAS", "Aura limpia", "Purifica 100 Pokémon Shadow", 3, 100, 350),
            new Achievement("shadow_rescue", "RESCATES SHADOW", "Mano tendida", "Rescata 10 Pokémon Shadow", 1, 10, 75),
            new Achievement("shadow_rescue", "RESCATES SHADOW", "Liberador", "Rescata 25 Pokémon Shadow", 2, 25, 200),
            new Achievement("shadow_rescue", "RESCATES SHADOW", "Salvador de sombras", "Rescata 50 Pokémon Shadow", 3, 50, 500),
            new Achievement("gym_photodisc", "FOTODISCOS", "Primera vuelta", "Gira 25 fotodiscos de gimnasio", 1, 25, 50),
            new Achievement("gym_photodisc", "FOTODISCOS", "Circuito de gimnasios", "Gira 75 fotodiscos de gimnasio", 2, 75, 175),
            new Achievement("gym_photodisc", "FOTODISCOS", "Vuelta al mundo", "Gira 150 fotodiscos de gimnasio", 3, 150, 400),
            new Achievement("lore_chapter", "CRÓNICAS LOST LORE", "Primera crónica", "Completa 25 capítulos Lost Lore", 1, 25, 100),
            new Achievement("lore_chapter", "CRÓNICAS LOST LORE", "Cronista Odyssey", "Completa 100 capítulos Lost Lore", 2, 100, 300),
            new Achievement("lore_chapter", "CRÓNICAS LOST LORE", "Archivo viviente", "Completa 250 capítulos Lost Lore", 3, 250, 750)
    };

    private ResearchService() {
    }

    /**
     * A null server, player id or key makes the call do nothing, so nothing is counted or paid.
     */
    public static void record(MinecraftServer server, UUID playerId, String activityKey) {
        if (server == null || playerId == null || activityKey == null) {
            return;
        }
        LoreEventService.recordActivity(server, playerId, activityKey);
        class_2487 state = state(server, playerId);
        // A negative stored value counts as 0 and the result is capped at 9999, so 9999 stays
        // 9999. The weekly and lifetime counters are raised separately, so a weekly reset never
        // lowers lifetime progress.
        int value = Math.min(9999, Math.max(0, state.method_10550(activityKey)) + 1);
        state.method_10569(activityKey, value);
        int totalValue = Math.min(9999, Math.max(0, state.method_10550("achievement_" + activityKey)) + 1);
        state.method_10569("achievement_" + activityKey, totalValue);
        Objective objective = objectiveFor(activityKey);
        // The flag is set before paying, so later calls pay nothing once the goal is reached,
        // until state() clears the flag for WEEKLY keys at the next week. For example, raid_win's
        // third win in a week sets the flag and asks for 50 coins.
        if (objective != null && value >= objective.goal() && !state.method_10577("reward_" + activityKey)) {
            state.method_10556("reward_" + activityKey, true);
            // The message shows the amount CoinEarnings reports, which may differ from
            // objective.coins(). It is skipped when that amount is 0 or the player is offline.
            int earned = CoinEarnings.earn(server, playerId, objective.coins());
            class_3222 player = server.method_3760().method_14602(playerId);
            if (player != null && earned > 0) {
                player.method_43496(class_2561.method_43470("§6[Investigación] §fObjetivo completado: +" + earned + " Pokécoins."));
            }
        }
        // This pays every tier of this key whose goal the lifetime counter has reached and whose
        // flag is unset. After migration, several tiers can therefore be paid in one call.
        for (Achievement achievement : ACHIEVEMENTS) {
            if (achievement.key().equals(activityKey)
                    && totalValue >= achievement.goal()) {
                String rewardKey = achievementRewardKey(achievement);
                if (!state.method_10577(rewardKey)) {
                    state.method_10556(rewardKey, true);
                    // Unlike the objective reward, this adds coins straight to the profile, e.g.
                    // "§b[Logro] §fIncursionista completado: +60 Pokécoins." for raid_win tier 1.
                    grant(server, playerId, achievement.coins(), "§b[Logro] §f" + achievement.title() + " completado: ");
                    class_3222 awardedPlayer = server.method_3760().method_14602(playerId);
                    // The toast and the advancement need the player online. An offline player
                    // still gets the flag and the coins, and achievements() applies the
                    // advancement later.
                    if (awardedPlayer != null) {
                        ServerPlayNetworking.send(awardedPlayer, new AchievementToastPayload(achievement.title(), achievement.coins()));
                        OdysseyAdvancementService.grant(server, awardedPlayer, achievement.key(), achievement.tier());
                    }
                }
            }
        }
        OdysseySavedData.get(server).markResearchDirty();
        RayquazaLegacyService.refreshUnlock(server, playerId);
    }

    /**
     * Objective rows are kind|title|description|current|goal|status, with the raw, unclamped
     * count. Rayquaza and armor rows follow only when non-blank, and the lore rows are appended
     * after a ';' in every case.
     */
    public static String snapshot(MinecraftServer server, UUID playerId) {
        class_2487 state = state(server, playerId);
        StringBuilder builder = new StringBuilder();
        for (Objective objective : OBJECTIVES) {
            appendRow(builder, objective.kind(), objective.title(), objective.description(),
                    state.method_10550(objective.key()), objective.goal(), completed(state, objective.key(), objective.goal()));
        }
        String rayquazaRow = RayquazaLegacyService.phoneRow(server, playerId);
        if (!rayquazaRow.isBlank()) {
            // The Rayquaza row may already begin with its own separator, so ';' is added only when
            // it does not and the builder is non-empty.
            if (builder.length() > 0 && !rayquazaRow.startsWith(";")) builder.append(';');
            builder.append(rayquazaRow);
        }
        String armorRow = RayquazaLegacyService.armorPhoneRow(server, playerId);
        if (!armorRow.isBlank()) {
            if (builder.length() > 0) builder.append(';');
            builder.append(armorRow);
        }
        builder.append(';').append(LoreEventService.rows(server, playerId));
        return builder.toString();
    }

    /**
     * Builds one row per achievement as branch|title|description|tier|current|goal|status|coins.
     * For an online player, any tier whose lifetime counter has reached its goal gets its
     * advancement applied again, which covers tiers earned while offline.
     */
    public static String achievements(MinecraftServer server, UUID playerId) {
        class_2487 state = state(server, playerId);
        StringBuilder builder = new StringBuilder();
        class_3222 player = server.method_3760().method_14602(playerId);
        for (Achievement achievement : ACHIEVEMENTS) {
            String achievementKey = "achievement_" + achievement.key();
            if (player != null && state.method_10550(achievementKey) >= achievement.goal()) {
                OdysseyAdvancementService.grant(server, player, achievement.key(), achievement.tier());
            }
            appendAchievementRow(builder, achievement.branch(), achievement.title(), achievement.description(),
                    Integer.toString(achievement.tier()), state.method_10550(achievementKey), achievement.goal(),
                    completed(state, achievementKey, achievement.goal()), Integer.toString(achievement.coins()));
        }
        return builder.toString();
    }

    /**
     * Gives the same objectives as snapshot, but current is clamped to goal while done uses the
     * raw count. For example, 7 raid wins against a goal of 3 give current 3.
     */
    public static JsonArray objectivesJson(MinecraftServer server, UUID playerId) {
        class_2487 state = state(server, playerId);
        JsonArray result = new JsonArray();
        for (Objective objective : OBJECTIVES) {
            JsonObject row = new JsonObject();
            row.addProperty("kind", objective.kind());
            row.addProperty("title", objective.title());
            row.addProperty("description", objective.description());
            row.addProperty("current", Math.min(state.method_10550(objective.key()), objective.goal()));
            row.addProperty("goal", objective.goal());
            row.addProperty("coins", objective.coins());
            row.addProperty("done", state.method_10550(objective.key()) >= objective.goal());
            result.add(row);
        }
        return result;
    }

    /**
     * A key without an objective returns itself, e.g. "shadow_rescue" returns "shadow_rescue".
     */
    public static String activityLabel(String activityKey) {
        Objective objective = objectiveFor(activityKey);
        return objective != null ? objective.description() : activityKey;
    }

    /**
     * The status depends only on the count reaching goal, not on whether the reward was paid.
     */
    private static String completed(class_2487 state, String key, int goal) {
        return state.method_10550(key) >= goal ? "LISTA" : "ACTIVA";
    }

    private static void appendRow(StringBuilder builder, String kind, String title, String description,
                                  int current, int goal, String status) {
        if (builder.length() > 0) {
            builder.append(';');
        }
        builder.append(kind).append('|').append(title).append('|').append(description).append('|')
                .append(current).append('|').append(goal).append('|').append(status);
    }

    private static void appendAchievementRow(StringBuilder builder, String branch, String title,
                                             String description, String levelName, int current,
                                             int goal, String status, String rewardName) {
        if (builder.length() > 0) {
            builder.append(';');
        }
        builder.append(branch).append('|').append(title).append('|').append(description).append('|')
                .append(levelName).append('|').append(current).append('|').append(goal).append('|')
                .append(status).append('|').append(rewardName);
    }

    private static Objective objectiveFor(String key) {
        for (Objective candidate : OBJECTIVES) {
            if (candidate.key().equals(key)) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Builds a per-tier flag such as "achievement_reward_raid_win_2". The untiered
     * "achievement_reward_<key>" flag is only read during migration.
     */
    private static String achievementRewardKey(Achievement achievement) {
        return "achievement_reward_" + achievement.key() + "_" + achievement.tier();
    }

    private static void grant(MinecraftServer server, UUID playerId, int coins, String message) {
        RenmeRix.profiles().addPokecoins(server, playerId, coins);
        class_3222 player = server.method_3760().method_14602(playerId);
        if (player != null) {
            player.method_43496(class_2561.method_43470(message + "+" + coins + " Pokécoins."));
        }
    }

    /**
     * Every public method except activityLabel gets the compound here, so even read-only calls
     * like snapshot can migrate or reset the data and mark it dirty.
     */
    private static class_2487 state(MinecraftServer server, UUID playerId) {
        class_2487 state = OdysseySavedData.get(server).researchState(playerId);
        if (migrateAchievementCounters(state)) {
            OdysseySavedData.get(server).markResearchDirty();
        }
        // Week number since the epoch (UTC); weekly counters and rewards reset when it changes.
        long epoch = LocalDate.now(ZoneOffset.UTC).toEpochDay() / 7L;
        // Epoch day 0 was a Thursday, so days 0 to 6 are week 0 and the week number changes at UTC
        // midnight going into each Thursday.
        if (state.method_10537("weekly_epoch") != epoch) {
            state.method_10544("weekly_epoch", epoch);
            for (String key : WEEKLY) {
                state.method_10569(key, 0);
            }
            // Removing these flags lets record pay each weekly objective again in the new week.
            for (String key : WEEKLY) {
                state.method_10551("reward_" + key);
            }
            OdysseySavedData.get(server).markResearchDirty();
        }
        return state;
    }

    /**
     * Runs once per compound, guarded by the v2 flag, and returns true only when it changed the
     * data, so the caller marks it dirty.
     */
    private static boolean migrateAchievementCounters(class_2487 state) {
        if (state.method_10577("achievement_tree_migrated_v2")) return false;
        for (Achievement achievement : ACHIEVEMENTS) {
            String key = "achievement_" + achievement.key();
            int migrated = Math.max(state.method_10550(key), state.method_10550(achievement.key()));
            int oldTier = legacyAchievementGoal(achievement.key());
            // An old untiered reward flag shows the legacy goal was reached. The counter is raised
            // to that goal and each tier at or below it is flagged paid; for rocket_win, the
            // counter is raised to 50 and tiers 1 and 2 are flagged, but not tier 3.
            if (state.method_10577("achievement_reward_" + achievement.key())) {
                migrated = Math.max(migrated, oldTier);
                if (achievement.goal() <= oldTier) {
                    state.method_10556(achievementRewardKey(achievement), true);
                }
            }
            state.method_10569(key, migrated);
        }
        state.method_10556("achievement_counters_migrated", true);
        state.method_10556("achievement_tree_migrated_v2", true);
        return true;
    }

    /**
     * Keys without a legacy achievement return 0, and no tier goal is that low, so no tier flag is
     * set for them.
     */
    private static int legacyAchievementGoal(String key) {
        return switch (key) {
            case "raid_win", "gym_defender", "max_win", "purify" -> 25;
            case "rocket_win" -> 50;
            default -> 0;
        };
    }

    private record Objective(String key, String kind, String title, String description, int goal, int coins) {
    }

    private record Achievement(String key, String branch, String title, String description, int tier, int goal, int coins) {
    }
}
