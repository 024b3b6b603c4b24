// Stand-in for Cobblemon's VaryingModelRepository: hands out a (bone-less) posable model and a texture per species.
package com.cobblemon.mod.common.client.render.models.blockbench.repository;

import com.cobblemon.mod.common.client.render.models.blockbench.PosableModel;
import com.cobblemon.mod.common.client.render.models.blockbench.PosableState;
import net.minecraft.class_2960;

public final class VaryingModelRepository {
    public static final VaryingModelRepository INSTANCE = new VaryingModelRepository();

    private VaryingModelRepository() {
    }

    /**
     * Ignores name and state here; Cobblemon returns the poser registered for the species.
     */
    public PosableModel getPoser(class_2960 name, PosableState state) {
        return new PosableModel(null);
    }

    public class_2960 getTexture(class_2960 name, PosableState state) {
        return class_2960.method_60655(name.method_12836(), "textures/pokemon/" + name.method_12832() + ".png");
    }
}
