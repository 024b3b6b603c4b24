// Stand-in for Cobblemon's CaptureContext: the result of a capture roll (shakes, caught, critical).
package com.cobblemon.mod.common.api.pokeball.catching;

public class CaptureContext {
    /**
     * Unlike Cobblemon's CaptureContext, this stub has a getter only for the capture result.
     */
    private final int numberOfShakes;
    private final boolean isSuccessfulCapture;
    private final boolean isCriticalCapture;

    public CaptureContext(int numberOfShakes, boolean isSuccessfulCapture, boolean isCriticalCapture) {
        this.numberOfShakes = numberOfShakes;
        this.isSuccessfulCapture = isSuccessfulCapture;
        this.isCriticalCapture = isCriticalCapture;
    }

    public boolean isSuccessfulCapture() {
        return isSuccessfulCapture;
    }
}
