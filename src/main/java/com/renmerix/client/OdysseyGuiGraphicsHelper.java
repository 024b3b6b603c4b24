/*
 * Holds fixed texture locations under the cobble_go_odyssey namespace, along with static routines
 * that GUI code calls with a class_332 to paint modal windows, nine-slice frames, card art,
 * segment bars, pills, icons and scene previews built in code. The texture helpers first pass the
 * request to OdysseyVisualKit.draw. They fall back to their own method_25293 calls only when that
 * returns false and their null and size checks pass. The previews and shapes are assembled from
 * many method_25294 rectangles plus the circle and ellipse routines at the end, which build shapes
 * row by row or dot by dot. Every field and method is static and nothing is kept between calls, so
 * any call order works.
 */
package com.renmerix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_327;
import net.minecraft.class_332;
import net.minecraft.class_4587;

/**
 * Fabric's Environment annotation marks the class client-only, so it must be referenced only from
 * client-side code.
 */
@Environment(EnvType.CLIENT)
public final class OdysseyGuiGraphicsHelper {
    /**
     * Card art textures from textures/gui/art. These are paired with renderCardArt, which needs
     * the source size of each file passed in as texW and texH.
     */
    public static final class_2960 ART_GYM_TOWER = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_gym_tower.png");
    public static final class_2960 ART_GYM_RUINS = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_gym_ruins.png");
    public static final class_2960 ART_RAID_EGG = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_raid_egg.png");
    public static final class_2960 ART_RAID_MEWTWO = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_raid_mewtwo.png");
    public static final class_2960 ART_PS_NORMAL = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_ps_normal.png");
    public static final class_2960 ART_PS_CHARIZARD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_ps_charizard.png");
    public static final class_2960 ART_PS_RILLABOOM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/card_ps_rillaboom.png");

    /**
     * Team crests in the art folder; the wing variants further down live under modular/crests and
     * are separate files.
     */
    public static final class_2960 CREST_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/crest_mystic.png");
    public static final class_2960 CREST_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/crest_valor.png");
    public static final class_2960 CREST_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/art/crest_instinct.png");

    /**
     * Button textures, including a default start-battle button plus one variant per team.
     */
    public static final class_2960 BTN_START_BATTLE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_start_battle.png");
    public static final class_2960 BTN_START_BATTLE_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_start_battle_valor.png");
    public static final class_2960 BTN_START_BATTLE_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_start_battle_mystic.png");
    public static final class_2960 BTN_START_BATTLE_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_start_battle_instinct.png");
    public static final class_2960 BTN_READY_RAID = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_ready_raid.png");
    public static final class_2960 BTN_ENTER_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_enter_max.png");
    public static final class_2960 BTN_PLACE_POKEMON = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_place_pokemon.png");
    public static final class_2960 BTN_FEED = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_feed.png");
    public static final class_2960 BTN_PHOTODISC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_photodisc.png");
    public static final class_2960 BTN_VIEW_RAID = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_view_raid.png");
    public static final class_2960 BTN_COLLECT_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_collect_max.png");
    public static final class_2960 BTN_DEPOSIT_POKEMON = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_deposit_pokemon.png");
    public static final class_2960 BTN_WITHDRAW_POKEMON = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_withdraw_pokemon.png");
    public static final class_2960 BTN_READY_GREEN = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_ready_green.png");
    public static final class_2960 BTN_CONTINUE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_continue.png");
    /**
     * The close button comes as a normal and a hover texture; the caller picks one per frame.
     */
    public static final class_2960 BTN_CLOSE_NORMAL = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_close_normal.png");
    public static final class_2960 BTN_CLOSE_HOVER = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/buttons/btn_close_hover.png");

    /**
     * Card backgrounds, with one claim card per team.
     */
    public static final class_2960 CARD_CLAIM_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/claim_team_mystic.png");
    public static final class_2960 CARD_CLAIM_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/claim_team_valor.png");
    public static final class_2960 CARD_CLAIM_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/claim_team_instinct.png");
    public static final class_2960 CARD_TIMER = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/card_timer.png");
    public static final class_2960 CARD_COST = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/card_cost.png");
    public static final class_2960 CARD_INFO = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/card_info.png");
    public static final class_2960 CARD_REWARD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/cards/card_reward.png");

    /**
     * Slot textures; the enemy-defender slot has a glass variant plus one per team.
     */
    public static final class_2960 SLOT_DEFENDER_GLASS = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_defender_glass.png");
    public static final class_2960 SLOT_DEFENDER_EMPTY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_defender_empty.png");
    public static final class_2960 SLOT_ENEMY_DEFENDER_GLASS = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_enemy_defender_glass.png");
    public static final class_2960 SLOT_ENEMY_DEFENDER_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_enemy_defender_valor.png");
    public static final class_2960 SLOT_ENEMY_DEFENDER_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_enemy_defender_mystic.png");
    public static final class_2960 SLOT_ENEMY_DEFENDER_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_enemy_defender_instinct.png");
    public static final class_2960 SLOT_RAID_POKEMON = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_raid_pokemon.png");
    public static final class_2960 SLOT_PLAYER_HEAD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_player_head.png");
    public static final class_2960 SLOT_MAX_POKEMON = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_max_pokemon.png");
    public static final class_2960 SLOT_PARTY_ACTIVE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_party_active.png");
    public static final class_2960 SLOT_PARTY_EMPTY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_party_empty.png");

