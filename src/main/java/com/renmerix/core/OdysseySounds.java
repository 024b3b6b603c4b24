/*
 * Creates and registers the mod's sound objects when the class loads. Each public constant is
 * produced by register from a dotted name, and the static initializer runs them in declaration
 * order the first time the class is touched. initialize has an empty body, so calling it only
 * triggers that load at a chosen point. Without a call, registration happens on first access to
 * any constant instead.
 */
package com.renmerix.core;

import net.minecraft.class_2378;
import net.minecraft.class_2960;
import net.minecraft.class_3414;
import net.minecraft.class_7923;

public final class OdysseySounds {
    public static final class_3414 POWERSPOT_OPEN = register("powerspot.open");
    public static final class_3414 POWERSPOT_COLLECT = register("powerspot.collect");
    public static final class_3414 POWERSPOT_ZOOM_IN = register("powerspot.zoom_in");
    public static final class_3414 MAX_BATTLE_LOBBY_TIMER = register("max_battle.lobby_timer");
    public static final class_3414 MAX_BATTLE_TELEPORT = register("max_battle.teleport");
    public static final class_3414 MAX_BATTLE_BOSS_SPAWN = register("max_battle.boss_spawn");
    public static final class_3414 MAX_BATTLE_MUSIC = register("max_battle.music");
    public static final class_3414 MAX_BATTLE_VICTORY = register("max_battle.victory");
    public static final class_3414 ROCKET_BALLOON_MUSIC = register("music.rocket_balloon");
    public static final class_3414 FOREST_LAB_BATTLE_MUSIC = register("music.forest_lab_battle");
    public static final class_3414 MAX_BATTLE_CATCH_PHASE = register("max_battle.catch_phase");
    public static final class_3414 PHONE_ZOOM = register("phone.zoom");
    public static final class_3414 PHONE_TAP = register("phone.tap");
    public static final class_3414 PHONE_OPEN = register("phone.open");
    public static final class_3414 PHONE_BACK = register("phone.back");
    public static final class_3414 PHONE_SHUTTER = register("phone.shutter");
    public static final class_3414 CAMERA_SHUTTER = register("camera.shutter");
    public static final class_3414 UI_TAP = register("ui.tap");
    public static final class_3414 UI_SELECT = register("ui.select");
    public static final class_3414 UI_CONFIRM = register("ui.confirm");
    public static final class_3414 UI_CANCEL = register("ui.cancel");
    public static final class_3414 UI_ERROR = register("ui.error");
    public static final class_3414 UI_COMPLETE = register("ui.complete");
    public static final class_3414 ROCKET_BALLOON = register("rocket.balloon");
    public static final class_3414 ROCKET_BATTLE = register("rocket.battle");
    public static final class_3414 ROCKET_EVENT = register("rocket.event");

    /**
     * Builds the id with ModIds.of from the dotted name, makes a class_3414 from that same id with
     * class_3414.method_47908, and passes both to class_2378.method_10230 on
     * class_7923.field_41172, returning its result.
     */
    private static class_3414 register(String name) {
        class_2960 id = ModIds.of(name);
        return class_2378.method_10230(class_7923.field_41172, id, class_3414.method_47908(id));
    }

    /**
     * Has no body, but a call still loads the class, which runs every field initializer above and
     * so every register call.
     */
    public static void initialize() {}

    private OdysseySounds() {}
}
