/*
 * Draws Cobblemon Pokemon previews for the client. It prefers an animated ModelWidget built
 * through reflection and falls back to an item stack made by PokemonItem. init fills the static
 * reflective handles once, and createModelWidget uses them, returning null on any failure. Each
 * render method first calls renderAnimated, which caches widgets by species, aspects and
 * transformed screen rectangle. Only when that returns false does a method build or reuse a stack
 * from ITEM_CACHE and draw it scaled and centred in the slot.
 */
package com.renmerix.client;

import com.renmerix.gym.RaidBossForm;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;

/**
 * Utility class for creating and managing Cobblemon ModelWidget instances via reflection.
 */
@Environment(EnvType.CLIENT)
public final class CobblemonModelWidgetHelper {

    /**
     * Set before any lookup runs, so the body of init executes at most once, even when a lookup
     * throws.
     */
    private static boolean initialized;
    /**
     * True only when the getByName method and both constructors were found; createModelWidget
     * returns null while it is false.
     */
    private static boolean available;

    /**
     * Static method, so it is invoked with a null receiver.
     */
    private static Method getByNameMethod;
    /**
     * The first public RenderablePokemon constructor with three parameters, called as (species,
     * aspects, emptyItemStack) when the properties path fails.
     */
    private static java.lang.reflect.Constructor<?> renderableConstructor;
    /**
     * The first public ModelWidget constructor with eleven parameters; createModelWidget passes
     * its arguments positionally, so the argument list there must match this constructor.
     */
    private static java.lang.reflect.Constructor<?> modelWidgetConstructor;
    /**
     * Resolved from the class of the first widget given to setModelRotationY or getModelRotationY,
     * then reused for every later widget.
     */
    private static Method getRotationVectorMethod;
    
    private static Object emptyItemStack;

    /**
     * Insertion ordered; at 128 entries the earliest inserted key is removed before a new put, so
     * it never holds more than 128 widgets. A get does not reorder entries, so eviction is first
     * in, first out.
     */
    private static final Map<String, net.minecraft.class_339> ANIMATED =
            new LinkedHashMap<>();
    /**
     * Keys are either prefixed ("raid:", "max:", "shadow:", "shadow-shiny:", "slot_asp:") or a
     * bare species name from getPokemonItemStack. Builds that fail store field_8037 and are not
     * retried, and the map has no size limit.
     */
    private static final Map<String, net.minecraft.class_1799> ITEM_CACHE =
            new ConcurrentHashMap<>();

    private CobblemonModelWidgetHelper() {
    }

    /**
     * Initializes reflection-based Cobblemon lookups once.
     */
    private static void init() {
        if (initialized) {
            return;
        }
        initialized = true;

        // Without the cobblemon mod no class is looked up, and because initialized is already true
        // this result stays for the session.
        if (!net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("cobblemon")) {
            available = false;
            return;
        }

        try {
            Class<?> pokemonSpeciesClass = Class.forName(
                    "com.cobblemon.mod.common.api.pokemon.PokemonSpecies");
            getByNameMethod = pokemonSpeciesClass.getMethod("getByName", String.class);

            Class<?> renderablePokemonClass = Class.forName(
                    "com.cobblemon.mod.common.pokemon.RenderablePokemon");
            // Constructors are matched by parameter count alone; when none matches, the handle
            // stays null and available becomes false.
            for (java.lang.reflect.Constructor<?> c : renderablePokemonClass.getConstructors()) {
                if (c.getParameterCount() == 3) {
                    renderableConstructor = c;
                    break;
                }
            }

            Class<?> modelWidgetClass = Class.forName(
                    "com.cobblemon.mod.common.client.gui.summary.widgets.ModelWidget");
            for (java.lang.reflect.Constructor<?> c : modelWidgetClass.getConstructors()) {
                if (c.getParameterCount() == 11) {
                    modelWidgetConstructor = c;
                    break;
                }
            }

            // field_8037 is kept here for the third argument of the fallback RenderablePokemon
            // constructor.
            emptyItemStack = net.minecraft.class_1799.field_8037;
            
            available = getByNameMethod != null
                    && renderableConstructor != null
                    && modelWidgetConstructor != null;

        } catch (Throwable ignored) {
            // A missing class or method lands here; nothing is retried later because initialized
            // was set first.
            available = false;
        }
    }

    /**
     * Check if ModelWidget is available.
     */
    public static boolean isAvailable() {
        init();
        return available;
    }

