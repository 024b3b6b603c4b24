/*
 * Draws each gym block entity from an ApprovedStructureModel picked by Rocket occupation or by
 * team, and plays the clip that matches the raid stage: 1 is the egg, 2 is the active raid and any
 * other value is idle. The sampled pose goes to StructureDisplayAnchors before drawing. That same
 * pose then places the egg and the floating RaidIndicatorRenderer, so all three follow one bone in
 * the same frame. A static helper draws the tier egg in GUI slots from the same egg models.
 */
package com.renmerix.client.renderer;

import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.team.TeamId;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_4587;
import net.minecraft.class_4597;
import net.minecraft.class_5614;
import net.minecraft.class_746;
import net.minecraft.class_7833;
import net.minecraft.class_827;

/**
 * Dibuja el gimnasio con el modelo de su equipo (o el de Rocket si está ocupado), registra dónde
 * va el Pokémon expuesto y, durante una incursión, el huevo y el indicador flotante.
 */
@Environment(EnvType.CLIENT)
public final class OdysseyGymRenderer implements class_827<OdysseyGymBlockEntity> {
    /** Hueso donde se apoya el Pokémon defensor o jefe; StructureDisplayAnchors lo lee. */
    private static final String POKEMON_ATTACH = "slot_pokemon_gym";

    public OdysseyGymRenderer(class_5614.class_5615 context) {
    }

    @Override
    public boolean method_3563(OdysseyGymBlockEntity blockEntity) {
        return true;
    }

    @Override
    public int method_33893() {
        return 128;
    }

    @Override
    public void method_3569(OdysseyGymBlockEntity be, float partialTick, class_4587 stack,
            class_4597 buffers, int light, int overlay) {
        // Ticks plus the partial tick, divided by 20, give seconds. For example, tick 100 at
        // partial 0.5 gives 5.025 s. A block entity with no world yet samples at time 0.
        double worldSeconds = be.method_10997() == null ? 0.0
                : ((double) be.method_10997().method_8510() + partialTick) / 20.0;
        int stage = be.getRaidStage();
        ApprovedStructureModel model = ApprovedStructureModel.get(modelId(be));
        String clip = stage == 2 ? "incursion_activa" : stage == 1 ? "huevo_incursion" : "reposo_gimnasio";
        float[][] pose = model.sample(clip, worldSeconds);
        // The anchors are updated from the exact pose that is drawn, so the exposed Pokémon sits
        // where the slot bone appears this frame.
        StructureDisplayAnchors.update(be, model, pose, POKEMON_ATTACH);

        stack.method_22903();
        // The origin moves to the block's horizontal centre before StructureFacing turns it, so
        // the facing rotation pivots on the centre and not on a corner.
        stack.method_22904(0.5, 0.0, 0.5);
        StructureFacing.apply(stack, be.method_11010());
        model.render(stack, buffers, light, pose);
        // En la fase de huevo el Pokémon se oculta y el huevo ocupa su sitio.
        if (stage == 1) {
            // The egg is drawn inside renderAtAttachment's frame, so it sits on the slot bone and
            // moves with it.
            model.renderAtAttachment(stack, pose, POKEMON_ATTACH,
                    () -> renderEgg(stack, buffers, light, be.getRaidTier(), worldSeconds));
        }
        if (stage == 1 || stage == 2) {
            class_746 player = class_310.method_1551().field_1724;
            // Victory is decided per viewer: only the local player's own win turns the indicator
            // to the victory state, and everyone else still sees active.
            boolean playerWon = player != null && be.hasWonRaid(player.method_5667());
            String state = stage == 1 ? "egg" : playerWon ? "victory" : "active";
            ApprovedStructureModel.Attachment anchor = model.attachment(pose, POKEMON_ATTACH);
            // If the slot bone is hidden in this pose, the height falls back to
            // StructureDisplayAnchors.GYM_Y.
            float baseY = anchor.visible() ? anchor.y() : StructureDisplayAnchors.GYM_Y;
            // Por encima del huevo (un bloque) o del jefe expuesto.
            float topY = baseY + (stage == 1 ? 1.0f : StructureDisplayAnchors.pokemonHeight(be, be.getRaidBossSpecies()));
            // This adds 0.35 blocks of clearance. For example, an egg on a bone at y 1.5 puts the
            // indicator at 1.5 + 1 + 0.35 = 2.85.
            RaidIndicatorRenderer.render(stack, buffers, "gym", state, worldSeconds, topY + 0.35f,
                    be.getRaidRemainingSeconds(), be.getRaidRemainingFraction());
        }
        // This closes the method_22903 call made at the start; the two must stay balanced or later
        // block entities inherit this transform.
        stack.method_22909();
    }

    /**
     * Raid egg turning in a GUI slot, drawn like the power spot preview: x and y are the screen
     * centre, size is the scale in pixels per block.
     */
    public static void render3DRaidEggInGui(class_332 graphics, int x, int y, float size, float rotationDegrees, int raidTier) {
        class_4587 matrices = graphics.method_51448();
        matrices.method_22903();
        matrices.method_46416(x, y, 150.0F);
        // The negative y scale turns the model upright, because GUI y grows downward.
        matrices.method_22905(size, -size, size);
        matrices.method_22907(class_7833.field_40714.rotationDegrees(14.0F));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(rotationDegrees));
        ApprovedStructureModel egg = ApprovedStructureModel.get(eggModelId(raidTier));
        // The egg is always sampled at time 0, so the GUI egg holds a still pose. Any turning
        // comes only from rotationDegrees.
        egg.render(matrices, graphics.method_51450(), 15728880, egg.sample("reposo", 0.0));
        graphics.method_51452();
        matrices.method_22909();
    }

    private static void renderEgg(class_4587 stack, class_4597 buffers, int light, int tier, double worldSeconds) {
        ApprovedStructureModel egg = ApprovedStructureModel.get(eggModelId(tier));
        egg.render(stack, buffers, light, egg.sample("reposo", worldSeconds));
    }

    private static String eggModelId(int tier) {
        // The tier is clamped to 1..6. For example, tier 0 gives raid_egg_1 and tier 9 gives
        // raid_egg_6.
        return "raid_egg_" + Math.max(1, Math.min(6, tier));
    }

    private static String modelId(OdysseyGymBlockEntity be) {
        // Rocket occupation takes priority over the team. A null team falls back to the config key
        // of TeamId.NONE.
        if (be.isRocketOccupied()) return "gym_rocket";
        TeamId team = be.getTeam();
        return "gym_" + (team == null ? TeamId.NONE : team).configKey();
    }
}
