/*
 * Injects per-species Dynamax cloud layer settings into the mega_showdown mod's layer registry,
 * reaching that mod only through reflection by class name. register adds a client tick listener.
 * Every 40 counted ticks, that listener asks needsApply whether the bulbasaur sentinel entry lacks
 * its "Normal"/"msd:dmax" settings, and if so it runs applyCustomCloudScale. That pass walks the
 * Cobblemon species list, creates any missing registry entries, and registers tuned or default
 * settings for the base-form aliases and each non-Gigantamax form. Reflection failures are
 * swallowed: needsApply reports false and the apply pass logs a warning.
 */
package com.renmerix.client;

import com.renmerix.core.RenmeRix;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Optional;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.fabricmc.loader.api.FabricLoader;

@Environment(EnvType.CLIENT)
public final class DynamaxCloudScaleManager {
    private static volatile boolean applied = false;
    /**
     * Counts only ticks where field_1687 is non-null, and the listener acts when it is a multiple
     * of 40, so checks happen on counted ticks 40, 80, 120 and so on.
     */
    private static int tickCheck = 0;
    /**
     * Applied only to the scale entry of species listed in speciesAdjusters; the default settings
     * keep their unboosted 0.33 scale.
     */
    private static final float CLOUD_SIZE_BOOST = 1.5F;

    private DynamaxCloudScaleManager() {}

