/*
 * Plays the rocket balloon music at a base volume of 0.55 and fades it out on request. Calling
 * fadeOut starts a 60-tick countdown, and each tick then lowers the volume in proportion to the
 * ticks left until the sound stops itself.
 */
package com.renmerix.client;

import com.renmerix.core.OdysseySounds;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1101;
import net.minecraft.class_1113;
import net.minecraft.class_3419;
import net.minecraft.class_5819;

@Environment(EnvType.CLIENT)
public final class BalloonMusicSound extends class_1101 {
    private static final float BASE_VOLUME = 0.55f;
    private static final int FADE_TICKS = 60;

    private boolean fading;
    private int fadeLeft;

    public BalloonMusicSound() {
        super(OdysseySounds.ROCKET_BALLOON_MUSIC, class_3419.field_15247, class_5819.method_43047());
        this.field_5442 = BASE_VOLUME;
        this.field_5446 = false;
        this.field_5451 = 0;
        this.field_18936 = true;
        this.field_5440 = class_1113.class_1114.field_5478;
    }

    public void fadeOut() {
        // Repeated calls while already fading are ignored, so the countdown never restarts.
        if (!this.fading) {
            this.fading = true;
            this.fadeLeft = FADE_TICKS;
        }
    }

    public boolean isFading() {
        return this.fading;
    }

    @Override
    public void method_16896() {
        if (!this.fading) {
            return;
        }
        this.fadeLeft--;
        // The volume falls linearly; 30 ticks into the fade it is 0.55 × 30 / 60 = 0.275.
        this.field_5442 = BASE_VOLUME * Math.max(0, this.fadeLeft) / FADE_TICKS;
        if (this.fadeLeft <= 0) {
            this.method_24876();
        }
    }
}
