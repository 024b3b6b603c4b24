// Stand-in for Cobblemon's MatrixWrapper: a locator's transformation matrix.
package com.cobblemon.mod.common.client.render;

import org.joml.Matrix4f;

public class MatrixWrapper {
    private final Matrix4f matrix = new Matrix4f();

    public Matrix4f getMatrix() {
        return matrix;
    }
}
