/*
 * Draws a preview of Cobblemon's "dmax_clouds" model inside a summary ModelWidget, attached to the
 * "clouds_loc" locator of the Pokémon model that widget is showing. render reads the widget's own
 * FloatingState to find that locator. It then builds a separate per-widget FloatingState for the
 * clouds, rebuilds the widget's transform on the matrix stack, multiplies in the locator matrix
 * and draws the cloud poser through the immediate entity vertex consumers. When the mega_showdown
 * mod is loaded, a per-Pokémon "msd:dmax" transform from that mod is looked up by reflection and
 * applied through applySetting before drawing.
 */
package com.renmerix.client;

import com.renmerix.core.RenmeRix;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget;
import com.cobblemon.mod.common.client.render.MatrixWrapper;
import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.RenderContext;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.entity.PoseType;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.Set;
import java.util.WeakHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1921;
import net.minecraft.class_243;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Quaternionf;
import org.joml.Vector3f;

@Environment(EnvType.CLIENT)
public final class MaxCloudPreview {
    /**
     * Used both as the poser and texture key in VaryingModelRepository and as the SPECIES entry of
     * the render context, so the clouds resolve as their own model.
     */
    private static final class_2960 ID = class_2960.method_60655("cobblemon", "dmax_clouds");
    /**
     * Cloud animation state per widget, reused across frames so the pose keeps its timing; weak
     * keys let an entry go once its widget is no longer referenced.
     */
    private static final Map<class_339, FloatingState> STATES = new WeakHashMap<>();
    /**
     * Pokémon built from species and aspects, cached by their concatenated string so the
     * properties are only turned into a Pokémon once per combination; the cache is never cleared.
     */
    private static final Map<String, Pokemon> POKEMON = new HashMap<>();
    /**
     * Set after the first failure so repeated frames log the warning once per run rather than
     * every frame.
     */
    private static boolean logged;

    private MaxCloudPreview() {}

    /**
     * Returns silently without drawing when the widget is not a ModelWidget, mega_showdown is
     * absent, the widget has no current model, or that model has no "clouds_loc" locator.
     */
    public static void render(class_332 context, class_339 widget, String species, Set<String> aspects) {
        if (!(widget instanceof ModelWidget model) || !FabricLoader.getInstance().isModLoaded("mega_showdown")) {
            return;
        }
        FloatingState state = model.getState();
        PosableModel posable = state.getCurrentModel();
        if (posable == null) {
            return;
        }
        MatrixWrapper locator = state.getLocatorStates().get("clouds_loc");
        if (locator == null) {
            return;
        }

        // The push here and the scissor region limiting drawing to the widget bounds are both
        // undone in the finally block, so an exception mid-render cannot leak a matrix or a clip.
        context.method_51448().method_22903();
        context.method_44379(widget.method_46426(), widget.method_46427(), widget.method_46426() + widget.method_25368(), widget.method_46427() + widget.method_25364());
        try {
            FloatingState dynamic = STATES.computeIfAbsent(widget, ignored -> new FloatingState());
            // Only Calyrex gets an aspect, "blue", which selects the cloud variant through the
            // repository; every other species uses the empty set.
            Set<String> activeAspects = species.equalsIgnoreCase("calyrex") ? Set.of("blue") : Set.of();
            dynamic.setCurrentAspects(activeAspects);
            VaryingModelRepository repository = VaryingModelRepository.INSTANCE;
            PosableModel cloudPosable = repository.getPoser(ID, dynamic);
            class_2960 texture = repository.getTexture(ID, dynamic);
            RenderContext renderContext = new RenderContext();
            renderContext.put(RenderContext.Companion.getTEXTURE(), texture);
            renderContext.put(RenderContext.Companion.getASPECTS(), activeAspects);
            renderContext.put(RenderContext.Companion.getSPECIES(), ID);
            renderContext.put(RenderContext.Companion.getPOSABLE_STATE(), dynamic);
            cloudPosable.context = renderContext;
            dynamic.setCurrentModel(cloudPosable);
            // The cloud state must carry the poser before a PROFILE pose can be picked for it, so
            // setCurrentModel comes first; the partial tick keeps the animation smooth between
            // ticks.
            dynamic.setPoseToFirstSuitable(PoseType.PROFILE);
            dynamic.updatePartialTicks(class_310.method_1551().method_60646().method_60637(false));
            cloudPosable.applyAnimations(null, dynamic, 0f, 0f, 0f, 0f, 0f);
            // Flushes whatever the context has queued so far, so earlier GUI draws are not mixed
            // with the separately submitted cloud geometry.
            context.method_51452();

            // Recreate the ModelWidget render transform for the dynamic clouds.
            context.method_51448().method_22904(
                    widget.method_46426() + widget.method_25368() * 0.5,
                    widget.method_46427() + model.getOffsetY(),
                    0.0
            );
            // Scale is the widget's base scale times 20 with z negated, matching the widget's own
            // model transform so the clouds line up with the Pokémon.
            float scale = model.getBaseScale() * 20f;
            context.method_51448().method_22905(scale, scale, -scale);
            // Summary-specific profile values win over the general profile values whenever the
            // model defines them.
            float profileScale = posable.getProfileSummaryScale() == null
                    ? posable.getProfileScale()
                    : posable.getProfileSummaryScale();
            class_243 profile = posable.getProfileSummaryTranslation() == null
                    ? posable.getProfileTranslation()
                    : posable.getProfileSummaryTranslation();
            // Lifts the origin by 1.5 profile units and pushes it 4 back in z; with profileScale
            // 0.5 the extra lift is 0.75.
            context.method_51448().method_22904(profile.field_1352, profile.field_1351 + 1.5 * profileScale, profile.field_1350 - 4.0);
            // x and y get profileScale while z gets its reciprocal, so profileScale 2 scales by 2,
            // 2, 0.5.
            context.method_51448().method_22905(profileScale, profileScale, 1.0f / profileScale);

            // The widget stores rotation in degrees; it is converted to radians and applied in X,
            // Y, Z order.
            Vector3f rotation = model.getRotationVector();
            context.method_51448().method_22907(new Quaternionf().rotationXYZ(
                    (float) Math.toRadians(rotation.x),
                    (float) Math.toRadians(rotation.y),
                    (float) Math.toRadians(rotation.z)
            ));

            // Moves the origin onto the locator bone of the Pokémon's current pose, then flips 180
            // degrees about X and about Y and shifts 0.08 along x before the clouds are placed.
            context.method_51448().method_34425(locator.getMatrix());
            context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(180f));
            context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(180f));
            context.method_51448().method_22904(0.08, 0.0, 0.0);

