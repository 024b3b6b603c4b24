/*
 * Redirects older texture identifiers in the cobble_go_odyssey namespace to a smaller set of
 * shared odyssey_v2 images and draws them scaled to a requested rectangle. A static table, built
 * once when the class loads, maps each old texture path to a replacement path, that image's pixel
 * size and a border width. draw looks an identifier up in that table and then either stretches the
 * whole image (border 0) or draws it as a three-by-three nine-slice grid whose corners keep the
 * border size. drawV2 skips the table and draws a named image from the odyssey_v2/png folder with
 * fixed nine-slice numbers. Both methods turn blending on before drawing and do not turn it off
 * afterwards.
 */
package com.renmerix.client;

import com.mojang.blaze3d.systems.RenderSystem;

import java.util.HashMap;
import java.util.Map;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_2960;
import net.minecraft.class_332;

/** Shared rendering for the Odyssey v2 textures; legacy package texture paths are redirected to them. */
@Environment(EnvType.CLIENT)
public final class OdysseyVisualKit {
    /**
     * One replacement image: path is relative to the cobble_go_odyssey namespace, width and height
     * are the image's full pixel size and serve both as the source region and as the texture size
     * in every draw call, and border is the nine-slice corner size in pixels, where 0 means the
     * whole image is stretched. For a nine-slice entry, 2 * border must stay below width and
     * height so that the middle strip keeps some pixels; each border-6 entry here is 20 x 20,
     * which leaves an 8-pixel middle strip.
     */
    @Environment(EnvType.CLIENT)
    private record Asset(String path, int width, int height, int border) {}

    /**
     * Keyed by the old texture path with no namespace. It is filled once by create() during class
     * initialisation and cannot be changed afterwards, so each lookup sees the same table.
     */
    private static final Map<String, Asset> ASSETS = create();