    /**
     * Creates a ModelWidget for the given species name using reflection.
     */
    public static net.minecraft.class_339 createModelWidget(
            int x, int y, int width, int height,
            String speciesName,
            Set<String> aspects,
            float scale,
            double yOffset) {

        init();
        // A null or blank name returns before any reflection is used.
        if (!available || speciesName == null || speciesName.isBlank()) {
            return null;
        }

        try {
            String canonical = RaidBossForm.canonicalSpecies(speciesName);
            // Drops a namespace prefix, so a canonical result such as "cobblemon:charizard" is
            // looked up as "charizard".
            if (canonical.contains(":")) {
                canonical = canonical.substring(canonical.lastIndexOf(':') + 1);
            }
            Object species = getByNameMethod.invoke(null, canonical);
            // A null from getByName means the species is unknown, and no widget is built.
            if (species == null) {
                return null;
            }

            // Null and empty aspects both become an immutable empty set, so the later contains and
            // stream calls never see null.
            Set<String> finalAspects = (aspects != null && !aspects.isEmpty()) 
                ? aspects : Set.of();

            Object renderable = null;
            
            // First attempt builds a PokemonProperties reflectively and asks it for
            // asRenderablePokemon, so form names take effect. Any failure in this block is
            // swallowed and leaves renderable null.
            try {
                Class<?> propsClass = Class.forName("com.cobblemon.mod.common.api.pokemon.PokemonProperties");
                Object props = propsClass.getDeclaredConstructor().newInstance();
                propsClass.getMethod("setSpecies", String.class).invoke(props, canonical);

                // formName is told whether any aspect starts with "mega" (case sensitive). A
                // non-blank form takes priority, so the gmax form and factor are applied only when
                // no form name came back.
                String formName = RaidBossForm.formName(speciesName, finalAspects.stream()
                        .anyMatch(a -> a.startsWith("mega")));
                if (!formName.isBlank()) {
                    // Each optional setter has its own catch, so a missing setForm or
                    // setGmaxFactor does not stop the remaining steps.
                    try {
                        propsClass.getMethod("setForm", String.class).invoke(props, formName);
                    } catch (Throwable ignored) {
                    }
                } else if (finalAspects.contains("gmax")) {
                    try {
                        propsClass.getMethod("setForm", String.class).invoke(props, "gmax");
                    } catch (Throwable ignored) {
                    }
                    try {
                        propsClass.getMethod("setGmaxFactor", Boolean.class).invoke(props, true);
                    } catch (Throwable ignored) {
                    }
                }

                propsClass.getMethod("setAspects", Set.class).invoke(props, finalAspects);
                
                Method asRenderableMethod = propsClass.getMethod("asRenderablePokemon");
                renderable = asRenderableMethod.invoke(props);
                
            } catch (Throwable ignored) {
            }
            
            if (renderable == null) {
                // Fallback when the properties path gave nothing. It uses the species object and
                // aspects directly, so no form name is applied here.
                renderable = renderableConstructor.newInstance(species, finalAspects, emptyItemStack);
            }

            // If these argument types do not fit the chosen constructor, newInstance throws and
            // the outer catch returns null.
            Object widget = modelWidgetConstructor.newInstance(
                    x, y, width, height,
                    renderable,
                    scale, 0f, yOffset,
                    true, false, 15
            );

            // A result of any type other than class_339 is also reported as null.
            return widget instanceof net.minecraft.class_339 w ? w : null;

        } catch (Throwable ignored) {
            return null;
        }
    }

    public static net.minecraft.class_339 createModelWidget(
            int x, int y, int width, int height,
            String speciesName,
            float scale,
            double yOffset) {
        return createModelWidget(x, y, width, height, speciesName, Set.of(), scale, yOffset);
    }

    /**
     * Creates a ModelWidget with default settings.
     */
    public static net.minecraft.class_339 createModelWidget(
            int x, int y, int width, int height,
            String speciesName,
            float scale) {
        // Default yOffset grows with the shorter side: a 66x66 box gives -10.0, and a 33x100 box
        // gives -5.0.
        return createModelWidget(x, y, width, height, speciesName, scale,
                -10.0 * Math.min(width, height) / 66.0);
    }