    /**
     * Does nothing unless mega_showdown is loaded, so the reflective lookups are never attempted
     * without it. Once added, the listener keeps running and re-applies whenever needsApply turns
     * true again.
     */
    public static void register() {
        if (!FabricLoader.getInstance().isModLoaded("mega_showdown")) {
            return;
        }

        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            if (client.field_1687 == null) {
                return;
            }
            // The counter advances only after the null check, so ticks spent with field_1687 null
            // do not count toward the 40-tick cadence.
            tickCheck++;
            if (tickCheck % 40 != 0) {
                return;
            }
            if (needsApply()) {
                applyCustomCloudScale();
            }
        });

        RenmeRix.LOGGER.info("Cobble GO Odyssey: nubes Dinamax pequenas sobre la cabeza activadas.");
    }

    /**
     * Uses bulbasaur as a sentinel: applyCustomCloudScale registers a "Normal"/"msd:dmax" entry
     * for every species it handles, so a non-null lookup means an earlier pass is still in place.
     * A null registry or a missing bulbasaur entry also counts as needing a pass. Any reflection
     * failure returns false, so the listener makes no attempt.
     */
    private static boolean needsApply() {
        try {
            Class<?> layerDataLoaderClass = Class.forName("com.github.yajatkaul.mega_showdown.render.LayerDataLoader");
            Field registryField = layerDataLoaderClass.getField("LAYER_REGISTRY");
            Map<?, ?> registry = (Map<?, ?>) registryField.get(null);
            if (registry == null) {
                return true;
            }
            Object bulbasaurStruct = registry.get("bulbasaur");
            if (bulbasaurStruct == null) {
                return true;
            }
            Method getSettings = bulbasaurStruct.getClass().getMethod("getSettings", String.class, String.class);
            Object settings = getSettings.invoke(bulbasaurStruct, "Normal", "msd:dmax");
            return settings == null;
        } catch (Throwable t) {
            return false;
        }
    }

    /**
     * Repeats the mod-loaded check, so a direct call without mega_showdown returns before any
     * class lookup.
     */
    public static void applyCustomCloudScale() {
        if (!FabricLoader.getInstance().isModLoaded("mega_showdown")) {
            return;
        }

        try {
            Class<?> layerDataLoaderClass = Class.forName("com.github.yajatkaul.mega_showdown.render.LayerDataLoader");
            Field registryField = layerDataLoaderClass.getField("LAYER_REGISTRY");
            Map<String, Object> registry = (Map<String, Object>) registryField.get(null);
            if (registry == null) {
                return;
            }

            // The handles are resolved once before the loop: addForm takes a form name, a layer
            // key and a Settings object, and Settings is built from three Optional arguments.
            Class<?> sizerRegStructClass = Class.forName("com.github.yajatkaul.mega_showdown.render.LayerDataLoader$SizerRegStruct");
            Method addFormMethod = sizerRegStructClass.getMethod("addForm", String.class, String.class, Class.forName("com.github.yajatkaul.mega_showdown.api.codec.sizer.LayerCodec$Settings"));
            Class<?> settingsClass = Class.forName("com.github.yajatkaul.mega_showdown.api.codec.sizer.LayerCodec$Settings");
            Constructor<?> settingsConstructor = settingsClass.getConstructor(Optional.class, Optional.class, Optional.class);

            float customSizeBoost = CLOUD_SIZE_BOOST;

            // Keys must match the lowercased species key computed in the loop. Each array is
            // {scale, offY, offZ, size}; scale is multiplied by customSizeBoost and the other
            // three go unchanged into the second Settings list. For snorlax that gives a scale
            // list of 0.42, 0.42, 0.42 and a second list of -0.08, -1.45, 0.26.
            Map<String, float[]> speciesAdjusters = new HashMap<>();
            
            // Kanto
            speciesAdjusters.put("venusaur", new float[]{0.25f, -0.55f, -0.95f, 0.38f});
            speciesAdjusters.put("ivysaur", new float[]{0.22f, -0.08f, -0.70f, 0.26f});
            speciesAdjusters.put("bulbasaur", new float[]{0.20f, -0.08f, -0.50f, 0.20f});
            speciesAdjusters.put("charizard", new float[]{0.24f, -0.08f, -0.65f, 0.20f});
            speciesAdjusters.put("blastoise", new float[]{0.24f, -0.08f, -0.75f, 0.22f});
            speciesAdjusters.put("butterfree", new float[]{0.22f, -0.08f, -0.55f, 0.20f});
            speciesAdjusters.put("pikachu", new float[]{0.20f, -0.08f, -0.45f, 0.22f});
            speciesAdjusters.put("meowth", new float[]{0.20f, -0.08f, -0.42f, 0.20f});
            speciesAdjusters.put("machamp", new float[]{0.24f, -0.08f, -0.55f, 0.20f});
            speciesAdjusters.put("kingler", new float[]{0.22f, -0.08f, -0.85f, 0.15f});
            speciesAdjusters.put("gengar", new float[]{0.24f, -0.08f, -0.65f, 0.20f});
            speciesAdjusters.put("lapras", new float[]{0.25f, -0.08f, -0.70f, 0.24f});
            speciesAdjusters.put("eevee", new float[]{0.20f, -0.08f, -0.45f, 0.22f});
            speciesAdjusters.put("snorlax", new float[]{0.28f, -0.08f, -1.45f, 0.26f});

            // Galar
            speciesAdjusters.put("cinderace", new float[]{0.22f, -0.08f, -0.52f, 0.12f});
            speciesAdjusters.put("inteleon", new float[]{0.22f, -0.08f, -0.85f, 0.15f});
            speciesAdjusters.put("rillaboom", new float[]{0.24f, -0.08f, -0.65f, 0.18f});
            speciesAdjusters.put("corviknight", new float[]{0.24f, -0.08f, -0.58f, 0.22f});
            speciesAdjusters.put("orbeetle", new float[]{0.22f, -0.08f, -0.55f, 0.20f});
            speciesAdjusters.put("drednaw", new float[]{0.22f, -0.08f, -0.85f, 0.05f});
            speciesAdjusters.put("coalossal", new float[]{0.25f, -0.08f, -0.90f, 0.22f});
            speciesAdjusters.put("flapple", new float[]{0.20f, -0.08f, -0.60f, 0.18f});
            speciesAdjusters.put("appletun", new float[]{0.20f, -0.08f, -0.55f, 0.18f});
            speciesAdjusters.put("sandaconda", new float[]{0.22f, -0.08f, -0.55f, 0.20f});
            speciesAdjusters.put("toxtricity", new float[]{0.24f, -0.08f, -0.95f, 0.18f});
            speciesAdjusters.put("centiskorch", new float[]{0.22f, -0.08f, -0.50f, 0.15f});
            speciesAdjusters.put("hatterene", new float[]{0.24f, -0.08f, -1.40f, 0.15f});
            speciesAdjusters.put("grimmsnarl", new float[]{0.24f, -0.08f, -0.70f, 0.18f});
            speciesAdjusters.put("alcremie", new float[]{0.20f, -0.08f, -0.65f, 0.15f});
            speciesAdjusters.put("copperajah", new float[]{0.26f, -0.08f, -1.30f, 0.20f});
            speciesAdjusters.put("duraludon", new float[]{0.24f, -0.08f, -0.55f, 0.18f});
            speciesAdjusters.put("urshifu", new float[]{0.24f, -0.08f, -0.55f, 0.22f});

            // Otras especies
            speciesAdjusters.put("garbodor", new float[]{0.25f, -0.08f, -0.80f, 0.22f});
            speciesAdjusters.put("melmetal", new float[]{0.26f, -0.08f, -0.65f, 0.24f});
            speciesAdjusters.put("lucario", new float[]{0.22f, -0.08f, -0.50f, 0.24f});
            speciesAdjusters.put("mewtwo", new float[]{0.24f, -0.08f, -0.55f, 0.22f});
            speciesAdjusters.put("infernape", new float[]{0.22f, -0.08f, -0.50f, 0.20f});

            // Fallback values for species without an adjuster; unlike the adjuster path, this
            // scale is not multiplied by CLOUD_SIZE_BOOST.
            float baseScale = 0.32999998f;
            float baseOffsetY = -0.08f;
            float baseOffsetZ = -0.48f;
            float baseCloudSize = 0.24f;

            // One shared instance, used for every unlisted species and all of their forms.
            Object defaultSettings = settingsConstructor.newInstance(
                    Optional.of(List.of(baseScale, baseScale, baseScale)),
                    Optional.of(List.of(baseOffsetY, baseOffsetZ, baseCloudSize)),
                    Optional.empty()
            );

            Collection<Species> allSpecies = PokemonSpecies.getSpecies();
            // An empty list ends the pass before applied is set or success is logged, so a later
            // check can request the pass again.
            if (allSpecies == null || allSpecies.isEmpty()) {
                return;
            }

            int count = 0;
            for (Species species : allSpecies) {
                if (species == null || species.getResourceIdentifier() == null) {
                    continue;
                }
                String speciesKey = species.getResourceIdentifier().method_12832().toLowerCase();
                
                // Creates an empty SizerRegStruct through its no-argument constructor when the
                // species has no entry yet. If construction throws, the lambda returns null and
                // computeIfAbsent records no mapping, so the species is skipped below and not
                // counted.
                Object sizerRegStruct = registry.computeIfAbsent(speciesKey, k -> {
                    try {
                        return sizerRegStructClass.getDeclaredConstructor().newInstance();
                    } catch (Exception e) {
                        return null;
                    }
                });

                if (sizerRegStruct != null) {
                    Object customSettings = defaultSettings;

                    if (speciesAdjusters.containsKey(speciesKey)) {
                        float[] adj = speciesAdjusters.get(speciesKey);
                        float scale = adj[0];
                        float offY = adj[1];
                        float offZ = adj[2];
                        float size = adj[3];
                        
                        customSettings = settingsConstructor.newInstance(
                                Optional.of(List.of(scale * customSizeBoost, scale * customSizeBoost, scale * customSizeBoost)),
                                Optional.of(List.of(offY, offZ, size)),
                                Optional.empty()
                        );
                    }

                    // Registrar la forma base de la especie
                    addFormMethod.invoke(sizerRegStruct, (String) null, "msd:dmax", customSettings);
                    // The base form is registered under null, empty, "Normal" and "normal", so a
                    // lookup under any of these names finds the same settings; needsApply's
                    // sentinel check depends on the "Normal" entry.
                    addFormMethod.invoke(sizerRegStruct, "", "msd:dmax", customSettings);
                    addFormMethod.invoke(sizerRegStruct, "Normal", "msd:dmax", customSettings);
                    addFormMethod.invoke(sizerRegStruct, "normal", "msd:dmax", customSettings);

                    // Registrar también las demás formas de la especie
                    List<FormData> forms = species.getForms();
                    for (FormData formData : forms) {
                        if (formData == null || formData.getName() == null) {
                            continue;
                        }
                        String formName = formData.getName();
                        String formNameLower = formName.toLowerCase(Locale.ROOT);
                        
                        // Omitir formas Gigantamax
                        if (formNameLower.contains("gmax") || formNameLower.contains("gigamax") || formNameLower.contains("gigantamax")) {
                            continue;
                        }
                        // Names are tested in Locale.ROOT lowercase, so Gigantamax variants in any
                        // casing are skipped and keep whatever the registry already held. Other
                        // forms are registered under their original-case name.
                        addFormMethod.invoke(sizerRegStruct, formName, "msd:dmax", customSettings);
                    }

                    // count tallies species that have a registry entry, not registered forms.
                    count++;
                }
            }

            applied = true;
            RenmeRix.LOGGER.info("Cobble GO Odyssey: Escala estilizada y centrada para nubes Dinamax registrada en {} especies.", count);
        } catch (Throwable t) {
            // Any failure aborts the rest of the pass. Species handled before the failure keep
            // their new settings, and applied stays unchanged.
            RenmeRix.LOGGER.warn("Cobble GO Odyssey: No se pudo inyectar escala personalizada de nubes Dinamax: {}", t.getMessage());
        }
    }
}
