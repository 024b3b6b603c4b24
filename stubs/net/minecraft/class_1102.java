// Stand-in for Minecraft's AbstractSoundInstance (class_1102): a sound event with category, volume, pitch and looping.
package net.minecraft;

public abstract class class_1102 implements class_1113 {
    protected final class_3414 sound;
    protected final class_3419 field_5447;
    protected float field_5442 = 1.0F;
    protected float field_5441 = 1.0F;
    protected boolean field_5446;
    protected int field_5451;
    protected boolean field_18936;
    protected class_1113.class_1114 field_5440 = class_1113.class_1114.field_5476;

    protected class_1102(class_3414 sound, class_3419 category, class_5819 random) {
        // The random source is dropped here; Minecraft keeps it to pick among the sound event's
        // variants.
        this.sound = sound;
        this.field_5447 = category;
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + sound + ", " + field_5447 + ", volume " + field_5442 + ", pitch " + field_5441 + "]";
    }
}
