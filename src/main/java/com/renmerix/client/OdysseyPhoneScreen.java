/*
 * A client-side phone screen that turns packed strings for party, nearby points, stationed
 * Pokémon, research and achievements into lists and records in the constructor, then draws them as
 * app pages. useApprovedLayout returns a constant true, so init, drawing and clicks take the
 * canvas path: initApproved fits a JSON layout chosen by approvedPhoneKey to the window,
 * renderApproved draws it scaled, and method_25402 maps clicks back to canvas coordinates and
 * hands the button's action string to approvedPhoneAction. activeTab, stationedPage,
 * achievementPage and the feedback message are shared by both paths. layoutX, layoutY and
 * layoutScale are set only in initApproved, so drawing and hit-testing depend on it having run for
 * the current tab.
 */
package com.renmerix.client;

import com.renmerix.client.camera.OdysseyCameraApp;
import com.renmerix.client.camera.OdysseyCameraCaptureService;
import com.renmerix.client.camera.OdysseyPhotoGalleryScreen;
import com.renmerix.core.OdysseySounds;
import com.renmerix.network.FeedOwnDefenderPayload;
import com.renmerix.network.OpenPhoneShopRequestPayload;
import com.renmerix.network.WithdrawStationedPokemonPayload;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_7532;

@Environment(EnvType.CLIENT)
public final class OdysseyPhoneScreen extends class_437 {
    /**
     * Fixed dialog size used only by the tab-based path to centre its window: ox and oy are half
     * the free space around 512 by 336.
     */
    public static final int  DIALOG_W = 512;
    public static final int  DIALOG_H = 336;

    /**
     * Asset package name handed to pkgAsset for the window frame and header textures of the
     * tab-based path.
     */
    private static final String PKG = "02-gimnasio";

    // ── Estado Datos ──────────────────────────────────────────────────────
    private final String trainerName;
    /**
     * The raw strings are kept alongside the parsed lists; only researchData and achievementData
     * are read again at draw time, and those two are turned to "" when null so split never sees
     * null.
     */
    private final String team;
    private final String partyData;
    private final String nearbyPoiData;
    private final String rocketThreatLevel;
    private final int    maxParticles;
    private final int    pokecoins;
    private final String stationedData;
    private final String researchData;
    private final String achievementData;

    // ── Estado Tabs ───────────────────────────────────────────────────────
    private int    activeTab       = -1; // -1 es la pantalla de inicio
    /**
     * Page index into stationedList. The tab-based path shows 3 entries per page and the canvas
     * path 2, so the same index points at different entries depending on the path.
     */
    private int    stationedPage   = 0;
    /**
     * Index into ACHIEVEMENT_BRANCHES, kept in range by floorMod in approvedPhoneAction, so it
     * wraps from the last branch back to the first.
     */
    private int    achievementPage = 0;
    /**
     * Text shown for 3500 ms after feedbackTime, compared against System.currentTimeMillis() in
     * both render paths; an empty or blank message hides it.
     */
    private String feedbackMessage = "";
    private long   feedbackTime    = 0;

    // ── Clases de registro ──────────────────────────────────────────────────────
    @Environment(EnvType.CLIENT)
    private record AchievementTier(String title, String description, int tier, int current, int goal,
                                   String status, int coins) {}
    /**
     * One party member parsed from partyData; pokemonUuid is "" when the entry came in the
     * seven-field form.
     */
    @Environment(EnvType.CLIENT)
    public record PartyPokemon(int slot, String pokemonUuid, String species, String displayName,
                                int level, int currentHp, int maxHp, boolean isShiny) {}
    /**
     * One nearby point; direction is one of the compass codes read by relativeDirection, or "—"
     * when the entry had only four fields.
     */
    @Environment(EnvType.CLIENT)
    public record PoiEntry(String type, String name, int distanceBlocks, String ownerTeam, String direction) {}
    /**
     * One stationed Pokémon. val1 is shown as motivation percent for GYM entries and as minutes
     * otherwise; val2 is shown as a candy count for non-gym entries.
     */
    @Environment(EnvType.CLIENT)
    public record StationedPokemonEntry(String type, String locationId, String locationName,
                                         String pokemonUuid, String species, String displayName,
                                         int level, int val1, String val2) {}

    /**
     * Filled once by the parse methods; afterwards only withdraw actions change stationedList, by
     * removing entries locally after sending the request.
     */
    private final List<PartyPokemon>          party         = new ArrayList<>();
    private final List<PoiEntry>              nearbyPois    = new ArrayList<>();
    private final List<StationedPokemonEntry> stationedList = new ArrayList<>();

    /**
     * Parsing runs here, so the three lists reflect the data at construction; a screen with new
     * data needs a new instance.
     */
    public OdysseyPhoneScreen(String trainerName, String team, String partyData,
                               String nearbyPoiData, String rocketThreatLevel, int maxParticles, int pokecoins,
                               String stationedData, String researchData, String achievementData) {
        super(class_2561.method_43470("Móvil Odyssey"));
        this.trainerName      = trainerName;
        this.team             = team;
        this.partyData        = partyData;
        this.nearbyPoiData    = nearbyPoiData;
        this.rocketThreatLevel = rocketThreatLevel;
        this.maxParticles     = maxParticles;
        this.pokecoins        = pokecoins;
        this.stationedData    = stationedData;
        // Only these two are null-guarded, since they are split later without a null check; the
        // other strings are either checked in their parse method or used directly.
        this.researchData     = researchData == null ? "" : researchData;
        this.achievementData  = achievementData == null ? "" : achievementData;
        // Each parse method clears its list first, so calling it again does not duplicate entries.
        parseParty();
        parsePois();
        parseStationed();
    }

    // Sobrecarga sin datos de asignados, investigación ni logros
    public OdysseyPhoneScreen(String trainerName, String team, String partyData,
                               String nearbyPoiData, String rocketThreatLevel, int maxParticles, int pokecoins) {
        // Delegates with "" for stationed, research and achievement data, which leaves
        // stationedList empty and the research and achievement pages without rows.
        this(trainerName, team, partyData, nearbyPoiData, rocketThreatLevel, maxParticles, pokecoins, "", "", "");
    }