    /**
     * Viewport backgrounds from modular/viewports.
     */
    public static final class_2960 VIEWPORT_BOSS_3D = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_boss_3d.png");
    public static final class_2960 VIEWPORT_GYM_3D = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_gym_3d.png");
    public static final class_2960 VIEWPORT_EGG_NEST = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_egg_nest.png");
    public static final class_2960 VIEWPORT_NODE_3D = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_node_3d.png");
    public static final class_2960 VIEWPORT_NODE_SCENE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_node_scene.png");
    public static final class_2960 VIEWPORT_POKEMON_3D = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/viewports/viewport_pokemon_3d.png");

    public static final class_2960 CREST_MYSTIC_WING = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/crests/crest_mystic_wing.png");
    public static final class_2960 CREST_VALOR_WING = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/crests/crest_valor_wing.png");
    public static final class_2960 CREST_INSTINCT_WING = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/crests/crest_instinct_wing.png");

    /**
     * Small icon textures, usually drawn through drawScaledTexture with their real source size.
     */
    public static final class_2960 ICON_SWORDS = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_swords.png");
    public static final class_2960 ICON_CLOCK = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_clock.png");
    public static final class_2960 ICON_CROWN = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_crown.png");
    public static final class_2960 ICON_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_max.png");
    public static final class_2960 ICON_MAX_PARTICLES = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_max_particles.png");
    public static final class_2960 ICON_CAPTURE_ORB = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_capture_orb.png");
    public static final class_2960 ICON_FIRE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_fire.png");
    public static final class_2960 ICON_VICTORY_TROPHY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_victory_trophy.png");
    public static final class_2960 ICON_DEPOSIT_UPLOAD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_deposit_upload.png");
    public static final class_2960 ICON_WITHDRAW_TRASH = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_withdraw_trash.png");
    public static final class_2960 ICON_READY_TICK = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_ready_tick.png");
    public static final class_2960 ICON_USERS_LOBBY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/icons/icon_users_lobby.png");

    /**
     * Frame textures meant for the nine-slice routines; FRAME_MY_GYM is also the fixed frame of
     * the short drawModularModal overload.
     */
    public static final class_2960 FRAME_MY_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_my_gym.png");
    public static final class_2960 FRAME_NEUTRAL_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_neutral_gym.png");
    public static final class_2960 FRAME_FREE_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_free_gym.png");
    public static final class_2960 FRAME_ENEMY_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_enemy_valor.png");
    public static final class_2960 FRAME_ENEMY_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_enemy_mystic.png");
    public static final class_2960 FRAME_ENEMY_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_enemy_instinct.png");
    public static final class_2960 FRAME_UPCOMING_RAID = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_upcoming_raid.png");
    public static final class_2960 FRAME_RAID_LOBBY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_raid_lobby.png");
    public static final class_2960 FRAME_LOBBY_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_lobby_max.png");
    public static final class_2960 FRAME_ENERGY_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_energy_node.png");
    public static final class_2960 FRAME_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_max.png");
    public static final class_2960 FRAME_POKEMON_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_pokemon_node.png");
    public static final class_2960 FRAME_DEPOSIT_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_deposit_node.png");
    public static final class_2960 FRAME_RESULT_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/frames/frame_result_max.png");

    /**
     * Header strips. The long drawModularModal stretches these from a 400 by 74 source into a
     * 24-pixel-high band, so header files are expected at that size.
     */
    public static final class_2960 HEADER_MY_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_my_gym.png");
    public static final class_2960 HEADER_ENEMY_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_enemy_gym.png");
    public static final class_2960 HEADER_ENEMY_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_enemy_valor.png");
    public static final class_2960 HEADER_ENEMY_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_enemy_mystic.png");
    public static final class_2960 HEADER_ENEMY_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_enemy_instinct.png");
    public static final class_2960 HEADER_FREE_GYM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_free_gym.png");
    public static final class_2960 HEADER_UPCOMING_RAID = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_upcoming_raid.png");
    public static final class_2960 HEADER_LOBBY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_lobby.png");
    public static final class_2960 HEADER_RAID_LOBBY = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_raid_lobby.png");
    public static final class_2960 HEADER_MAX = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_max.png");
    public static final class_2960 HEADER_ENERGY_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_energy_node.png");
    public static final class_2960 HEADER_RESULT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_result.png");
    public static final class_2960 HEADER_LEAVE_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_leave_node.png");
    public static final class_2960 HEADER_POKEMON_NODE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/headers/header_pokemon_node.png");

    /**
     * Level bar segments: a default plus one active texture per team, and one shared base.
     * drawLevelBarSegments takes one active and one base texture, for example
     * BAR_LEVEL_ACTIVE_VALOR with BAR_LEVEL_BASE, and samples them as 66 by 30.
     */
    public static final class_2960 BAR_LEVEL_ACTIVE_DEFAULT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/gym_level_active.png");
    public static final class_2960 BAR_LEVEL_ACTIVE_VALOR = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/gym_level_active_valor.png");
    public static final class_2960 BAR_LEVEL_ACTIVE_MYSTIC = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/gym_level_active_mystic.png");
    public static final class_2960 BAR_LEVEL_ACTIVE_INSTINCT = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/gym_level_active_instinct.png");
    public static final class_2960 BAR_LEVEL_BASE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/gym_level_base.png");
    public static final class_2960 BAR_ENERGY_ACTIVE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/energy_segment_active.png");
    public static final class_2960 BAR_ENERGY_BASE = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/bars/energy_segment_base.png");

