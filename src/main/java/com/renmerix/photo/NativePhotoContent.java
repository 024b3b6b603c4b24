/*
 * Builds and reads the printed photo item, whose custom data holds an image UUID, its pixel size,
 * a paper scale and optionally a saved frame layout. It also registers the wall-mounted photo
 * entity type and the item at class load. Every read copies the custom data and clamps values to
 * fixed ranges, so a stack with missing keys still gives usable numbers. Every write stores a new
 * custom-data component on the stack.
 */
package com.renmerix.photo;

import com.renmerix.core.ModIds;

import java.util.UUID;

import net.minecraft.class_1299;
import net.minecraft.class_1311;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_2378;
import net.minecraft.class_2487;
import net.minecraft.class_7923;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public final class NativePhotoContent {
    /**
     * Custom-data keys: a UUID naming the image, its width and height in pixels, and a paper scale
     * from 1 to 3.
     */
    public static final String PHOTO_ID = "odyssey_photo_id";
    public static final String WIDTH = "odyssey_photo_width";
    public static final String HEIGHT = "odyssey_photo_height";
    public static final String SIZE = "odyssey_photo_size";

    /**
     * Misc-group entity with a 1x1 base size, tracked within 32 chunks and updated every 20 ticks;
     * the hit box that is actually used is computed by PaperPhotoEntity.
     */
    public static final class_1299<PaperPhotoEntity> PAPER_PHOTO = class_2378.method_10230(class_7923.field_41177, ModIds.of("paper_photo"),
            class_1299.class_1300.<PaperPhotoEntity>method_5903(PaperPhotoEntity::new, class_1311.field_17715).method_17687(1F, 1F)
                    .method_27299(32).method_27300(20).build());
    public static final class_1792 PRINTED_PHOTO = class_2378.method_10230(class_7923.field_41178, ModIds.of("printed_photo"),
            new PaperPhotoItem(new class_1792.class_1793().method_7889(1)));

    private NativePhotoContent() {
    }

    /** Forces class loading so the static registrations above run. */
    public static void register() {
    }

    /**
     * Width and height are clamped to 1..4096, so create(id, 0, 5000) stores 1 and 4096; no SIZE
     * key is written, so paperSize reads 1.
     */
    public static class_1799 create(UUID photoId, int width, int height) {
        class_1799 stack = new class_1799(PRINTED_PHOTO);
        class_2487 nbt = new class_2487();
        nbt.method_25927(PHOTO_ID, photoId);
        nbt.method_10569(WIDTH, Math.clamp(width, 1, 4096));
        nbt.method_10569(HEIGHT, Math.clamp(height, 1, 4096));
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return stack;
    }

    public static UUID photoId(class_1799 stack) {
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // create stores the UUID in its int-array form; a string UUID under the same key is also
        // accepted, and one that fails to parse gives null, which PaperPhotoItem treats as not
        // placeable.
        if (nbt.method_25928(PHOTO_ID))
            return nbt.method_25926(PHOTO_ID);
        try {
            return UUID.fromString(nbt.method_10558(PHOTO_ID));
        } catch (IllegalArgumentException ignored) {
            return null;
        }
    }

    public static int imageWidth(class_1799 stack) {
        return dimension(stack, WIDTH);
    }

    public static int imageHeight(class_1799 stack) {
        return dimension(stack, HEIGHT);
    }

    public static int paperSize(class_1799 stack) {
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        return Math.clamp(nbt.method_10550(SIZE), 1, 3);
    }

    public static class_1799 withPaperSize(class_1799 base, int size) {
        // Custom data is read as a copy, so the edited compound must be written back as a new
        // component; the base stack is left unchanged and the result has count 1.
        class_1799 stack = base.method_46651(1);
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        nbt.method_10569(SIZE, Math.clamp(size, 1, 3));
        stack.method_57379(class_9334.field_49628, class_9279.method_57456(nbt));
        return stack;
    }

    private static int dimension(class_1799 stack, String key) {
        class_2487 nbt = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        // A missing key reads as 0 and is clamped to 1, so the aspect-ratio division in
        // PaperPhotoEntity never divides by zero.
        return Math.clamp(nbt.method_10550(key), 1, 4096);
    }
}