    /**
     * Sets the model rotation on the Y axis.
     * Uses getRotationVector() to access the ModelWidget's rotation vector.
     */
    public static void setModelRotationY(net.minecraft.class_339 modelWidget, float rotationY) {
        if (modelWidget == null) {
            return;
        }
        try {
            // The cached method comes from the first widget's class; if a later widget's class
            // lacks it, invoke throws and the call does nothing.
            if (getRotationVectorMethod == null) {
                getRotationVectorMethod = modelWidget.getClass().getMethod("getRotationVector");
            }
            Object vector = getRotationVectorMethod.invoke(modelWidget);
            // Only a Vector3f result is touched, and only its y field is written.
            if (vector instanceof org.joml.Vector3f v) {
                v.y = rotationY;
            }
        } catch (Throwable ignored) {
            // Silent fail
        }
    }

    /**
     * Gets the model rotation on the Y axis.
     * Uses getRotationVector() to access the ModelWidget's rotation vector.
     */
    public static float getModelRotationY(net.minecraft.class_339 modelWidget) {
        // 0f is also returned on failure or when the result is not a Vector3f, so it cannot be
        // told apart from a real zero rotation.
        if (modelWidget == null) {
            return 0f;
        }
        try {
            if (getRotationVectorMethod == null) {
                getRotationVectorMethod = modelWidget.getClass().getMethod("getRotationVector");
            }
            Object vector = getRotationVectorMethod.invoke(modelWidget);
            if (vector instanceof org.joml.Vector3f v) {
                return v.y;
            }
        } catch (Throwable ignored) {
            // Silent fail
        }
        return 0f;
    }

    /**
     * Maps the slot corners through the current matrix into absolute coordinates, then builds or
     * reuses a widget placed there and draws it with identity matrices. Returns false only when no
     * widget could be created, which sends the caller to its item fallback.
     */
    private static boolean renderAnimated(net.minecraft.class_332 context, String speciesName, java.util.Set<String> aspects, int x, int y, int width, int height) {
        org.joml.Matrix4f matrix = context.method_51448().method_23760().method_23761();
        org.joml.Vector3f topLeft = matrix.transformPosition(new org.joml.Vector3f(x, y, 0));
        org.joml.Vector3f bottomRight = matrix.transformPosition(new org.joml.Vector3f(x + width, y + height, 0));

        int screenX = Math.round(topLeft.x);
        int screenY = Math.round(topLeft.y);
        // Sizes are clamped to at least 1. For example, a matrix scale of 2 with a 20x30 slot
        // gives a 40x60 screen rectangle.
        int screenW = Math.max(1, Math.round(bottomRight.x - topLeft.x));
        int screenH = Math.max(1, Math.round(bottomRight.y - topLeft.y));

        // Position and size are part of the key, so the same species drawn elsewhere or under
        // another transform gets its own widget. The aspects set's toString is included, so its
        // iteration order affects the key.
        String key = speciesName + "|" + aspects + "|" + screenX + "|" + screenY + "|" + screenW + "|" + screenH;
        net.minecraft.class_339 widget = ANIMATED.get(key);
        if (widget == null) {
            // A 66x66 rectangle gives scale 2.0. For 40x60, scale is about 1.21 and yOffset is
            // (60-40)/2 minus 10*40/66, which is about 3.94.
            float scale = 2.0f * Math.min(screenW, screenH) / 66f;
            widget = createModelWidget(screenX, screenY, screenW, screenH, speciesName, aspects, scale,
                    (screenH - Math.min(screenW, screenH)) / 2.0 - 10.0 * Math.min(screenW, screenH) / 66.0);
            if (widget == null) {
                return false;
            }
            // Removes the earliest inserted entry to keep the cache at 128.
            if (ANIMATED.size() >= 128) {
                ANIMATED.remove(ANIMATED.keySet().iterator().next());
            }
            ANIMATED.put(key, widget);
        }

        context.method_51448().method_22903();
        try {
            // Both matrices are reset because the widget was already built at transformed screen
            // coordinates; keeping the current transform would apply it twice.
            context.method_51448().method_23760().method_23761().identity();
            context.method_51448().method_23760().method_23762().identity();
            // The mouse position passed is (-1000, -1000), which lies outside the widget's
            // rectangle.
            widget.method_25394(context, -1000, -1000,
                    net.minecraft.class_310.method_1551().method_60646().method_60637(false));
            // The max cloud overlay is drawn only for the "msd:dmax" aspect, under the same reset
            // matrices.
            if (aspects.contains("msd:dmax")) {
                MaxCloudPreview.render(context, widget,
                        speciesName, aspects);
            }
        } finally {
            // Runs even if rendering throws, so method_22903 is always matched by method_22909.
            context.method_51448().method_22909();
        }
        return true;
    }

