/*
 * Places a printed photo on the side of a block by building a PaperPhotoEntity and spawning it on
 * the server only if its box fits. The item also sets a fixed display name and three tooltip
 * lines.
 */
package com.renmerix.photo;

import java.util.List;

import net.minecraft.class_124;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1271;
import net.minecraft.class_1657;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1838;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_2561;

public final class PaperPhotoItem extends class_1792 {
    public PaperPhotoItem(class_1792.class_1793 properties) { super(properties); }

    @Override public class_1269 method_7884(class_1838 context) {
        class_2350 face = context.method_8038(); class_1657 player = context.method_8036(); class_1799 stack = context.method_8041();
        // Vertical faces, clicks with no player and stacks without a readable photo id pass, so
        // other handling can run.
        if (!face.method_10166().method_10179() || player == null || NativePhotoContent.photoId(stack) == null) return class_1269.field_5811;
        class_2338 anchor = context.method_8037().method_10093(face);
        // The anchor is the block next to the clicked face, and the player must be allowed to
        // place there.
        if (!player.method_7343(anchor, face, stack)) return class_1269.field_5814;
        // The entity is built on both sides to test the fit, but the warning, spawning and item
        // use happen only on the server.
        PaperPhotoEntity photo = new PaperPhotoEntity(context.method_8045(), anchor, face, stack);
        if (!photo.method_6888()) {
            if (!context.method_8045().field_9236) player.method_7353(class_2561.method_43470("La foto necesita espacio libre y una pared sólida."), true);
            return class_1269.field_5814;
        }
        if (!context.method_8045().field_9236) {
            context.method_8045().method_8649(photo); photo.method_6894();
            // Creative-mode players keep the item.
            if (!player.method_31549().field_7477) stack.method_7934(1);
        }
        return class_1269.method_29236(context.method_8045().field_9236);
    }

    @Override public class_1271<class_1799> method_7836(class_1937 level, class_1657 player, class_1268 hand) {
        // Using the item in the air only reports success with the held stack; it has no other
        // effect here.
        return class_1271.method_29237(player.method_5998(hand), level.field_9236);
    }
    @Override public class_2561 method_7864(class_1799 stack) { return class_2561.method_43470("Foto impresa"); }
    @Override public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltip, class_1836 type) {
        tooltip.add(class_2561.method_43470("Clic en una pared: colocar el papel").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Clic sobre la foto: tamaño, brillo y fijación").method_27692(class_124.field_1080));
        tooltip.add(class_2561.method_43470("Clic al aire: ver foto · Golpear: recoger").method_27692(class_124.field_1080));
    }
}
