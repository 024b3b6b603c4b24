/*
 * Hangs a printed photo flat on a wall as a decoration entity whose size follows the image's
 * aspect ratio, the paper scale and a resizable frame layout. The photo stack, scale and layout
 * are synced to clients; any change to them recomputes the hit box. edit changes the layout after
 * a server-sent edit prompt and rolls the change back if the new box no longer fits. Breaking or
 * picking the entity gives back a stack that carries the scale and the layout, so they survive a
 * later placement. Saving, loading and the spawn packet carry the anchor block and the facing.
 */
package com.renmerix.photo;

import com.renmerix.network.PhotoEditPayload;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1282;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1530;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1928;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2596;
import net.minecraft.class_2602;
import net.minecraft.class_2604;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3222;
import net.minecraft.class_3231;
import net.minecraft.class_3417;
import net.minecraft.class_8103;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class PaperPhotoEntity extends class_1530 {
    /**
     * Synced fields: the photo stack, the paper scale, and a layout compound with X/Y offsets in
     * half blocks, frame size W/H, and Glow/Fixed flags.
     */
    private static final class_2940<class_1799> PHOTO = class_2945.method_12791(PaperPhotoEntity.class, class_2943.field_13322);
    private static final class_2940<Integer> SIZE = class_2945.method_12791(PaperPhotoEntity.class, class_2943.field_13327);
    private static final class_2940<class_2487> LAYOUT = class_2945.method_12791(PaperPhotoEntity.class, class_2943.field_13318);
    private static final double DEPTH = 0.03125D;

    public PaperPhotoEntity(class_1299<? extends PaperPhotoEntity> type, class_1937 level) {
        super(type, level);
        // The anchor is set right after super; onTrackedDataSet skips box recomputation while it
        // is null.
        this.field_51589 = class_2338.field_10980;
    }

    public PaperPhotoEntity(class_1937 level, class_2338 anchor, class_2350 facing, class_1799 stack) {
        this(NativePhotoContent.PAPER_PHOTO, level);
        this.field_51589 = anchor.method_10062();
        // Keeps a one-item copy of the stack; the layout comes from the stack's PhotoLayout, so a
        // picked-up photo is placed again with the same frame.
        field_6011.method_12778(PHOTO, stack.method_46651(1));
        field_6011.method_12778(SIZE, NativePhotoContent.paperSize(stack));
        field_6011.method_12778(LAYOUT, stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461()
                .method_10562("PhotoLayout"));
        // Facing is set last, so the first box is computed with photo, size and layout already in
        // place.
        method_6892(facing);
    }

    @Override protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(PHOTO, class_1799.field_8037);
        builder.method_56912(SIZE, 1);
        builder.method_56912(LAYOUT, new class_2487());
    }

    public class_1799 photo() { return field_6011.method_12789(PHOTO); }
    public int size() { return field_6011.method_12789(SIZE); }
    /**
     * The image's longer side spans 0.88 × size blocks, plus a 0.08 margin and one block for each
     * frame step above 1: a 1920×1080 image at size 2 with W=1 is 1.84 wide and 0.99+0.08 = 1.07
     * high.
     */
    public float paperWidth() { return 0.88F * size() * NativePhotoContent.imageWidth(photo()) / Math.max(NativePhotoContent.imageWidth(photo()), NativePhotoContent.imageHeight(photo())) + 0.08F + frameWidth() - 1; }
    public float paperHeight() { return 0.88F * size() * NativePhotoContent.imageHeight(photo()) / Math.max(NativePhotoContent.imageWidth(photo()), NativePhotoContent.imageHeight(photo())) + 0.08F + frameHeight() - 1; }

    @Override public void method_5674(class_2940<?> data) {
        super.method_5674(data);
        // Any change to photo, size or layout, on either side, recomputes position and box; edit
        // relies on this before it calls method_6888.
        if (field_51589 != null && (PHOTO.equals(data) || SIZE.equals(data) || LAYOUT.equals(data))) method_6895();
    }

    // Thin box flush against the wall, shifted by the layout's X/Y offset in half blocks.
    @Override protected class_238 method_59943(class_2338 anchor, class_2350 face) {
        // The center moves from the anchor block's center toward the wall to 1/64 before its face,
        // so the box, 1/64 thick on each side, ends flush with the wall.
        class_243 center = class_243.method_24953(anchor).method_1031(-face.method_10148() * (.5D - .015625D), 0D, -face.method_10165() * (.5D - .015625D));
        class_2487 layout = field_6011.method_12789(LAYOUT);
        class_2350 right = face.method_10160();
        // X moves the box along the direction rotated from the facing and Y moves it vertically,
        // each unit being half a block.
        center = center.method_1031(right.method_10148() * layout.method_10550("X") * .5D, layout.method_10550("Y") * .5D, right.method_10165() * layout.method_10550("X") * .5D);
        // Along the facing axis the half-extent is the 1/64 thickness; along the other horizontal
        // axis it is half the paper width.
        double width = face.method_10166() == class_2350.class_2351.field_11048 ? .015625D : paperWidth() / 2D;
        double depth = face.method_10166() == class_2350.class_2351.field_11051 ? .015625D : paperWidth() / 2D;
        return new class_238(center.field_1352 - width, center.field_1351 - paperHeight() / 2D, center.field_1350 - depth, center.field_1352 + width, center.field_1351 + paperHeight() / 2D, center.field_1350 + depth);
    }

    public int frameWidth() { return Math.clamp(field_6011.method_12789(LAYOUT).method_10550("W"), 1, 16); }
    public int frameHeight() { return Math.clamp(field_6011.method_12789(LAYOUT).method_10550("H"), 1, 16); }
    public boolean pictureGlowing() { return field_6011.method_12789(LAYOUT).method_10577("Glow"); }
    public boolean fixed() { return field_6011.method_12789(LAYOUT).method_10577("Fixed"); }
    @Override public boolean method_6888() { return fixed() || super.method_6888(); }

    @Override public boolean method_5643(class_1282 source, float amount) {
        // A fixed photo ignores damage unless the attacker is a creative-mode player or the damage
        // type is in the checked tag.
        if (fixed() && (!(source.method_5529() instanceof class_1657 player) || !player.method_31549().field_7477)
                && !source.method_48789(class_8103.field_42242)) return false;
        return super.method_5643(source, amount);
    }

    @Override public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // The player must be allowed to modify the world at the anchor and able to modify blocks;
        // otherwise the interaction fails.
        if (!method_37908().method_8505(player, field_51589) || !player.method_7294()) return class_1269.field_5814;
        if (player instanceof class_3222 serverPlayer)
            ServerPlayNetworking.send(serverPlayer, new PhotoEditPayload(method_5628(), -1));
        return class_1269.method_29236(method_37908().field_9236);
    }

    // Actions 0-7 grow or shrink the frame towards one side, 8 toggles glow, 9 toggles fixing.
    public void edit(class_1657 player, int action) {
        if (action < 0 || action > 9) return;
        // The layout is copied before editing, so the synced compound stays unchanged until the
        // whole edit is ready and can be put back on failure.
        class_2487 backup = field_6011.method_12789(LAYOUT), edited = backup.method_10553();
        if (action == 8) edited.method_10556("Glow", !pictureGlowing());
        else if (action == 9) edited.method_10556("Fixed", !fixed());
        else {
            // Even actions shrink (-1), odd ones grow (+1); action/2 of 0 or 2 changes height H, 1
            // or 3 changes width W, so action 5 gives H+1.
            int delta = action % 2 == 0 ? -1 : 1, frame = action / 2 == 0 || action / 2 == 2 ? frameHeight() : frameWidth();
            if (frame + delta < 1 || frame + delta > 16) return;
            edited.method_10569(action / 2 == 0 || action / 2 == 2 ? "H" : "W", frame + delta);
            String key = action / 2 == 0 || action / 2 == 2 ? "Y" : "X";
            // The offset moves by delta for groups 0 and 1 and by -delta for 2 and 3; a one-block
            // size change with a half-block shift keeps one edge still, so action 1 grows upward
            // and action 5 downward.
            edited.method_10569(key, backup.method_10550(key) + delta * (action / 2 == 0 || action / 2 == 1 ? 1 : -1));
        }
        field_6011.method_12778(LAYOUT, edited);
        // Setting LAYOUT has already recomputed the box; if it no longer fits, the old layout is
        // restored and an action-bar message is shown. A fixed photo always passes this check.
        if (!method_6888()) {
            field_6011.method_12778(LAYOUT, backup);
            player.method_7353(class_2561.method_43470("No hay pared o espacio suficiente."), true);
        }
    }

    @Override public void method_6889(class_1297 breaker) {
        method_5783(class_3417.field_14585, 1.0F, 1.0F);
        // Drops the pick stack only when the entity-drops game rule is on and the breaker is not a
        // creative-mode player; the break sound plays either way.
        if (method_37908().method_8450().method_8355(class_1928.field_19393) && !(breaker instanceof class_1657 player
                && player.method_31549().field_7477)) method_5775(method_31480());
    }

    @Override public void method_6894() { method_5783(class_3417.field_14844, 1.0F, 1.0F); }
    /**
     * The returned stack carries the paper scale and a copy of the layout, matching what the
     * placing constructor reads back.
     */
    @Override public class_1799 method_31480() { class_1799 stack = NativePhotoContent.withPaperSize(photo(), size());
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        nbt.method_10566("PhotoLayout", field_6011.method_12789(LAYOUT).method_10553()); stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt)); return stack; }
    @Override public void method_5749(class_2487 data) { super.method_5749(data); field_6011.method_12778(PHOTO, class_1799.method_57359(method_56673(), data.method_10562("Photo")));
        field_6011.method_12778(SIZE, Math.clamp(data.method_10550("PhotoSize"), 1, 3)); field_6011.method_12778(LAYOUT, data.method_10562("PhotoLayout"));
        class_2350 face = class_2350.method_10143(data.method_10571("Facing"));
        // A saved facing that is not horizontal falls back to a fixed horizontal direction, so the
        // box math always has a side axis.
        method_6892(face.method_10166().method_10179() ? face : class_2350.field_11035); }
    @Override public void method_5652(class_2487 data) { super.method_5652(data); data.method_10567("Facing", (byte) field_7099.method_10146()); data.method_10569("PhotoSize", size());
        // The photo is written only when non-empty; on load, a missing Photo key gives an empty
        // stack.
        data.method_10566("PhotoLayout", field_6011.method_12789(LAYOUT).method_10553()); if (!photo().method_7960()) data.method_10566("Photo", photo().method_57358(method_56673())); }
    @Override public class_243 method_43390() { return class_243.method_24954(field_51589); }
    /**
     * The spawn packet carries the facing id as its data and the anchor block as its position.
     */
    @Override public class_2596<class_2602> method_18002(class_3231 entry) { return new class_2604(this, field_7099.method_10146(), field_51589); }
    /**
     * The client rebuilds the anchor from the packet position and then sets the facing, which
     * recomputes the box.
     */
    @Override public void method_31471(class_2604 packet) { super.method_31471(packet); field_51589 = class_2338.method_49637(packet.method_11175(), packet.method_11174(), packet.method_11176());
        method_6892(class_2350.method_10143(packet.method_11166())); }
    /**
     * Position interpolation updates are ignored, so the client keeps the place set by the spawn
     * packet.
     */
    @Override public void method_5759(double x, double y, double z, float yaw, float pitch, int steps) {}
}
