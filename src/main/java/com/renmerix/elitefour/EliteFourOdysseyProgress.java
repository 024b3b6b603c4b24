/*
 * Tracks each player's progress through a five-stage Elite Four run as a nested tag under the
 * eliteFourOdyssey key of that player's research state in OdysseySavedData. The lifecycle methods
 * are started, stageWon for each victory, and completed or failed; each one edits the tag in place
 * and then calls markResearchDirty. status reads the same tag back with stage numbers clamped to
 * 0..5. reset deletes the whole entry, so the next access starts empty.
 */
package com.renmerix.elitefour;

import com.renmerix.data.OdysseySavedData;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class EliteFourOdysseyProgress {
    private static final String KEY = "eliteFourOdyssey";
    /**
     * Indexed by the zero-based stage passed to stageWon, with one entry for each of the five
     * stages.
     */
    private static final String[] TITLES = {
        "Vigía de la Bruma", "Forjador del Umbral", "Emboscada del Dúo", "Comandante Oscuro", "Líder Supremo de Litford"
    };
    private EliteFourOdysseyProgress() {}

    /**
     * Creates an empty entry on first access, so callers always get a tag. This also happens from
     * status, which does not mark the data dirty for that insertion.
     */
    private static class_2487 state(MinecraftServer server, UUID playerUuid) {
        class_2487 research = OdysseySavedData.get(server).researchState(playerUuid);
        // 10 = tipo de etiqueta compuesta
        if (!research.method_10573(KEY, 10)) research.method_10566(KEY, new class_2487());
        return research.method_10562(KEY);
    }

    public static void started(class_3222 player) {
        class_2487 progress = state(player.field_13995, player.method_5667());
        progress.method_10556("active", true);
        progress.method_10569("currentStage", 0);
        progress.method_10544("startedAt", System.currentTimeMillis());
        OdysseySavedData.get(player.field_13995).markResearchDirty();
    }

    public static void stageWon(class_3222 player, int stageIndex) {
        class_2487 progress = state(player.field_13995, player.method_5667());
        // The value counts stages cleared: index 0 gives 1 and index 4, the last, gives 5.
        // currentStage takes the same value capped at 4, so winning the last stage leaves it at 4
        // until completed sets 5.
        int clampedStage = Math.max(0, Math.min(5, stageIndex + 1));
        // bestStage only rises, so replaying earlier stages cannot lower it.
        progress.method_10569("bestStage", Math.max(progress.method_10550("bestStage"), clampedStage));
        progress.method_10569("currentStage", Math.max(0, Math.min(4, clampedStage)));
        progress.method_10582("lastMilestone", title(stageIndex));
        progress.method_10544("lastMilestoneAt", System.currentTimeMillis());
        OdysseySavedData.get(player.field_13995).markResearchDirty();
    }

    public static void completed(class_3222 player) {
        class_2487 progress = state(player.field_13995, player.method_5667());
        progress.method_10556("active", false);
        progress.method_10556("completed", true);
        progress.method_10569("currentStage", 5);
        progress.method_10569("bestStage", 5);
        progress.method_10569("completions", progress.method_10550("completions") + 1);
        progress.method_10544("completedAt", System.currentTimeMillis());
        OdysseySavedData.get(player.field_13995).markResearchDirty();
    }

    public static void failed(class_3222 player, String outcome) {
        class_2487 progress = state(player.field_13995, player.method_5667());
        progress.method_10556("active", false);
        progress.method_10569("currentStage", 0);
        // A null outcome is stored as "retirada".
        progress.method_10582("lastOutcome", outcome == null ? "retirada" : outcome);
        progress.method_10544("lastOutcomeAt", System.currentTimeMillis());
        OdysseySavedData.get(player.field_13995).markResearchDirty();
    }

    public static void reset(MinecraftServer server, UUID playerUuid) {
        class_2487 research = OdysseySavedData.get(server).researchState(playerUuid);
        research.method_10551(KEY);
        OdysseySavedData.get(server).markResearchDirty();
    }

    public static Status status(MinecraftServer server, UUID playerUuid) {
        class_2487 progress = state(server, playerUuid);
        return new Status(
            progress.method_10577("active"),
            Math.max(0, Math.min(5, progress.method_10550("currentStage"))),
            Math.max(0, Math.min(5, progress.method_10550("bestStage"))),
            progress.method_10577("completed"),
            Math.max(0, progress.method_10550("completions")),
            progress.method_10558("lastMilestone"),
            progress.method_10558("lastOutcome")
        );
    }

    public static String title(int index) {
        // Indexes outside the table fall back to the last title, so stageWon always stores a
        // non-empty milestone.
        return index >= 0 && index < TITLES.length ? TITLES[index] : "Líder Supremo de Litford";
    }

    public record Status(boolean active, int currentStage, int bestStage, boolean completed, int completions, String lastMilestone, String lastOutcome) {}
}
