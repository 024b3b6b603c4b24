// Stand-in for Cobblemon's ModelWidget: a GUI widget showing a Pokémon model (it draws nothing).
package com.cobblemon.mod.common.client.gui.summary.widgets;

import com.cobblemon.mod.common.client.render.models.blockbench.FloatingState;
import com.cobblemon.mod.common.client.render.models.blockbench.repository.VaryingModelRepository;
import com.cobblemon.mod.common.pokemon.RenderablePokemon;
import net.minecraft.class_2561;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_6382;
import org.joml.Vector3f;

public class ModelWidget extends class_339 {
    private final RenderablePokemon pokemon;
    private final float baseScale;
    private final Vector3f rotationVector;
    private final double offsetY;
    /**
     * Both flags are only stored, and this stub has no click or cursor handling, whereas
     * Cobblemon's widget can play the Pokémon's cry on a click and turn the model toward the
     * cursor.
     */
    private final boolean playCryOnClick;
    private final boolean shouldFollowCursor;
    private final int renderLayer;
    private final FloatingState state = new FloatingState();

    public ModelWidget(int x, int y, int width, int height, RenderablePokemon pokemon, float baseScale, float rotationY,
            double offsetY, boolean playCryOnClick, boolean shouldFollowCursor, int renderLayer) {
        super(x, y, width, height, class_2561.method_43473());
        this.pokemon = pokemon;
        this.baseScale = baseScale;
        this.rotationVector = new Vector3f(13F, rotationY, 0F);
        this.offsetY = offsetY;
        this.playCryOnClick = playCryOnClick;
        this.shouldFollowCursor = shouldFollowCursor;
        this.renderLayer = renderLayer;
        state.setCurrentAspects(pokemon.getAspects());
        state.setCurrentModel(VaryingModelRepository.INSTANCE.getPoser(pokemon.getSpecies().getResourceIdentifier(), state));
    }

    public FloatingState getState() {
        return state;
    }

    public float getBaseScale() {
        return baseScale;
    }

    public Vector3f getRotationVector() {
        return rotationVector;
    }

    public double getOffsetY() {
        return offsetY;
    }

    @Override
    protected void method_48579(class_332 context, int mouseX, int mouseY, float delta) {
    }

    @Override
    protected void method_47399(class_6382 builder) {
    }
}
