/*
 * Works out where, and how large, a Pokémon on a display block is drawn relative to a gym or power
 * spot base below it. Renderers store the base's animated attachment through update and an
 * optional scale through setExternalScale. resolve finds the base 3 to 12 blocks down and combines
 * its state, the stored attachment and scale, the display's inset and the Pokémon's estimated
 * height into an Anchor. pokemonHeight and visualHeight estimate that height from model geometry
 * and cache it per root model part.
 */
package com.renmerix.client.renderer;

import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.powerspot.OdysseyPowerSpotBlockEntity;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.Map;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2586;
import net.minecraft.class_4587;
import net.minecraft.class_630;
import net.minecraft.class_7923;

import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class StructureDisplayAnchors {

    /**
     * These are default heights, in blocks, above a gym base and a power spot base, used when no
     * attachment has been stored for that base.
     */
    public static final float GYM_Y = 5.5f;
    public static final float NODE_Y = 3.3125f;

    /**
     * @param offsetY    vertical offset (in blocks) applied to the displayed Pokémon relative to its block.
     * @param hidden     true when the Pokémon should not be drawn.
     * @param scale      factor applied to the Pokémon's render scale.
     * @param pivotY     height the Pokémon is scaled around, in the same frame as {@link #offsetY}.
     */
    @Environment(EnvType.CLIENT)
    public record Anchor(double offsetY, boolean hidden, float scale, float pivotY) {
    }

    /**
     * Returned when there is no level, no base or an unknown base type, so the Pokémon is drawn
     * with no offset and unit scale.
     */
    private static final Anchor UNCHANGED = new Anchor(0.0d, false, 1.0f, 0.0f);
    /**
     * Weak keys let an entry drop once its block entity is no longer referenced elsewhere.
     */
    private static final Map<class_2586, ApprovedStructureModel.Attachment> POSES = new WeakHashMap<>();
    private static final Map<class_2586, Float> EXTERNAL_SCALES = new WeakHashMap<>();

    private StructureDisplayAnchors() {
    }

    public static void update(class_2586 blockEntity, ApprovedStructureModel model, float[][] pose, String pokemonAttach) {
        // resolve looks attachments up by the base, so an entry only takes effect when it is keyed
        // by the base block entity.
        POSES.put(blockEntity, model.attachment(pose, pokemonAttach));
    }

    /**
     * Stores an externally requested display scale for a block entity, clamped to [0, 1].
     */
    public static void setExternalScale(class_2586 blockEntity, float scale) {
        EXTERNAL_SCALES.put(blockEntity, Math.max(0.0f, Math.min(1.0f, scale)));
    }

    public static Anchor resolve(class_2586 blockEntity) {
        if (blockEntity.method_10997() == null) return UNCHANGED;
        class_2586 base = findStructureBase(blockEntity);
        if (base == null) return UNCHANGED;
        float baseY;
        if (base instanceof OdysseyGymBlockEntity gym) {
            // Raid stage 1 hides the Pokémon, and an external scale at or below 0.001 also hides
            // it instead of drawing a near-zero model. Stage 2 lowers the default height to 4.0.
            if (gym.getRaidStage() == 1) return new Anchor(0.0d, true, 0.0f, 0.0f);
            if (EXTERNAL_SCALES.getOrDefault(gym, 1.0f) <= 0.001f) {
                return new Anchor(0.0d, true, 0.0f, 0.0f);
            }
            baseY = gym.getRaidStage() == 2 ? 4.0f : GYM_Y;
        } else if (base instanceof OdysseyPowerSpotBlockEntity powerSpot) {
            // A power spot shows its Pokémon only during a battle or while a Pokémon is stationed
            // there.
            if (!powerSpot.isBattleActive() && !powerSpot.hasStationedPokemon()) {
                return new Anchor(0.0d, true, 0.0f, 0.0f);
            }
            baseY = NODE_Y;
        } else {
            return UNCHANGED;
        }
        // A stored attachment replaces the default height, including the stage 2 value, and can
        // hide the Pokémon.
        ApprovedStructureModel.Attachment attachment = POSES.get(base);
        if (attachment != null) {
            baseY = attachment.y();
            if (!attachment.visible()) return new Anchor(0.0d, true, 0.0f, 0.0f);
        }
        // Blocks whose registry path is "display" inset the Pokémon by 0.125 and other blocks by
        // 0.2. A block entity whose isHideBlock returns true reduces the inset by a further 0.2.
        // If that method does not exist, the reflection failure is ignored and the inset stays.
        float inset = class_7923.field_41175.method_10221(blockEntity.method_11010().method_26204())
            .method_12832().equals("display") ? 0.125f : 0.2f;
        try {
            Object hidden = blockEntity.getClass().getMethod("isHideBlock").invoke(blockEntity);
            if ((boolean) hidden) inset -= 0.2f;
        } catch (ReflectiveOperationException ignored) {
        }

        // baseY is measured from the base, so subtracting the height difference in blocks turns it
        // into an offset from the display block itself.
        int blockDelta = blockEntity.method_11016().method_10264() - base.method_11016().method_10264();
        // The pivot sits at least 0.75 above the inset, or half the Pokémon's height if that is
        // larger. pokemonHeight searches upward from the base, so it uses the first block entity
        // with Pokémon data 3 to 12 blocks above the base.
        float pivotY = inset + Math.max(0.75f, pokemonHeight(base, "") * 0.5f);
        float fitScale = base instanceof OdysseyPowerSpotBlockEntity
            ? nodeFitScale(pokemonHeight(base, ""))
            : 1.0f;
        float scale = EXTERNAL_SCALES.getOrDefault(base, 1.0f) * fitScale;
        // Compensate the offset for scaling around pivotY instead of around the inset point.
        double pivotShift = (pivotY - inset) * (1.0f - scale);
        // Worked example: pivotY minus inset of 1.0 at scale 0.5 gives pivotShift 0.5. With baseY
        // 5.5, a display 5 blocks up and inset 0.2, the offset is 5.5 - 5 - 0.2 - 0.5 = -0.2.
        return new Anchor(baseY - blockDelta - inset - pivotShift, false, scale, pivotY);
    }

    /** Searches 3 to 12 blocks below the given block entity for its owning gym or power spot base. */
    private static class_2586 findStructureBase(class_2586 blockEntity) {
        // The nearest candidate wins, checked from 3 blocks below downward, and other block
        // entities in between are skipped.
        for (int distance = 3; distance <= 12; distance++) {
            class_2586 candidate = blockEntity.method_10997()
                .method_8321(blockEntity.method_11016().method_10087(distance));
            if (candidate instanceof OdysseyGymBlockEntity
                || candidate instanceof OdysseyPowerSpotBlockEntity) {
                return candidate;
            }
        }
        return null;
    }

    /**
     * Node Pokémon are displayed at their natural size.
     */
    public static float nodeFitScale(float height) {
        return 1.0f;
    }

    /**
     * Returns height unchanged, because nodeFitScale returns 1.0.
     */
    public static float displayedNodeHeight(float height) {
        return height * nodeFitScale(height);
    }

    /**
     * Caches the unscaled model height per root part. The form's base scale is applied on each
     * read, so forms that share a root part but differ in base scale still get their own results.
     */
    private static final java.util.Map<class_630, Float> MODEL_HEIGHTS = new java.util.WeakHashMap<>();

    private static float visualHeight(Species species, FormData form, java.util.Set<String> extraAspects) {
        // Builds a throwaway floating state holding the form's aspects plus the extra ones, so the
        // repository returns the poser that matches those aspects.
        FloatingState floatingState = new FloatingState();
        java.util.HashSet<String> aspects = new java.util.HashSet<>(extraAspects);
        aspects.addAll(form.getAspects());
        floatingState.setCurrentAspects(aspects);
        PosableModel poser = VaryingModelRepository.INSTANCE.getPoser(
            species.getResourceIdentifier(),
            floatingState
        );
        if (poser.getRootPart() instanceof class_630 rootPart) {
            Float cachedHeight = MODEL_HEIGHTS.get(rootPart);
            if (cachedHeight != null) return cachedHeight * form.getBaseScale();
            // Walks every cuboid under the root with its transform and tracks the lowest and
            // highest y over all eight corners. Because the bounds start at infinities, a root
            // with no cuboids produces a non-finite height.
            float[] bounds = {Float.POSITIVE_INFINITY, Float.NEGATIVE_INFINITY};
            rootPart.method_35745(new class_4587(), (entry, face, index, cuboid) -> {
                // Corner bits select the bounds: bit 1 picks the x field, bit 2 the y field and
                // bit 4 the z field. Corner 5 therefore takes the second x, the first y and the
                // second z. Dividing by 16 turns model pixels into blocks.
                for (int corner = 0; corner < 8; corner++) {
                    Vector3f point = new Vector3f(
                        (corner & 1) == 0 ? cuboid.field_3645 : cuboid.field_3648,
                        (corner & 2) == 0 ? cuboid.field_3644 : cuboid.field_3647,
                        (corner & 4) == 0 ? cuboid.field_3643 : cuboid.field_3646
                    ).div(16.0f);
                    entry.method_23761().transformPosition(point);
                    bounds[0] = Math.min(bounds[0], point.y);
                    bounds[1] = Math.max(bounds[1], point.y);
                }
            });
            float height = bounds[1] - bounds[0];
            // Flat or empty geometry (height 0.01 or less, or non-finite) is not cached, and the
            // method falls back to the form hitbox's comp_2186 value times the base scale.
            if (Float.isFinite(height) && height > 0.01f) {
                MODEL_HEIGHTS.put(rootPart, height);
                return height * form.getBaseScale();
            }
        }
        return form.getHitbox().comp_2186() * form.getBaseScale();
    }

    /**
     * Estimates the displayed height of the Pokémon held by a block entity 3 to 12 blocks above the
     * given one, falling back to the given species id when none is found.
     */
    public static float pokemonHeight(class_2586 blockEntity, String speciesOverride) {
        // The defaults are the override species, scale 1, no form name and no aspects. Each
        // reflective read that succeeds replaces one default, and a call that fails leaves the
        // later ones at their defaults.
        String speciesId = speciesOverride;
        float scale = 1.0f;
        String formName = "";
        java.util.Set<String> aspects = java.util.Set.of();

        if (blockEntity.method_10997() != null) {
            class_2586 minimonEntity = null;
            // The first block entity upward that has a public getMinimonData method is used, even
            // if that method then returns null.
            for (int offset = 3; offset <= 12 && minimonEntity == null; offset++) {
                class_2586 candidate = blockEntity.method_10997()
                    .method_8321(blockEntity.method_11016().method_10086(offset));
                if (candidate == null) continue;
                try {
                    candidate.getClass().getMethod("getMinimonData");
                    minimonEntity = candidate;
                } catch (ReflectiveOperationException ignored) {
                }
            }
            if (minimonEntity != null) {
                try {
                    Object minimonData = minimonEntity.getClass().getMethod("getMinimonData")
                        .invoke(minimonEntity);
                    if (minimonData != null) {
                        speciesId = (String) minimonData.getClass().getMethod("getSpeciesId")
                            .invoke(minimonData);
                        scale = ((Number) minimonData.getClass().getMethod("getScale")
                            .invoke(minimonData)).floatValue();
                        formName = (String) minimonData.getClass().getMethod("getFormName")
                            .invoke(minimonData);
                        Object linkedAspects = minimonData.getClass().getMethod("getAspects")
                            .invoke(minimonData);
                        if (linkedAspects instanceof java.util.Set<?> aspectSet) {
                            aspects = aspectSet.stream().map(Object::toString)
                                .collect(java.util.stream.Collectors.toSet());
                        }
                    }
                } catch (ReflectiveOperationException ignored) {
                }
            }
        }

        if (speciesId != null && !speciesId.isBlank()) {
            try {
                // Strips any namespace, so "cobblemon:pikachu" becomes "pikachu". A string without
                // a colon is used whole, because indexOf returns -1 and the substring starts at 0.
                String speciesName = speciesId.substring(speciesId.indexOf(':') + 1);
                Species species = PokemonSpecies.getByName(speciesName);
                if (species != null) {
                    // A named form takes precedence over matching by aspects, and if neither
                    // yields a form the standard form is used. The returned height never drops
                    // below 0.1.
                    FormData form = formName != null && !formName.isBlank()
                        ? species.getFormByName(formName)
                        : species.getForm(aspects);
                    if (form == null) form = species.getStandardForm();
                    return Math.max(0.1f, visualHeight(species, form, aspects) * scale);
                }
            } catch (RuntimeException | LinkageError ignored) {
            }
        }
        // Reached when no species is known or the lookup fails; for example, scale 0.5 gives 1.5.
        return 3.0f * scale;
    }
}
