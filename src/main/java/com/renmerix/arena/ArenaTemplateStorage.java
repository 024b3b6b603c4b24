/*
 * Stores arena templates as gzipped NBT in the world folder and performs block work as jobs spread
 * over server ticks. Callers queue Apply, Clear or Capture jobs into the shared JOBS list. The
 * END_SERVER_TICK handler steps each job within a time and block budget, then calls its callback
 * exactly once with success or failure. SERVER_STOPPED fails any jobs still left. The stored
 * format is sparse, keeping only non-air cells, so applying also fills every other cell of the box
 * with air. apply() runs the same Apply job synchronously, bypassing the queue.
 */
package com.renmerix.arena;

import java.io.InputStream;
import java.io.OutputStream;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Optional;
import java.util.function.Consumer;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_2246;
import net.minecraft.class_2248;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2505;
import net.minecraft.class_2507;
import net.minecraft.class_2680;
import net.minecraft.class_2769;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_5218;
import net.minecraft.class_7923;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Plantillas de arena guardadas en la carpeta del mundo como NBT comprimido (gzip):
 * SizeX, SizeY, SizeZ, Palette [{Name, Properties}], y para cada bloque no-aire su posición
 * empaquetada en Positions (x + SizeX * (z + SizeZ * y), en orden creciente) con su índice de
 * paleta en Indices. Aplicar una plantilla rellena toda la caja: las celdas sin entrada quedan en
 * aire. Guardar, aplicar y limpiar por partes se reparte entre ticks del servidor.
 */
public final class ArenaTemplateStorage {
    /**
     * All template errors are logged here with the key and the exception, while the public methods
     * return false or null.
     */
    private static final Logger LOGGER = LoggerFactory.getLogger("RenmeRix-ArenaTemplates");
    /**
     * This folder holds every template file, along with the temporary files Capture writes.
     */
    private static final String FOLDER = "odyssey_arena_templates";
    /**
     * Jobs in progress, stepped at the end of every server tick in insertion order.
     */
    private static final List<Job> JOBS = new ArrayList<>();

