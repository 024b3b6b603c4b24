/*
 * Runs two per-player legacy quests as int stage machines stored in the research state, one under
 * KEY_STAGE and one under KEY_ARMOR_STAGE, each moving LOCKED to READY to SUMMONED to COMPLETED.
 * READY is reached from progress counters, begin moves READY to SUMMONED, and bindRaid stores the
 * raid id as text under the stage key plus "_raid". The victory handlers finish a quest only when
 * the stage is SUMMONED, the species matches and the raid id equals the bound one. Each method
 * that writes a stage then calls markResearchDirty. The phone-row methods turn the current stage
 * into a pipe-separated status line.
 */
package com.renmerix.events;

import com.renmerix.data.OdysseySavedData;

import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class RayquazaLegacyService {
    public static final String KEY_STAGE = "legacy_rayquaza_stage";
    /**
     * The stage values are compared by equality only; any value not listed falls to the default
     * branch of the phone rows.
     */
    public static final int LOCKED = 0, READY = 1, SUMMONED = 2, COMPLETED = 3;

    private RayquazaLegacyService() {
    }

    public static void refreshUnlock(MinecraftServer server, UUID player) {
        if (server == null || player == null) {
            return;
        }
        class_2487 state = OdysseySavedData.get(server).researchState(player);
        // Promotion happens only from LOCKED, so a later stage is never pulled back here, and it
        // requires all three counters at once.
        if (state.method_10550(KEY_STAGE) == LOCKED
                && state.method_10550("raid_win") >= 3
                && state.method_10550("max_win") >= 3
                && state.method_10550("rocket_win") >= 5) {
            state.method_10569(KEY_STAGE, READY);
            OdysseySavedData.get(server).markResearchDirty();
            class_3222 target = server.method_3760().method_14602(player);
            // When no player is found for the UUID, the stage still changes; only the notice is
            // skipped.
            if (target != null) {
                target.method_43496(class_2561.method_43470("§d[Legado] §fNueva señal: §bEcos del meteoro. §fConsulta Investigaciones."));
            }
        }
    }

    /**
     * Runs refreshUnlock first, so a read reflects thresholds reached since the last call and may
     * send the unlock notice.
     */
    public static int stage(MinecraftServer server, UUID player) {
        refreshUnlock(server, player);
        return OdysseySavedData.get(server).researchState(player).method_10550(KEY_STAGE);
    }

    public static boolean begin(MinecraftServer server, UUID player) {
        // Only READY can move on, so a second call after success returns false.
        if (stage(server, player) != READY) {
            return false;
        }
        OdysseySavedData.get(server).researchState(player).method_10569(KEY_STAGE, SUMMONED);
        OdysseySavedData.get(server).markResearchDirty();
        return true;
    }

    public static void onRaidVictory(MinecraftServer server, UUID player, String rewardSpecies, UUID raidId) {
        if (server == null || player == null || rewardSpecies == null || !"rayquaza".equalsIgnoreCase(rewardSpecies)) {
            return;
        }
        class_2487 state = OdysseySavedData.get(server).researchState(player);
        // Rejects victories in any raid other than the one bound by bindRaid, and any while the
        // stage is not SUMMONED.
        if (state.method_10550(KEY_STAGE) != SUMMONED || raidId == null
                || !raidId.toString().equals(state.method_10558(KEY_STAGE + "_raid"))) {
            return;
        }
        state.method_10569(KEY_STAGE, COMPLETED);
        OdysseySavedData.get(server).markResearchDirty();
        class_3222 target = server.method_3760().method_14602(player);
        if (target != null) {
            target.method_43496(class_2561.method_43470("§d[Legado completado] §fRayquaza ha detenido el meteoro. Tu captura de la incursión conserva el premio del evento."));
        }
    }

    /**
     * raidId.toString() is called directly, so raidId must be non-null. The stage is not checked
     * here, and armored selects which of the two raid keys is written.
     */
    public static void bindRaid(MinecraftServer server, UUID player, boolean armored, UUID raidId) {
        OdysseySavedData.get(server).researchState(player).method_10582((armored ? KEY_ARMOR_STAGE : KEY_STAGE) + "_raid", raidId.toString());
        OdysseySavedData.get(server).markResearchDirty();
    }

    public static void forceReady(MinecraftServer server, UUID player) {
        OdysseySavedData.get(server).researchState(player).method_10569(KEY_STAGE, READY);
        OdysseySavedData.get(server).markResearchDirty();
    }

    /**
     * A compile-time String constant, so its place after bindRaid does not affect what bindRaid
     * reads.
     */
    public static final String KEY_ARMOR_STAGE = "legacy_armored_mewtwo_stage";

    /**
     * Same promotion rule as refreshUnlock, but the trigger is a completions count of at least 1
     * in the nested eliteFourOdyssey state, with no null check and no notice.
     */
    public static int armorStage(MinecraftServer server, UUID player) {
        class_2487 state = OdysseySavedData.get(server).researchState(player);
        if (state.method_10550(KEY_ARMOR_STAGE) == LOCKED
                && state.method_10562("eliteFourOdyssey").method_10550("completions") >= 1) {
            state.method_10569(KEY_ARMOR_STAGE, READY);
            OdysseySavedData.get(server).markResearchDirty();
        }
        return state.method_10550(KEY_ARMOR_STAGE);
    }

    public static boolean beginArmor(MinecraftServer server, UUID player) {
        if (armorStage(server, player) != READY) {
            return false;
        }
        OdysseySavedData.get(server).researchState(player).method_10569(KEY_ARMOR_STAGE, SUMMONED);
        OdysseySavedData.get(server).markResearchDirty();
        return true;
    }

    /**
     * A null species makes equalsIgnoreCase false, so the method returns early. The comparison
     * ignores case.
     */
    public static void onArmoredMewtwoVictory(MinecraftServer server, UUID player, String species, UUID raidId) {
        if (server == null || player == null
                || !"lost_lore:mewtwo_armored".equalsIgnoreCase(species)) {
            return;
        }
        class_2487 state = OdysseySavedData.get(server).researchState(player);
        if (state.method_10550(KEY_ARMOR_STAGE) != SUMMONED || raidId == null
                || !raidId.toString().equals(state.method_10558(KEY_ARMOR_STAGE + "_raid"))) {
            return;
        }
        state.method_10569(KEY_ARMOR_STAGE, COMPLETED);
        OdysseySavedData.get(server).markResearchDirty();
        class_3222 target = server.method_3760().method_14602(player);
        if (target != null) {
            target.method_43496(class_2561.method_43470("§d[Legado completado] §fMewtwo con armadura se ha rendido. La captura conserva su forma Lost Lore."));
        }
    }

    /**
     * Sets READY from any stage, including COMPLETED.
     */
    public static void forceArmorReady(MinecraftServer server, UUID player) {
        OdysseySavedData.get(server).researchState(player).method_10569(KEY_ARMOR_STAGE, READY);
        OdysseySavedData.get(server).markResearchDirty();
    }

    public static void resetArmor(MinecraftServer server, UUID player) {
        OdysseySavedData.get(server).researchState(player).method_10551(KEY_ARMOR_STAGE);
        OdysseySavedData.get(server).markResearchDirty();
    }

    /**
     * Same write as forceArmorReady, setting READY whatever the current stage.
     */
    public static void cancelArmorStart(MinecraftServer server, UUID player) {
        OdysseySavedData.get(server).researchState(player).method_10569(KEY_ARMOR_STAGE, READY);
        OdysseySavedData.get(server).markResearchDirty();
    }

    /**
     * The fields are category, title, instruction, progress, total and status. Because armorStage
     * is called, building this row can itself promote LOCKED to READY and mark the data dirty.
     */
    public static String armorPhoneRow(MinecraftServer server, UUID player) {
        return switch (armorStage(server, player)) {
            case READY -> "ESPECIAL|Experimento Armadura|Mira un gimnasio libre: /odyssey evento mewtwo-armadura iniciar|" + READY + "|1|LISTA";
            case SUMMONED -> "ESPECIAL|Experimento Armadura|Derrota a Mewtwo con armadura en Litford|0|1|ACTIVA";
            case COMPLETED -> "LEGENDA|Experimento Armadura|Mewtwo con armadura recuperado|1|1|LISTA";
            default -> "ESPECIAL|Experimento Armadura|Completa el Alto Mando Odyssey|0|1|ACTIVA";
        };
    }

    public static void reset(MinecraftServer server, UUID player) {
        OdysseySavedData.get(server).researchState(player).method_10551(KEY_STAGE);
        OdysseySavedData.get(server).markResearchDirty();
    }

    /**
     * Because stage() is called, building the row can promote the quest and send the unlock notice
     * as a side effect.
     */
    public static String phoneRow(MinecraftServer server, UUID player) {
        return switch (stage(server, player)) {
            case READY -> "ESPECIAL|Ecos del meteoro|Mira un gimnasio libre: /odyssey evento rayquaza iniciar|1|1|LISTA";
            case SUMMONED -> "ESPECIAL|Ecos del meteoro|Derrota al Rayquaza Mega convocado en Litford|0|1|ACTIVA";
            case COMPLETED -> "LEGENDA|Ecos del meteoro|Rayquaza Mega: Episodio Delta completado|1|1|LISTA";
            default -> "ESPECIAL|Ecos del meteoro|Gana 3 raids, 3 Max y 5 combates Rocket|0|1|ACTIVA";
        };
    }
}