    /**
     * partyData is ';'-separated entries of ':'-separated fields. Eight or more fields read as
     * slot, uuid, species, name, level, hp, maxHp, shiny; exactly seven read the same without
     * uuid. Fewer fields, or any failing number, drop that entry silently.
     */
    private void parseParty() {
        party.clear();
        // Null or blank input leaves party empty, which the overview draws as the "no Pokémon"
        // line.
        if (partyData == null || partyData.isBlank()) return;
        for (String entry : partyData.split(";")) {
            if (entry.isBlank()) continue;
            // A display name containing ':' adds a field, so its entry shifts and is read by the
            // eight-field branch with the wrong columns.
            String[] parts = entry.split(":");
            // Formato esperado: [slot]:[uuid]:[species]:[displayName]:[level]:[hp]:[maxHp]:[isShiny]
            if (parts.length >= 8) {
                // Example: "1:abc:pikachu:Pika:25:40:55:true" gives slot 1, level 25, 40 of 55 HP,
                // shiny. Boolean.parseBoolean yields false for anything but "true" ignoring case,
                // so only the integers can reject an entry.
                try {
                    party.add(new PartyPokemon(
                        Integer.parseInt(parts[0]),
                        parts[1],
                        parts[2],
                        parts[3],
                        Integer.parseInt(parts[4]),
                        Integer.parseInt(parts[5]),
                        Integer.parseInt(parts[6]),
                        Boolean.parseBoolean(parts[7])
                    ));
                } catch (Exception ignored) {}
            } else if (parts.length >= 7) {
                // Seven fields, e.g. "2:eevee:Eve:12:30:30:false", give an empty uuid, so matching
                // in findStationed and isMonInParty falls back to species or name.
                try {
                    // Formato de 7 partes, sin uuid
                    party.add(new PartyPokemon(
                        Integer.parseInt(parts[0]),
                        "",
                        parts[1],
                        parts[2],
                        Integer.parseInt(parts[3]),
                        Integer.parseInt(parts[4]),
                        Integer.parseInt(parts[5]),
                        Boolean.parseBoolean(parts[6])
                    ));
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * nearbyPoiData entries are type:name:distance:owner[:direction], separated by ';'.
     */
    private void parsePois() {
        nearbyPois.clear();
        if (nearbyPoiData == null || nearbyPoiData.isBlank()) return;
        for (String entry : nearbyPoiData.split(";")) {
            if (entry.isBlank()) continue;
            String[] parts = entry.split(":");
            // Entries with fewer than four fields are skipped before any number parsing.
            if (parts.length < 4) continue;
            try {
                // A missing fifth field becomes "—", which relativeDirection does not find among
                // its compass codes and so prints as "· —".
                String direction = parts.length >= 5 ? parts[4] : "—";
                // A distance that is not an integer throws and the whole entry is dropped.
                nearbyPois.add(new PoiEntry(parts[0], parts[1], Integer.parseInt(parts[2]), parts[3], direction));
            } catch (Exception ignored) {}
        }
    }

    /**
     * stationedData entries are type:locationId:locationName:uuid:species:name:level:val1[:val2],
     * separated by ';'; at least eight fields are required.
     */
    private void parseStationed() {
        stationedList.clear();
        if (stationedData == null || stationedData.isBlank()) return;
        for (String entry : stationedData.split(";")) {
            if (entry.isBlank()) continue;
            String[] parts = entry.split(":");
            // With eight fields val2 is missing and defaults to "0"; fields past the ninth are
            // ignored.
            if (parts.length < 8) continue;
            try {
                String type = parts[0];
                String locId = parts[1];
                String locName = parts[2];
                String uuid = parts[3];
                // Each part comes from split(":"), so the substring-after-colon branch only
                // matters if the split pattern changes.
                String species = parts[4].contains(":") ? parts[4].substring(parts[4].indexOf(':') + 1) : parts[4];
                String displayName = parts[5].contains(":") ? parts[5].substring(parts[5].indexOf(':') + 1) : parts[5];
                // Unlike the party parser, bad numbers here do not drop the entry: level falls
                // back to 50 and val1 to 0.
                int level = 50;
                try { level = Integer.parseInt(parts[6]); } catch (Exception ignored) {}
                int val1 = 0;
                try { val1 = Integer.parseInt(parts[7]); } catch (Exception ignored) {}
                String val2 = parts.length > 8 ? parts[8] : "0";
                stationedList.add(new StationedPokemonEntry(type, locId, locName, uuid, species, displayName, level, val1, val2));
            } catch (Exception ignored) {}
        }
    }

    /**
     * Returns the first stationed entry matching the party member, either by a non-blank uuid
     * compared ignoring case, or by species plus display name together; null means the member is
     * not stationed.
     */
    private StationedPokemonEntry findStationed(PartyPokemon p) {
        for (StationedPokemonEntry s : stationedList) {
            // A blank party uuid skips this test, so seven-field party entries can only match
            // through species and name.
            if (p.pokemonUuid() != null && !p.pokemonUuid().isBlank() && p.pokemonUuid().equalsIgnoreCase(s.pokemonUuid())) {
                return s;
            }
            // Checked per entry after the uuid test, so an earlier list entry with the same
            // species and name wins over a later uuid match.
            if (p.species().equalsIgnoreCase(s.species()) && p.displayName().equalsIgnoreCase(s.displayName())) {
                return s;
            }
        }
        return null;
    }

    /**
     * Looser than findStationed: any party member with the same species counts, even when the
     * uuids differ.
     */
    private boolean isMonInParty(String uuid, String species) {
        for (PartyPokemon p : party) {
            if (uuid != null && !uuid.isBlank() && uuid.equalsIgnoreCase(p.pokemonUuid())) return true;
            // A null species never matches; equalsIgnoreCase on a null argument returns false for
            // the uuid test too.
            if (species != null && species.equalsIgnoreCase(p.species())) return true;
        }
        return false;
    }

    // ─────────────────────────────────────────────────────────────────────
    // Inicialización
    // ─────────────────────────────────────────────────────────────────────

    @Override
    protected void method_25426() {
        // The canvas path takes over here and returns, so the tab widgets below are built only if
        // useApprovedLayout returns false.
        if (useApprovedLayout()) {
            initApproved();
            return;
        }
        // Widgets are rebuilt from scratch on every call; each tab and paging button calls
        // method_25426 again after changing state, so the clear keeps old buttons from stacking.
        method_37067();
        // Centres the 512 by 336 dialog; on a 854 by 480 window ox is 171 and oy is 72.
        int ox = (this.field_22789 - DIALOG_W) / 2;
        int oy = (this.field_22790 - DIALOG_H) / 2;

        // ── Botón cerrar ──
        method_37063(OdysseyGuiButton.createCloseButton(
            ox + 158, oy + 4, btn -> method_25419()));

        // Pestaña de Navegación
        int tabY = oy + 22;
        // Two 81-wide tabs at x+6 and x+89 fill the 176-wide header strip with a 2-pixel gap.
        int btnW = 81; int btnH = 16;

        // The active tab gets a bold §l label and a coloured style; the others use DARK, so the
        // style shows the current tab after the rebuild.
        method_37063(new OdysseyGuiButton(ox + 6, tabY, btnW, btnH,
            class_2561.method_43470(activeTab == 0 ? "§l📱 Perfil" : "📱 Perfil"),
            btn -> { activeTab = 0; method_25426(); },
            activeTab == 0 ? OdysseyGuiButton.ButtonStyle.BLUE : OdysseyGuiButton.ButtonStyle.DARK));

        // The count in the label reflects local removals because the label is rebuilt from
        // stationedList.size() on each init.
        String stationedLabel = "🏰 Asignados (" + stationedList.size() + ")";
        // Index 1 means the stationed list on this path, while approvedPhoneKey maps 1 to the
        // nearby page.
        method_37063(new OdysseyGuiButton(ox + 89, tabY, btnW, btnH,
            class_2561.method_43470(activeTab == 1 ? "§l" + stationedLabel : stationedLabel),
            btn -> { activeTab = 1; method_25426(); },
            activeTab == 1 ? OdysseyGuiButton.ButtonStyle.MAGENTA : OdysseyGuiButton.ButtonStyle.DARK));

        // ── Botones del contenido ─────────────────────────────────────────
        if (activeTab == 0) {
            // Botones de acción rápida en 2 columnas
            int actionBtnW = 76;

            // Acción de equipo / elegir equipo
            if ("NONE".equalsIgnoreCase(team)) {
                // A team of "NONE" (any case) gets a button that opens team selection; any other
                // value gets the lobby button.
                method_37063(new OdysseyGuiButton(ox + 10, oy + 66, actionBtnW, 14,
                    class_2561.method_43470("★ Equipo"),
                    btn -> { if (field_22787 != null) field_22787.method_1507(new TeamSelectionScreen()); },
                    OdysseyGuiButton.ButtonStyle.YELLOW));
            } else {
                // Occupies the same spot as the team button, since only one of the two is added.
                method_37063(new OdysseyGuiButton(ox + 10, oy + 66, actionBtnW, 14,
                    class_2561.method_43470("✈ Lobby"),
                    btn -> {
                        // Sends the lobby travel command as the player and closes the screen only
                        // when a player exists; otherwise the click does nothing.
                        if (field_22787 != null && field_22787.field_1724 != null) {
                            // The text goes through the network handler as a chat command, so the
                            // server decides whether travel happens.
                            field_22787.field_1724.field_3944.method_45730("odyssey lobby travel");
                            method_25419();
                        }
                    },
                    OdysseyGuiButton.ButtonStyle.BLUE));
            }

            // Botón ir a la tienda Odyssey
            method_37063(new OdysseyGuiButton(ox + 90, oy + 66, actionBtnW, 14,
                class_2561.method_43470("🛒 Tienda"),
                btn -> {
                    // The shop button only sends the command and leaves the phone open.
                    if (field_22787 != null && field_22787.field_1724 != null) {
                        field_22787.field_1724.field_3944.method_45730("odyssey tienda");
                    }
                },
                OdysseyGuiButton.ButtonStyle.MAGENTA));

        } else {
            // Pestaña de Pokémon asignados
            int totalPages = Math.max(1, (int) Math.ceil(stationedList.size() / 3.0));
            // Clamps the page after a removal shrinks the list: with 4 entries totalPages is 2;
            // removing one leaves 3, totalPages 1, and page 1 becomes 0.
            stationedPage  = Math.max(0, Math.min(stationedPage, totalPages - 1));

            // Three entries per page: page 1 covers indices 3 to 5, capped by the list size.
            int startIdx = stationedPage * 3;
            int endIdx   = Math.min(stationedList.size(), startIdx + 3);

            // Each row is 48 pixels tall starting at oy+42; the withdraw button sits at rowY+26 on
            // the right edge.
            for (int i = startIdx; i < endIdx; i++) {
                int localIdx = i - startIdx;
                // Must match the row geometry in renderTabStationed so buttons line up with the
                // drawn rows.
                int rowY = oy + 42 + localIdx * 48;
                StationedPokemonEntry entry = stationedList.get(i);

                // The lambda captures this entry, so the click removes the entry it was drawn for
                // even after the list shifts.
                method_37063(new OdysseyGuiButton(ox + 118, rowY + 26, 48, 16,
                    class_2561.method_43470("Retirar"),
                    btn -> {
                        // The request goes to the server first; the local removal below does not
                        // wait for a reply.
                        ClientPlayNetworking.send(new WithdrawStationedPokemonPayload(
                            entry.type(), entry.locationId(), entry.pokemonUuid()));
                        
                        // Reproducir clic confirmador instantáneo
                        if (field_22787 != null) {
                            // Plays a vanilla sound at pitch 1.2 only when the client is
                            // available.
                            field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_15197, 1.2f));
                        }

                        // Actualizar localmente
                        feedbackMessage = "§a✔ Retirando a " + entry.displayName() + "...";
                        // Stamps the time so the message stays for 3500 ms in the render pass.
                        feedbackTime = System.currentTimeMillis();
                        // Removes by object equality; records compare all fields, so an identical
                        // duplicate earlier in the list would be removed instead.
                        stationedList.remove(entry);
                        // Rebuilds widgets so the removed row's button disappears and the page is
                        // clamped again.
                        method_25426();
                    },
                    OdysseyGuiButton.ButtonStyle.RED));
            }

            // Controles de paginación si hay más de 3 entradas
            if (totalPages > 1) {
                // Back and forward arrows appear only when there is a page in that direction.
                if (stationedPage > 0) {
                    method_37063(new OdysseyGuiButton(ox + 10, oy + 192, 28, 14,
                        class_2561.method_43470("◀"),
                        btn -> { stationedPage--; method_25426(); },
                        OdysseyGuiButton.ButtonStyle.DARK));
                }
                // totalPages is computed above in this call, so the forward button disappears on
                // the last page.
                if (stationedPage < totalPages - 1) {
                    method_37063(new OdysseyGuiButton(ox + 138, oy + 192, 28, 14,
                        class_2561.method_43470("▶"),
                        btn -> { stationedPage++; method_25426(); },
                        OdysseyGuiButton.ButtonStyle.DARK));
                }
            }
        }
    }

    // ─────────────────────────────────────────────────────────────────────
    // Renderizado principal
    // ─────────────────────────────────────────────────────────────────────

    @Override
    public void method_25394(class_332 context, int mouseX, int mouseY, float delta) {
        // Delegates to the canvas renderer and returns; the drawing below belongs to the tab-based
        // path.
        if (useApprovedLayout()) {
            renderApproved(context, mouseX, mouseY, delta);
            return;
        }
        // Dims the whole window with a semi-transparent black before the dialog is drawn.
        context.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);
        // Same centring as in method_25426, so drawn elements match the button positions.
        int ox = (this.field_22789 - DIALOG_W) / 2;
        int oy = (this.field_22790 - DIALOG_H) / 2;

        // The nine-slice frame stretches to the full dialog size; the header and logo below are
        // drawn at fixed 176-pixel-wide coordinates.
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
            context, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "window_9slice.png"),
            ox, oy, DIALOG_W, DIALOG_H);

