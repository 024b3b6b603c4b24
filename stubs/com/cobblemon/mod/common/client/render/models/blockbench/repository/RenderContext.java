// Stand-in for Cobblemon's RenderContext: typed values handed to a model while it renders.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import net.minecraft.class_2960;

public class RenderContext {
    public static final Companion Companion = new Companion();
    private static final Key<class_2960> TEXTURE = new Key<>("texture");
    private static final Key<Set<String>> ASPECTS = new Key<>("aspects");
    private static final Key<class_2960> SPECIES = new Key<>("species");
    private static final Key<PosableState> POSABLE_STATE = new Key<>("posable_state");

    private final Map<Key<?>, Object> values = new HashMap<>();

    /**
     * Values can only be stored here and nothing in this stub reads them back, whereas Cobblemon's
     * context exists so a model can request these values while it renders.
     */
    public <T> void put(Key<T> key, T value) {
        values.put(key, value);
    }

    @SuppressWarnings("unchecked")

    public record Key<T>(String name) {
    }

    public static final class Companion {
        private Companion() {
        }

        public Key<class_2960> getTEXTURE() {
            return TEXTURE;
        }

        public Key<Set<String>> getASPECTS() {
            return ASPECTS;
        }

        public Key<class_2960> getSPECIES() {
            return SPECIES;
        }

        public Key<PosableState> getPOSABLE_STATE() {
            return POSABLE_STATE;
        }
    }
}