    /**
     * More slot textures, kept in the same modular/slots folder as the group above.
     */
    public static final class_2960 SLOT_REWARD_CARD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_reward_card.png");
    public static final class_2960 SLOT_REWARD_ITEM = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_reward_item.png");
    public static final class_2960 SLOT_POKEMON_MAX_CARD = class_2960.method_60655("cobble_go_odyssey", "textures/gui/modular/slots/slot_pokemon_max_card.png");

    /**
     * Private and empty, so the class cannot be instantiated and is used only through its static
     * members.
     */
    private OdysseyGuiGraphicsHelper() {
    }

    /**
     * Builds a location in the same namespace from a package folder name and a file name. For
     * example, pkg "raid" and filename "bg.png" give textures/gui/packages/raid/assets/bg.png.
     * Neither part is checked, so a slash inside pkg adds extra folders.
     */
    public static class_2960 pkgAsset(String pkg, String filename) {
        return class_2960.method_60655("cobble_go_odyssey", "textures/gui/packages/" + pkg + "/assets/" + filename);
    }

    /**
     * Draws a texture at its own size: width and height are passed for every size argument, so the
     * file is treated as exactly width by height. If OdysseyVisualKit.draw returns true, nothing
     * else happens. A null texture or a zero or negative size also draws nothing.
     */
    public static void drawTextureExact(class_332 graphics, class_2960 texture, int x, int y, int width, int height) {
        if (!OdysseyVisualKit.draw(graphics, texture, x, y, width, height) && texture != null && width > 0 && height > 0) {
            // Blending is enabled with the default function before each fallback draw so
            // transparent pixels in the PNG do not paint over what is beneath.
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.method_25293(texture, x, y, width, height, 0.0f, 0.0f, width, height, width, height);
        }
    }