    /**
     * Builds the table in a mutable map and returns an immutable copy. Many old paths share one
     * replacement, for example every window_9slice and frame path resolves to window.png, so
     * adding another legacy path only takes one more put that names an existing replacement with
     * the same size and border.
     */
    private static Map<String, Asset> create() {
        // Scratch map. HashMap.put overwrites on a repeated key, so if a path were entered twice
        // the later entry would silently win.
        Map<String, Asset> assets = new HashMap<>();
        // 01-max-battle-ui entries. The dynamax and enter buttons resolve to the same three
        // action_max hover, normal and pressed images, so both buttons look alike in each state.
        // The clock, crossed_swords, max_node and max_particles icons have border 0 and are
        // stretched whole. The card, viewport, header and window pieces use a 20 x 20 image with a
        // 6-pixel nine-slice border.
        assets.put("textures/gui/packages/01-max-battle-ui/assets/card_9slice.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/clock.png", new Asset("textures/gui/odyssey_v2/reutilizados/clock.png", 16, 16, 0));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/crossed_swords.png", new Asset("textures/gui/odyssey_v2/reutilizados/swords.png", 16, 16, 0));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/dynamax_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/dynamax_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/dynamax_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/enter_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/enter_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/enter_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/max_node.png", new Asset("textures/gui/odyssey_v2/reutilizados/dynamax.png", 16, 16, 0));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/max_particles.png", new Asset("textures/gui/odyssey_v2/reutilizados/max_particles.png", 32, 32, 0));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/render_glass_viewport.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/01-max-battle-ui/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // 02-gimnasio entries. Both the photodisc and raid buttons use the action_neutral images,
        // and the header uses title_neutral. The gym level segments are 8 x 8 and the three team
        // emblems are 32 x 32, all with border 0, so each is scaled as a single image to whatever
        // rectangle the caller passes.
        assets.put("textures/gui/packages/02-gimnasio/assets/defender_heart.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/defender_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/gym_level_segment_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active.png", 8, 8, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/gym_level_segment_inactive.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/gym_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_neutral.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/photodisc_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/photodisc_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/photodisc_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/photodisc_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/photodisc.png", 16, 16, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/raid_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/raid_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/raid_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/02-gimnasio/assets/team_instinct_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/team_mystic_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/team_valor_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        assets.put("textures/gui/packages/02-gimnasio/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // 03-lobby-combate-max entries. The information and requirements panels both become
        // well.png. Paths under assets/shared/, such as the max_particles entry at the end of this
        // group, resolve to the same image as the identically named asset of another package, here
        // the 01 max_particles entry.
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/edit_team_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/edit_team_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/edit_team_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/information_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/lobby_players_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/users.png", 16, 16, 0));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/player_head_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/player_row.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/pokemon_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/ready_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/ready_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/ready_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/ready_checkmark.png", new Asset("textures/gui/odyssey_v2/reutilizados/ready.png", 16, 16, 0));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/requirements_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/03-lobby-combate-max/assets/shared/max_particles.png", new Asset("textures/gui/odyssey_v2/reutilizados/max_particles.png", 32, 32, 0));
        // 04-dejar-pokemon-nodo entries. The place button uses the action_max images, and
        // place_node_icon becomes the 16 x 16 deposit icon drawn with border 0.
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/node_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/place_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/place_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/place_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/place_node_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/deposit.png", 16, 16, 0));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/pokemon_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/04-dejar-pokemon-nodo/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // 05-resultado-combate-max entries. The continue button uses action_max and reward_card
        // uses card_normal. The shared ready_checkmark resolves to the same ready.png as the lobby
        // checkmark in package 03.
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/battle_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/continue_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/continue_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/continue_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/reward_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/victory_trophy.png", new Asset("textures/gui/odyssey_v2/reutilizados/victory.png", 16, 16, 0));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/05-resultado-combate-max/assets/shared/ready_checkmark.png", new Asset("textures/gui/odyssey_v2/reutilizados/ready.png", 16, 16, 0));
        // 06-nodo-energetico entries. clock_muted resolves to the same clock.png as the plain
        // clock in package 01, so after redirection the muted and plain clocks draw identically.
        // The energy segments map to the 8 x 8 energy_segment_active and energy_segment_base
        // images.
        assets.put("textures/gui/packages/06-nodo-energetico/assets/clock_muted.png", new Asset("textures/gui/odyssey_v2/reutilizados/clock.png", 16, 16, 0));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/collect_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/collect_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/collect_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/description_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/energy_node_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/energy_segment_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/energy_segment_active.png", 8, 8, 0));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/energy_segment_inactive.png", new Asset("textures/gui/odyssey_v2/reutilizados/energy_segment_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/06-nodo-energetico/assets/shared/max_particles.png", new Asset("textures/gui/odyssey_v2/reutilizados/max_particles.png", 32, 32, 0));
        // 07-pokemon-en-nodo entries. The claim and remove buttons use action_max, and
        // remove_trash_icon becomes withdraw.png. Both render-glass paths become card_normal, and
        // the shared clock and swords icons resolve to the same images as in packages 01 and 06.
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/claim_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/claim_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/node_and_pokemon_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/pokemon_portrait_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/remove_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_max_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/remove_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_max_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/remove_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_max_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/remove_trash_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/withdraw.png", 16, 16, 0));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/shared/clock_muted.png", new Asset("textures/gui/odyssey_v2/reutilizados/clock.png", 16, 16, 0));
        assets.put("textures/gui/packages/07-pokemon-en-nodo/assets/shared/crossed_swords.png", new Asset("textures/gui/odyssey_v2/reutilizados/swords.png", 16, 16, 0));
        // 08-tu-gimnasio entries, which use the mystic variants for the feed and place buttons and
        // for the header. Here the shared gym_level_segment_active path maps to
        // gym_level_active_mystic, while the same file name in package 02 maps to the plain
        // gym_level_active. place_pokeball_icon is the 64 x 64 pokeball_header image.
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/defender_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/empty_defender_slot.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/feed_berry_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/razz_berry.png", 16, 16, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/feed_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/feed_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/feed_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_mystic.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/place_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/place_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/place_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/place_pokeball_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/pokeball_header.png", 64, 64, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/defender_heart.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/gym_level_segment_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_mystic.png", 8, 8, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/gym_level_segment_inactive.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/team_instinct_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/team_mystic_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/08-tu-gimnasio/assets/shared/team_valor_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        // 09-gimnasio-enemigo entries. Each _instinct, _mystic or _valor suffix picks the matching
        // team image for buttons, headers, active level segments and emblem panels. All three
        // window_9slice variants collapse to the single window.png, so team colour in this package
        // comes only from the other pieces.
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_hover_instinct.png", new Asset("textures/gui/odyssey_v2/png/action_instinct_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_hover_mystic.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_hover_valor.png", new Asset("textures/gui/odyssey_v2/png/action_valor_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_normal_instinct.png", new Asset("textures/gui/odyssey_v2/png/action_instinct_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_normal_mystic.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_normal_valor.png", new Asset("textures/gui/odyssey_v2/png/action_valor_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_pressed_instinct.png", new Asset("textures/gui/odyssey_v2/png/action_instinct_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_pressed_mystic.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/battle_button_pressed_valor.png", new Asset("textures/gui/odyssey_v2/png/action_valor_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/defender_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/header_bar_instinct.png", new Asset("textures/gui/odyssey_v2/png/title_instinct.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/header_bar_mystic.png", new Asset("textures/gui/odyssey_v2/png/title_mystic.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/header_bar_valor.png", new Asset("textures/gui/odyssey_v2/png/title_valor.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/level_segment_active_instinct.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_instinct.png", 8, 8, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/level_segment_active_mystic.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_mystic.png", 8, 8, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/level_segment_active_valor.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_valor.png", 8, 8, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/level_segment_inactive.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/team_emblem_panel_instinct.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/team_emblem_panel_mystic.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/team_emblem_panel_valor.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/window_9slice_instinct.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/window_9slice_mystic.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/window_9slice_valor.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/crossed_swords.png", new Asset("textures/gui/odyssey_v2/reutilizados/swords.png", 16, 16, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/defender_heart.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/team_instinct_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/team_mystic_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/09-gimnasio-enemigo/assets/shared/team_valor_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        // 10-gimnasio-libre entries. For each team, the hover, normal and pressed team_choice
        // paths all resolve to that team's emblem, so the three button states draw the same image.
        // The header uses title_neutral, and only the inactive level segment is listed for this
        // package.
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/free_gym_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_neutral.png", 20, 20, 6));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/level_segment_inactive.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_instinct_hover.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_instinct_normal.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_instinct_pressed.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_mystic_hover.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_mystic_normal.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_mystic_pressed.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_valor_hover.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_valor_normal.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/team_choice_valor_pressed.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/shared/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/shared/place_pokeball_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/pokeball_header.png", 64, 64, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/shared/team_instinct_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/instinct.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/shared/team_mystic_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/mystic.png", 32, 32, 0));
        assets.put("textures/gui/packages/10-gimnasio-libre/assets/shared/team_valor_emblem.png", new Asset("textures/gui/odyssey_v2/reutilizados/valor.png", 32, 32, 0));
        // 11-incursion-proxima entries: a raid header, card_normal for the egg render glass, and
        // the shared window.
        assets.put("textures/gui/packages/11-incursion-proxima/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/packages/11-incursion-proxima/assets/raid_egg_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/11-incursion-proxima/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // 12-lobby-incursion entries. The ready button uses the action_raid images rather than the
        // action_max set used by the package 03 lobby. party_icon reuses users.png and
        // players_panel becomes well.png.
        assets.put("textures/gui/packages/12-lobby-incursion/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/party_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/users.png", 16, 16, 0));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/players_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/player_avatar_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/ready_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_raid_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/ready_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_raid_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/ready_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_raid_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/team_pokemon_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/shared/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/12-lobby-incursion/assets/shared/ready_checkmark.png", new Asset("textures/gui/odyssey_v2/reutilizados/ready.png", 16, 16, 0));
        // 13-asignar-defensor-gimnasio entries. pokemon_card_selected becomes card_selected while
        // pokemon_render_card becomes card_normal, so a selected card draws with a different
        // image. The assign button uses the action_neutral states, and both information panels
        // become well.png.
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/assignment_info_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/assign_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/assign_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/assign_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_neutral_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/assign_check_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/ready.png", 16, 16, 0));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_neutral.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/pc_connection_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/pokemon_card_selected.png", new Asset("textures/gui/odyssey_v2/png/card_selected.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/pokemon_render_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/shared/defender_heart.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/shared/gym_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/packages/13-asignar-defensor-gimnasio/assets/shared/place_pokeball_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/pokeball_header.png", 64, 64, 0));
        // 14-alimentar-defensor entries. The berry choice cards follow the same normal and
        // selected pairing as package 13. The motivation segments reuse the mystic gym level
        // images, matching the shared gym level paths of package 08.
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/berry_choice_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/berry_choice_selected.png", new Asset("textures/gui/odyssey_v2/png/card_selected.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/defender_info_panel.png", new Asset("textures/gui/odyssey_v2/png/well.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/defender_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/feed_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/feed_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/feed_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_mystic_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_mystic.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/motivation_heart_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/motivation_segment_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_mystic.png", 8, 8, 0));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/motivation_segment_empty.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/14-alimentar-defensor/assets/shared/defender_heart.png", new Asset("textures/gui/odyssey_v2/reutilizados/heart.png", 16, 16, 0));
        // 15-incursion-activa entries: raid header, raid action buttons, card_normal for the boss
        // render glass, and the window.
        assets.put("textures/gui/packages/15-incursion-activa/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/packages/15-incursion-activa/assets/raid_boss_render_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/15-incursion-activa/assets/raid_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_raid_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/15-incursion-activa/assets/raid_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_raid_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/15-incursion-activa/assets/raid_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_raid_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/15-incursion-activa/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // 16-resultado-incursion entries. The accept and capture buttons both map to the same
        // action_raid hover, normal and pressed images.
        assets.put("textures/gui/packages/16-resultado-incursion/assets/accept_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_raid_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/accept_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_raid_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/accept_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_raid_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/capture_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_raid_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/capture_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_raid_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/capture_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_raid_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/reward_item_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/16-resultado-incursion/assets/shared/victory_trophy.png", new Asset("textures/gui/odyssey_v2/reutilizados/victory.png", 16, 16, 0));
        // 17-fotodisco-gimnasio entries. The header and spin button use the raid images, and the
        // shared photodisc icon resolves to the same image as package 02's photodisc_icon.
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/header_bar.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/reward_item_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/spin_button_hover.png", new Asset("textures/gui/odyssey_v2/png/action_raid_hover.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/spin_button_normal.png", new Asset("textures/gui/odyssey_v2/png/action_raid_normal.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/spin_button_pressed.png", new Asset("textures/gui/odyssey_v2/png/action_raid_pressed.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/window_9slice.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/packages/17-fotodisco-gimnasio/assets/shared/photodisc_icon.png", new Asset("textures/gui/odyssey_v2/reutilizados/photodisc.png", 16, 16, 0));
        // Modular bar segments. Each one maps to the same-named 8 x 8 image under reutilizados
        // with border 0.
        assets.put("textures/gui/modular/bars/energy_segment_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/energy_segment_active.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/energy_segment_base.png", new Asset("textures/gui/odyssey_v2/reutilizados/energy_segment_base.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/gym_level_active.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/gym_level_active_instinct.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_instinct.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/gym_level_active_mystic.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_mystic.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/gym_level_active_valor.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_active_valor.png", 8, 8, 0));
        assets.put("textures/gui/modular/bars/gym_level_base.png", new Asset("textures/gui/odyssey_v2/reutilizados/gym_level_base.png", 8, 8, 0));
        // Modular buttons, all with border 6. btn_close_hover is the only entry mapped to
        // button_hover; every other button path, including the three team-suffixed start-battle
        // variants, becomes button_normal and draws identically.
        assets.put("textures/gui/modular/buttons/btn_close_hover.png", new Asset("textures/gui/odyssey_v2/png/button_hover.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_close_normal.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_collect_max.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_continue.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_deposit_pokemon.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_enter_max.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_feed.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_photodisc.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_place_pokemon.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_ready_green.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_ready_normal.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_ready_raid.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_start_battle.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_start_battle_instinct.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_start_battle_mystic.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_start_battle_valor.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_view_raid.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/buttons/btn_withdraw_pokemon.png", new Asset("textures/gui/odyssey_v2/png/button_normal.png", 20, 20, 6));
        // Modular frames. Each one becomes window.png with a 6-pixel nine-slice border.
        assets.put("textures/gui/modular/frames/frame_deposit_node.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_enemy_instinct.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_enemy_mystic.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_enemy_valor.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_energy_node.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_free_gym.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_lobby_max.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_max.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_my_gym.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_neutral_gym.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_pokemon_node.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_raid_lobby.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_result_max.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        assets.put("textures/gui/modular/frames/frame_upcoming_raid.png", new Asset("textures/gui/odyssey_v2/png/window.png", 20, 20, 6));
        // Modular headers. The three team enemy headers map to their team titles. The energy-node,
        // leave-node, max and pokemon-node headers map to title_max, and the remaining headers map
        // to title_raid.
        assets.put("textures/gui/modular/headers/header_enemy_gym.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_enemy_instinct.png", new Asset("textures/gui/odyssey_v2/png/title_instinct.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_enemy_mystic.png", new Asset("textures/gui/odyssey_v2/png/title_mystic.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_enemy_valor.png", new Asset("textures/gui/odyssey_v2/png/title_valor.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_energy_node.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_free_gym.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_leave_node.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_lobby.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_max.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_my_gym.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_pokemon_node.png", new Asset("textures/gui/odyssey_v2/png/title_max.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_raid_lobby.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_result.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        assets.put("textures/gui/modular/headers/header_upcoming_raid.png", new Asset("textures/gui/odyssey_v2/png/title_raid.png", 20, 20, 6));
        // Modular icons, all drawn with border 0. The capture orb uses the 64 x 64 pokeball_header
        // image, max particles is 32 x 32, and the rest are 16 x 16.
        assets.put("textures/gui/modular/icons/icon_capture_orb.png", new Asset("textures/gui/odyssey_v2/reutilizados/pokeball_header.png", 64, 64, 0));
        assets.put("textures/gui/modular/icons/icon_clock.png", new Asset("textures/gui/odyssey_v2/reutilizados/clock.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_crown.png", new Asset("textures/gui/odyssey_v2/reutilizados/crown.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_deposit_upload.png", new Asset("textures/gui/odyssey_v2/reutilizados/deposit.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_fire.png", new Asset("textures/gui/odyssey_v2/reutilizados/fire.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_max.png", new Asset("textures/gui/odyssey_v2/reutilizados/dynamax.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_max_particles.png", new Asset("textures/gui/odyssey_v2/reutilizados/max_particles.png", 32, 32, 0));
        assets.put("textures/gui/modular/icons/icon_ready_tick.png", new Asset("textures/gui/odyssey_v2/reutilizados/ready.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_swords.png", new Asset("textures/gui/odyssey_v2/reutilizados/swords.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_users_lobby.png", new Asset("textures/gui/odyssey_v2/reutilizados/users.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_victory_trophy.png", new Asset("textures/gui/odyssey_v2/reutilizados/victory.png", 16, 16, 0));
        assets.put("textures/gui/modular/icons/icon_withdraw_trash.png", new Asset("textures/gui/odyssey_v2/reutilizados/withdraw.png", 16, 16, 0));
        // Modular slots. Each one, including the empty and team-suffixed variants, maps to
        // card_normal, so none of the slot variants differ visually after redirection.
        assets.put("textures/gui/modular/slots/slot_defender_empty.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_defender_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_enemy_defender_glass.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_enemy_defender_instinct.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_enemy_defender_mystic.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_enemy_defender_valor.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_max_pokemon.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_party_active.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_party_empty.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_player_head.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_pokemon_max_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_raid_pokemon.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_reward_card.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        assets.put("textures/gui/modular/slots/slot_reward_item.png", new Asset("textures/gui/odyssey_v2/png/card_normal.png", 20, 20, 6));
        // Map.copyOf returns an unmodifiable map, so no caller can add or change entries at
        // runtime. It would also throw if any key or value were null.
        return Map.copyOf(assets);
    }

    /**
     * Draws the replacement for a legacy texture into the rectangle x, y, width, height. The
     * return value tells whether the identifier was recognised: false means nothing was drawn
     * because the identifier is null, belongs to another namespace, or its path is not in ASSETS.
     * true means it was recognised, even if the rectangle was empty and nothing was painted.
     */
    public static boolean draw(class_332 graphics, class_2960 old, int x, int y, int width, int height) {
        // The namespace is checked here because the table is keyed by path alone; without this
        // check, an identifier from another namespace with a matching path would be redirected
        // too.
        if (old == null || !old.method_12836().equals("cobble_go_odyssey")) {
            // Unrecognised identifiers return false before any render state is touched.
            return false;
        }
        // Exact string lookup on the path, such as textures/gui/modular/icons/icon_clock.png. Any
        // difference in folder or file name misses the table.
        Asset asset = ASSETS.get(old.method_12832());
        // No table entry for this path, so the identifier is treated as unrecognised.
        if (asset == null) {
            return false;
        }
        // A zero or negative width or height still counts as handled: the method reports true but
        // draws nothing. Returning before the nine-slice maths also avoids negative clamps such as
        // min(6, -3 / 2) = -1.
        if (width <= 0 || height <= 0) {
            return true;
        }
        // Builds the replacement identifier in the same cobble_go_odyssey namespace that the guard
        // above required.
        class_2960 texture = class_2960.method_60655("cobble_go_odyssey", asset.path());
        // Blending is needed so that transparent and semi-transparent pixels in the replacement
        // images mix with whatever is already drawn. It stays enabled after this method returns.
        RenderSystem.enableBlend();
        // Resets the blend function to the standard alpha-blend setting, so the result does not
        // depend on a blend mode left by earlier drawing.
        RenderSystem.defaultBlendFunc();
        // Taken from the table entry: 0 for the icon images and 6 for the 20 x 20 panel, button
        // and card images.
        int border = asset.border();
        // Border 0 means plain scaling. The full image is used as a single source region and
        // stretched to the target size.
        if (border == 0) {
            // Arguments are the destination rectangle, the source u and v at the top-left corner,
            // the source region size, and the full texture size. For example, the 16 x 16 clock
            // drawn at 24 x 24 uses region 0, 0, 16, 16 of a 16 x 16 texture, scaled by 1.5.
            graphics.method_25293(texture, x, y, width, height, 0f, 0f, asset.width(), asset.height(), asset.width(), asset.height());
            // The plain-scaling path ends here and skips the grid set-up below.
            return true;
        }
        // Nine-slice: corners keep their size, edges and centre stretch to fill the target.
        int dx = Math.min(border, width / 2);
        // dx and dy are the destination corner sizes, clamped to half the target so that opposite
        // corners never overlap. For a 10 x 5 target with border 6, dx = min(6, 5) = 5 and dy =
        // min(6, 2) = 2, so the 6 x 6 source corners are squeezed into 5 x 2 instead of keeping
        // their size.
        int dy = Math.min(border, height / 2);
        // Source column starts. For a 20-pixel-wide image with border 6 they are 0, 6 and 14: left
        // corner, middle strip, right corner.
        int[] sx = {0, border, asset.width() - border};
        // Source row starts, computed the same way from the image height: 0, 6 and 14 for a
        // 20-pixel-tall image.
        int[] sy = {0, border, asset.height() - border};
        // Source column widths: 6, 8 and 6 for a 20-pixel-wide image, which add up to the full
        // image width.
        int[] sw = {border, asset.width() - 2 * border, border};
        // Source row heights: 6, 8 and 6 for a 20-pixel-tall image.
        int[] sh = {border, asset.height() - 2 * border, border};
        // Destination column starts. The right corner is anchored at x + width - dx, so the right
        // edge always ends exactly at x + width. For width 120 and dx 6 the columns start at x, x
        // + 6 and x + 114.
        int[] xx = {x, x + dx, x + width - dx};
        // Destination row starts, anchored the same way so the bottom row ends at y + height. For
        // height 80 and dy 6 they are y, y + 6 and y + 74.
        int[] yy = {y, y + dy, y + height - dy};
        // Destination column widths. For width 120 they are 6, 108 and 6, so the 8-pixel source
        // middle stretches to 108. For an odd width of 11, dx is 5 and the widths are 5, 1 and 5.
        int[] ww = {dx, width - 2 * dx, dx};
        // Destination row heights. For height 5 with dy 2 they are 2, 1 and 2, covering the five
        // target rows at y, y + 2 and y + 3.
        int[] hh = {dy, height - 2 * dy, dy};
        // Walks the nine cells row by row, left to right. Cells never overlap, so the drawing
        // order does not change the result.
        for (int row = 0; row < 3; row++) {
            // col indexes the x-side arrays (sx, sw, xx, ww), while row indexes the y-side arrays
            // (sy, sh, yy, hh).
            for (int col = 0; col < 3; col++) {
                // Skips cells that have no destination area. For width 10, dx is 5 and the middle
                // width is 0, so only the corner columns are drawn. For width 1, dx is 0, so only
                // the middle column is drawn, and the 8-pixel source strip is squeezed into one
                // pixel.
                if (ww[col] > 0 && hh[row] > 0) {
                    // Each cell maps its source slice to its destination rectangle. Passing the
                    // texture's full size lets the source coordinates be given in plain pixels.
                    graphics.method_25293(texture, xx[col], yy[row], ww[col], hh[row], sx[col], sy[row], sw[col], sh[row], asset.width(), asset.height());
                }
            }
        }
        // The nine-slice path reports the identifier as handled after all non-empty cells are
        // drawn.
        return true;
    }

    public static void drawV2(class_332 graphics, String file, int x, int y, int width, int height) {
        // The file name is given without folder or extension; for example, card_selected becomes
        // textures/gui/odyssey_v2/png/card_selected.png.
        class_2960 texture = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/png/" + file + ".png");
        // Fixed corner size, the same value the table gives every 20 x 20 image.
        int border = 6;
        // Used both as the assumed image width and height and as the texture size in each draw
        // call. An image of another size would be sliced at the wrong positions.
        int source = 20;
        // Same clamping as in draw: for a 30 x 8 target, dx = 6 and dy = min(6, 4) = 4, so the top
        // and bottom rows are each 4 pixels tall and the middle row has height 0.
        int dx = Math.min(border, width / 2);
        int dy = Math.min(border, height / 2);
        // Fixed source layout: columns start at 0, 6 and 14.
        int[] sx = {0, border, source - border};
        // Rows start at 0, 6 and 14, mirroring the columns because the image is square.
        int[] sy = {0, border, source - border};
        // Column widths are 6, 8 and 6, which add up to 20.
        int[] sw = {border, source - 2 * border, border};
        // Row heights are 6, 8 and 6.
        int[] sh = {border, source - 2 * border, border};
        // Destination column starts, with the right corner anchored to the right edge as in draw.
        int[] xx = {x, x + dx, x + width - dx};
        // Destination row starts, with the bottom row anchored to the bottom edge.
        int[] yy = {y, y + dy, y + height - dy};
        // Destination widths, which can be 0 or negative for small or negative targets; the check
        // in the loop skips those cells.
        int[] ww = {dx, width - 2 * dx, dx};
        // Destination heights; for the 30 x 8 example these are 4, 0 and 4.
        int[] hh = {dy, height - 2 * dy, dy};
        // Unlike draw, this turns blending on without resetting the blend function, so whatever
        // blend function was last set applies. Blending stays enabled afterwards.
        RenderSystem.enableBlend();
        // Same row-major walk over the nine cells as in draw.
        for (int row = 0; row < 3; row++) {
            for (int col = 0; col < 3; col++) {
                // Only cells with positive width and height are drawn.
                if (ww[col] > 0 && hh[row] > 0) {
                    // The last two arguments give the 20 x 20 texture size, so the source offsets
                    // above are read as pixels.
                    graphics.method_25293(texture, xx[col], yy[row], ww[col], hh[row],
                            sx[col], sy[row], sw[col], sh[row], source, source);
                }
            }
        }
    }

    /**
     * Only a private constructor exists, because both methods and the table are static.
     */
    private OdysseyVisualKit() {
    }
}