            String key = species + aspects;
            Pokemon pokemon = POKEMON.computeIfAbsent(key, ignored -> {
                PokemonProperties properties = new PokemonProperties();
                properties.setSpecies(species);
                properties.setAspects(aspects);
                // A "gmax" aspect also selects the "gmax" form so the looked-up settings match
                // that form.
                if (aspects.contains("gmax")) {
                    properties.setForm("gmax");
                }
                return properties.create();
            });
            // Optional Mega Showdown integration, looked up by reflection.
            var loaderClass = Class.forName("com.github.yajatkaul.mega_showdown.render.LayerDataLoader");
            var transform = loaderClass.getMethod("getSettings", Pokemon.class, String.class)
                    .invoke(null, pokemon, "msd:dmax");
            // Applied in the order translate, rotation, scale; a null result leaves the locator
            // transform as it is.
            if (transform != null) {
                applySetting(context, transform, "translate");
                applySetting(context, transform, "rotation");
                applySetting(context, transform, "scale");
            }

            // The layer's buffer is drawn right after rendering, so the clouds appear in this
            // frame's GUI pass and not later with world entities.
            class_4597.class_4598 consumers = class_310.method_1551().method_22940().method_23000();
            class_1921 layer = class_1921.method_42600(texture);
            cloudPosable.render(renderContext, context.method_51448(), consumers.getBuffer(layer),
                    15728880, class_4608.field_21444, -1);
            consumers.method_22994(layer);
        } catch (ReflectiveOperationException | RuntimeException | LinkageError exception) {
            if (!logged) {
                logged = true;
                RenmeRix.LOGGER.warn("No se pudieron anclar las nubes Max en la interfaz", exception);
            }
        } finally {
            context.method_44380();
            context.method_51448().method_22909();
        }
    }

    /**
     * Calls the named no-argument accessor on the settings object, which must return an Optional
     * of a numeric list; an empty Optional changes nothing.
     */
    private static void applySetting(class_332 context, Object transform, String method) throws ReflectiveOperationException {
        @SuppressWarnings("unchecked")
        Optional<List<? extends Number>> value = (Optional<List<? extends Number>>) transform.getClass()
                .getMethod(method).invoke(transform);
        if (value.isEmpty()) {
            return;
        }
        List<? extends Number> data = value.get();
        float first = data.get(0).floatValue();
        float second = data.get(1).floatValue();
        float third = data.get(2).floatValue();
        // Rotation values are degrees about X, Y and Z in that order; an unknown method name only
        // reads the three values and applies nothing.
        switch (method) {
            case "translate" -> context.method_51448().method_46416(first, second, third);
            case "scale" -> context.method_51448().method_22905(first, second, third);
            case "rotation" -> {
                context.method_51448().method_22907(class_7833.field_40714.rotationDegrees(first));
                context.method_51448().method_22907(class_7833.field_40716.rotationDegrees(second));
                context.method_51448().method_22907(class_7833.field_40718.rotationDegrees(third));
            }
            default -> { }
        }
    }
}
