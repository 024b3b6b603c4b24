/*
 * Drives the first-person pose of the held Odyssey phone from named clips in a JSON animation file
 * that register loads. A client tick handler tracks whether the phone is in either hand: it resets
 * all motion state when it is not, plays "equip" on the first held tick, plays "camera_lower" when
 * a screen closes outside camera mode, and runs one deferred callback once its clip time has
 * passed. Public begin methods switch clips, often starting from the current pose, while apply
 * samples the pose and writes it into the item's matrix stack.
 */
package com.renmerix.client;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.client.camera.OdysseyCameraCaptureService;
import com.renmerix.core.OdysseySounds;
import com.renmerix.util.PhoneMotionTrack;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.event.lifecycle.v1.ClientTickEvents;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_310;
import net.minecraft.class_4587;
import net.minecraft.class_7833;

@Environment(EnvType.CLIENT)
public final class OdysseyPhoneMotionController {
    /**
     * Null until register succeeds; current returns the base pose while it is null.
     */
    private static PhoneMotionTrack tracks;
    private static String clip = "equip";
    /**
     * Clip start time in milliseconds from now(); elapsed time for sampling is measured from here.
     */
    private static long started;
    /**
     * Pose the clip starts from when it was begun continuously; null lets the clip start from its
     * own first frame.
     */
    private static PhoneMotionTrack.Pose startPose;
    private static boolean held;
    /**
     * Set only after beginContextInteraction, so the open clip eases back to the base pose once it
     * finishes.
     */
    private static boolean contextGesture;
    /**
     * Whether a screen was open on the previous tick, used to detect the tick a screen closes.
     */
    private static boolean hadScreen;
    /**
     * At most one deferred action; a newer afterMotion call replaces an earlier one that has not
     * run yet.
     */
    private static Runnable pending;
    private static long pendingAt;

    private OdysseyPhoneMotionController() {}

    /**
     * Must be called once before any other method; a missing or unreadable animation file throws
     * IllegalStateException and stops client setup.
     */
    public static void register() {
        try (InputStream input = OdysseyPhoneMotionController.class.getResourceAsStream(
                "/assets/cobble_go_odyssey/animations/phone_motion_states_v01.animation.json")) {
            if (input == null) throw new IllegalStateException("Missing approved phone motions");
            tracks = new PhoneMotionTrack(new InputStreamReader(input, StandardCharsets.UTF_8));
        } catch (Exception e) {
            throw new IllegalStateException("Could not load approved phone motions", e);
        }
        ClientTickEvents.END_CLIENT_TICK.register(client -> {
            boolean now = client.field_1724 != null
                    && (isPhone(client.field_1724.method_6047()) || isPhone(client.field_1724.method_6079()));
            // Letting go of the phone clears every motion flag and drops any pending action, so
            // the next pickup replays "equip" from scratch.
            if (!now) {
                held = false;
                pending = null;
                startPose = null;
                contextGesture = false;
                hadScreen = false;
                return;
            }
            if (!held) play("equip", false);
            held = true;
            boolean camera = OdysseyCameraCaptureService.isCameraActive();
            // Closing a screen while the camera is inactive lowers the phone; camera mode keeps
            // the raised pose.
            if (hadScreen && client.field_1755 == null && !camera) beginCameraLower();
            hadScreen = client.field_1755 != null;
            // The field is cleared before running, so the action may schedule a new one without
            // that being lost.
            if (pending != null && now() >= pendingAt) {
                Runnable next = pending;
                pending = null;
                next.run();
            }
        });
    }

    /**
     * Milliseconds from the monotonic nanosecond clock, so wall-clock changes do not disturb clip
     * timing.
     */
    private static long now() { return System.nanoTime() / 1_000_000; }

    public static void beginOpening() {
        play("open", true);
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(OdysseySounds.PHONE_OPEN, 1.0f));
    }

    public static void beginContextInteraction() {
        play("open", true);
        contextGesture = true;
        phoneTap();
    }

    public static void playOpenThen(Runnable next) { beginOpening(); afterMotion(next); }

    /**
     * Uses the clip and start time already set, so it must follow the play call it waits for, as
     * playOpenThen does.
     */
    public static void afterMotion(Runnable next) {
        pending = next;
        pendingAt = started + tracks.duration(clip);
    }

    public static void beginCameraRaise() { play("camera_raise", true); }
    public static void beginCameraShutter() { play("camera_capture", true); }
    public static void beginCameraLower() { play("camera_lower", true); }

    /**
     * Backdates the start by the equip length so "equip" is sampled at its final frame at once,
     * with no replay.
     */
    public static void resetCameraPose() {
        clip = "equip";
        started = now() - tracks.duration("equip");
        startPose = null;
        contextGesture = false;
        pending = null;
    }

    private static PhoneMotionTrack.Pose current() {
        if (!held || tracks == null) return PhoneMotionTrack.Pose.BASE;
        long elapsed = now() - started;
        // Once open finishes, the last open frame is blended toward the base pose over one more
        // open length; with open at 300 ms and 450 ms elapsed, the factor is 0.5.
        if (contextGesture && elapsed > tracks.duration("open")) {
            return tracks.sample("open", tracks.duration("open"))
                    .blend(PhoneMotionTrack.Pose.BASE,
                            (float) (elapsed - tracks.duration("open")) / tracks.duration("open"));
        }
        return tracks.sample(clip, elapsed, startPose);
    }

    /**
     * For the left hand, x, yaw and roll are negated to mirror the motion, while y, z, pitch and
     * scale stay unchanged.
     */
    public static void apply(class_4587 matrices, boolean left) {
        PhoneMotionTrack.Pose pose = current();
        matrices.method_46416(left ? -pose.x() : pose.x(), pose.y(), pose.z());
        matrices.method_22907(class_7833.field_40714.rotationDegrees(pose.pitch()));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(left ? -pose.yaw() : pose.yaw()));
        matrices.method_22907(class_7833.field_40718.rotationDegrees(left ? -pose.roll() : pose.roll()));
        matrices.method_22905(pose.sx(), pose.sy(), pose.sz());
    }

    /**
     * Reads the current pose before switching clips so a continuous start blends from where the
     * phone really is; it always clears contextGesture, so callers set that flag afterwards.
     */
    private static void play(String next, boolean continuous) {
        PhoneMotionTrack.Pose from = current();
        clip = next;
        started = now();
        startPose = continuous ? from : null;
        contextGesture = false;
    }

    private static boolean isPhone(class_1799 stack) {
        return stack.method_31574(OdysseyItems.ODYSSEY_PHONE);
    }

    private static void phoneTap() {
        class_310.method_1551().method_1483()
                .method_4873(class_1109.method_4758(OdysseySounds.PHONE_TAP, 1.0f));
    }
}
