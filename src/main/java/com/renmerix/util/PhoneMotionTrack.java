/*
 * Loads named poses and animation clips from one JSON document and samples a clip's pose at an
 * elapsed time. The constructor reads every pose first, then builds each clip's keyframes by
 * looking poses up by name, so clips can only refer to poses in the same document. Sampling walks
 * the keyframes in order and blends between the surrounding pair with smoothstep easing. The clip
 * map is filled only in the constructor.
 */
package com.renmerix.util;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.Reader;
import java.util.HashMap;
import java.util.Map;

public final class PhoneMotionTrack {
    private final Map<String, Clip> clips = new HashMap<>();

    public PhoneMotionTrack(Reader reader) {
        JsonObject root = JsonParser.parseReader(reader).getAsJsonObject();
        Map<String, Pose> poses = new HashMap<>();
        root.getAsJsonObject("poses").entrySet().forEach(e -> {
            JsonObject p = e.getValue().getAsJsonObject();
            poses.put(e.getKey(), new Pose(v(p, "translation", 0), v(p, "translation", 1), v(p, "translation", 2),
                    v(p, "rotation", 0), v(p, "rotation", 1), v(p, "rotation", 2),
                    v(p, "scale", 0), v(p, "scale", 1), v(p, "scale", 2)));
        });
        // Poses must be fully read before this loop, because each keyframe resolves its pose name
        // against that map.
        root.getAsJsonObject("clips").entrySet().forEach(e -> {
            JsonObject c = e.getValue().getAsJsonObject();
            JsonArray keys = c.getAsJsonArray("keyframes");
            Frame[] frames = new Frame[keys.size()];
            for (int i = 0; i < frames.length; i++) {
                JsonObject key = keys.get(i).getAsJsonObject();
                frames[i] = new Frame(key.get("atMs").getAsLong(), poses.get(key.get("pose").getAsString()));
            }
            clips.put(e.getKey(), new Clip(c.get("durationMs").getAsLong(), frames));
        });
    }

    private static float v(JsonObject p, String key, int i) { return p.getAsJsonArray(key).get(i).getAsFloat(); }

    public long duration(String clip) { return clips.get(clip).duration(); }

    public Pose sample(String clip, long elapsed) { return sample(clip, elapsed, null); }

    // When a start pose is given it replaces the first keyframe's pose as the origin of the first segment.
    public Pose sample(String clip, long elapsed, Pose start) {
        // An unknown clip name gives a null lookup and throws here; the clip needs at least one
        // keyframe, in ascending atMs order.
        Frame[] keys = clips.get(clip).frames();
        Pose first = start == null ? keys[0].pose() : start;
        if (elapsed <= keys[0].at()) return first;
        for (int i = 1; i < keys.length; i++) {
            if (elapsed < keys[i].at()) {
                // For keys at 0 and 200 ms and an elapsed time of 50, t is 0.25, which the easing
                // turns into 0.15625.
                return (i == 1 ? first : keys[i - 1].pose()).blend(keys[i].pose(), (float) (elapsed - keys[i - 1].at()) / (keys[i].at() - keys[i - 1].at()));
            }
        }
        // Past the last keyframe the final pose is held; the stored duration is not consulted.
        return keys[keys.length - 1].pose();
    }

    private record Clip(long duration, Frame[] frames) {}
    private record Frame(long at, Pose pose) {}

    public record Pose(float x, float y, float z, float pitch, float yaw, float roll, float sx, float sy, float sz) {
        public static final Pose BASE = new Pose(0, 0, 0, 0, 0, 0, 1, 1, 1);

        public Pose blend(Pose b, float t) {
            // Clamping keeps the blend from extrapolating beyond either pose.
            t = Math.max(0, Math.min(1, t));
            // smoothstep easing
            t = t * t * (3 - 2 * t);
            return new Pose(x + (b.x - x) * t, y + (b.y - y) * t, z + (b.z - z) * t, pitch + (b.pitch - pitch) * t,
                    yaw + (b.yaw - yaw) * t, roll + (b.roll - roll) * t, sx + (b.sx - sx) * t, sy + (b.sy - sy) * t,
                    sz + (b.sz - sz) * t);
        }
    }
}