    public static void renderRaidSlot(net.minecraft.class_332 context,
            String speciesName, int x, int y, int width, int height, boolean shiny) {

        // Fallback order: animated widget, then a cached raid item when the entry is shiny, has
        // aspects or isLostLore, then the plain slot using the canonical name.
        Set<String> aspects = RaidBossForm.aspects(speciesName, shiny);
        String canonical = RaidBossForm.canonicalSpecies(speciesName);

        if (renderAnimated(context, speciesName, aspects, x, y, width, height)) {
            return;
        }
        if (shiny || (aspects != null && !aspects.isEmpty())
                || RaidBossForm.isLostLore(speciesName)) {
            // The key holds only the raw name and shiny flag, which are also the only inputs the
            // aspects are computed from.
            String key = "raid:" + speciesName + ":" + shiny;
            net.minecraft.class_1799 stack = ITEM_CACHE.computeIfAbsent(key, ignored -> {
                try {
                    PokemonProperties props = new PokemonProperties();
                    RaidBossForm.apply(props, speciesName, shiny);
                    return PokemonItem.from(props);
                } catch (Throwable t) {
                    // A failed build is cached as field_8037; the check below then falls through
                    // to renderPokemonSlot.
                    return net.minecraft.class_1799.field_8037;
                }
            });
            if (!stack.method_7960()) {
                // The stack is drawn 16 units wide and scaled by scale/16, so it fills 72% of the
                // shorter side, centred. For 50x40, scale is 28.8 and the offsets are 10.6 and
                // 5.6.
                float scale = Math.min(width, height) * 0.72f;
                context.method_51448().method_22903();
                context.method_51448().method_46416(x + (width - scale) / 2f,
                        y + (height - scale) / 2f, 0);
                context.method_51448().method_22905(scale / 16f, scale / 16f, 1f);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
                return;
            }
        }
        // That overload ignores the 1f it receives and computes its own scale from the slot.
        renderPokemonSlot(context, canonical, x, y, width, height, 1f);
    }

