// Stand-in for Minecraft's SoundManager (class_1144): records the sounds played and keeps the ones still playing.
package net.minecraft;

import java.util.ArrayList;
import java.util.List;

public class class_1144 {
    private final List<class_1113> played = new ArrayList<>();
    private final List<class_1113> playing = new ArrayList<>();

    public void method_4873(class_1113 sound) {
        played.add(sound);
        playing.add(sound);
    }

    public void method_4870(class_1113 sound) {
        playing.remove(sound);
    }

    /** Stops the sounds with that id (any if null) in that category (any if null). */
    public void method_4875(class_2960 id, class_3419 category) {
        // Ids are matched as a substring of the sound's text here; Minecraft's SoundManager
        // compares the sound id exactly.
        playing.removeIf(sound -> sound instanceof class_1102 s
                && (category == null || s.field_5447 == category)
                && (id == null || String.valueOf(s.sound).contains(id.toString())));
    }

    public boolean method_4877(class_1113 sound) {
        return playing.contains(sound);
    }

    /** Client tick: ticks moving sounds, drops finished ones and one-shot sounds. */
    public void tick() {
        for (class_1113 sound : new ArrayList<>(playing)) {
            if (sound instanceof class_1101 moving) {
                moving.method_16896();
                if (moving.method_4793()) {
                    playing.remove(sound);
                }
            } else {
                playing.remove(sound);
            }
        }
    }

    /** Every sound played so far, oldest first. */
    public List<class_1113> played() {
        return played;
    }
}
