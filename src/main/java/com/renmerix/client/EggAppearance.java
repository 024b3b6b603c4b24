/*
 * Gives the dormant and active egg items an "egg_km" model predicate and an item tint, both
 * derived from the integer EggKm stored in the stack's custom data after EggTypes.normalize.
 */
package com.renmerix.client;

import com.renmerix.catalog.EggTypes;
import com.renmerix.catalog.OdysseyItems;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.rendering.v1.ColorProviderRegistry;
import net.minecraft.class_2960;
import net.minecraft.class_5272;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

@Environment(EnvType.CLIENT)
public final class EggAppearance {
    private EggAppearance() {
    }

    public static void register() {
        class_2960 km = class_2960.method_60655("cobble_go_odyssey", "egg_km");
        // The predicate value is the normalized number divided by 12, so a normalized 7 yields
        // about 0.583 and 12 yields 1.0.
        class_5272.method_27879(OdysseyItems.DORMANT_EGG, km,
                (stack, world, entity, seed) -> EggTypes.normalize(stack.method_57825(class_9334.field_49628, class_9279.field_49302)
                        .method_57461().method_10550("EggKm")) / 12.0F);
        class_5272.method_27879(OdysseyItems.ACTIVE_EGG, km,
                (stack, world, entity, seed) -> EggTypes.normalize(stack.method_57825(class_9334.field_49628, class_9279.field_49302)
                        .method_57461().method_10550("EggKm")) / 12.0F);
        ColorProviderRegistry.ITEM.register((stack, tintIndex) -> {
            int egg = EggTypes.normalize(stack.method_57825(class_9334.field_49628, class_9279.field_49302)
                    .method_57461().method_10550("EggKm"));
            // Normalized values 7 and 12 take their colour from EggPixelPalette per tint index;
            // every other value uses EggTypes.tint.
            return egg == 7 || egg == 12 ? EggPixelPalette.color(egg, tintIndex) : EggTypes.tint(egg, tintIndex);
        }, OdysseyItems.DORMANT_EGG, OdysseyItems.ACTIVE_EGG);
    }
}