    public static void renderMaxSlot(net.minecraft.class_332 context,
            String speciesName, int x, int y, int width, int height, boolean gigantamax) {

        // The aspects always include "msd:dmax", so the animated path also draws MaxCloudPreview.
        if (renderAnimated(context, speciesName,
                gigantamax ? Set.of("gmax", "msd:dmax") : Set.of("msd:dmax"),
                x, y, width, height)) {
            return;
        }

        String key = "max:" + speciesName + ":" + gigantamax;
        net.minecraft.class_1799 stack = ITEM_CACHE.computeIfAbsent(key, ignored -> {
            try {
                PokemonProperties props = new PokemonProperties();
                // Lowercased with Locale.ROOT but not canonicalized, unlike the raid path.
                props.setSpecies(speciesName.toLowerCase(java.util.Locale.ROOT));
                props.setAspects(gigantamax ? Set.of("gmax", "msd:dmax") : Set.of("msd:dmax"));
                if (gigantamax) {
                    props.setForm("gmax");
                }
                return PokemonItem.from(props);
            } catch (Exception e) {
                return net.minecraft.class_1799.field_8037;
            }
        });

        // An empty stack falls back to the plain slot with the raw species name.
        if (stack.method_7960()) {
            renderPokemonSlot(context, speciesName, x, y, width, height, 1f);
            return;
        }

        float scale = Math.min(width, height) * 0.72f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x + (width - scale) / 2f,
                y + (height - scale) / 2f, 0);
        context.method_51448().method_22905(scale / 16f, scale / 16f, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    public static void renderShadowSlot(net.minecraft.class_332 context,
            String speciesName, int x, int y, int width, int height) {
        renderShadowSlot(context, speciesName, false, x, y, width, height);
    }

    public static void renderShadowSlot(net.minecraft.class_332 context,
            String speciesName, boolean shiny, int x, int y, int width, int height) {

        // The same set is used for the widget and the item, so both paths show the same aspects.
        Set<String> shadowAspects = shiny ? Set.of("shadow", "shiny") : Set.of("shadow");
        if (renderAnimated(context, speciesName, shadowAspects, x, y, width, height)) {
            return;
        }

        // Separate prefixes keep shiny and non-shiny shadow stacks apart in the shared cache.
        String key = (shiny ? "shadow-shiny:" : "shadow:") + speciesName;
        net.minecraft.class_1799 stack = ITEM_CACHE.computeIfAbsent(key, ignored -> {
            try {
                PokemonProperties props = new PokemonProperties();
                props.setSpecies(speciesName);
                props.setAspects(shadowAspects);
                return PokemonItem.from(props);
            } catch (Throwable t) {
                return net.minecraft.class_1799.field_8037;
            }
        });
        // An empty stack has no further fallback here, so nothing is drawn.
        if (!stack.method_7960()) {
            float scale = Math.min(width, height) * 0.72f;
            context.method_51448().method_22903();
            context.method_51448().method_46416(x + (width - scale) / 2f,
                    y + (height - scale) / 2f, 0);
            context.method_51448().method_22905(scale / 16f, scale / 16f, 1f);
            context.method_51427(stack, 0, 0);
            context.method_51448().method_22909();
        }
    }

    /**
     * Returns an ItemStack for the given Pokemon species name.
     * This uses the PokemonItem class to get a proper Pokemon item with texture.
     */
    public static net.minecraft.class_1799 getPokemonItemStack(String speciesName) {
        if (speciesName == null || speciesName.isBlank()) {
            // Returned without caching, as is the check after normalization.
            return net.minecraft.class_1799.field_8037;
        }
        
        // Normalizes the name: "Mr Mime" becomes "mr_mime" (default locale), and
        // "cobblemon:pikachu" has its namespace removed to give "pikachu".
        final String species = speciesName.toLowerCase().trim().replace(" ", "_");
        String cacheKey = species;
        if (cacheKey.contains(":")) cacheKey = cacheKey.substring(cacheKey.lastIndexOf(':')+1);
        // An empty result, or a name that is exactly "cobblemon", is rejected before any lookup.
        if (cacheKey.isEmpty() || cacheKey.equals("cobblemon")) return net.minecraft.class_1799.field_8037;
        
        // Bare keys have had every ':' removed, so they never collide with the prefixed keys of
        // other methods. The first stored result is reused for every later request of that name.
        return ITEM_CACHE.computeIfAbsent(cacheKey, key -> {
            if (!net.fabricmc.loader.api.FabricLoader.getInstance().isModLoaded("cobblemon")) {
                return net.minecraft.class_1799.field_8037;
            }
            try {
                // The party is checked first, so the stack reflects the first party member of this
                // species whose stack is not empty.
                ClientParty party = CobblemonClient.INSTANCE.getStorage().getParty();
                if (party != null) {
                    for (Pokemon pokemon : party) {
                        if (pokemon != null && pokemon.getSpecies() != null) {
                            String pokeSpeciesName = pokemon.getSpecies().getName().toLowerCase();
                            if (pokeSpeciesName.equalsIgnoreCase(key)) {
                                net.minecraft.class_1799 stack = PokemonItem.from(pokemon);
                                if (stack != null && !stack.method_7960()) return stack;
                            }
                        }
                    }
                }
                // Otherwise the species default is used, with an empty aspect array.
                Species pokeSpecies = PokemonSpecies.getByName(key);
                if (pokeSpecies != null) {
                    net.minecraft.class_1799 stack = PokemonItem.from(pokeSpecies, new String[0]);
                    if (stack != null && !stack.method_7960()) return stack;
                }
            } catch (Throwable t) {
            }
            // Failures and misses are cached as field_8037 and not retried.
            return net.minecraft.class_1799.field_8037;
        });
    }

    public static void renderPokemonSlot(
            net.minecraft.class_332 context,
            String speciesName,
            int guiX, int guiY,
            int width, int height,
            float scale) {
        // Null or blank names skip the animated path; getPokemonItemStack then returns field_8037
        // for them, so nothing is drawn.
        if (speciesName != null && !speciesName.isBlank()
                && renderAnimated(context, speciesName, Set.of(), guiX, guiY, width, height)) {
            return;
        }
        // The scale argument is overwritten: shorter side times 0.72 divided by 16, at least 0.5.
        // A 40x40 slot gives 1.8, and a 10x10 slot gives 0.45, raised to 0.5.
        scale = Math.max(0.5f, Math.min(width, height) * 0.72f / 16f);
        net.minecraft.class_1799 stack = getPokemonItemStack(speciesName);
        if (stack == null || stack.method_7960()) {
            return;
        }
        // The sprite is 16 units at scale 1, so this is its drawn size; the next two lines centre
        // it in the slot.
        float rendered = 16f * scale;
        float x = guiX + (width - rendered) / 2f;
        float y = guiY + (height - rendered) / 2f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    public static void renderPokemon(
            net.minecraft.class_332 context,
            com.cobblemon.mod.common.pokemon.Pokemon pokemon,
            int guiX, int guiY,
            int width, int height) {

        if (pokemon == null || pokemon.getSpecies() == null) {
            return;
        }

        // Uses the Pokemon's own aspects, so the animated widget matches the instance rather than
        // a species default.
        String speciesName = pokemon.getSpecies().getName().toLowerCase(
                java.util.Locale.ROOT);
        java.util.Set<String> aspects = pokemon.getAspects();
        if (renderAnimated(context, speciesName, aspects, guiX, guiY, width, height)) {
            return;
        }

        try {
            // PokemonItem.from(pokemon) builds the stack from the instance itself and is not
            // cached, so it is rebuilt on every call that reaches it.
            net.minecraft.class_1799 stack = PokemonItem.from(pokemon);
            if (stack != null && !stack.method_7960()) {
                float scale = Math.min(width, height) * 0.72f;
                context.method_51448().method_22903();
                context.method_51448().method_46416(guiX + (width - scale) / 2f,
                        guiY + (height - scale) / 2f, 0);
                context.method_51448().method_22905(scale / 16f, scale / 16f, 1f);
                context.method_51427(stack, 0, 0);
                context.method_51448().method_22909();
                return;
            }
        } catch (Throwable t) {
        }
        // renderAnimated already failed for these arguments, and this overload tries it once more
        // before building an aspect item.
        renderPokemonSlot(context, speciesName, aspects, guiX, guiY, width, height);
    }

    public static void renderPokemonSlot(
            net.minecraft.class_332 context,
            String speciesName,
            java.util.Set<String> aspects,
            int guiX, int guiY,
            int width, int height) {

        if (speciesName == null || speciesName.isBlank()) {
            return;
        }
        // Null aspects are passed as an empty set, matching the key used below.
        if (renderAnimated(context, speciesName, aspects != null ? aspects : Set.of(), guiX, guiY, width, height)) {
            return;
        }

        java.util.Set<String> requested = aspects != null ? aspects : Set.<String>of();
        // The key includes the aspects' toString, so differently ordered sets with the same
        // members can produce separate entries.
        String key = "slot_asp:" + speciesName + ":" + requested;
        net.minecraft.class_1799 stack =
                ITEM_CACHE.computeIfAbsent(key, ignored -> {
                    try {
                        PokemonProperties props = new PokemonProperties();
                        props.setSpecies(RaidBossForm.canonicalSpecies(speciesName));
                        props.setAspects(requested);
                        // Matches "mega" anywhere in an aspect, ignoring case, unlike
                        // createModelWidget, which uses a case-sensitive startsWith.
                        if (requested.stream().anyMatch(
                                a -> a.toLowerCase(java.util.Locale.ROOT).contains("mega"))) {
                            String form = RaidBossForm.formName(speciesName, true);
                            if (form != null && !form.isBlank()) {
                                props.setForm(form);
                            }
                        }
                        return PokemonItem.from(props);
                    } catch (Throwable t) {
                        return net.minecraft.class_1799.field_8037;
                    }
                });

        // An empty or failed aspect item falls back to the plain species overload.
        if (stack == null || stack.method_7960()) {
            renderPokemonSlot(context, speciesName, guiX, guiY, width, height, 1f);
            return;
        }

        float scale = Math.min(width, height) * 0.72f;
        context.method_51448().method_22903();
        context.method_51448().method_46416(guiX + (width - scale) / 2f,
                guiY + (height - scale) / 2f, 0);
        context.method_51448().method_22905(scale / 16f, scale / 16f, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

    /**
     * Renders a Pokemon item directly at the given position.
     */
    public static void renderPokemonStanding(
            net.minecraft.class_332 context,
            String speciesName,
            float xCenter, float yBottom,
            float scale) {
        // No animated path here; only the cached bare-species item is drawn.
        net.minecraft.class_1799 stack = getPokemonItemStack(speciesName);
        if (stack == null || stack.method_7960()) {
            return;
        }

        float pixelSprite = 16f;
        float x = xCenter - (pixelSprite * scale) / 2f;
        // Anchored at the bottom centre: the top sits 14*scale above yBottom while the sprite is
        // 16*scale tall. At scale 2 it spans from 28 above yBottom to 4 below it.
        float y = yBottom - 14f * scale;

        context.method_51448().method_22903();
        context.method_51448().method_46416(x, y, 0);
        context.method_51448().method_22905(scale, scale, 1f);
        context.method_51427(stack, 0, 0);
        context.method_51448().method_22909();
    }

}
