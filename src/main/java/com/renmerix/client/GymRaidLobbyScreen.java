/*
 * Shows the client-side lobby for a gym raid, drawn from a JSON state object that the server
 * pushes. The nested initializer registers a receiver for that state. It opens the result screen
 * when the state carries "result", closes an open lobby on "closed", and otherwise updates the
 * open lobby or opens a new one. Layout works out a scale and an offset that fit a 512x336 logical
 * panel on screen, and it builds the buttons in screen pixels. Rendering draws the panel in
 * logical coordinates under a pose transform, and the party row prefers the locally synced party
 * over the server snapshot.
 */
package com.renmerix.client;

import com.renmerix.arena.GymRaidProtocol;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.network.RequestOpenRaidPCPayload;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import net.fabricmc.api.ClientModInitializer;
import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class GymRaidLobbyScreen extends class_437 {
    /**
     * The receiver replaces this wholesale. Only "shadow" and "mega" are checked with has() before
     * being read; every other key is read directly.
     */
    private JsonObject state;
    /**
     * Scale, left and top are set together in the layout method. They are read by x/y/z and by the
     * pose transform in rendering.
     */
    private float scale;
    private int left;
    private int top;

    public GymRaidLobbyScreen(JsonObject newState) {
        super(class_2561.method_43470("Lobby de incursión"));
        this.state = newState;
    }

    /**
     * Maps a logical coordinate to screen pixels, e.g. with left 16 and scale 0.71875, x(470) = 16
     * + round(337.8) = 354.
     */
    private int x(final int value) { return left + Math.round(value * scale); }
    private int y(final int value) { return top + Math.round(value * scale); }
    /**
     * Scales a length without any offset and clamps it to at least 1, so a very small scale never
     * gives a zero-sized button: z(1) at scale 0.4 is round(0.4) = 0, which becomes 1.
     */
    private int z(final int value) { return Math.max(1, Math.round(value * scale)); }

    @Override
    protected void method_25426() {
        // Fit the 512x336 layout into the screen without ever upscaling it.
        this.scale = Math.min(1.0F, Math.min((this.field_22789 - 32.0F) / 512.0F, (this.field_22790 - 32.0F) / 336.0F));
        // Centres the scaled panel. For a 400x300 window the scale is min(368/512, 268/336) =
        // 0.71875, z(512) = 368 gives left 16, and z(336) = 242 gives top 29.
        this.left = (this.field_22789 - z(512)) / 2;
        this.top = (this.field_22790 - z(336)) / 2;
        // While the arena is preparing, the ready and PC buttons are disabled.
        final boolean preparing = this.state.get("preparing").getAsBoolean();
        // Both exit buttons go through the overridden close method, so each sends "leave" to the
        // server.
        this.addAction(8, 307, 84, 24, "SALIR", this::method_25419, true);
        this.addAction(470, 8, 34, 36, "×", this::method_25419, true);
        // The client does not mark itself ready. It sends the action and keeps showing the old
        // state until the server pushes a state with "ready" true, which disables this button and
        // changes its label.
        this.addAction(346, 307, 158, 24, this.state.get("ready").getAsBoolean() ? "LISTO" : "ESTOY LISTO",
            () -> ClientPlayNetworking.send(new GymRaidProtocol.Action("ready")),
            !preparing && !this.state.get("ready").getAsBoolean());
        // The screen is cleared directly instead of going through the overridden close method, so
        // opening the PC sends no "leave" action.
        this.addAction(422, 137, 82, 24, "ABRIR PC", () -> {
            ClientPlayNetworking.send(new RequestOpenRaidPCPayload(false));
            field_22787.method_1507(null);
        }, !preparing);
    }

    private void addAction(
        final int lx, final int ly, final int lw, final int lh, final String label, final Runnable action, final boolean enabled
    ) {
        // The button is given bounds already converted to screen pixels, plus the scale itself.
        final var button = new ApprovedRaidButton(x(lx), y(ly), z(lw), z(lh), scale, label, action);
        // The enabled flag is written onto the button after it is built; a disabled button is
        // still added and drawn.
        button.field_22763 = enabled;
        method_37063(button);
    }

    /**
     * Called only inside the pose transform, so lx and ly are logical panel coordinates.
     */
    private void text(final class_332 graphics, final String value, final int lx, final int ly, final int color) {
        graphics.method_51433(this.field_22793, value, lx, ly, color, false);
    }

    /**
     * Stretches the whole square texture of textureSize pixels into a logicalSize square, e.g. the
     * 32-pixel raid pass drawn at 24.
     */
    private void icon(final class_332 graphics, final String name, final int lx, final int ly, final int logicalSize, final int textureSize) {
        final var texture = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + name + ".png");
        graphics.method_25293(texture, lx, ly, logicalSize, logicalSize, 0.0F, 0.0F, textureSize, textureSize, textureSize, textureSize);
    }

    @Override
    public void method_25394(final class_332 graphics, final int mouseX, final int mouseY, final float delta) {
        // Drawn before the transform, so the dimming covers the whole window in real pixels.
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88081420);
        // From here to the pop, every coordinate is in the logical 512x336 panel. The pop comes
        // before the buttons are drawn, because their bounds are already in screen pixels.
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(left, top, 0.0F);
        graphics.method_51448().method_22905(scale, scale, 1F);
        OdysseyVisualKit.drawV2(graphics, "window", 0, 0, 512, 336);
        OdysseyVisualKit.drawV2(graphics, "title_raid", 8, 8, 456, 36);
        icon(graphics, "raid_pass", 21, 14, 24, 32);
        text(graphics, "SALA DE INCURSIÓN", 56, 13, 0xFFFFFFFF);
        text(graphics, "PREPARA TU EQUIPO / GIMNASIO", 57, 30, 0xFFFFFFFF);
        OdysseyVisualKit.drawV2(graphics, "well", 8, 51, 178, 181);
        text(graphics, "JEFE DEL COMBATE", 20, 62, 0xFFEFCC68);
        OdysseyVisualKit.drawV2(graphics, "card_normal", 32, 79, 130, 96);
        // A shadow boss takes priority over the mega flag when choosing the model.
        if (state.has("shadow") && state.get("shadow").getAsBoolean()) {
            CobblemonModelWidgetHelper.renderShadowSlot(graphics, state.get("boss").getAsString(), 38, 84, 118, 86);
        } else {
            CobblemonModelWidgetHelper.renderRaidSlot(graphics, state.get("boss").getAsString(), 38, 84, 118, 86, state.has("mega") && state.get("mega").getAsBoolean());
        }
        final boolean bossMega = state.has("mega") && state.get("mega").getAsBoolean();
        // The name is trimmed to 154 wide and centred at 97, the middle of the card (32 + 130 /
        // 2).
        graphics.method_25300(this.field_22793, this.field_22793.method_27523(RaidBossForm.displayName(state.get("boss").getAsString(), bossMega), 154), 97, 181, 0xFFFFFFFF);
        graphics.method_25300(this.field_22793, bossMega ? "Incursión Mega" : "Incursión de gimnasio", 97, 203, 0xFFB1C8D2);
        OdysseyVisualKit.drawV2(graphics, "well", 194, 51, 310, 81);
        final var players = state.getAsJsonArray("players");
        icon(graphics, "users", 204, 59, 12, 16);
        text(graphics, "ENTRENADORES", 221, 60, 0xFFEFCC68);
        text(graphics, players.size() + " / " + state.get("capacity").getAsInt(), 454, 60, 0xFFFFFFFF);
        // At most two trainer names fit in the well, even though the counter above shows the full
        // count.
        for (int i = 0; i < Math.min(2, players.size()); i++) {
            text(graphics, this.field_22793.method_27523(players.get(i).getAsString(), 280), 208, 78 + i * 17, 0xFFFFFFFF);
        }
        icon(graphics, "clock", 205, 114, 10, 16);
        // The countdown is replaced by a preparing message while "preparing" is true.
        text(graphics, state.get("preparing").getAsBoolean() ? "PREPARANDO ARENA…" : "INICIO EN " + state.get("seconds").getAsInt() + " s",
            219, 116, 0xFFEFCC68);
        text(graphics, "TU PARTY", 201, 144, 0xFF264D63);
        final var party = state.getAsJsonArray("party");
        ClientParty clientParty = null;
        // Any failure to reach the local party leaves it null, so every slot falls back to the
        // server snapshot.
        try { clientParty = CobblemonClient.INSTANCE.getStorage().getParty(); } catch (Throwable ignored) {}
        // Six cards sit 52 apart from x 194. The last one starts at 454 and ends at 503, inside
        // the well that ends at 504.
        for (int slot = 0; slot < 6; slot++) {
            final int slotX = 194 + slot * 52;
            // A slot beyond the snapshot becomes an empty object, so it shows a disabled card and
            // the name "Vacío" unless the local party fills it.
            final JsonObject slotData = slot < party.size() ? party.get(slot).getAsJsonObject() : new JsonObject();
            String species = slotData.has("species") ? slotData.get("species").getAsString() : "";
            final Pokemon clientMon = clientParty != null && slot < clientParty.getSlots().size() ? clientParty.get(slot) : null;
            // The locally synced party takes precedence over the server's snapshot.
            if (clientMon != null && clientMon.getSpecies() != null) species = clientMon.getSpecies().getName().toLowerCase(java.util.Locale.ROOT);
            OdysseyVisualKit.drawV2(graphics, species.isBlank() ? "card_disabled" : "card_normal", slotX, 168, 49, 64);
            if (!species.isBlank()) {
                if (clientMon != null) {
                    CobblemonModelWidgetHelper.renderPokemon(graphics, clientMon, slotX + 4, 172, 41, 36);
                } else {
                    // An explicit "aspects" array wins; the "mega" and "shadow" booleans are used
                    // only when that array is missing.
                    final var aspects = new java.util.HashSet<String>();
                    if (slotData.has("aspects") && slotData.get("aspects").isJsonArray()) {
                        for (final var e : slotData.getAsJsonArray("aspects")) aspects.add(e.getAsString());
                    } else {
                        if (slotData.has("mega") && slotData.get("mega").getAsBoolean()) aspects.add("mega");
                        if (slotData.has("shadow") && slotData.get("shadow").getAsBoolean()) aspects.add("shadow");
                    }
                    CobblemonModelWidgetHelper.renderPokemonSlot(graphics, species, aspects, slotX + 4, 172, 41, 36);
                }
            }
            final String name;
            if (clientMon != null) {
                if (clientMon.getNickname() != null && !clientMon.getNickname().getString().isBlank()) name = clientMon.getNickname().getString();
                else {
                    // A Pokémon counts as mega if its form name or any aspect contains "mega", or
                    // if its persistent data has the "mega_raid_reward" flag.
                    final boolean monMega = clientMon.getForm().getName().toLowerCase(java.util.Locale.ROOT).contains("mega") || clientMon.getAspects().stream().anyMatch(a -> a.toLowerCase(java.util.Locale.ROOT).contains("mega")) || (clientMon.getPersistentData() != null && clientMon.getPersistentData().method_10577("mega_raid_reward"));
                    final boolean monShadow = clientMon.getAspects().contains("shadow");
                    final String baseName = RaidBossForm.displayName(clientMon.getSpecies().getName(), false);
                    // A nickname always wins; after that come mega and shadow prefixes and
                    // suffixes, with the plain display name as the last fallback.
                    if (monMega && monShadow) name = "Mega " + baseName + " oscuro";
                    else if (monMega) name = "Mega " + baseName;
                    else if (monShadow) name = baseName + " oscuro";
                    else name = clientMon.getDisplayName(false).getString();
                }
            } else {
                name = slotData.has("name") ? slotData.get("name").getAsString() : "Vacío";
            }
            // The name is cut to 41 wide so it stays inside the 49-wide card.
            text(graphics, this.field_22793.method_27523(name, 41), slotX + 4, 211, 0xFFFFFFFF);
        }
        OdysseyVisualKit.drawV2(graphics, "well", 8, 240, 496, 49);
        icon(graphics, "raid_pass", 19, 248, 32, 32);
        text(graphics, "PASE DE INCURSIÓN", 62, 248, 0xFFEFCC68);
        text(graphics, "1 pase reservado / Se devuelve si sales del lobby.", 62, 264, 0xFFFFFFFF);
        text(graphics, state.get("ready").getAsBoolean()
            ? "Estás listo. Esperando al servidor."
            : "Confirma cuando tu equipo esté preparado.", 16, 294, 0xFF3E5D70);
        graphics.method_51448().method_22909();
        super.method_25394(graphics, mouseX, mouseY, delta);
    }

    @Override
    public void method_25419() {
        // Every close path sends "leave", including the server's own "closed" message, which
        // clears the screen.
        ClientPlayNetworking.send(new GymRaidProtocol.Action("leave"));
        super.method_25419();
    }

    @Override
    public boolean method_25421() { return false; }

    @Environment(EnvType.CLIENT)
    public static final class Initializer implements ClientModInitializer {
        @Override
        public void onInitializeClient() {
            // The handler runs on the client thread, because it reads and replaces the current
            // screen.
            ClientPlayNetworking.registerGlobalReceiver(GymRaidProtocol.State.TYPE, (state, context) ->
                context.client().execute(() -> {
                    final JsonObject data = JsonParser.parseString(state.json()).getAsJsonObject();
                    // "result" is checked before "closed", so a payload carrying both opens the
                    // result screen.
                    if (data.has("result")) {
                        context.client().method_1507(new GymRaidResultScreen(
                            data.get("boss").getAsString(),
                            data.has("mega") && data.get("mega").getAsBoolean(),
                            data.has("shadow") && data.get("shadow").getAsBoolean()));
                    } else if (data.has("closed")) {
                        // A "closed" message clears the screen only when the lobby is showing, so
                        // other screens are left open.
                        if (context.client().field_1755 instanceof GymRaidLobbyScreen) context.client().method_1507(null);
                    } else {
                        final var screen = context.client().field_1755;
                        if (screen instanceof GymRaidLobbyScreen lobby) {
                            // Reuses the open lobby: it swaps in the new state, then reruns the
                            // layout at the same size so the button labels and enabled flags
                            // follow it.
                            lobby.state = data;
                            lobby.method_25423(context.client(), lobby.field_22789, lobby.field_22790);
                        } else if (context.client().field_1755 == null || context.client().field_1755 instanceof GymScreen) {
                            context.client().method_1507(new GymRaidLobbyScreen(data));
                        }
                    }
                }));
        }
    }
}
