package com.renmerix.catalog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import net.minecraft.class_1935;

/**
 * Lista de los ítems propios de Cobble GO Odyssey, de la que se construyen
 * las pestañas creativas.
 */
public final class OdysseyCatalog {

    /**
     * Keeps insertion order and accepts duplicates. An item registered twice is listed twice in
     * the tabs.
     */
    private static final List<class_1935> ENTRIES = new ArrayList<>();

    private OdysseyCatalog() {
    }

    public static void register(final class_1935 item) {
        ENTRIES.add(item);
    }

    /**
     * Returns a read-only view of the live list, not a copy.
     */
    public static List<class_1935> entries() {
        return Collections.unmodifiableList(ENTRIES);
    }

    public static boolean isEmpty() {
        return ENTRIES.isEmpty();
    }
}