        // Barras de encabezado
        OdysseyGuiGraphicsHelper.drawTextureExact(context,
            OdysseyGuiGraphicsHelper.pkgAsset(PKG, "header_bar.png"), ox, oy, 176, 20);

        // Logo
        OdysseyGuiGraphicsHelper.drawTextureExact(context,
            class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/phone.png"),
            ox + 7, oy + 3, 14, 14);
        // Colours are full ARGB values; the last argument disables the text shadow.
        context.method_51433(field_22793, "Teléfono Odyssey", ox + 25, oy + 6, 0xFFF4E7F1, false);

        // Any activeTab other than 0, including the -1 start value, draws the stationed tab.
        if (activeTab == 0) {
            renderTabOverview(context, ox, oy);
        } else {
            renderTabStationed(context, ox, oy);
        }

        // Widgets are drawn after the tab content so buttons sit on top of their rows; the
        // feedback box comes last so it covers both.
        super.method_25394(context, mouseX, mouseY, delta);

        // ── Mensajes de aviso ──
        if (!feedbackMessage.isEmpty() && System.currentTimeMillis() - feedbackTime < 3500) {
            // Box width is text width plus 6 pixels padding on each side, centred in the dialog 18
            // pixels above its bottom edge.
            int msgW = field_22793.method_1727(feedbackMessage) + 12;
            // Example: 100-pixel text gives msgW 112 and msgX = ox + 200.
            int msgX = ox + (DIALOG_W - msgW) / 2;
            int msgY = oy + DIALOG_H - 18;

            context.method_25294(msgX, msgY - 2, msgX + msgW, msgY + 12, 0xEE140E20); // Fondo oscuro
            context.method_49601(msgX, msgY - 2, msgW, 14, 0xFF00E5FF); // Borde cian
            context.method_51433(field_22793, feedbackMessage, msgX + 6, msgY + 1, 0xFFFFFFFF, false);
        }
    }

    // ── Pestaña: Resumen principal ──────────────────
    private void renderTabOverview(class_332 context, int ox, int oy) {
        // Known team names map to a colour and label ignoring case; anything else, including
        // "NONE", gets grey and "Sin Afiliación".
        int teamColor;
        // team.toUpperCase() runs without a null check, so this path expects team to be set.
        switch (team.toUpperCase()) {
            case "INSTINCT": teamColor = 0xFFFFD600; break;
            case "VALOR":    teamColor = 0xFFFF3D00; break;
            case "MYSTIC":   teamColor = 0xFF00B0FF; break;
            default:         teamColor = 0xFFA08BA5; break;
        }
        String teamLabel = switch (team.toUpperCase()) {
            case "INSTINCT" -> "Team Instinct";
            case "VALOR"    -> "Team Valor";
            case "MYSTIC"   -> "Team Mystic";
            default         -> "Sin Afiliación";
        };

        // 1. Resumen rápido (Split en dos)
        context.method_25294(ox + 6, oy + 40, ox + 170, oy + 64, 0x4420182E);
        // Draws the border over the same 164 by 24 box filled above.
        context.method_49601(ox + 6, oy + 40, 164, 24, 0x33FFFFFF);

        // Names longer than 10 characters become 9 characters plus '.', so the result is at most
        // 10 characters.
        String nameStr = trainerName.length() > 10 ? trainerName.substring(0, 9) + "." : trainerName;
        context.method_51433(field_22793, "§f" + nameStr, ox + 10, oy + 44, 0xFFFFFFFF, false);
        context.method_51433(field_22793, teamLabel, ox + 10, oy + 53, teamColor, false);

        // Recuadros de recursos (Divisa y MP)
        context.method_51433(field_22793, "🟣 " + maxParticles + " MP", ox + 88, oy + 44, 0xFFE040FB, false);
        // The coin icon sits at the same x as the MP line with the count drawn 11 pixels to its
        // right.
        OdysseyGuiGraphicsHelper.drawTextureExact(context,
            class_2960.method_60655("cobble_go_odyssey", "textures/gui/shop_v02/icon_coin.png"),
            ox + 88, oy + 52, 9, 9);
        // The coin count is printed raw with no grouping or cap.
        context.method_51433(field_22793, Integer.toString(pokecoins), ox + 99, oy + 53, 0xFFFFD700, false);

        // 2. Party (2 columnas x 3 filas)
        context.method_51433(field_22793, "Tu Equipo Activo:", ox + 6, oy + 83, 0xFFA08BA5, false);
        // The party grid starts 10 pixels below its heading.
        int partyStartY = oy + 93;
        
        // An empty party draws a single grey line instead of the grid.
        if (party.isEmpty()) {
            context.method_51433(field_22793, "§8(Sin Pokémon en equipo)", ox + 10, partyStartY + 8, 0x888888, false);
        } else {
            // At most 6 members are drawn even if more were parsed.
            for (int i = 0; i < Math.min(6, party.size()); i++) {
                PartyPokemon p = party.get(i);
                StationedPokemonEntry st = findStationed(p);

                // Two columns of 83 pixels and rows of 19: member 3 lands at column 1, row 1, i.e.
                // ox+89 and partyStartY+19.
                int col = i % 2;
                int row = i / 2;
                int slotX = ox + 6 + col * 83;
                int slotY = partyStartY + row * 19;

                // Stationed members get a purple fill and cyan border so they stand out in the
                // grid.
                int bgCol = (st != null) ? 0x663B195C : 0x4420182E;
                int bdCol = (st != null) ? 0xFF00E5FF : 0x22FFFFFF;
                context.method_25294(slotX, slotY, slotX + 81, slotY + 18, bgCol);
                context.method_49601(slotX, slotY, 81, 18, bdCol);

                // The model occupies the left 16 by 16 of the slot, leaving text to start at
                // slotX+18.
                CobblemonModelWidgetHelper.renderPokemonSlot(context, p.species(), slotX + 1, slotY + 1, 16, 16, 0.9f);
                // Names longer than 6 characters become 5 characters plus '.'.
                String pName = p.displayName().length() > 6 ? p.displayName().substring(0, 5) + "." : p.displayName();
                context.method_51433(field_22793, pName, slotX + 18, slotY + 2, 0xFFFFFFFF, false);

                // A stationed member shows where it is posted instead of HP and level; non-GYM
                // types all get the Max tag.
                if (st != null) {
                    String stTag = st.type().equalsIgnoreCase("GYM") ? "§6🏰 Gim" : "§d🟣 Max";
                    context.method_51433(field_22793, stTag, slotX + 18, slotY + 9, 0xFFFFFFFF, false);
                } else {
                    // max(1, maxHp) avoids dividing by zero; the ratio is clamped to 0..1 only for
                    // the bar width.
                    float hpRatio = (float) p.currentHp() / Math.max(1, p.maxHp());
                    int hpWidth = 32;
                    // Example: 30 of 100 HP gives 0.3, 32 × 0.3 = 9.6, truncated to 9 filled
                    // pixels.
                    int filledW = (int)(hpWidth * Math.min(1f, Math.max(0f, hpRatio)));
                    // Above half is green, above a fifth yellow, otherwise red; 30 of 100 HP is
                    // yellow.
                    int hpColor = hpRatio > 0.5f ? 0xFF00E676 : (hpRatio > 0.2f ? 0xFFFFD600 : 0xFFFF1744);

                    context.method_25294(slotX + 18, slotY + 11, slotX + 18 + hpWidth, slotY + 14, 0xFF222222);
                    context.method_25294(slotX + 18, slotY + 11, slotX + 18 + filledW, slotY + 14, hpColor);
                    context.method_51433(field_22793, "Nv." + p.level(), slotX + 52, slotY + 9, 0xFFA08BA5, false);
                }
            }
        }

        // 3. Radar (En forma de ticker)
        context.method_51433(field_22793, "📡 Radar & Alertas:", ox + 6, oy + 154, 0xFFA08BA5, false);
        // The radar box spans oy+164 to oy+214, holding the status line and up to three point
        // rows.
        context.method_25294(ox + 6, oy + 164, ox + 170, oy + 214, 0x4420182E);
        context.method_49601(ox + 6, oy + 164, 164, 50, 0x33FFFFFF);

        // Ticker de nivel de amenaza
        if (rocketThreatLevel.contains("RADAR") || rocketThreatLevel.contains("Interceptando")) {
            // The alert shows when the threat text contains "RADAR" or "Interceptando",
            // case-sensitive; any other text reads as stable.
            context.method_51433(field_22793, "§c⚡ ¡RADAR ROCKET ACTIVO!", ox + 10, oy + 168, 0xFFFF1744, false);
        } else {
            context.method_51433(field_22793, "§a✔ Radar Estable", ox + 10, oy + 168, 0xFF00E676, false);
        }

        // Items cercanos
        if (nearbyPois.isEmpty()) {
            // Drawn in place of the point list when nearbyPois is empty.
            context.method_51433(field_22793, "§7Sin puntos cercanos en 250m.", ox + 10, oy + 180, 0x888888, false);
        } else {
            // Only the first three points are listed, 11 pixels apart from oy+179.
            for (int i = 0; i < Math.min(3, nearbyPois.size()); i++) {
                PoiEntry poi = nearbyPois.get(i);
                int rY = oy + 179 + i * 11;
                // GYM and POWER_SPOT (ignoring case) get their own icons; every other type shares
                // the third.
                String poiIcon = "GYM".equalsIgnoreCase(poi.type()) ? "🏰" : "POWER_SPOT".equalsIgnoreCase(poi.type()) ? "🟣" : "🔵";
                // Names longer than 14 characters become 13 characters plus '.'.
                String pName = poi.name().length() > 14 ? poi.name().substring(0, 13) + "." : poi.name();
                context.method_51433(field_22793, poiIcon + " " + pName, ox + 10, rY, 0xFFFFFFFF, false);
                context.method_51433(field_22793, poi.distanceBlocks() + "m", ox + 140, rY, 0xFF00E5FF, false);
            }
        }
    }

    /**
     * Draws the rows whose withdraw buttons method_25426 created, so both use page size 3 and
     * 48-pixel rows from oy+42.
     */
    private void renderTabStationed(class_332 context, int ox, int oy) {
        // Text is centred at ox+256, the dialog's horizontal middle.
        if (stationedList.isEmpty()) {
            context.method_25300(field_22793, "No tienes Pokémon asignados.", ox + 256, oy + 70, 0xFFA08BA5);
            context.method_25300(field_22793, "§7Asigna Pokémon en Gimnasios", ox + 256, oy + 95, 0xFFCCCCCC);
            context.method_25300(field_22793, "§7o Nodos de Poder para ganar", ox + 256, oy + 107, 0xFFCCCCCC);
            context.method_25300(field_22793, "§7caramelos y defender.", ox + 256, oy + 119, 0xFFCCCCCC);

            context.method_25300(field_22793, "§8Podrás retirarlos en cualquier", ox + 256, oy + 142, 0x888888);
            context.method_25300(field_22793, "§8momento desde aquí.", ox + 256, oy + 154, 0x888888);
        } else {
            // Recomputed here rather than shared, but matches the value method_25426 used to clamp
            // stationedPage.
            int totalPages = Math.max(1, (int) Math.ceil(stationedList.size() / 3.0));
            // stationedPage was clamped during widget setup, so startIdx stays within the list.
            int startIdx = stationedPage * 3;
            int endIdx   = Math.min(stationedList.size(), startIdx + 3);

            // Rows mirror method_25426: the third row on a page sits at oy+138.
            for (int i = startIdx; i < endIdx; i++) {
                int localIdx = i - startIdx;
                int rowY = oy + 42 + localIdx * 48;
                StationedPokemonEntry entry = stationedList.get(i);

                // GYM entries get an orange palette and every other type purple.
                boolean isGym = "GYM".equalsIgnoreCase(entry.type());
                int rowCol = isGym ? 0x662B1D0E : 0x66240D30;
                int rowBd  = isGym ? 0xFFFFAA00 : 0xFFE040FB;

                context.method_25294(ox + 6, rowY, ox + 170, rowY + 46, rowCol);
                context.method_49601(ox + 6, rowY, 164, 46, rowBd);

                // Modelo del Pokémon
                CobblemonModelWidgetHelper.renderPokemonSlot(context, entry.species(), ox + 8, rowY + 4, 20, 20, 1.1f);

                // Información
                boolean isInParty = isMonInParty(entry.pokemonUuid(), entry.species());
                // Uses the loose isMonInParty test, so a party member of the same species marks
                // the entry as in the party.
                String statusLabel = isInParty ? "§b[Equipo]" : "§e[En PC]";
                // Names longer than 8 characters become 7 characters plus '.'.
                String pName = entry.displayName().length() > 8 ? entry.displayName().substring(0, 7) + "." : entry.displayName();

                context.method_51433(field_22793, "§l" + pName + " §7Nv." + entry.level(), ox + 32, rowY + 5, 0xFFFFFFFF, false);
                context.method_51433(field_22793, statusLabel, ox + 128, rowY + 5, 0xFFFFFF, false);

                String locPrefix = isGym ? "🏰 " : "🟣 ";
                String shortLoc = entry.locationName();
                // Location names over 23 characters become 22 characters plus '.'.
                if (shortLoc.length() > 23) shortLoc = shortLoc.substring(0, 22) + ".";
                context.method_51433(field_22793, locPrefix + shortLoc, ox + 32, rowY + 16, 0xFFE0E0E0, false);

                // Gyms show val1 as motivation percent; other entries show val1 as minutes and
                // val2 as candies.
                if (isGym) {
                    context.method_51433(field_22793, "Motivación: " + entry.val1() + "%", ox + 8, rowY + 30, 0xFFA08BA5, false);
                } else {
                    context.method_51433(field_22793, "⏱ " + entry.val1() + "m | 🍬 x" + entry.val2(), ox + 8, rowY + 30, 0xFFA08BA5, false);
                }
            }

            // The page counter appears only when there is more than one page.
            if (totalPages > 1) {
                String pages = (stationedPage + 1) + " / " + totalPages;
                context.method_25300(field_22793, pages, ox + 256, oy + 195, 0xFFA08BA5);
            }
        }
    }

    /**
     * Constant true, so method_25426, method_25394 and method_25402 take the canvas branch.
     */
    private boolean useApprovedLayout() {
        return true;
    }

    /**
     * Screen-space top-left of the scaled canvas, set in initApproved.
     */
    private int layoutX;
    private int layoutY;
    /**
     * Canvas-to-screen scale, at most 1; screenX, screenY and the click mapping all depend on it.
     */
    private float layoutScale = 1f;
    /**
     * Converts a canvas coordinate to screen pixels: with layoutX 8 and scale 0.75, canvas x 100
     * maps to 8 + 75 = 83.
     */
    private int screenX(int x) { return layoutX + Math.round(x * layoutScale); }
    private int screenY(int y) { return layoutY + Math.round(y * layoutScale); }
    /**
     * Sizes never shrink below one pixel, so tiny elements stay visible at small scales.
     */
    private int screenSize(int v) { return Math.max(1, Math.round(v * layoutScale)); }

    /**
     * Places a real widget using canvas coordinates, converting position and size with the current
     * layout; primary picks BLUE, otherwise DARK.
     */
    private void phoneButton(int x, int y, int width, int height, String label, Runnable action, boolean primary) {
        method_37063(new OdysseyGuiButton(screenX(x), screenY(y), screenSize(width), screenSize(height),
            class_2561.method_43470(label), b -> action.run(),
            primary ? OdysseyGuiButton.ButtonStyle.BLUE : OdysseyGuiButton.ButtonStyle.DARK));
    }

    /**
     * Widgets are cleared and none are re-added here; clicks on the canvas path are resolved by
     * hit-testing in method_25402.
     */
    private void initApproved() {
        method_37067();
        // The layout's "canvas" array holds the document width then height as its first two
        // values.
        JsonArray canvas = ApprovedGymCanvas.layout(approvedPhoneKey()).getAsJsonArray("canvas");
        int documentWidth = canvas.get(0).getAsInt();
        int documentHeight = canvas.get(1).getAsInt();
        // Fits the canvas inside the window minus an 8-pixel margin per side, never enlarging.
        // Example: a 400 by 300 window with a 512 by 336 canvas gives min(384/512, 284/336) =
        // 0.75.
        layoutScale = Math.min(1f, Math.min((field_22789 - 16f) / documentWidth, (field_22790 - 16f) / documentHeight));
        // Centres the scaled canvas: (400 − 384)/2 = 8 and (300 − 252)/2 = 24 in the example
        // above.
        layoutX = (field_22789 - screenSize(documentWidth)) / 2;
        layoutY = (field_22790 - screenSize(documentHeight)) / 2;
    }

    /**
     * Maps activeTab to a layout key; approvedPhoneAction uses the inverse mapping.
     */
    private String approvedPhoneKey() {
        if (activeTab == 5) return "phone_go";
        if (activeTab == 6) return "phone_research";
        if (activeTab == 7) return "phone_achievements";
        if (activeTab == 8) return "phone_encounters";
        // -1 is home, 4 wallet, 3 camera, 2 assigned, 1 nearby; 0 and any unlisted value fall
        // through to the profile page.
        return activeTab == -1 ? "phone_home"
                : activeTab == 4 ? "phone_wallet"
                : (activeTab == 3 ? "phone_camera"
                : (activeTab == 2 ? "phone_assigned"
                : (activeTab == 1 ? "phone_nearby" : "phone_profile")));
    }

    /**
     * Draws the layout's buttons with their labels on the action frame, plus a close button frame
     * at the top right of the canvas.
     */
    private void drawApprovedPhoneActions(class_332 context) {
        JsonObject layout = ApprovedGymCanvas.layout(approvedPhoneKey());
        // Canvas coordinates; callers draw this inside the scaled transform.
        OdysseyVisualKit.drawV2(context, "action_phone_normal", 462, 8, 42, 35);
        icon(context, "icon_close", 479, 21, 10, 8);
        // Each entry in "buttons" supplies a rect as x, y, width, height and an optional label
        // defaulting to "".
        for (JsonElement element : layout.getAsJsonArray("buttons")) {
            JsonObject button = element.getAsJsonObject();
            int[] rect = ApprovedGymCanvas.rect(button);
            OdysseyVisualKit.drawV2(context, "action_phone_normal", rect[0], rect[1], rect[2], rect[3]);
            // Centres the label horizontally and vertically for 8-pixel text: a 20-pixel-high
            // button puts the text 6 pixels from its top.
            context.method_25300(field_22793, ApprovedGymCanvas.string(button, "label", ""), rect[0] + rect[2] / 2, rect[1] + (rect[3] - 8) / 2, 0xFFFFFFFF);
        }
    }

    /**
     * Runs the action string of a clicked layout button. Navigation cases set activeTab; cases
     * that open another screen, send a request or fall to default return early, and the rest end
     * by re-running initApproved so the new page's canvas is fitted.
     */
    private void approvedPhoneAction(String action) {
        // Unknown actions land in default and change nothing unless they start with
        // "confirm:Retirar".
        switch (action) {
            case "goto:phone_profile" -> activeTab = 0;
            case "goto:phone_nearby" -> activeTab = 1;
            case "goto:phone_assigned" -> activeTab = 2;
            case "goto:phone_camera" -> activeTab = 3;
            case "goto:phone_wallet" -> activeTab = 4;
            case "goto:phone_go" -> activeTab = 5;
            case "goto:phone_research" -> activeTab = 6;
            case "goto:phone_achievements" -> activeTab = 7;
            case "goto:phone_encounters" -> activeTab = 8;
            case "goto:phone_home" -> activeTab = -1;
            // The camera app takes over without a layout refresh, since the phone page does not
            // change.
            case "camera:capture" -> {
                OdysseyCameraApp.open();
                return;
            }
            // Both action names open the gallery and hand it this screen.
            case "goto:phone_gallery", "camera:gallery" -> {
                field_22787.method_1507(new OdysseyPhotoGalleryScreen(this));
                return;
            }
            // Only sends the request; the shop itself comes from the server's response.
            case "goto:phone_shop" -> {
                ClientPlayNetworking.send(new OpenPhoneShopRequestPayload());
                return;
            }
            // Two entries per page: with 5 entries the last page index is (5 − 1)/2 = 2, so next
            // stops there; an empty list keeps page 0.
            case "assigned:next" -> stationedPage = Math.min((Math.max(0, stationedList.size() - 1)) / 2, stationedPage + 1);
            case "assigned:previous" -> stationedPage = Math.max(0, stationedPage - 1);
            // The row number is the action's last character, so only rows 0 and 1 exist.
            case "berry:0", "berry:1" -> {
                // Only "0" and "1" can reach here because the case labels are fixed.
                int rowIndex = Integer.parseInt(action.substring(action.length() - 1));
                // Row 1 on page 2 is entry 2 × 2 + 1 = 5.
                int absoluteIndex = stationedPage * 2 + rowIndex;
                if (absoluteIndex < stationedList.size()) {
                    StationedPokemonEntry entry = stationedList.get(absoluteIndex);
                    // Feeding is sent only for gym defenders; other types just get a notice.
                    if (entry.type().equalsIgnoreCase("GYM")) {
                        ClientPlayNetworking.send(new FeedOwnDefenderPayload(entry.locationId(), entry.pokemonUuid()));
                        feedbackMessage = "§aDando baya a " + entry.displayName() + "…";
                    } else {
                        feedbackMessage = "§eSolo los defensores de gimnasio comen bayas.";
                    }
                    // The timestamp is set for both outcomes but only when the row exists.
                    feedbackTime = System.currentTimeMillis();
                }
            }
            // Same row indexing as the berry case; the entry is removed locally right after
            // sending, with no feedback message.
            case "withdraw:0", "withdraw:1" -> {
                int rowIndex = Integer.parseInt(action.substring(action.length() - 1));
                int absoluteIndex = stationedPage * 2 + rowIndex;
                if (absoluteIndex < stationedList.size()) {
                    StationedPokemonEntry entry = stationedList.get(absoluteIndex);
                    ClientPlayNetworking.send(new WithdrawStationedPokemonPayload(entry.type(), entry.locationId(), entry.pokemonUuid()));
                    // After removal the page is not clamped, so an emptied last page shows "Sin
                    // asignar" until the player pages back.
                    stationedList.remove(entry);
                }
            }
            // floorMod keeps the page in 0..8: previous from 0 gives 8, next from 8 gives 0.
            case "achievement:previous" -> achievementPage = Math.floorMod(achievementPage - 1, ACHIEVEMENT_BRANCHES.length);
            case "achievement:next" -> achievementPage = Math.floorMod(achievementPage + 1, ACHIEVEMENT_BRANCHES.length);
            // Covers every action string not matched above, including "".
            default -> {
                // Prefix match, so any suffix after "confirm:Retirar" triggers the same
                // withdrawal.
                if (action.startsWith("confirm:Retirar") && !stationedList.isEmpty()) {
                    // Picks the second row of the current page, or the last entry if that index is
                    // past the end: with 3 entries on page 1, min(3, 2) selects index 2.
                    StationedPokemonEntry entry = stationedList.get(Math.min(stationedPage * 2 + 1, stationedList.size() - 1));
                    ClientPlayNetworking.send(new WithdrawStationedPokemonPayload(entry.type(), entry.locationId(), entry.pokemonUuid()));
                    stationedList.remove(entry);
                }
                // Returns without initApproved, so the layout is not refitted here.
                return;
            }
        }
        // Reached after navigation, paging, berry and withdraw cases, refitting the canvas for the
        // possibly new activeTab.
        initApproved();
    }

    /**
     * Canvas-path click handling: converts the mouse position into canvas coordinates and tests
     * the close area, then each layout button in order.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Only the tab-based path passes clicks to the widgets.
        if (!useApprovedLayout()) return super.method_25402(mouseX, mouseY, button);
        // Inverse of screenX: with layoutX 8 and scale 0.75, mouse x 83 maps back to canvas x 100.
        int localX = Math.round((float) ((mouseX - layoutX) / layoutScale));
        int localY = Math.round((float) ((mouseY - layoutY) / layoutScale));
        // A fixed canvas rectangle, 24 wide and 26 high at 202,14, closes the screen before any
        // layout button is tested.
        if (localX >= 202 && localX < 226 && localY >= 14 && localY < 40) { method_25419(); return true; }
        // The layout is looked up again per click, matching whatever page activeTab now selects.
        JsonObject layout = ApprovedGymCanvas.layout(approvedPhoneKey());
        for (JsonElement element : layout.getAsJsonArray("buttons")) {
            JsonObject rectObj = element.getAsJsonObject();
            int[] rect = ApprovedGymCanvas.rect(rectObj);
            // Rects are half-open, so a click on the right or bottom edge misses that button; the
            // first matching button wins.
            if (localX >= rect[0] && localX < rect[0] + rect[2] && localY >= rect[1] && localY < rect[1] + rect[3]) {
                // The tap sound plays before the action runs, including for actions that leave the
                // screen.
                if (field_22787 != null) field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.PHONE_TAP, 1f));
                String action = ApprovedGymCanvas.string(rectObj, "action", "");
                approvedPhoneAction(action);
                return true;
            }
        }
        // Clicks that hit nothing are still reported as handled.
        return true;
    }

    /**
     * Draws the "well" background at canvas coordinates.
     */
    private void panel(class_332 context, int x, int y, int width, int height) {
        OdysseyVisualKit.drawV2(context, "well", x, y, width, height);
    }

    /**
     * Loads an icon by name from the shared texture folder and draws it at the given size.
     */
    private void icon(class_332 context, String name, int x, int y, int width, int height) {
        OdysseyGuiGraphicsHelper.drawScaledTexture(context,
            class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + name + ".png"),
            x, y, width, width, height, height);
    }

    /**
     * Draws the canvas page: dims the window, then inside a pushed matrix translated to layoutX,
     * layoutY and scaled by layoutScale draws the layout, the page-specific overlays and the
     * feedback line, all in canvas units.
     */
    private void renderApproved(class_332 context, int mouseX, int mouseY, float delta) {
        context.method_25294(0, 0, field_22789, field_22790, 0x88000000);
        // The push here is matched by the pop before super.method_25394, so widgets draw unscaled.
        context.method_51448().method_22903(); context.method_51448().method_46416(layoutX, layoutY, 0f); context.method_51448().method_22905(layoutScale, layoutScale, 1f);
        String key = approvedPhoneKey(); JsonObject layout = ApprovedGymCanvas.layout(key);
        // A one-element array lets the lambda below count its calls, since a captured local must
        // be effectively final.
        int[] slot = {0};
        // renderPhoneDisplay calls the lambda once per model slot; on the assigned page the n-th
        // call draws entry stationedPage × 2 + n inset by 4 pixels. Text passes through
        // approvedPhoneText, and the mouse is handed in canvas coordinates.
        ApprovedGymCanvas.renderPhoneDisplay(context, field_22793, layout, ApprovedGymCanvas.string(layout, "title", "TELÉFONO ODYSSEY"),
            (target, rect) -> { int i = slot[0]++; if (key.equals("phone_assigned")) { int id = stationedPage * 2 + i; if (id < stationedList.size()) CobblemonModelWidgetHelper.renderPokemonSlot(context, stationedList.get(id).species(), rect[0] + 4, rect[1] + 4, rect[2] - 8, rect[3] - 8, 1.1f); } },
            this::approvedPhoneText, Math.round((mouseX - layoutX) / layoutScale), Math.round((mouseY - layoutY) / layoutScale));
        // Research rows and achievement tiers are drawn over the layout after it, so they sit on
        // top.
        if (activeTab == 6) renderResearchProgress(context);
        // On the profile page draws a 32-pixel element for the local player at canvas 182,64
        // through class_7532, only when a player exists.
        if (key.equals("phone_profile") && field_22787 != null && field_22787.field_1724 != null)
            class_7532.method_52722(context, field_22787.field_1724.method_52814(), 182, 64, 32);
        if (activeTab == 7) renderAchievementProgress(context);
        // Centred at canvas x 120, inside the scaled transform, for 3500 ms after feedbackTime.
        if (!feedbackMessage.isBlank() && System.currentTimeMillis() - feedbackTime < 3500) context.method_25300(field_22793, feedbackMessage, 120, 303, 0xFFEAF7FF);
        // Pops the transform before the base render so widgets use screen coordinates.
        context.method_51448().method_22909(); super.method_25394(context, mouseX, mouseY, delta);
    }

    /**
     * Lists research rows from researchData, 25 pixels apart starting at canvas y 80.
     */
    private void renderResearchProgress(class_332 context) {
        int y = 80;
        for (String row : researchData.split(";")) {
            // Fields are '|'-separated with limit -1, so trailing empty fields are kept and count
            // toward the six required.
            String[] p = row.split("\\|", -1);
            // Rows with fewer than six fields are skipped; once y passes 300 the rest are skipped
            // too, so at most nine rows show (y = 80 … 280).
            if (p.length < 6 || y > 300) continue;
            String title = p[1].length() > 23 ? p[1].substring(0, 22) + "." : p[1];
            context.method_51433(field_22793, title, 24, y, 0xFFEAF7FF, false);
            // When both numbers parse, progress is capped at the goal: "12" of "10" shows 10/10;
            // otherwise the raw text is kept.
            String current = p[3]; try { current = String.valueOf(Math.min(Integer.parseInt(p[3]), Integer.parseInt(p[4]))); } catch (NumberFormatException ignored) {}
            context.method_51433(field_22793, current + "/" + p[4] + " " + ("LISTA".equals(p[5]) ? "§aLISTA" : "§7ACTIVA"), 24, y + 10, 0xFF99B0BF, false);
            // y only advances for drawn rows, so skipped rows leave no gap.
            y += 25;
        }
    }

    /**
     * Shows the branch at achievementPage: its page number, icon, name and up to three tiers with
     * progress bars, or two hint lines when the branch has no rows.
     */
    private void renderAchievementProgress(class_332 context) {
        String branch = ACHIEVEMENT_BRANCHES[achievementPage];
        List<AchievementTier> tiers = achievementTiers(branch);
        context.method_25300(field_22793, "RAMA " + (achievementPage + 1) + " / " + ACHIEVEMENT_BRANCHES.length, 120, 67, 0xFFA08BA5);
        renderAchievementBranchIcon(context, branch, 25, 75);
        context.method_25300(field_22793, branch, 128, 82, 0xFFEA31E2);
        if (tiers.isEmpty()) {
            context.method_25300(field_22793, "Aún no hay progreso en esta rama.", 120, 159, 0xFFA08BA5);
            context.method_25300(field_22793, "Completa acciones de Odyssey para avanzar.", 120, 171, 0xFFA08BA5);
            return;
        }
        // Tiers are stacked 68 pixels apart from y 100, so the third starts at 236.
        int y = 100;
        // Only the three lowest tiers show, since achievementTiers sorts ascending.
        for (int i = 0, count = Math.min(3, tiers.size()); i < count; i++, y += 68) {
            AchievementTier tier = tiers.get(i);
            // "LISTA" or "COMPLETADO", ignoring case, turns the bar gold and the label LISTO.
            boolean complete = "LISTA".equalsIgnoreCase(tier.status()) || "COMPLETADO".equalsIgnoreCase(tier.status());
            OdysseyVisualKit.drawV2(context, "well", 22, y, 196, 62);
            context.method_51433(field_22793, "NIVEL " + tier.tier() + " · " + shortAchievementText(tier.title(), 22), 30, y + 7, 0xFFFFD470, false);
            context.method_51433(field_22793, shortAchievementText(tier.description(), 30), 30, y + 19, 0xFF99B0BF, false);
            int current = Math.min(tier.current(), tier.goal());
            // A goal of 0 or less counts as full; otherwise 7 of 10 gives 0.7.
            float ratio = tier.goal() <= 0 ? 1.0f : Math.min(1.0f, (float) current / tier.goal());
            context.method_25294(30, y + 32, 210, y + 38, 0xFF162E3B);
            // The fill is 178 × ratio pixels inside the 180-wide track: 0.7 gives round(124.6) =
            // 125.
            context.method_25294(31, y + 33, 31 + Math.round(178.0f * ratio), y + 37, complete ? 0xFFFFD470 : 0xFF53CFAB);
            context.method_51433(field_22793, current + " / " + tier.goal(), 30, y + 44, 0xFFEAF7FF, false);
            String status = (complete ? "§aLISTO" : "§7EN CURSO") + " §f· +" + tier.coins();
            // Right-aligns the status and coin reward so its end sits at canvas x 210.
            context.method_51433(field_22793, status, 210 - field_22793.method_1727(status), y + 44, 0xFFEAF7FF, false);
        }
    }
    /**
     * Order sets page numbers: achievementPage 0 is the first name, and the count of nine is the
     * wrap length used with floorMod.
     */
    private static final String[] ACHIEVEMENT_BRANCHES = {"EXPLORACIÓN", "INCURSIONES", "TEAM GO ROCKET", "GIMNASIOS", "PODER MAX", "SOMBRAS", "RESCATES SHADOW", "FOTODISCOS", "CRÓNICAS LOST LORE"};

    /**
     * Maps each branch name to an icon texture; an unknown name gets the fallback icon.
     */
    private void renderAchievementBranchIcon(class_332 context, String branch, int x, int y) {
        String icon = switch (branch) {
            case "EXPLORACIÓN" -> "pokestop_marker";
            case "INCURSIONES" -> "raid_pass";
            case "TEAM GO ROCKET" -> "radar";
            case "GIMNASIOS" -> "gym";
            case "PODER MAX" -> "power_spot";
            case "SOMBRAS" -> "lure";
            case "RESCATES SHADOW" -> "purification_crystal";
            case "FOTODISCOS" -> "photodisc";
            case "CRÓNICAS LOST LORE" -> "mystery_component";
            default -> "pokeball_header";
        };
        OdysseyGuiGraphicsHelper.drawTextureExact(context, class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/" + icon + ".png"), x, y, 14, 14);
    }

    /**
     * Builds AchievementTier records from achievementData rows
     * "branch|title|description|tier|current|goal|status|coins", keeping only rows whose branch
     * matches ignoring case.
     */
    private List<AchievementTier> achievementTiers(String branch) {
        ArrayList<AchievementTier> tiers = new ArrayList<>();
        for (String row : achievementData.split(";")) {
            // Limit -1 keeps trailing empty fields, so a row with an empty last field still has
            // eight parts.
            String[] parts = row.split("\\|", -1);
            // Short rows and other branches are skipped; an empty achievementData yields one empty
            // row and so no tiers.
            if (parts.length < 8 || !branch.equalsIgnoreCase(parts[0])) continue;
            try { tiers.add(new AchievementTier(parts[1], parts[2], Integer.parseInt(parts[3]),
                    Integer.parseInt(parts[4]), Integer.parseInt(parts[5]), parts[6],
                    Integer.parseInt(parts[7]))); }
            catch (NumberFormatException ignored) {}
        }
        // Sorting by tier number puts level 1 first regardless of row order in the data.
        tiers.sort((a, b) -> Integer.compare(a.tier(), b.tier()));
        return tiers;
    }

    /**
     * Text longer than maxLength keeps maxLength − 1 characters plus '.': a 25-character title
     * with limit 22 becomes 21 characters and a dot.
     */
    private String shortAchievementText(String text, int maxLength) {
        return text.length() <= maxLength ? text : text.substring(0, maxLength - 1) + ".";
    }

    /**
     * Finished statuses map to one colour, "BLOQUEADO" to grey, anything else to the default.
     */
    private int achievementStatusColor(String status) {
        if ("LISTA".equalsIgnoreCase(status) || "COMPLETADO".equalsIgnoreCase(status)) return 0xFFEF0600;
        if ("BLOQUEADO".equalsIgnoreCase(status)) return 0xFFA08BA5;
        return 0xFF533E4D;
    }

    /**
     * Same status grouping as achievementStatusColor, returning colour-coded labels.
     */
    private String achievementStatusLabel(String status) {
        if ("LISTA".equalsIgnoreCase(status) || "COMPLETADO".equalsIgnoreCase(status)) return "§aLISTO";
        if ("BLOQUEADO".equalsIgnoreCase(status)) return "§7BLOQUEADO";
        return "§bACTIVO";
    }
    /**
     * Replaces the layout's sample texts with live data. Matching is by exact text or prefix and
     * depends on the page key; a value with no match is returned unchanged.
     */
    private String approvedPhoneText(String value) {
        String key = approvedPhoneKey();
        // The team icon is replaced only for the three known teams; any other team, including
        // null, gets the phone icon.
        if (value.equals("icon:mystic")) return "icon:" + (team != null && (team.equalsIgnoreCase("MYSTIC") || team.equalsIgnoreCase("VALOR") || team.equalsIgnoreCase("INSTINCT")) ? team.toLowerCase(Locale.ROOT) : "phone");
        // The layout's sample trainer name is swapped for the real one on every page.
        if (value.equals("Rowan")) return trainerName;
        if (value.startsWith("Puntos Max:")) return "Puntos Max: " + maxParticles + " MP";
        if (value.startsWith("Pokécoins:")) return "Pokécoins: " + pokecoins;
        // The second Pokécoins test is never reached, since the page-independent check above
        // already handles that prefix.
        if (key.equals("phone_profile")) {
            if (value.startsWith("Equipo Mystic")) return "Equipo " + (team == null || team.equalsIgnoreCase("NONE") ? "libre" : team);
            if (value.startsWith("Pokécoins:")) return "Pokécoins: " + pokecoins;
            if (value.equals("Consulta tus Pokémon asignados")) return stationedList.size() + " Pokémon asignados";
            if (value.equals("Cambia tus Pokémon desde la PC")) return party.size() + " Pokémon · " + maxParticles + " MP";
        }
        // On the nearby page the three sample place names map to POI slots 0 to 2, and their
        // subtitle lines become live owner, type or availability text.
        if (key.equals("phone_nearby")) {
            String[] defaults = {"Gimnasio del Faro", "Nodo del Bosque", "Poképarada de la Plaza"};
            // A sample name whose POI is missing becomes "Sin puntos cercanos".
            for (int i = 0; i < defaults.length; i++) if (value.equals(defaults[i])) return i < nearbyPois.size() ? nearbyPois.get(i).name() : "Sin puntos cercanos";
            // && binds tighter than ||, so each subtitle is blanked when its own POI slot is
            // missing: the first when the list is empty, the third when it holds fewer than three.
            if (value.equals("Equipo Mystic · 120 m") && nearbyPois.isEmpty() || value.equals("Combate Max · 340 m") && nearbyPois.size() < 2 || value.equals("Disponible · 85 m") && nearbyPois.size() < 3) return "";
            if (value.equals("Equipo Mystic · 120 m") && !nearbyPois.isEmpty()) { PoiEntry poi = nearbyPois.get(0); return poi.ownerTeam() + " · " + poi.distanceBlocks() + " m " + relativeDirection(poi.direction()); }
            if (value.equals("Combate Max · 340 m") && nearbyPois.size() > 1) { PoiEntry poi = nearbyPois.get(1); return poi.type() + " · " + poi.distanceBlocks() + " m " + relativeDirection(poi.direction()); }
            if (value.equals("Disponible · 85 m") && nearbyPois.size() > 2) { PoiEntry poi = nearbyPois.get(2); return "Disponible · " + poi.distanceBlocks() + " m " + relativeDirection(poi.direction()); }
        }
        // The photo count comes from the capture service and is shown against 30.
        if (key.equals("phone_camera") && value.equals("Fotos guardadas: 0")) return "Fotos guardadas: " + OdysseyCameraCaptureService.capturedPhotoCount() + " / 30";
        if (key.equals("phone_assigned")) {
            // The page label counts two entries per page: 5 entries give (5 + 1)/2 = 3 pages.
            if (value.equals("Página 1")) return (stationedPage + 1) + " / " + Math.max(1, (stationedList.size() + 1) / 2);
            // The two sample names and locations stand for the page's first and second entries.
            int first = stationedPage * 2;
            if (value.equals("Dragonite")) return first < stationedList.size() ? stationedList.get(first).displayName() : "Sin asignar";
            if (value.equals("Snorlax")) return first + 1 < stationedList.size() ? stationedList.get(first + 1).displayName() : "Sin asignar";
            if (value.equals("Gimnasio del Faro")) return first < stationedList.size() ? stationedList.get(first).locationName() : "";
            if (value.equals("Nodo del Bosque")) return first + 1 < stationedList.size() ? stationedList.get(first + 1).locationName() : "";
            if (value.equals("Defendiendo gimnasio")) return first < stationedList.size() ? (stationedList.get(first).type().equalsIgnoreCase("GYM") ? "Defendiendo gimnasio" : "Asignado al nodo") : "";
            if (value.equals("Asignado al nodo")) return first + 1 < stationedList.size() ? (stationedList.get(first + 1).type().equalsIgnoreCase("GYM") ? "Defendiendo gimnasio" : "Asignado al nodo") : "";
        }
        return value;
    }
    /**
     * Turns a compass code into a direction relative to where the player faces; unknown codes, or
     * no player, come back as "· " plus the code.
     */
    private String relativeDirection(String worldDirection) {
        String[] directions = {"N", "NE", "E", "SE", "S", "SO", "O", "NO"};
        int index = Arrays.asList(directions).indexOf(worldDirection);
        if (index < 0 || field_22787 == null || field_22787.field_1724 == null) return "· " + worldDirection;
        // Adds 180 to the yaw and reduces it mod 360; Java's % keeps the sign, so a negative yaw
        // can stay negative here and is handled below.
        float yaw = (field_22787.field_1724.method_36454() + 180f) % 360f;
        // Each code is 45 degrees times its index; subtracting the yaw and adding 360 before the
        // last mod keeps the result in 0..360. Example: "E" is 90 and a shifted yaw of 0 gives 90.
        float relative = ((index * 45f - yaw) % 360f + 360f) % 360f;
        String[] labels = {"↑ frente", "↗ frente-der", "→ derecha", "↘ atrás-der", "↓ atrás", "↙ atrás-izq", "← izquierda", "↖ frente-izq"};
        // Adding 22.5 centres each 45-degree sector: 90 gives floor(112.5/45) = 2, "→ derecha";
        // 350 gives 8, which % 8 wraps to "↑ frente".
        return labels[(int) Math.floor((relative + 22.5f) / 45f) % 8];
    }

    /**
     * Draws the profile directly in canvas coordinates: team icon for known teams, name, team,
     * then three 41-pixel panels for coins, stationed count and party.
     */
    private void renderApprovedProfile(class_332 context) {
        String teamId = team == null ? "" : team.toLowerCase(Locale.ROOT);
        // Only the three known team names get an icon; other values leave the space empty.
        if (teamId.equals("mystic") || teamId.equals("valor") || teamId.equals("instinct")) icon(context, teamId, 188, 66, 40, 32);
        context.method_51433(field_22793, trainerName, 242, 73, 0xFFFFD06E, false);
        context.method_51433(field_22793, "Equipo " + ((teamId.isBlank() || teamId.equals("none")) ? "libre" : team), 242, 92, 0xFFFFFFFF, false);
        panel(context, 178, 124, 314, 41);
        context.method_51433(field_22793, "Pokécoins: " + pokecoins, 187, 130, 0xFFFFFFFF, false);
        context.method_51433(field_22793, "Monedas disponibles", 187, 144, 0xFF9BB5C2, false);
        panel(context, 178, 168, 314, 41);
        context.method_51433(field_22793, "Gimnasios y nodos", 187, 174, 0xFFFFFFFF, false);
        context.method_51433(field_22793, stationedList.size() + " Pokémon asignados", 187, 188, 0xFF9BB5C2, false);
        panel(context, 178, 212, 314, 41);
        context.method_51433(field_22793, "Tu equipo Pokémon", 187, 218, 0xFFFFFFFF, false);
        context.method_51433(field_22793, party.size() + " en la party · " + maxParticles + " partículas Max", 187, 232, 0xFF9BB5C2, false);
    }

    /**
     * Lists up to four points in 43-pixel panels, 48 pixels apart from canvas y 65; an empty list
     * shows one notice panel.
     */
    private void renderApprovedNearby(class_332 context) {
        // The loop below draws nothing for an empty list, so the notice is the only content in
        // that case.
        if (nearbyPois.isEmpty()) { panel(context, 178, 65, 314, 50); context.method_51433(field_22793, "No hay puntos cercanos", 187, 80, 0xFFCCDDE8, false); }
        for (int i = 0; i < Math.min(4, nearbyPois.size()); i++) {
            PoiEntry poi = nearbyPois.get(i); int top = 65 + i * 48;
            panel(context, 178, top, 314, 43);
            context.method_51433(field_22793, poi.name(), 187, top + 7, 0xFFFFFFFF, false);
            context.method_51433(field_22793, poi.type() + " · " + poi.distanceBlocks() + " m", 187, top + 22, 0xFF9BB5C2, false);
        }
    }

    /**
     * Draws up to two stationed entries for stationedPage in 103-pixel panels 109 apart, then the
     * page counter at the bottom.
     */
    private void renderApprovedAssigned(class_332 context) {
        if (stationedList.isEmpty()) { panel(context, 8, 51, 496, 239); context.method_25300(field_22793, "No tienes Pokémon asignados", 256, 156, 0xFFCCDDE8); }
        // Uses the same two-per-page indexing as approvedPhoneAction, so row 1 on page 1 is entry
        // 3.
        for (int row = 0; row < 2; row++) {
            int index = stationedPage * 2 + row;
            if (index >= stationedList.size()) break;
            StationedPokemonEntry entry = stationedList.get(index);
            int top = 52 + row * 109;
            panel(context, 8, top, 496, 103);
            CobblemonModelWidgetHelper.renderPokemonSlot(context, entry.species(), 35, top + 8, 76, 76, 1.1f);
            context.method_51433(field_22793, entry.displayName(), 120, top + 12, 0xFFFFD06E, false);
            context.method_51433(field_22793, entry.locationName(), 120, top + 32, 0xFFFFFFFF, false);
            context.method_51433(field_22793, entry.type().equalsIgnoreCase("GYM") ? "Defendiendo gimnasio" : "Asignado al nodo", 120, top + 52, 0xFF9BB5C2, false);
            context.method_51433(field_22793, "No disponible para combatir", 120, top + 70, 0xFFDC8888, false);
        }
        // Rounds up for two per page, with at least one page so an empty list shows "1 / 1".
        int total = Math.max(1, (stationedList.size() + 1) / 2);
        context.method_25300(field_22793, (stationedPage + 1) + " / " + total, 256, 291, 0xFF6E8793);
    }

    /**
     * Returns false for this base-class query on every tab and in both layout paths.
     */
    @Override
    public boolean method_25421() { return false; }
}