    /**
     * Nine-slice routine for a 12 by 12 source with 3-pixel corners. The four corners are copied
     * unscaled, the edges stretch the 6-pixel middle strips, and the center fills the rest. As
     * with the other frame helpers, the fallback runs only when OdysseyVisualKit.draw returns
     * false and the texture is non-null.
     */
    public static void drawCanonicalWindow9Slice(class_332 graphics, class_2960 frameTexture, int x, int y, int width, int height) {
        if (!OdysseyVisualKit.draw(graphics, frameTexture, x, y, width, height) && frameTexture != null) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // Corner size c must stay below half of tw and th, or tw - c * 2 becomes zero or negative
        // and the edge and body calls sample nothing.
        int c = 3; // Corner width (simple 12x12 frame style)
        int tw = 12; // Texture width
        int th = 12; // Texture height

        // Corners (exact unscaled mapping)
        graphics.method_25293(frameTexture, x, y, c, c, 0, 0, c, c, tw, th); // Top-left
        // The right-hand pieces start at x + width - c and sample from tw - c. For width 40 the
        // top-right corner lands at x + 37 and reads source columns 9 to 11.
        graphics.method_25293(frameTexture, x + width - c, y, c, c, tw - c, 0, c, c, tw, th); // Top-right
        graphics.method_25293(frameTexture, x, y + height - c, c, c, 0, th - c, c, c, tw, th); // Bottom-left
        // Corners are drawn even when width or height is under 6, in which case opposite corners
        // overlap instead of leaving gaps.
        graphics.method_25293(frameTexture, x + width - c, y + height - c, c, c, tw - c, th - c, c, c, tw, th); // Bottom-right

        // Edges
        if (width > c * 2) {
            // For width 40 the top edge spans 34 destination pixels from x + 3 and stretches the 6
            // source columns 3 to 8 across them.
            graphics.method_25293(frameTexture, x + c, y, width - c * 2, c, c, 0, tw - c * 2, c, tw, th); // Top
            graphics.method_25293(frameTexture, x + c, y + height - c, width - c * 2, c, c, th - c, tw - c * 2, c, tw, th); // Bottom
        }
        // Vertical edges follow the same rule as the horizontal ones, each guarded separately so a
        // wide but short frame still gets its top and bottom.
        if (height > c * 2) {
            graphics.method_25293(frameTexture, x, y + c, c, height - c * 2, 0, c, c, th - c * 2, tw, th); // Left
            graphics.method_25293(frameTexture, x + width - c, y + c, c, height - c * 2, tw - c, c, c, th - c * 2, tw, th); // Right
        }

        // Filler inner body
        if (width > c * 2 && height > c * 2) {
            // The body is stretched from the 6 by 6 source center and is drawn only when both
            // directions leave room between the corners.
            graphics.method_25293(frameTexture, x + c, y + c, width - c * 2, height - c * 2, c, c, tw - c * 2, th - c * 2, tw, th);
        }
    }
    }

    /**
     * Stretches a whole texture of srcWidth by srcHeight into width by height. Unlike
     * drawTextureExact, the source size comes from the caller, so a 66 by 30 file can be drawn as
     * a 20 by 8 segment. Correct source dimensions are a precondition; wrong ones sample a
     * different part of the file.
     */
    public static void drawScaledTexture(class_332 graphics, class_2960 texture, int x, int y, int width, int height, int srcWidth, int srcHeight) {
        if (!OdysseyVisualKit.draw(graphics, texture, x, y, width, height) && texture != null && width > 0 && height > 0) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            graphics.method_25293(texture, x, y, width, height, 0.0f, 0.0f, srcWidth, srcHeight, srcWidth, srcHeight);
        }
    }

    /**
     * Nine-slice routine for a 24 by 24 source with 4-pixel corners. Unlike
     * drawCanonicalWindow9Slice it has no center piece, so whatever lies beneath stays visible
     * inside the border. drawModularModal fills its backdrop before calling it.
     */
    public static void draw9SliceFrame(class_332 graphics, class_2960 frameTexture, int x, int y, int width, int height) {
        if (!OdysseyVisualKit.draw(graphics, frameTexture, x, y, width, height) && frameTexture != null) {
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();

        // With c = 4 and tw = th = 24, the edges stretch a 16-pixel middle strip of the source.
        int c = 4; // Corner slice size in texture pixels
        int tw = 24; // Source texture width
        int th = 24; // Source texture height

        // Top-left corner
        graphics.method_25293(frameTexture, x, y, c, c, 0, 0, c, c, tw, th);
        // Top-right corner
        graphics.method_25293(frameTexture, x + width - c, y, c, c, tw - c, 0, c, c, tw, th);
        // Bottom-left corner
        graphics.method_25293(frameTexture, x, y + height - c, c, c, 0, th - c, c, c, tw, th);
        // Bottom-right corner
        graphics.method_25293(frameTexture, x + width - c, y + height - c, c, c, tw - c, th - c, c, c, tw, th);

        // Top edge (stretches on X)
        if (width > c * 2) {
            // For width 100 the top and bottom edges each cover 92 pixels starting at x + 4,
            // sampled from source columns 4 to 19.
            graphics.method_25293(frameTexture, x + c, y, width - c * 2, c, c, 0, tw - c * 2, c, tw, th);
            // Bottom edge (stretches on X)
            graphics.method_25293(frameTexture, x + c, y + height - c, width - c * 2, c, c, th - c, tw - c * 2, c, tw, th);
        }

        // Left edge (stretches on Y)
        if (height > c * 2) {
            // Left and right edges need height above 8; below that only the corners are drawn, and
            // they may overlap.
            graphics.method_25293(frameTexture, x, y + c, c, height - c * 2, 0, c, c, th - c * 2, tw, th);
            // Right edge (stretches on Y)
            graphics.method_25293(frameTexture, x + width - c, y + c, c, height - c * 2, tw - c, c, c, th - c * 2, tw, th);
        }
    }
    }

    /**
     * Nine-slice for a 16 by 16 source with 4-pixel corners that skips OdysseyVisualKit and always
     * draws itself when the checks pass. Requiring width and height of at least 8 keeps width - c
     * * 2 and height - c * 2 from going negative. At exactly 8 the edges and body have zero size
     * and only the corners show.
     */
    public static void drawShop9Slice(class_332 graphics, class_2960 frameTexture, int x, int y, int width, int height) {
        if (frameTexture != null && width >= 8 && height >= 8) {
            RenderSystem.enableBlend();
            RenderSystem.defaultBlendFunc();
            int c = 4;
            int tw = 16;
            int th = 16;
            // Corners, then the top, bottom, left and right edges, then the body, all in one pass
            // with no further size guards, because the check above already covers them.
            graphics.method_25293(frameTexture, x, y, c, c, 0, 0, c, c, tw, th);
            graphics.method_25293(frameTexture, x + width - c, y, c, c, tw - c, 0, c, c, tw, th);
            graphics.method_25293(frameTexture, x, y + height - c, c, c, 0, th - c, c, c, tw, th);
            graphics.method_25293(frameTexture, x + width - c, y + height - c, c, c, tw - c, th - c, c, c, tw, th);
            graphics.method_25293(frameTexture, x + c, y, width - c * 2, c, c, 0, tw - c * 2, c, tw, th);
            graphics.method_25293(frameTexture, x + c, y + height - c, width - c * 2, c, c, th - c, tw - c * 2, c, tw, th);
            graphics.method_25293(frameTexture, x, y + c, c, height - c * 2, 0, c, c, th - c * 2, tw, th);
            graphics.method_25293(frameTexture, x + width - c, y + c, c, height - c * 2, tw - c, c, c, th - c * 2, tw, th);
            graphics.method_25293(frameTexture, x + c, y + c, width - c * 2, height - c * 2, c, c, tw - c * 2, th - c * 2, tw, th);
        }
    }

    /**
     * Paints card art over a solid backdrop, then draws a thin border around it. The backdrop goes
     * first so transparent parts of the art show the dark fill rather than whatever was behind the
     * card. texW and texH are the real size of the art file, passed on to drawScaledTexture.
     */
    public static void renderCardArt(class_332 graphics, class_2960 texture, int x, int y, int w, int h, int texW, int texH) {
        graphics.method_25294(x, y, x + w, y + h, 0xFF0A0F17);
        drawScaledTexture(graphics, texture, x, y, w, h, texW, texH);
        graphics.method_49601(x, y, w, h, 0x44FFFFFF); // Premium light border
    }

    /**
     * Builds a modal from textures. It paints two offset shadows, an inset backdrop, the optional
     * nine-slice frame, a header strip (either a texture or a flat fallback) and an optional
     * header icon. The order matters, because each later call paints over the earlier ones.
     */
    public static void drawModularModal(class_332 graphics, int x, int y, int w, int h, class_2960 frameTexture, class_2960 headerTexture, class_2960 headerIcon, int iconW, int iconH) {
        // The shadows reach 4 and 2 pixels beyond the right and bottom of w by h, so callers need
        // that much space around the modal.
        graphics.method_25294(x + 4, y + 4, x + w + 4, y + h + 4, 0x88000000); // Solid 4px drop shadow
        graphics.method_25294(x + 2, y + 2, x + w + 2, y + h + 2, 0x55000000); // Soft subtle shadow

        // The backdrop is inset 2 pixels on every side so it sits inside the frame border drawn
        // next; without it the frame would show whatever lies underneath, since draw9SliceFrame
        // has no center.
        graphics.method_25294(x + 2, y + 2, x + w - 2, y + h - 2, 0xFF0D1520); // Solid premium slate backdrop
        if (frameTexture != null) {
            draw9SliceFrame(graphics, frameTexture, x, y, w, h);
        }

        // Draw custom high-res header strip on top of backdrop frame
        int headerH = 24;
        if (headerTexture != null) {
            // The header is stretched from a 400 by 74 source to w - 4 by 24. For w = 200 that is
            // 196 pixels wide, so the source is scaled down by about half.
            drawScaledTexture(graphics, headerTexture, x + 2, y + 2, w - 4, headerH, 400, 74);
        } else {
            // Flat header fallback when no header texture is given
            graphics.method_25294(x + 2, y + 2, x + w - 2, y + 2 + headerH, 0xFF1A2636);
            // A translucent 1-pixel line on the last header row divides the flat header from the
            // body.
            graphics.method_25294(x + 2, y + 2 + headerH - 1, x + w - 2, y + 2 + headerH, 0x33FFFFFF);
        }

        // Draw header icon
        if (headerIcon != null) {
            // The icon sits 6 pixels in from the top-left corner at 14 by 14, inside the 24-pixel
            // header. iconW and iconH give its real source size.
            drawScaledTexture(graphics, headerIcon, x + 6, y + 6, 14, 14, iconW, iconH);
        }
    }

    /**
     * Delegates to the texture-based modal with FRAME_MY_GYM and HEADER_MY_GYM fixed, so every
     * modal drawn through this overload looks the same whatever the caller passes as color.
     */
    public static void drawModularModal(class_332 graphics, int x, int y, int w, int h, int borderColor, class_2960 headerIcon, int iconTexW, int iconTexH) {
        // Always uses the "my gym" frame and header; borderColor is not used
        class_2960 frameTex = FRAME_MY_GYM;
        class_2960 headerTex = HEADER_MY_GYM;
        drawModularModal(graphics, x, y, w, h, frameTex, headerTex, headerIcon, iconTexW, iconTexH);
    }

    /**
     * Draws totalCount segments of 20 by 8, one every 23 pixels. The first activeCount segments
     * use activeTex and the rest use baseTex. For 5 segments with 2 active, the bar spans 112
     * pixels and the segments at x and x + 23 are active. An activeCount at or above totalCount
     * makes every segment active, and a totalCount of zero or less draws nothing.
     */
    public static void drawLevelBarSegments(class_332 graphics, int x, int y, int activeCount, int totalCount, class_2960 activeTex, class_2960 baseTex) {
        int segW = 20;
        int segH = 8;
        int gap = 3;
        for (int i = 0; i < totalCount; i++) {
            class_2960 tex = i < activeCount ? activeTex : baseTex;
            drawScaledTexture(graphics, tex, x + i * (segW + gap), y, segW, segH, 66, 30);
        }
    }

    /**
     * Builds a modal entirely from flat colors: two offset shadows, a near-opaque body, an outer
     * outline in borderColor, a faint inner rim, a 26-pixel header with a divider, a tinted line
     * just below it, and a round icon at the left of the header.
     */
    public static void drawModalWindow(class_332 graphics, int x, int y, int w, int h, int borderColor, String title, int iconColor, String iconSymbol) {
        // Drop shadows (semi-glassmorphic shadows)
        graphics.method_25294(x + 4, y + 4, x + w + 4, y + h + 4, 0x70000000);
        graphics.method_25294(x + 2, y + 2, x + w + 2, y + h + 2, 0x40000000);

        int modX = x;
        int modY = y;

        // Container fill
        graphics.method_25294(modX, modY, modX + w, modY + h, 0xF80C141F);
        
        // Outer modal border outline
        graphics.method_49601(modX, modY, w, h, borderColor);

        // Translucent silver inner rim (1px surface stroke)
        graphics.method_49601(modX + 1, modY + 1, w - 2, h - 2, 0x22FFFFFF);

        // Header background
        int headerH = 26;
        // The header covers rows 1 to 25 inside the outline, so it does not paint over the border
        // drawn above.
        graphics.method_25294(modX + 1, modY + 1, modX + w - 1, modY + headerH, 0xFF131D2A);
        // Header bottom line divider
        graphics.method_25294(modX + 1, modY + headerH - 1, modX + w - 1, modY + headerH, 0x44FFFFFF);
        // The tint line keeps the low 24 bits of borderColor and sets its top byte to 0x66. For
        // 0xFF3D7BFF it uses 0x663D7BFF.
        graphics.method_25294(modX + 1, modY + headerH, modX + w - 1, modY + headerH + 1, borderColor & 0x00FFFFFF | 0x66000000);

        // Header icon circle with a white dotted outline
        int iconX = modX + 14;
        int iconY = modY + 13;
        // The icon is centered 14 pixels in and 13 pixels down, which is half of the 26-pixel
        // header. The outline ring uses radius 9, one more than the filled circle.
        drawCircle(graphics, iconX, iconY, 8, iconColor);
        drawCircleOutline(graphics, iconX, iconY, 9, 0xFFFFFFFF);
    }

    /**
     * Paints a gym tower scene in code, laid out around the horizontal center cx and a ground line
     * by set 14 pixels above the bottom. Each tier is narrower and higher than the one below, and
     * teamColor tints the two ledge strips. The beacon tip reaches by - 84, which is y + h - 98,
     * so with h under 98 the tower rises above y.
     */
    public static void drawTowerPreview(class_332 graphics, int x, int y, int w, int h, int teamColor) {
        // Sky gradient
        graphics.method_25296(x, y, x + w, y + h, 0xFF1C2C40, 0xFF2A425E);
        
        // Procedural clouds
        graphics.method_25294(x + 8, y + 16, x + 35, y + 22, 0x22FFFFFF);
        graphics.method_25294(x + 20, y + 12, x + 45, y + 18, 0x22FFFFFF);
        // This cloud is placed from the right edge with x + w - 40, so for w under about 48 it
        // overlaps the two left clouds.
        graphics.method_25294(x + w - 40, y + 28, x + w - 12, y + 34, 0x18FFFFFF);

        // Green grass layer
        graphics.method_25294(x, y + h - 16, x + w, y + h, 0xFF183020);
        // A lighter 2-pixel strip on the top rows of the grass band gives it an edge.
        graphics.method_25294(x, y + h - 16, x + w, y + h - 14, 0xFF285432);
        
        // Stone brick plaza base
        int cx = x + w / 2;
        int by = y + h - 14;
        graphics.method_25294(cx - 24, by - 12, cx + 24, by, 0xFF354452); // Stone base edge
        graphics.method_25294(cx - 22, by - 10, cx + 22, by - 2, 0xFF435768); // Stone base face
        
        // Multi-tiered Gym Tower
        // Tier 1 (Bottom)
        graphics.method_25294(cx - 18, by - 36, cx + 18, by - 12, 0xFF2A3644); // colored wall
        graphics.method_25294(cx - 14, by - 34, cx + 14, by - 14, 0xFF3D4F61); // wall center
        // Each team strip is 4 pixels wider on each side than the wall below it, which makes the
        // ledge stick out.
        graphics.method_25294(cx - 20, by - 40, cx + 20, by - 36, teamColor); // color strip highlight
        
        // Tier 2 (Middle)
        graphics.method_25294(cx - 12, by - 60, cx + 12, by - 40, 0xFF2A3644); // colored wall
        graphics.method_25294(cx - 10, by - 58, cx + 10, by - 42, 0xFF4E6378); // wall center
        graphics.method_25294(cx - 16, by - 64, cx + 16, by - 60, teamColor); // color highlight

        // Tier 3 (Tip/Top)
        graphics.method_25294(cx - 8, by - 74, cx + 8, by - 64, 0xFF5D758E); // tip base
        // The beacon tip is only 2 pixels wide, centered on cx.
        graphics.method_25294(cx - 1, by - 84, cx + 1, by - 74, 0xFFCBD5E1); // Emblem beacon tip!

        graphics.method_49601(x, y, w, h, 0xFF263A4E);
    }

    /**
     * Paints a raid egg scene in code around the horizontal center cx and a pedestal top py, which
     * sits 18 pixels above the bottom. Two translucent circles form the glow, a gradient rectangle
     * forms the egg body, and small rectangles add the rounded top, the bottom and the spots.
     */
    public static void drawRaidEggPreview(class_332 graphics, int x, int y, int w, int h) {
        // Background gradient
        graphics.method_25296(x, y, x + w, y + h, 0xFF1F1528, 0xFF381F3E);
        
        // Nest pedestal
        int cx = x + w / 2;
        int py = y + h - 18;
        graphics.method_25294(cx - 36, py - 10, cx + 36, py, 0xFF3A2434);
        graphics.method_25294(cx - 32, py - 8, cx + 32, py - 2, 0xFF54344B);
        graphics.method_25294(cx - 28, py - 14, cx + 28, py - 10, 0xFFE52D3D);
        // The pedestal layers get narrower going up: 72, 64, 56 and 44 pixels wide.
        graphics.method_25294(cx - 22, py - 18, cx + 22, py - 14, 0xFFCBD5E1);
        
        // Living Egg in a glowing circular nest
        int eggCy = py - 46;
        // The egg center is 46 pixels above py, which is y + h - 64. With a glow radius of 28, the
        // glow reaches up to y + h - 92.
        drawCircle(graphics, cx, eggCy, 28, 0x22FFAA00); // glow ring
        drawCircle(graphics, cx, eggCy, 20, 0x33FFCC00); // center glow

        // Digital pixel egg drawing
        int ew = 26;
        int eh = 36;
        // ew / 2 and eh / 2 are integer halves, 13 and 18, so the egg body is exactly 26 by 36
        // around eggCy.
        graphics.method_25296(cx - ew/2, eggCy - eh/2, cx + ew/2, eggCy + eh/2, 0xFFFFE8A3, 0xFFE6A73A); // egg background
        graphics.method_25294(cx - ew/2 + 2, eggCy - eh/2 - 3, cx + ew/2 - 2, eggCy - eh/2, 0xFFFFE8A3); // egg stripe top
        // The narrower rows above and below the body round off the rectangle into an egg outline:
        // 2 pixels in and then 5 pixels in at the top, 3 pixels in at the bottom.
        graphics.method_25294(cx - ew/2 + 5, eggCy - eh/2 - 5, cx + ew/2 - 5, eggCy - eh/2 - 3, 0xFFFFE8A3); // egg top peak
        graphics.method_25294(cx - ew/2 + 3, eggCy + eh/2, cx + ew/2 - 3, eggCy + eh/2 + 3, 0xFFD49226); // egg bottom outline
        
        // Egg marking spots
        graphics.method_25294(cx - 6, eggCy - 8, cx + 2, eggCy - 2, 0xFFCC7A1A);
        graphics.method_25294(cx + 1, eggCy + 4, cx + 8, eggCy + 10, 0xFFCC7A1A);
        graphics.method_25294(cx - 8, eggCy + 6, cx - 2, eggCy + 11, 0xFFCC7A1A);
        
        // Glossy sheen highlight
        graphics.method_25294(cx - 7, eggCy - 12, cx - 4, eggCy - 7, 0x88FFFFFF);

        graphics.method_49601(x, y, w, h, 0xFF5A2A48);
    }

    /**
     * Paints a power spot arena in code: a gradient backdrop, a three-layer beam from y + 10 down
     * to the base, a layered pedestal, and two elliptical energy rings. When isDynamax is true, a
     * larger ellipse with a double outline is added near the top.
     */
    public static void drawPowerSpotPreview(class_332 graphics, int x, int y, int w, int h, boolean isDynamax) {
        // Deep purple arena background
        graphics.method_25296(x, y, x + w, y + h, 0xFF170C24, 0xFF2A123C);
        
        int cx = x + w / 2;
        int by = y + h - 14;
        
        // Spotlight rays
        graphics.method_25294(cx - 14, y + 10, cx + 14, by, 0x1AE040FB); // light spot cone
        graphics.method_25294(cx - 8, y + 10, cx + 8, by, 0x33E040FB); // light intensity inner
        graphics.method_25294(cx - 3, y + 10, cx + 3, by, 0x99FFFFFF); // white spot core
        
        // Arena circular pedestal base with layers
        graphics.method_25294(cx - 26, by - 12, cx + 26, by, 0xFF2E193C); // base edge dark
        graphics.method_25294(cx - 22, by - 10, cx + 22, by - 2, 0xFF44245A); // base top rim
        graphics.method_25294(cx - 16, by - 18, cx + 16, by - 12, 0xFF5D2E7C); // purple rim cap
        
        // Energy rings circling the pedestal
        int ringY1 = by - 36;
        int ringY2 = by - 56;
        
        // Each ring is a translucent filled ellipse followed by a dotted outline with the same
        // radii. The upper ring is slightly larger, 28 by 7 against 24 by 6.
        drawEllipse(graphics, cx, ringY1, 24, 6, 0x44E040FB);
        drawEllipseOutline(graphics, cx, ringY1, 24, 6, 0xFFE040FB); // Pink ring

        drawEllipse(graphics, cx, ringY2, 28, 7, 0x44E040FB);
        drawEllipseOutline(graphics, cx, ringY2, 28, 7, 0xFFFF4081); // Magenta ring

        if (isDynamax) {
            // Energy gathering/aura (Dynamax)
            int cloudY = y + 26;
            drawEllipse(graphics, cx, cloudY, 38, 10, 0x55E91E63);
            drawEllipseOutline(graphics, cx, cloudY, 38, 10, 0xFFFF1744);
            // A second outline with radii one pixel larger forms a double rim.
            drawEllipseOutline(graphics, cx, cloudY, 40, 11, 0x88FF4081);
        }

        graphics.method_49601(x, y, w, h, 0xFF4A1F63);
    }
    
    /**
     * Draws a timer box with a border and centers timerText in it at 1.25 times normal size. The
     * text is drawn at 0,0 after a translate to drawX,drawY and a scale, which sit between
     * method_22903 and method_22909. That closing call must always run, or the translate and scale
     * stay applied to later drawing.
     */
    public static void drawDigitalCountdownTimer(class_332 graphics, class_327 font, int x, int y, int w, int h, String timerText) {
        // Dark queue timer pill background
        graphics.method_25294(x, y, x + w, y + h, 0xFF260A13);
        graphics.method_49601(x, y, w, h, 0xFFFF2D55);
        
        // Text scaled up
        class_4587 pose = graphics.method_51448();
        pose.method_22903();
        float scale = 1.25f;
        // Centering uses the scaled width. For w = 60 and text measuring 40, textW is 50 and drawX
        // is x + 5.
        float textW = font.method_1727(timerText) * scale;
        float drawX = x + (w - textW) / 2.0f;
        // The height being centered is 8.0f * scale, or 10. For h = 14 that gives drawY = y + 2.
        float drawY = y + (h - 8.0f * scale) / 2.0f;
        pose.method_46416(drawX, drawY, 0.0f);
        pose.method_22905(scale, scale, 1.0f);
        graphics.method_51433(font, timerText, 0, 0, 0xFFFF3355, false);
        pose.method_22909();
    }
    
    /**
     * Builds a string of repeated escaped characters, each followed by a space. The count is tier
     * clamped to the range 1 to 6, so a tier of 0 or less still shows one, and a tier of 9 shows
     * six. The trim removes only the trailing space.
     */
    public static void drawLevelSkulls(class_332 graphics, class_327 font, int x, int y, int tier) {
        StringBuilder sb = new StringBuilder();
        // Draw skulls based on tier
        for (int i = 0; i < Math.max(1, Math.min(6, tier)); i++) {
            sb.append("\ud83d\udc80 ");
        }
        graphics.method_51433(font, sb.toString().trim(), x, y, 0xFFFF2A85, false);
    }
    
    /**
     * Same pattern as drawLevelSkulls, with a different escaped character and a cap of 5. A tier
     * of 3 gives three characters with two single spaces between them.
     */
    public static void drawDynamaxCrowns(class_332 graphics, class_327 font, int x, int y, int tier) {
        StringBuilder sb = new StringBuilder();
        // Draw crowns based on Dynamax tier
        for (int i = 0; i < Math.max(1, Math.min(5, tier)); i++) {
            sb.append("\ud83d\udc51 ");
        }
        graphics.method_51433(font, sb.toString().trim(), x, y, 0xFFFF4081, false);
    }
    
    /**
     * Splits w into total equal segments with 3-pixel gaps and colors the first filled of them
     * with fillColor. The integer division can leave a remainder at the right end. For w = 100 and
     * total = 5, segW is 88 / 5 = 17, so the last segment ends at x + 97. A total of zero or less
     * returns before the division.
     */
    public static void drawSegmentedBar(class_332 graphics, int x, int y, int w, int h, int filled, int total, int fillColor, int emptyColor) {
        if (total <= 0) return;
        int gap = 3;
        int segW = (w - (total - 1) * gap) / total;
        for (int i = 0; i < total; i++) {
            int sx = x + i * (segW + gap);
            int color = i < filled ? fillColor : emptyColor;
            graphics.method_25294(sx, y, sx + segW, y + h, color);
        }
    }
    
    /**
     * Sizes the pill from the text width measured by method_1727, with 5 pixels of padding on each
     * side and a fixed height of 13. For a label 30 wide, the pill is 40 by 13 and the text starts
     * at x + 5, y + 2.
     */
    public static void drawTypePill(class_332 graphics, class_327 font, int x, int y, String label, int bgColor, int textColor) {
        int textW = font.method_1727(label);
        int pillW = textW + 10;
        int pillH = 13;
        
        graphics.method_25294(x, y, x + pillW, y + pillH, bgColor);
        // The border keeps the low 24 bits of bgColor and replaces the top byte with 0x88.
        graphics.method_49601(x, y, pillW, pillH, bgColor & 0x00FFFFFF | 0x88000000); // semi-transparent border in the pill color
        
        graphics.method_51433(font, label, x + 5, y + 2, textColor, false);
    }
    
    /**
     * Picks a color from motivation: above 60, then 26 to 60, then 25 or less. An expulsion always
     * uses the last color regardless of the value. For example, 60 falls into the middle band and
     * 61 into the top band. The heart is a 7 by 6 block of rectangles: two bumps on row 0, full
     * width on rows 1 and 2, then rows of 5, 3 and 1 pixels.
     */
    public static void drawMotivationHeart(class_332 graphics, int x, int y, int motivation, boolean isExpulsion) {
        int color = isExpulsion ? 0xFFFF1744 : (motivation > 60 ? 0xFFFF2D55 : (motivation > 25 ? 0xFFFF9100 : 0xFFFF1744));
        
        // Draw a small pixel heart icon
        graphics.method_25294(x + 1, y, x + 3, y + 1, color);
        graphics.method_25294(x + 4, y, x + 6, y + 1, color);
        graphics.method_25294(x, y + 1, x + 7, y + 3, color);
        graphics.method_25294(x + 1, y + 3, x + 6, y + 4, color);
        graphics.method_25294(x + 2, y + 4, x + 5, y + 5, color);
        graphics.method_25294(x + 3, y + 5, x + 4, y + 6, color);
    }
    
    // --- 2D VECTOR CIRCLE UTILITY MATH ---
    public static void drawCircle(class_332 graphics, int cx, int cy, int radius, int color) {
        // Fills one 1-pixel row per dy from -radius to radius, each row running from cx - dx to cx
        // + dx. dx is the integer part of the square root. For radius 8 and dy = 5, dx = 6, so the
        // row spans 12 pixels. A negative radius runs no rows.
        for (int dy = -radius; dy <= radius; dy++) {
            int dx = (int) Math.sqrt(radius * radius - dy * dy);
            graphics.method_25294(cx - dx, cy + dy, cx + dx, cy + dy + 1, color);
        }
    }
    
    public static void drawCircleOutline(class_332 graphics, int cx, int cy, int radius, int color) {
        // Places 24 single dots, one every 15 degrees, rather than a continuous line, so larger
        // radii show wider gaps. The int casts cut toward zero, which pulls negative offsets one
        // step inward. For radius 9 at 135 degrees, cos gives -6.36, so the dot lands at cx - 6.
        for (int a = 0; a < 360; a += 15) {
            double rad = Math.toRadians(a);
            int px = cx + (int) (Math.cos(rad) * radius);
            int py = cy + (int) (Math.sin(rad) * radius);
            graphics.method_25294(px, py, px + 1, py + 1, color);
        }
    }
    
    public static void drawEllipse(class_332 graphics, int cx, int cy, int rx, int ry, int color) {
        // Fills rows like drawCircle but scales each half-width by rx. For rx 24, ry 6 and dy = 3,
        // dx = 24 * sqrt(0.75) ≈ 20.8, which truncates to 20. When ry is 0, the division is 0.0 /
        // 0, which is NaN; Math.max passes NaN through, and casting NaN to int gives 0, so the
        // single row has zero width.
        for (int dy = -ry; dy <= ry; dy++) {
            int dx = (int) (rx * Math.sqrt(Math.max(0.0, 1.0 - (double)(dy * dy) / (ry * ry))));
            graphics.method_25294(cx - dx, cy + dy, cx + dx, cy + dy + 1, color);
        }
    }
    
    public static void drawEllipseOutline(class_332 graphics, int cx, int cy, int rx, int ry, int color) {
        // Places 36 dots, one every 10 degrees, using rx for the horizontal offset and ry for the
        // vertical one. The same truncation toward zero as drawCircleOutline applies.
        for (int a = 0; a < 360; a += 10) {
            double rad = Math.toRadians(a);
            int px = cx + (int) (Math.cos(rad) * rx);
            int py = cy + (int) (Math.sin(rad) * ry);
            graphics.method_25294(px, py, px + 1, py + 1, color);
        }
    }
}