    static {
        ServerTickEvents.END_SERVER_TICK.register(server -> {
            // A copy is stepped because callbacks may start or cancel jobs.
            for (Job job : new ArrayList<>(JOBS)) {
                // Jobs of another server are skipped. So are jobs that an earlier callback in this
                // same pass cancelled or removed.
                if (job.level.method_8503() != server || !JOBS.contains(job)) continue;
                boolean done;
                try {
                    // A throwing job is dropped and reported as false. Its callback is never
                    // called twice.
                    done = job.step();
                } catch (Exception e) {
                    LOGGER.error("Arena template job {} failed", job.key, e);
                    JOBS.remove(job);
                    job.callback.accept(false);
                    continue;
                }
                // Removed before the callback, so the callback can queue a new job for the same key.
                if (done) {
                    JOBS.remove(job);
                    // finish() does real work only for Capture, which writes the file; the other
                    // jobs always report true.
                    job.callback.accept(job.finish());
                }
            }
        });
        // Jobs still pending when their server stops report failure, so nobody waits forever.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> {
            // A copy is needed here because the loop removes entries from JOBS.
            for (Job job : new ArrayList<>(JOBS)) {
                if (job.level.method_8503() == server) {
                    JOBS.remove(job);
                    job.callback.accept(false);
                }
            }
        });
    }

    private ArenaTemplateStorage() {}

    /**
     * Templates belong to the world, not to a dimension, so any level of the server finds them.
     */
    public static Path path(class_3218 level, String key) {
        // For example, key "raid_fire" resolves to <world>/odyssey_arena_templates/raid_fire.nbt.
        // The key is used verbatim as a file name.
        return level.method_8503().method_27050(class_5218.field_24188).resolve(FOLDER).resolve(key + ".nbt");
    }

    public static boolean exists(class_3218 level, String key) {
        // A null level reports false instead of failing.
        return level != null && Files.isRegularFile(path(level, key));
    }

    /**
     * A missing template counts as deleted.
     */
    public static boolean delete(class_3218 level, String key) {
        try {
            Files.deleteIfExists(path(level, key));
            return true;
        } catch (Exception e) {
            LOGGER.error("Could not delete arena template {}", key, e);
            return false;
        }
    }

    public static boolean isCaptureActive(class_3218 level, String key) {
        // Levels are compared by identity, so the same key in another dimension is a separate
        // capture.
        for (Job job : JOBS) {
            if (job.level == level && job.key.equals(key) && job instanceof Capture) return true;
        }
        return false;
    }

    /**
     * Lays the whole template down within this call.
     */
    public static boolean apply(class_3218 level, String key, class_2338 origin) {
        // A missing or unreadable file returns false without changing any blocks.
        Template template = readFile(level, key);
        if (template == null) return false;
        Apply job = new Apply(level, key, origin, template, ok -> {});
        try {
            // Each step still stops at its per-tick budgets, but this loop keeps calling step
            // until every cell is done. The whole box is laid in one call.
            while (!job.step()) {
                // Sin límite de tiempo: todo en la misma llamada
            }
            return true;
        } catch (Exception e) {
            LOGGER.error("Could not apply arena template {}", key, e);
            return false;
        }
    }

    public static boolean beginApply(class_3218 level, String key, class_2338 origin, Consumer<Boolean> callback) {
        if (level == null || origin == null || callback == null) return false;
        // readFile returns null for a missing or bad file, and queueApply then refuses.
        return queueApply(level, key, origin, readFile(level, key), callback);
    }

    /**
     * Same as beginApply, but the template comes from a resource bundled with the mod.
     */
    public static boolean beginApplyResource(class_3218 level, String key, String resource, class_2338 origin,
            Consumer<Boolean> callback) {
        if (level == null || origin == null || callback == null) return false;
        // The resource is read again on every call; nothing is cached.
        return queueApply(level, key, origin, readResource(resource), callback);
    }

    /**
     * Copies the bundled resource over the saved template, so later uses of the key read it.
     */
    public static boolean publishResource(class_3218 level, String key, String resource) {
        // The resource is looked up on this class's classpath. Whatever template was saved under
        // the key is overwritten.
        try (InputStream in = ArenaTemplateStorage.class.getResourceAsStream(resource)) {
            if (in == null) {
                LOGGER.error("Arena template resource not found: {}", resource);
                return false;
            }
            Path target = path(level, key);
            Files.createDirectories(target.getParent());
            Files.copy(in, target, StandardCopyOption.REPLACE_EXISTING);
            return true;
        } catch (Exception e) {
            LOGGER.error("Could not publish arena template {} from {}", key, resource, e);
            return false;
        }
    }

    /**
     * Turns every block of the box into air. Only one clear per name runs at a time.
     */
    public static boolean beginClear(class_3218 level, String name, class_2338 min, class_2338 max, Consumer<Boolean> callback) {
        // running() refuses when any job of this level uses the same name, whether it is an Apply,
        // Capture or Clear.
        if (level == null || callback == null || !validBox(min, max) || running(level, name)) return false;
        JOBS.add(new Clear(level, name, min, max, callback));
        return true;
    }

    /**
     * Reads the box into a template and writes it under the key when done. The previous file is
     * only replaced after the new one has been written completely.
     */
    public static boolean beginCapture(class_3218 level, String key, class_2338 min, class_2338 max, Consumer<Boolean> callback) {
        // Only one capture per key and level is allowed. An apply or clear with the same key does
        // not block it.
        if (level == null || callback == null || !validBox(min, max) || isCaptureActive(level, key)) return false;
        JOBS.add(new Capture(level, key, min, max, callback));
        return true;
    }

    /**
     * Progress of the job whose box contains the given Z in this level.
     */
    public static String preparationStatus(class_3218 level, int z) {
        for (Job job : JOBS) {
            // Only Z is compared, and the first matching job in list order wins. For example, a
            // job with cursor 500 in a box of volume 2000 shows "Colocando plantilla: 25%".
            if (job.level == level && z >= job.min.method_10260() && z <= job.max.method_10260()) {
                return job.label() + ": " + job.percent() + "%";
            }
        }
        return "Preparando arena...";
    }

    /**
     * Drops a pending apply of this template at this origin without calling its callback.
     */
    public static void cancelReplay(class_3218 level, String key, class_2338 origin) {
        if (level == null) return;
        // The removed job's callback is never called, so whoever queued it gets no result.
        JOBS.removeIf(job -> job instanceof Apply && job.level == level && job.key.equals(key)
                && job.min.equals(origin));
    }

    private static boolean queueApply(class_3218 level, String key, class_2338 origin, Template template,
            Consumer<Boolean> callback) {
        // Only one apply of a key per origin; a second one would fight the first for the same blocks.
        if (template == null) return false;
        for (Job job : JOBS) {
            // Jobs are matched by origin, because an Apply's min is the origin it was given.
            if (job instanceof Apply && job.level == level && job.key.equals(key) && job.min.equals(origin)) return false;
        }
        JOBS.add(new Apply(level, key, origin, template, callback));
        return true;
    }

    private static boolean running(class_3218 level, String key) {
        for (Job job : JOBS) {
            // Any job kind counts, so a name used by a Clear also blocks an Apply or Capture with
            // that key.
            if (job.level == level && job.key.equals(key)) return true;
        }
        return false;
    }

    private static boolean validBox(class_2338 min, class_2338 max) {
        // The check is inclusive, so min equal to max is a valid one-block box.
        return min != null && max != null && min.method_10263() <= max.method_10263()
                && min.method_10264() <= max.method_10264() && min.method_10260() <= max.method_10260();
    }

    // ── Lectura y escritura de ficheros ──

    private static Template readFile(class_3218 level, String key) {
        Path file = path(level, key);
        if (!Files.isRegularFile(file)) return null;
        try (InputStream in = Files.newInputStream(file)) {
            // The file is read as compressed NBT with class_2505.method_53898() as the size limit
            // passed to class_2507.method_10629.
            return Template.of(class_2507.method_10629(in, class_2505.method_53898()));
        } catch (Exception e) {
            LOGGER.error("Could not read arena template {}", key, e);
            return null;
        }
    }

    private static Template readResource(String resource) {
        try (InputStream in = ArenaTemplateStorage.class.getResourceAsStream(resource)) {
            if (in == null) {
                LOGGER.error("Arena template resource not found: {}", resource);
                return null;
            }
            // This is the same parse as readFile, but from a classpath stream.
            return Template.of(class_2507.method_10629(in, class_2505.method_53898()));
        } catch (Exception e) {
            LOGGER.error("Could not read arena template resource {}", resource, e);
            return null;
        }
    }

    /**
     * palette maps an index to a block state; positions and indices are parallel arrays with one
     * entry per stored non-air cell.
     */
    private record Template(int sizeX, int sizeY, int sizeZ, class_2680[] palette, int[] positions, int[] indices) {
        /**
         * Returns null for an empty or inconsistent tag. Positions out of order are sorted so the
         * apply can walk them alongside the box.
         */
        static Template of(class_2487 root) {
            int sx = root.method_10550("SizeX"), sy = root.method_10550("SizeY"), sz = root.method_10550("SizeZ");
            int[] positions = root.method_10561("Positions");
            int[] indices = root.method_10561("Indices");
            // Sizes below 1 or arrays of different lengths reject the whole tag.
            if (sx < 1 || sy < 1 || sz < 1 || positions.length != indices.length) return null;
            // Only compound entries (tag type 10) are read as palette entries.
            class_2499 paletteTag = root.method_10554("Palette", 10);
            class_2680[] palette = new class_2680[paletteTag.size()];
            for (int i = 0; i < palette.length; i++) palette[i] = parseState(paletteTag.method_10602(i));
            // Sorting runs only when a position is not greater than the one before it; an already
            // sorted tag is used as read.
            for (int i = 1; i < positions.length; i++) {
                if (positions[i] <= positions[i - 1]) {
                    long[] pairs = new long[positions.length];
                    // Each pair packs the position into the high 32 bits and the index, unsigned,
                    // into the low 32 bits, so sorting the longs orders by position while keeping
                    // each index with it. For example, positions [5, 2] with indices [1, 0] become
                    // positions [2, 5] with indices [0, 1].
                    for (int j = 0; j < pairs.length; j++) pairs[j] = ((long) positions[j] << 32) | (indices[j] & 0xFFFFFFFFL);
                    Arrays.sort(pairs);
                    for (int j = 0; j < pairs.length; j++) {
                        positions[j] = (int) (pairs[j] >> 32);
                        indices[j] = (int) pairs[j];
                    }
                    break;
                }
            }
            return new Template(sx, sy, sz, palette, positions, indices);
        }
    }

    /**
     * Unknown blocks become air, unknown or unparsable properties keep the block's default.
     */
    private static class_2680 parseState(class_2487 tag) {
        class_2960 id = class_2960.method_12829(tag.method_10558("Name"));
        // A malformed or unregistered name yields air, so the template still applies.
        if (id == null || !class_7923.field_41175.method_10250(id)) return class_2246.field_10124.method_9564();
        class_2248 block = class_7923.field_41175.method_10223(id);
        class_2680 state = block.method_9564();
        if (tag.method_10573("Properties", 10)) {
            class_2487 props = tag.method_10562("Properties");
            for (String name : props.method_10541()) {
                class_2769<?> property = block.method_9595().method_11663(name);
                if (property == null) continue;
                // An unknown property name, or a value the property cannot parse, is skipped, so
                // the block's default value stays in place.
                Optional<?> value = property.method_11900(props.method_10558(name));
                if (value.isPresent()) state = with(state, property, value.get());
            }
        }
        return state;
    }

    private static class_2487 writeState(class_2680 state) {
        class_2487 tag = new class_2487();
        // The block's registry id is written as Name, which parseState reads back.
        tag.method_10582("Name", class_7923.field_41175.method_10221(state.method_26204()).toString());
        if (!state.method_11656().isEmpty()) {
            class_2487 props = new class_2487();
            for (Map.Entry<class_2769<?>, Comparable<?>> entry : state.method_11656().entrySet()) {
                // Each property is written under its name with its value as text, the same strings
                // parseState parses back.
                props.method_10582(entry.getKey().method_11899(), valueName(entry.getKey(), entry.getValue()));
            }
            tag.method_10566("Properties", props);
        }
        return tag;
    }

    // The value was read from this same property, so the casts match its value type.
    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> class_2680 with(class_2680 state, class_2769<T> property, Object value) {
        return state.method_11657(property, (T) value);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Comparable<T>> String valueName(class_2769<T> property, Comparable<?> value) {
        return property.method_11901((T) value);
    }

    // ── Trabajos repartidos entre ticks ──

    /**
     * Walks the box cell by cell in packed order (x fastest, then z, then y). Each tick stops at
     * 2 ms, 262144 cells scanned or 2048 blocks changed, whichever comes first.
     */
    private abstract static class Job {
        /**
         * All six fields are set once in the constructor; only cursor changes as the job runs.
         */
        final class_3218 level;
        final String key;
        final class_2338 min;
        final class_2338 max;
        final Consumer<Boolean> callback;
        final int sizeX, sizeY, sizeZ;
        /**
         * cursor is the packed index of the next cell, using the same encoding as a template's
         * Positions.
         */
        int cursor;

        Job(class_3218 level, String key, class_2338 min, int sizeX, int sizeY, int sizeZ, Consumer<Boolean> callback) {
            this.level = level;
            this.key = key;
            this.min = min;
            // max is inclusive: a size of 10 on X spans min.x to min.x + 9.
            this.max = min.method_10069(sizeX - 1, sizeY - 1, sizeZ - 1);
            this.sizeX = sizeX;
            this.sizeY = sizeY;
            this.sizeZ = sizeZ;
            this.callback = callback;
        }

        long volume() {
            // The volume is computed as a long so the multiplication cannot overflow int.
            return (long) sizeX * sizeY * sizeZ;
        }

        long percent() {
            return volume() == 0 ? 100L : cursor * 100L / volume();
        }

        /** True once every cell has been visited. */
        boolean step() {
            long deadline = System.nanoTime() + 2_000_000L;
            int scanBudget = 262_144;
            int changeBudget = 2_048;
            class_2338.class_2339 pos = new class_2338.class_2339();
            while (cursor < volume() && scanBudget > 0 && changeBudget > 0) {
                // The clock is read only every 256 cells. The scan budget starts at a multiple of
                // 256, so the first cell of each step checks it.
                if ((scanBudget & 255) == 0 && System.nanoTime() >= deadline) return false;
                // This inverts x + sizeX * (z + sizeZ * y). For example, with sizeX 10 and sizeZ
                // 4, cursor 57 gives x 7, z 1 and y 1, since 7 + 10 * (1 + 4 * 1) = 57.
                int x = cursor % sizeX, z = cursor / sizeX % sizeZ, y = cursor / (sizeX * sizeZ);
                pos.method_10103(min.method_10263() + x, min.method_10264() + y, min.method_10260() + z);
                if (visit(pos)) changeBudget--;
                cursor++;
                scanBudget--;
            }
            // Stopping on a budget returns false, and the next tick resumes at the same cursor.
            return cursor >= volume();
        }

        /** Handles one cell; true when it changed a block. */
        abstract boolean visit(class_2338.class_2339 pos);

        abstract String label();

        boolean finish() {
            return true;
        }
    }

    private static final class Clear extends Job {
        Clear(class_3218 level, String key, class_2338 min, class_2338 max, Consumer<Boolean> callback) {
            // The sizes are inclusive: min 0 and max 9 make a width of 10.
            super(level, key, min, max.method_10263() - min.method_10263() + 1, max.method_10264() - min.method_10264() + 1,
                    max.method_10260() - min.method_10260() + 1, callback);
        }

        @Override
        boolean visit(class_2338.class_2339 pos) {
            // Air cells are skipped without a write and do not use up the change budget.
            if (level.method_8320(pos).method_26215()) return false;
            // Flag 2: avisar a los clientes sin actualizar a los vecinos
            level.method_8652(pos, class_2246.field_10124.method_9564(), 2);
            return true;
        }

        @Override
        String label() {
            return "Limpiando zona";
        }
    }

    private static final class Apply extends Job {
        private final Template template;
        /**
         * next indexes the template's positions and only moves forward, in step with cursor.
         */
        private int next;

        Apply(class_3218 level, String key, class_2338 origin, Template template, Consumer<Boolean> callback) {
            super(level, key, origin, template.sizeX(), template.sizeY(), template.sizeZ(), callback);
            this.template = template;
        }

        @Override
        boolean visit(class_2338.class_2339 pos) {
            // Air is the default, which clears every cell the template does not list.
            class_2680 state = class_2246.field_10124.method_9564();
            // Positions are sorted, so the next stored block is either this cell or a later one.
            // Repeated positions are skipped.
            while (next < template.positions().length && template.positions()[next] < cursor) next++;
            if (next < template.positions().length && template.positions()[next] == cursor) {
                // A palette index outside the palette leaves the cell as air.
                int index = template.indices()[next++];
                if (index >= 0 && index < template.palette().length) state = template.palette()[index];
            }
            // Cells outside the level's height range, from method_31607 up to but not including
            // method_31600, are skipped after their stored entry has been consumed, so next stays
            // aligned with cursor.
            if (pos.method_10264() < level.method_31607() || pos.method_10264() >= level.method_31600()) return false;
            // Writing air over air is skipped, so empty cells do not use up the change budget.
            if (state.method_26215() && level.method_8320(pos).method_26215()) return false;
            level.method_8652(pos, state, 2);
            return true;
        }

        @Override
        String label() {
            return "Colocando plantilla";
        }
    }

    private static final class Capture extends Job {
        /**
         * Maps each block state to its palette slot. Equal states share one entry, and slots are
         * numbered in the order first seen.
         */
        private final Map<class_2680, Integer> paletteIndex = new HashMap<>();
        private final class_2499 palette = new class_2499();
        private final List<Integer> positions = new ArrayList<>();
        private final List<Integer> indices = new ArrayList<>();

        Capture(class_3218 level, String key, class_2338 min, class_2338 max, Consumer<Boolean> callback) {
            super(level, key, min, max.method_10263() - min.method_10263() + 1, max.method_10264() - min.method_10264() + 1,
                    max.method_10260() - min.method_10260() + 1, callback);
        }

        @Override
        boolean visit(class_2338.class_2339 pos) {
            class_2680 state = level.method_8320(pos);
            if (state.method_26215()) return false;
            Integer index = paletteIndex.get(state);
            if (index == null) {
                // The new slot is the palette size before the add, so slots run 0, 1, 2 in
                // discovery order.
                index = palette.size();
                paletteIndex.put(state, index);
                palette.add(writeState(state));
            }
            // cursor only grows, so positions are written already sorted and Template.of will not
            // re-sort them.
            positions.add(cursor);
            indices.add(index);
            // Reading does not change blocks, so it never uses up the change budget.
            return false;
        }

        @Override
        String label() {
            return "Guardando plantilla";
        }

        /**
         * Writes to a temporary file first, then moves it over the old template.
         */
        @Override
        boolean finish() {
            // The layout matches what Template.of reads: sizes, a Palette of compounds, and the
            // parallel Positions and Indices arrays.
            class_2487 root = new class_2487();
            root.method_10569("SizeX", sizeX);
            root.method_10569("SizeY", sizeY);
            root.method_10569("SizeZ", sizeZ);
            root.method_10566("Palette", palette);
            root.method_10539("Positions", positions.stream().mapToInt(Integer::intValue).toArray());
            root.method_10539("Indices", indices.stream().mapToInt(Integer::intValue).toArray());
            Path target = path(level, key);
            // The temporary file is a sibling, so the move below stays within one directory.
            Path temporary = target.resolveSibling(key + ".nbt.tmp");
            try {
                Files.createDirectories(target.getParent());
                try (OutputStream out = Files.newOutputStream(temporary)) {
                    // class_2507.method_10634 writes the tag as compressed NBT, the form readFile
                    // expects.
                    class_2507.method_10634(root, out);
                }
                // If anything before this line fails, the old template file is left unchanged.
                Files.move(temporary, target, StandardCopyOption.REPLACE_EXISTING);
                LOGGER.info("Arena template {} saved ({} blocks)", key, positions.size());
                return true;
            } catch (Exception e) {
                LOGGER.error("Could not save arena template {}", key, e);
                return false;
            }
        }
    }
}
