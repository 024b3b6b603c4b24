// Stand-in for Minecraft's PositionedSoundInstance (class_1109): one-shot UI sounds.
package net.minecraft;

public class class_1109 extends class_1102 {
    private class_1109(class_3414 sound, class_3419 category, float volume, float pitch) {
        // Passes a null random, where Minecraft gives each master sound a new random.
        super(sound, category, null);
        this.field_5442 = volume;
        this.field_5441 = pitch;
    }

    public static class_1109 method_4758(class_3414 sound, float pitch) {
        return new class_1109(sound, class_3419.field_15250, 0.25F, pitch);
    }

    public static class_1109 method_47978(class_6880<class_3414> sound, float pitch) {
        return method_4758(sound.comp_349(), pitch);
    }
}
