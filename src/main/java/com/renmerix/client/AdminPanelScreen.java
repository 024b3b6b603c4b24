/*
 * Client-side admin panel that turns the server's colon- and pipe-encoded gym, defender and player
 * lists from an OpenAdminPanelPayload into records. It lets an operator send actions back as
 * AdminPanelActionPayload packets. Drawing runs down one of two paths chosen by useApproved(). The
 * canvas path scales a fixed 512x336 layout, draws it with ApprovedGymCanvas and OdysseyVisualKit,
 * and hit-tests its own AdminControl list in the mouse-click handler. The other path builds
 * OdysseyGuiButton widgets over a centered 340x224 dialog. All handlers share activeTab and the
 * gym, player, arena, defender-page and raid selections, and updatePayload re-parses and rebuilds
 * the screen while keeping the chosen player by UUID.
 */
package com.renmerix.client;

import com.renmerix.arena.ArenaStudioManager;
import com.renmerix.gym.AdminRaidCatalog;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.network.AdminPanelActionPayload;
import com.renmerix.network.OpenAdminPanelPayload;

import java.util.ArrayList;
import java.util.List;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_410;
import net.minecraft.class_437;

@Environment(EnvType.CLIENT)
public final class AdminPanelScreen extends class_437 {

    /**
     * Size of the centered dialog used by the widget-based layout; both init and render derive
     * left/top from it.
     */
    public static final int DIALOG_W = 340;
    public static final int DIALOG_H = 224;

    /**
     * Static, so the last tab survives closing and reopening the panel within the same client
     * session; only tabs 0 to 3 are ever stored here.
     */
    private static int rememberedTab = 0;
    /**
     * Static like rememberedTab; the constructor clamps it against the current arena count before
     * use.
     */
    private static int rememberedArenaIndex = 0;

    private OpenAdminPanelPayload payload;

    private int activeTab = rememberedTab; // 0: Gyms, 1: Players, 2: Server, 3: Structures, 4: Defenders, 5: Raid

    /**
     * The canvas layout and its click handler hard-code the same page size of 6.
     */
    private static final int ARENAS_PER_PAGE = 6;
    private int selectedArenaIndex = rememberedArenaIndex;
    /**
     * Zero-based page of the arena catalogue; selectArena keeps it equal to selectedArenaIndex /
     * ARENAS_PER_PAGE.
     */
    private int arenaPage = 0;
    /**
     * Page of the defenders tab, four defenders per page; reset when switching tabs.
     */
    private int defenderPage = 0;
    /**
     * Index into AdminRaidCatalog.TYPES; the raid-tab arrows wrap it within that array.
     */
    private int raidType = 3;
    /**
     * May run past either end of the species list (the arrows and the ±10 buttons never clamp it);
     * every read wraps it with Math.floorMod.
     */
    private int raidSpeciesIndex = 0;
    private List<String> raidSpecies = List.of();
    /**
     * Cache key for raidSpecies; starting empty forces the first refresh to load the list.
     */
    private String raidTypeForSpecies = "";
    /**
     * Reloads the species list only when the selected type changed since the last load, and then
     * restarts at the first species, so repeated calls during rendering do not re-query the
     * catalog.
     */
    private void refreshRaidSpecies() { String type = AdminRaidCatalog.TYPES[raidType]; if (!type.equals(raidTypeForSpecies)) { raidSpecies = AdminRaidCatalog.species(type); raidTypeForSpecies = type; raidSpeciesIndex = 0; } }
    /**
     * Wraps the free-running index into range, e.g. index -1 with 12 species gives 11 and index 14
     * gives 2; yields "" when the type has no species.
     */
    private String raidTestSpecies() { refreshRaidSpecies(); return raidSpecies.isEmpty() ? "" : raidSpecies.get(Math.floorMod(raidSpeciesIndex, raidSpecies.size())); }
    /**
     * Builds "TYPE|species"; the raid buttons append "|now" or "|egg" as the action's extra data.
     */
    private String raidTestData() { return AdminRaidCatalog.TYPES[raidType] + "|" + raidTestSpecies(); }

    // Parsed data lists
    private final List<GymEntry> gyms = new ArrayList<>();
    /**
     * Filled from payload.defendersData() on each parse; the UI treats these as the defenders of
     * the payload's gym.
     */
    private final List<DefenderEntry> defenders = new ArrayList<>();
    private int selectedGymIndex = 0;

    private final List<PlayerEntry> players = new ArrayList<>();
    private int selectedPlayerIndex = 0;

    /**
     * Clamps the remembered arena to the current catalogue and derives its page before parsing the
     * payload.
     */
    public AdminPanelScreen(OpenAdminPanelPayload payload) {
        super(class_2561.method_43470("Panel Administrativo Odyssey"));
        this.payload = payload;
        // With 8 arenas and a remembered index of 13 the index becomes 7 and the page 7 / 6 = 1;
        // an empty catalogue gives index 0.
        this.selectedArenaIndex = Math.min(this.selectedArenaIndex, Math.max(0, ArenaStudioManager.ARENAS.size() - 1)); this.arenaPage = this.selectedArenaIndex / ARENAS_PER_PAGE;
        parseData();
    }

    /**
     * Replaces the data while the screen stays open; widgets or controls are rebuilt so their
     * captured targets match the new lists.
     */
    public void updatePayload(OpenAdminPanelPayload newPayload) {
        this.payload = newPayload;
        this.parseData();
        this.method_37067();
        this.method_25426();
    }

    /**
     * Rebuilds all three lists from scratch; any entry that is too short or has a non-numeric
     * number field is skipped silently, and null or blank input leaves a list empty.
     */
    private void parseData() {
        gyms.clear();
        if (payload.gymsList() != null && !payload.gymsList().isBlank()) {
            String[] parts = payload.gymsList().split("\\|");
            for (String part : parts) {
                if (part.isBlank()) continue;
                String[] split = part.split(":");
                // Full form: id, name, team, distance, x, y, z, dimension, owner. A namespaced
                // dimension splits into two fields, so with ten or more fields fields 7 and 8 are
                // rejoined and the owner is taken from the last field. E.g.
                // "g1:North:VALOR:40:10:64:-5:minecraft:overworld:Owner" gives dim
                // "minecraft:overworld" and owner "Owner".
                if (split.length >= 9) {
                    try {
                        gyms.add(new GymEntry(
                                split[0],
                                split[1],
                                split[2],
                                Integer.parseInt(split[3]),
                                Integer.parseInt(split[4]),
                                Integer.parseInt(split[5]),
                                Integer.parseInt(split[6]),
                                split.length >= 10 ? split[7] + ":" + split[8] : split[7],
                                split[split.length - 1]
                        ));
                    } catch (Exception ignored) {}
                } else if (split.length >= 4) {
                    // Short form carrying only id, name, team and distance; coordinates become 0,
                    // the dimension the overworld and the owner label fixed.
                    try {
                        gyms.add(new GymEntry(
                                split[0],
                                split[1],
                                split[2],
                                Integer.parseInt(split[3]),
                                0, 0, 0,
                                "minecraft:overworld",
                                "Servidor"
                        ));
                    } catch (Exception ignored) {}
                }
            }
        }

        defenders.clear();
        if (payload.defendersData() != null && !payload.defendersData().isBlank()) {
            String[] parts = payload.defendersData().split("\\|");
            for (String part : parts) {
                if (part.isBlank()) continue;
                String[] split = part.split(":");
                if (split.length >= 5) {
                    try {
                        // Needs 5 fields; a namespaced species ("cobblemon:pikachu") adds a sixth, so
                        // motivation and pending are read from the end and the namespace is dropped.
                        // Boolean.parseBoolean gives false for anything other than "true"
                        // (case-insensitive), and a bad motivation number drops the row.
                        int n = split.length;
                        // E.g. "uuid:Name:cobblemon:pikachu:80:false" has n = 6, giving species
                        // "pikachu", motivation 80 and not pending.
                        defenders.add(new DefenderEntry(split[0], split[1], split[n - 3], Integer.parseInt(split[n - 2]), Boolean.parseBoolean(split[n - 1])));
                    } catch (Exception ignored) {}
                }
            }
        }

        // Captured before clearing so the same player stays selected after a refresh; Math.min
        // guards an index left past a shorter list.
        String oldSelectedUuid = players.isEmpty() ? "" : players.get(Math.min(selectedPlayerIndex, players.size() - 1)).uuid();
        players.clear();
        if (payload.playersData() != null && !payload.playersData().isBlank()) {
            String[] parts = payload.playersData().split("\\|");
            for (String part : parts) {
                if (part.isBlank()) continue;
                String[] split = part.split(":");
                if (split.length >= 4) {
                    try {
                        players.add(new PlayerEntry(split[0], split[1], split[2], Integer.parseInt(split[3])));
                    } catch (Exception ignored) {}
                }
            }
        }
        // Falls back to the first player when the previous one is gone or no player was selected.
        selectedPlayerIndex = 0;
        for (int i = 0; i < players.size(); i++) {
            if (players.get(i).uuid().equals(oldSelectedUuid)) {
                selectedPlayerIndex = i;
            }
        }

        // Re-selects the gym named by the payload (case-insensitive, first match), or the first
        // gym if none matches. An index chosen with the arrows persists across an update only when
        // the new payload names that gym.
        selectedGymIndex = 0;
        for (int i = 0; i < gyms.size(); i++) {
            if (gyms.get(i).gymId().equalsIgnoreCase(payload.gymId())) {
                selectedGymIndex = i;
                break;
            }
        }
    }

    @Override
    protected void method_25426() {
        // When the canvas path is active the widget layout below is skipped entirely.
        if (useApproved()) { initApproved(); return; }
        // Centers the dialog, e.g. a 480-wide screen gives left = (480 - 340) / 2 = 70.
        int left = (this.field_22789 - DIALOG_W) / 2;
        int top = (this.field_22790 - DIALOG_H) / 2;

        // Top close button
        this.method_37063(OdysseyGuiButton.createCloseButton(left + DIALOG_W - 18, top + 6, button -> method_25419()));

        // Navigation tabs below the title bar
        int tabW = 76;
        int tabY = top + 28;
        // The active tab is marked with a gold star prefix; each tab button rebuilds the whole
        // screen through switchTab.
        this.method_37063(new OdysseyGuiButton(left + 12, tabY, tabW, 18, class_2561.method_43470(activeTab == 0 ? "§6✦ 🏰 Gimnasios" : "🏰 Gimnasios"), button -> switchTab(0), OdysseyGuiButton.ButtonStyle.DARK));
        this.method_37063(new OdysseyGuiButton(left + 12 + tabW + 6, tabY, tabW, 18, class_2561.method_43470(activeTab == 1 ? "§6✦ 👥 Jugadores" : "👥 Jugadores"), button -> switchTab(1), OdysseyGuiButton.ButtonStyle.DARK));
        this.method_37063(new OdysseyGuiButton(left + 12 + (tabW + 6) * 2, tabY, tabW, 18, class_2561.method_43470(activeTab == 2 ? "§6✦ ⚙ Servidor" : "⚙ Servidor"), button -> switchTab(2), OdysseyGuiButton.ButtonStyle.DARK));
        this.method_37063(new OdysseyGuiButton(left + 12 + (tabW + 6) * 3, tabY, 70, 18, class_2561.method_43470(activeTab == 3 ? "§6✦ Estructuras" : "Estructuras"), button -> switchTab(3), OdysseyGuiButton.ButtonStyle.DARK));

        // Any tab value other than 0 to 2 falls through to the structures layout here.
        if (activeTab == 0) {
            initGymTab(left, top);
        } else if (activeTab == 1) {
            initPlayersTab(left, top);
        } else if (activeTab == 2) {
            initServerTab(left, top);
        } else {
            initStructuresTab(left, top);
        }
    }

    /**
     * Clears all widgets and re-runs init, since each tab adds a different widget set; the tab is
     * also stored statically for the next opening.
     */
    private void switchTab(int tab) {
        this.activeTab = tab;
        rememberedTab = tab;
        this.method_37067();
        this.method_25426();
    }

    /**
     * Clamps to [0, size - 1] (0 for an empty catalogue), remembers it and moves the page to the
     * one holding it, e.g. index 9 gives page 1.
     */
    private void selectArena(int index) { selectedArenaIndex = Math.max(0, Math.min(index, Math.max(0, ArenaStudioManager.ARENAS.size() - 1))); rememberedArenaIndex = selectedArenaIndex; arenaPage = selectedArenaIndex / ARENAS_PER_PAGE; }

    /**
     * Button callbacks capture finalGymId and finalGym when the tab is built, so they act on the
     * gym selected at that moment. With no parsed gyms the payload's own gym id is used.
     */
    private void initGymTab(int left, int top) {
        String gymId = payload.gymId();
        GymEntry gym = !gyms.isEmpty() && selectedGymIndex < gyms.size() ? gyms.get(selectedGymIndex) : null;
        if (gym != null) {
            gymId = gym.gymId();
        }
        String finalGymId = gymId;
        final GymEntry finalGym = gym;

        // Gym Selection Carousel (if multiple gyms)
        if (gyms.size() > 1) {
            // The arrows only move the index and ask the server for that gym's data; bounds are
            // checked so the index stays inside the list.
            this.method_37063(new OdysseyGuiButton(left + 12, top + 44, 18, 16, class_2561.method_43470("◀"), b -> {
                if (selectedGymIndex > 0) {
                    selectedGymIndex--;
                    // Request gym scan
                    sendAction("REFRESH_GYM", gyms.get(selectedGymIndex).gymId(), "");
                }
            }, OdysseyGuiButton.ButtonStyle.DARK));
            this.method_37063(new OdysseyGuiButton(left + DIALOG_W - 30, top + 44, 18, 16, class_2561.method_43470("▶"), b -> {
                if (selectedGymIndex < gyms.size() - 1) {
                    selectedGymIndex++;
                    sendAction("REFRESH_GYM", gyms.get(selectedGymIndex).gymId(), "");
                }
            }, OdysseyGuiButton.ButtonStyle.DARK));
        }

        // Action Buttons Row 1 (y + 76)
        this.method_37063(new OdysseyGuiButton(left + 12, top + 76, 68, 18, class_2561.method_43470("✈ TP"), b -> {
            sendAction("TELEPORT_GYM", finalGymId, "");
            method_25419();
        }, OdysseyGuiButton.ButtonStyle.BLUE));

        // Opens the naming screen at the gym's coordinates, or at the origin block position when
        // no gym entry was parsed.
        this.method_37063(new OdysseyGuiButton(left + 12 + 72, top + 76, 80, 18, class_2561.method_43470("✏ Renombrar"), b -> {
            String name = finalGym != null ? finalGym.name() : payload.gymName();
            class_2338 pos = finalGym != null ? new class_2338(finalGym.x(), finalGym.y(), finalGym.z()) : class_2338.field_10980;
            if (this.field_22787 != null) {
                this.field_22787.method_1507(new GymNamingScreen(finalGymId, name, pos, true));
            }
        }, OdysseyGuiButton.ButtonStyle.YELLOW));

        this.method_37063(new OdysseyGuiButton(left + 12 + 72 + 84, top + 76, 76, 18, class_2561.method_43470("💖 100%"), b -> {
            sendAction("RESTORE_MOTIVATION", finalGymId, "");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(left + 12 + 72 + 84 + 80, top + 76, 80, 18, class_2561.method_43470("🧹 Vaciar"), b -> {
            sendAction("CLEAR_GYM", finalGymId, "");
        }, OdysseyGuiButton.ButtonStyle.RED));

        // Action Buttons Row 2 (y + 97) - Team Switcher
        int currentY = top + 97;
        this.method_37063(new OdysseyGuiButton(left + 12, currentY, 74, 16, class_2561.method_43470("§9Mystic"), b -> {
            sendAction("SET_GYM_TEAM", finalGymId, "MYSTIC");
        }, OdysseyGuiButton.ButtonStyle.BLUE));
        this.method_37063(new OdysseyGuiButton(left + 12 + 78, currentY, 74, 16, class_2561.method_43470("§cValor"), b -> {
            sendAction("SET_GYM_TEAM", finalGymId, "VALOR");
        }, OdysseyGuiButton.ButtonStyle.RED));
        this.method_37063(new OdysseyGuiButton(left + 12 + 156, currentY, 74, 16, class_2561.method_43470("§eInstinct"), b -> {
            sendAction("SET_GYM_TEAM", finalGymId, "INSTINCT");
        }, OdysseyGuiButton.ButtonStyle.YELLOW));
        this.method_37063(new OdysseyGuiButton(left + 12 + 234, currentY, 82, 16, class_2561.method_43470("§7Neutral"), b -> {
            sendAction("SET_GYM_TEAM", finalGymId, "NONE");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        // Kick buttons beside each listed defender
        int defendersY = top + 128;
        // At most four kick buttons, on the same rows renderGymTab draws (top + 128, 20 pixels
        // apart); each sends the defender's player UUID as extra data.
        for (int i = 0; i < defenders.size() && i < 4; i++) {
            DefenderEntry def = defenders.get(i);
            int kickY = defendersY + i * 20;
            this.method_37063(new OdysseyGuiButton(left + DIALOG_W - 84, kickY, 72, 16, class_2561.method_43470("§c✕ Expulsar"), b -> {
                sendAction("KICK_DEFENDER", finalGymId, def.playerUuid());
            }, OdysseyGuiButton.ButtonStyle.RED));
        }

        // Bottom row Raid Actions
        int raidY = top + DIALOG_H - 24;
        // Both raid buttons send fixed values: tier "5" for the egg, species "charizard" for the
        // boss.
        this.method_37063(new OdysseyGuiButton(left + 12, raidY, 150, 18, class_2561.method_43470("⏳ Huevo T5 (30m)"), b -> {
            sendAction("START_RAID_EGG", finalGymId, "5");
        }, OdysseyGuiButton.ButtonStyle.DARK));
        this.method_37063(new OdysseyGuiButton(left + 12 + 164, raidY, 150, 18, class_2561.method_43470("👾 Boss T5 (Charizard)"), b -> {
            sendAction("START_RAID_BOSS", finalGymId, "charizard");
        }, OdysseyGuiButton.ButtonStyle.DARK));
    }

    /**
     * With no players only the tab and close buttons exist, and renderPlayersTab shows the empty
     * message.
     */
    private void initPlayersTab(int left, int top) {
        if (players.isEmpty()) return;

        // Navigation Carousel for players
        if (players.size() > 1) {
            // Each arrow clamps the index and then rebuilds, so the action buttons below capture
            // the newly selected player.
            this.method_37063(new OdysseyGuiButton(left + 14, top + 48, 20, 18, class_2561.method_43470("◀"), b -> {
                if (selectedPlayerIndex > 0) selectedPlayerIndex--;
                this.method_37067();
                this.method_25426();
            }, OdysseyGuiButton.ButtonStyle.DARK));
            this.method_37063(new OdysseyGuiButton(left + DIALOG_W - 34, top + 48, 20, 18, class_2561.method_43470("▶"), b -> {
                if (selectedPlayerIndex < players.size() - 1) selectedPlayerIndex++;
                this.method_37067();
                this.method_25426();
            }, OdysseyGuiButton.ButtonStyle.DARK));
        }

        // Safe to index because the list is non-empty here and parseData and the arrows keep the
        // index in range.
        PlayerEntry player = players.get(selectedPlayerIndex);

        // Actions for the selected player
        int actionY = top + 104;
        this.method_37063(new OdysseyGuiButton(left + 14, actionY, 98, 20, class_2561.method_43470("§9Asignar Mystic"), b -> {
            sendAction("SET_PLAYER_TEAM", player.uuid(), "MYSTIC");
        }, OdysseyGuiButton.ButtonStyle.BLUE));
        this.method_37063(new OdysseyGuiButton(left + 120, actionY, 98, 20, class_2561.method_43470("§cAsignar Valor"), b -> {
            sendAction("SET_PLAYER_TEAM", player.uuid(), "VALOR");
        }, OdysseyGuiButton.ButtonStyle.RED));
        this.method_37063(new OdysseyGuiButton(left + 226, actionY, 98, 20, class_2561.method_43470("§eAsignar Instinct"), b -> {
            sendAction("SET_PLAYER_TEAM", player.uuid(), "INSTINCT");
        }, OdysseyGuiButton.ButtonStyle.YELLOW));

        this.method_37063(new OdysseyGuiButton(left + 14, actionY + 28, 310, 20, class_2561.method_43470("🔄 Reiniciar Selección (Pedir Equipo)"), b -> {
            sendAction("RESET_PLAYER_TEAM", player.uuid(), "");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(left + 14, actionY + 54, 150, 20, class_2561.method_43470("📜 Dar Contrato de Equipo"), b -> {
            sendAction("GIVE_CONTRACT", player.uuid(), "");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(left + 14 + 160, actionY + 54, 150, 20, class_2561.method_43470("🛡 Retirar sus Defensores"), b -> {
            sendAction("RECALL_PLAYER_DEFENDERS", player.uuid(), "");
        }, OdysseyGuiButton.ButtonStyle.DARK));
    }

    /**
     * Server-wide actions carry empty target ids; only the refresh button names a gym.
     */
    private void initServerTab(int left, int top) {
        int colX = left + 20;
        int colY = top + 68;

        this.method_37063(new OdysseyGuiButton(colX, colY, 300, 22, class_2561.method_43470("⚡ Desatascar Pokémon (Unstuck / Recall All)"), b -> {
            sendAction("UNSTUCK", "", "");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(colX, colY + 30, 300, 22, class_2561.method_43470("🎯 Probar Fase de Captura (Honor Ball Minigame)"), b -> {
            sendAction("TEST_CATCH", "", "");
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(colX, colY + 60, 300, 22, class_2561.method_43470("🌐 Abrir Selección de Equipo para Mí"), b -> {
            sendAction("OPEN_TEAM_SELECTION_SELF", "", "");
            method_25419();
        }, OdysseyGuiButton.ButtonStyle.DARK));

        this.method_37063(new OdysseyGuiButton(colX, colY + 90, 300, 22, class_2561.method_43470("🔄 Recargar Datos del Servidor"), b -> {
            // Refreshes the payload's gym, not the one picked in the gym carousel.
            sendAction("REFRESH_GYM", payload.gymId(), "");
        }, OdysseyGuiButton.ButtonStyle.DARK));
    }

    /**
     * Draws nothing when the arena catalogue is empty.
     */
    private void initStructuresTab(int left, int top) {
        List<ArenaStudioManager.ArenaDefinition> arenas = ArenaStudioManager.ARENAS;
        if (arenas.isEmpty()) return;
        // Re-clamps in case ArenaStudioManager.ARENAS changed size since the index was stored.
        selectArena(selectedArenaIndex);
        arenaPage = selectedArenaIndex / ARENAS_PER_PAGE;
        // Ceiling division, e.g. 14 arenas give (14 + 5) / 6 = 3 pages.
        int totalPages = (arenas.size() + ARENAS_PER_PAGE - 1) / ARENAS_PER_PAGE;

        // Paging jumps to the first arena of the previous or next page, clamped to the first and
        // last page, then rebuilds the buttons.
        this.method_37063(new OdysseyGuiButton(left + 14, top + 63, 22, 18, class_2561.method_43470("◀"), b -> {
            selectArena(Math.max(0, arenaPage - 1) * ARENAS_PER_PAGE);
            this.method_37067();
            this.method_25426();
        }, OdysseyGuiButton.ButtonStyle.DARK));
        this.method_37063(new OdysseyGuiButton(left + DIALOG_W - 36, top + 63, 22, 18, class_2561.method_43470("▶"), b -> {
            selectArena(Math.min(totalPages - 1, arenaPage + 1) * ARENAS_PER_PAGE);
            this.method_37067(); this.method_25426();
        }, OdysseyGuiButton.ButtonStyle.DARK));
        // Only the current page's arenas get buttons; with 14 arenas page 2 shows indices 12 and
        // 13.
        for (int i = arenaPage * ARENAS_PER_PAGE; i < Math.min(arenas.size(), (arenaPage + 1) * ARENAS_PER_PAGE); i++) {
            final int arena = i;
            // i % ARENAS_PER_PAGE turns the global index into the row on its page, 18 pixels
            // apart; names are trimmed to 276 pixels.
            this.method_37063(new OdysseyGuiButton(left + 20, top + 87 + (i % ARENAS_PER_PAGE) * 18, 300, 16,
                    class_2561.method_43470((i == selectedArenaIndex ? "§6● " : "§7○ ") + field_22793.method_27523(arenas.get(i).displayName(), 276)),
                    b -> { selectArena(arena); method_37067(); method_25426(); }, OdysseyGuiButton.ButtonStyle.DARK));
        }
        // Each bottom action sends the selected arena id (or none for return) and closes the
        // panel.
        this.method_37063(new OdysseyGuiButton(left + 12, top + DIALOG_H - 23, 98, 18, class_2561.method_43470("✈ Visitar / Editar"), b -> { sendAction("ARENA_VISIT", selectedArenaId(), ""); method_25419(); }, OdysseyGuiButton.ButtonStyle.BLUE));
        this.method_37063(new OdysseyGuiButton(left + 116, top + DIALOG_H - 23, 108, 18, class_2561.method_43470("💾 Guardar plantilla"), b -> { sendAction("ARENA_SAVE", selectedArenaId(), ""); method_25419(); }, OdysseyGuiButton.ButtonStyle.YELLOW));
        this.method_37063(new OdysseyGuiButton(left + 230, top + DIALOG_H - 23, 98, 18, class_2561.method_43470("↩ Volver"), b -> { sendAction("ARENA_RETURN", "", ""); method_25419(); }, OdysseyGuiButton.ButtonStyle.DARK));
    }

    /**
     * Returns "" for an empty catalogue and clamps a stale index to the last arena.
     */
    private String selectedArenaId() {
        List<ArenaStudioManager.ArenaDefinition> arenas = ArenaStudioManager.ARENAS; return arenas.isEmpty() ? "" : arenas.get(Math.min(selectedArenaIndex, arenas.size()-1)).id();
    }

    /**
     * Every admin action goes through this single packet with a type, a target and an extra field;
     * unused fields are sent as empty strings.
     */
    private void sendAction(String actionType, String targetId, String extraData) {
        ClientPlayNetworking.send(new AdminPanelActionPayload(actionType, targetId, extraData));
    }

    @Override
    public void method_25394(class_332 guiGraphics, int mouseX, int mouseY, float partialTick) {
        // The canvas path draws everything itself, including the controls, so the widget rendering
        // below is skipped.
        if (useApproved()) { renderApproved(guiGraphics, mouseX, mouseY, partialTick); return; }
        this.method_25420(guiGraphics, mouseX, mouseY, partialTick);

        int left = (this.field_22789 - DIALOG_W) / 2;
        int top = (this.field_22790 - DIALOG_H) / 2;

        // Theme fog & background
        OdysseyGuiGraphicsHelper.drawModalWindow(guiGraphics, left, top, DIALOG_W, DIALOG_H, 0xFF00B4D8, "PANEL DE ADMINISTRACIÓN ODYSSEY", 0xFFEAB308, "✦");
        // The title is drawn over the modal frame after it, offset to sit beside the header icon.
        guiGraphics.method_25303(this.field_22793, "§6§l✦ PANEL DE ADMINISTRACIÓN ODYSSEY", left + 28, top + 9, 0xFFFFFF);

        if (activeTab == 0) {
            renderGymTab(guiGraphics, left, top);
        } else if (activeTab == 1) {
            renderPlayersTab(guiGraphics, left, top);
        } else if (activeTab == 2) {
            renderServerTab(guiGraphics, left, top);
        } else {
            renderStructuresTab(guiGraphics, left, top);
        }

        // Called last so the tab widgets are drawn on top of the panel contents.
        super.method_25394(guiGraphics, mouseX, mouseY, partialTick);
    }

    /**
     * Falls back to the payload's gym name and team when no gym entry was parsed; a blank name
     * shows a default title.
     */
    private void renderGymTab(class_332 guiGraphics, int left, int top) {
        int gymX = left + DIALOG_W / 2;
        GymEntry gym = !gyms.isEmpty() && selectedGymIndex < gyms.size() ? gyms.get(selectedGymIndex) : null;
        String name = gym != null ? gym.name() : (payload.gymName().isBlank() ? "Gimnasio Territorial" : payload.gymName());
        String team = gym != null ? gym.team() : payload.gymTeam();

        String teamColor;
        // Any team string other than the three names, including "NONE", is shown as neutral.
        switch (team.toUpperCase()) {
            case "MYSTIC" -> teamColor = "§9Mystic";
            case "VALOR" -> teamColor = "§cValor";
            case "INSTINCT" -> teamColor = "§eInstinct";
            default -> teamColor = "§7Neutral";
        }

        // Adds a 1-based position such as " (2/5)" only when there is more than one gym.
        String indexStr = gyms.size() > 1 ? " (" + (selectedGymIndex + 1) + "/" + gyms.size() + ")" : "";
        guiGraphics.method_25300(this.field_22793, "§f§l" + name + indexStr + " §7(" + teamColor + "§7)", gymX, top + 48, 0xFFFFFF);

        if (gym != null) {
            // Strips the namespace, e.g. "minecraft:the_nether" shows as "the_nether".
            String dimShort = gym.dim().contains(":") ? gym.dim().substring(gym.dim().indexOf(':') + 1) : gym.dim();
            // A negative distance is shown as another dimension instead of a number of meters.
            String distStr = gym.distance() >= 0 ? gym.distance() + "m" : "otra dim";
            String details = "§e📍 X: §f" + gym.x() + " §eY: §f" + gym.y() + " §eZ: §f" + gym.z() + " §7(" + dimShort + ") §8| §b" + distStr + " §8| §7Dueño: §f" + gym.ownerName();
            guiGraphics.method_25300(this.field_22793, details, gymX, top + 63, 0xCCCCCC);
        }

        // Defenders List Column
        guiGraphics.method_25303(this.field_22793, "§bDefensores Activos (" + defenders.size() + "/6):", left + 12, top + 117, 0x88DDFF);
        int defendersY = top + 128;

        // An empty gym gets a placeholder box in place of defender rows.
        if (defenders.isEmpty()) {
            guiGraphics.method_25294(left + 12, defendersY, left + DIALOG_W - 12, defendersY + 50, 0x500F172A);
            guiGraphics.method_25300(this.field_22793, "§7Gimnasio desocupado. Listo para ser reclamado.", gymX, defendersY + 20, 0x94A3B8);
        } else {
            // Only the first four defenders fit; the header still counts all of them.
            for (int i = 0; i < defenders.size() && i < 4; i++) {
                DefenderEntry def = defenders.get(i);
                int rowY = defendersY + i * 20;
                guiGraphics.method_25294(left + 12, rowY, left + DIALOG_W - 88, rowY + 16, 0x600F172A);

                // Motivation indicator bar
                int barW = 40;
                // Motivation is clamped to 0 to 100 and scaled to the 40-pixel bar, e.g. 65 gives
                // (int)(40 * 0.65) = 26 pixels.
                int motivationW = (int) (barW * (Math.max(0, Math.min(100, def.motivation())) / 100f));
                // Green above 50, yellow above 20, red at 20 or below; the percentage text uses
                // the same color.
                int color = def.motivation() > 50 ? 0xFF22C55E : (def.motivation() > 20 ? 0xFFEAB308 : 0xFFEF4444);
                guiGraphics.method_25294(left + 160, rowY + 5, left + 160 + barW, rowY + 11, 0xFF334155);
                guiGraphics.method_25294(left + 160, rowY + 5, left + 160 + motivationW, rowY + 11, color);

                // Species ids are shown with underscores as spaces in upper case, e.g. "mr_mime"
                // becomes "MR MIME".
                String species = def.species().replace("_", " ").toUpperCase();
                String trainer = def.playerName();
                guiGraphics.method_25303(this.field_22793, "§e#" + (i + 1) + " §f" + species, left + 16, rowY + 4, 0xFFFFFF);
                guiGraphics.method_25303(this.field_22793, "§7" + trainer, left + 90, rowY + 4, 0x94A3B8);
                guiGraphics.method_25303(this.field_22793, def.motivation() + "%", left + 205, rowY + 4, color);
            }
        }
    }

    /**
     * Shows the selected player's name, team and defender count, or a message when no players were
     * sent.
     */
    private void renderPlayersTab(class_332 guiGraphics, int left, int top) {
        int centerX = left + DIALOG_W / 2;
        if (players.isEmpty()) {
            guiGraphics.method_25300(this.field_22793, "§7No hay jugadores conectados en el servidor.", centerX, top + 80, 0x94A3B8);
            return;
        }

        // The index is valid here because parseData and the arrows keep it inside the non-empty
        // list.
        PlayerEntry player = players.get(selectedPlayerIndex);
        guiGraphics.method_25300(this.field_22793, "§6Entrenador " + (selectedPlayerIndex + 1) + " de " + players.size(), centerX, top + 52, 0xFFAA00);

        int boxY = top + 68;
        guiGraphics.method_25294(left + 14, boxY, left + DIALOG_W - 14, boxY + 32, 0x600F172A);
        guiGraphics.method_25294(left + 14, boxY, left + 16, boxY + 32, 0xFF38BDF8);

        String teamColor;
        switch (player.team().toUpperCase()) {
            case "MYSTIC" -> teamColor = "§9Equipo Mystic";
            case "VALOR" -> teamColor = "§cEquipo Valor";
            case "INSTINCT" -> teamColor = "§eEquipo Instinct";
            default -> teamColor = "§7Sin equipo (NONE)";
        }

        guiGraphics.method_25303(this.field_22793, "§fEntrenador: §a§l" + player.name(), left + 22, boxY + 5, 0xFFFFFF);
        guiGraphics.method_25303(this.field_22793, "§7Afiliación: " + teamColor, left + 22, boxY + 17, 0xCCCCCC);
        guiGraphics.method_25303(this.field_22793, "§7Defensores: §e" + player.gymDefendersCount() + " Pokémon", left + 180, boxY + 17, 0xCCCCCC);
    }

    private void renderServerTab(class_332 guiGraphics, int left, int top) {
        int centerX = left + DIALOG_W / 2;
        guiGraphics.method_25300(this.field_22793, "§6§lHERRAMIENTAS DE SERVIDOR Y DIAGNÓSTICO", centerX, top + 50, 0xFFD700);

        // The server's status string is shown as sent, without trimming.
        String stats = payload.serverStats();
        guiGraphics.method_25300(this.field_22793, "§7Estado: §f" + stats, centerX, top + 54, 0xAAAAAA);

        guiGraphics.method_25300(this.field_22793, "§8Mantenimiento integral, desatasco de cajas y minijuegos.", centerX, top + 190, 0x64748B);
    }

    /**
     * Shows at least one page, so an empty catalogue reads "(1/1)".
     */
    private void renderStructuresTab(class_332 guiGraphics, int left, int top) { List<ArenaStudioManager.ArenaDefinition> arenas = ArenaStudioManager.ARENAS; int pages = Math.max(1, (arenas.size() + ARENAS_PER_PAGE - 1) / ARENAS_PER_PAGE); guiGraphics.method_25300(this.field_22793, "§6§lCATÁLOGO DE ESTRUCTURAS  §7(" + (arenaPage + 1) + "/" + pages + ")", left + DIALOG_W / 2, top + 66, 0xFFD470); guiGraphics.method_25300(this.field_22793, "§7Guardar: solo la seleccionada y desde su estudio.", left + DIALOG_W / 2, top + 77, 0x99B0BF); }

    /**
     * Selects the canvas path in init, render and mouse clicks.
     */
    private boolean useApproved() { return true; }
    /** Each tab draws its own layout. Estructuras (3) takes one with no sample lines: its title and list are drawn over it. */
    private String approvedKey() { return switch (activeTab) { case 1 -> "admin_players"; case 2 -> "admin_server"; case 3, 4 -> "admin_defenders"; case 5 -> "admin_raid"; default -> "admin_gyms"; }; }
    /**
     * Fits the 512x336 design canvas inside the screen with 8 pixels of margin per side, never
     * enlarging it. E.g. a 400x300 screen gives min(384/512, 284/336) = 0.75, a 384x252 canvas,
     * and offsets (8, 24). The controls are then rebuilt in canvas coordinates.
     */
    private void initApproved() { method_37067(); float s = Math.min(1f, Math.min((field_22789 - 16f) / 512f, (field_22790 - 16f) / 336f)); approvedScale = s; approvedX = (field_22789 - Math.round(512f*s))/2; approvedY = (field_22790 - Math.round(336f*s))/2; buildAdminControls(); }
    /**
     * Passed to the canvas renderer as a text mapper: fixed sample strings in the layout are
     * swapped for the selected gym's name and team with the defender count, the selected player's
     * name and team, or the server status trimmed to 440 pixels. Any other text passes through
     * unchanged.
     */
    private String approvedText(String text) { if (activeTab == 0 && !gyms.isEmpty()) { GymEntry g = gyms.get(Math.min(selectedGymIndex, gyms.size()-1)); if (text.equals("Gimnasio del Faro")) return g.name(); if (text.equals("Mystic · 2 defensores")) return g.team()+" · "+defenders.size()+" defensores"; } if (activeTab == 1 && !players.isEmpty()) { PlayerEntry p = players.get(Math.min(selectedPlayerIndex, players.size()-1)); if (text.equals("Marisol")) return p.name(); if (text.equals("Equipo Mystic · En línea")) return "Equipo "+p.team()+" · En línea"; } if (activeTab == 2 && text.equals("Datos y permisos desde servidor")) return field_22793.method_27523(payload.serverStats(), 440); return text; }
    /**
     * Dims the whole screen, then pushes a matrix translated to the canvas origin and scaled, so
     * everything after it uses canvas coordinates. Hover is found by mapping the mouse back the
     * same way, e.g. scale 0.75, offset 8, mouse x 200 gives round(192 / 0.75) = 256. A hovered
     * control with the left button down draws as pressed, and disabled ones draw grey; the matrix
     * is popped at the end.
     */
    private float approvedScale = 1.0F; private int approvedX, approvedY; @Environment(EnvType.CLIENT) private record AdminControl(String label,int x,int y,int w,int h,Runnable run,boolean enabled) {} private final List<AdminControl> controls = new ArrayList<>(); private void renderApproved(class_332 g,int mx,int my,float pt){g.method_25294(0,0,field_22789,field_22790,0x88081420);g.method_51448().method_22903();g.method_51448().method_46416(approvedX,approvedY,0.0F);g.method_51448().method_22905(approvedScale,approvedScale,1.0F);ApprovedGymCanvas.render(g,field_22793,approvedKey(),"ADMIN",ApprovedGymCanvas.string(ApprovedGymCanvas.layout(approvedKey()),"title","ADMIN"),"SOLO PERSONAL AUTORIZADO","",(x,y)->{},this::approvedText,0.0F,0.0F);renderApprovedTabs(g);if(activeTab==3)renderApprovedStructures(g);else renderAdminContent(g);for(AdminControl b:controls){int lx=Math.round((mx-approvedX)/approvedScale),ly=Math.round((my-approvedY)/approvedScale);boolean h=lx>=b.x&&lx<b.x+b.w&&ly>=b.y&&ly<b.y+b.h;String st=!b.enabled?"disabled":h?(field_22787.field_1729.method_1608()?"pressed":"hover"):"normal";OdysseyVisualKit.drawV2(g,"action_admin_"+st,b.x,b.y,b.w,b.h);g.method_25300(field_22793,field_22793.method_27523(b.label,b.w-10),b.x+b.w/2,b.y+(b.h-8)/2,b.enabled?0xFFFFFFFF:0xFF91A5B0);}g.method_51448().method_22909();}
    /**
     * Only draws a button face and its trimmed label; clicks on these are matched by coordinates
     * in the mouse handler, not through the controls list.
     */
    private void approvedButton(class_332 g,String l,int x,int y,int w,int h){OdysseyVisualKit.drawV2(g,"action_admin_normal",x,y,w,h);g.method_51433(field_22793,field_22793.method_27523(l,w-10),x+5,y+(h-10)/2,0xFFEAF7FF,false);}
    /**
     * Tabs sit at x = 8 + i * 126, 118 wide and 26 high, the same geometry the click handler
     * tests. The structures tab also draws its own title bar and header icon, since its layout has
     * no sample lines.
     */
    private void renderApprovedTabs(class_332 g){String[] tabs={"Gimnasios","Jugadores","Servidor","Estructuras"};for(int i=0;i<4;i++)approvedButton(g,(activeTab==i?"✦ ":"")+tabs[i],8+i*126,51,118,26);if(activeTab==3){OdysseyVisualKit.drawV2(g,"title_admin",8,8,448,36);g.method_25293(class_2960.method_60655("cobble_go_odyssey","textures/gui/odyssey_v2/reutilizados/pokeball_header.png"),16,10,32,32,0.0F,0.0F,64,64,64,64);g.method_51433(field_22793,"ADMIN / ESTRUCTURAS",56,13,0xFFEAF7FF,false);g.method_51433(field_22793,"SOLO PERSONAL AUTORIZADO",57,31,0xFFE1E9F2,false);}}
    /**
     * Six rows per page, each 22 high on a 24-pixel pitch starting at y = 114; (size + 5) / 6 is
     * the page count rounded up. All coordinates here must match the structures branch of the
     * click handler.
     */
    private void renderApprovedStructures(class_332 g){List<ArenaStudioManager.ArenaDefinition>a=ArenaStudioManager.ARENAS;OdysseyVisualKit.drawV2(g,"well",8,85,496,204);int pages=Math.max(1,(a.size()+5)/6);g.method_51433(field_22793,"Catálogo de estructuras",20,96,0xFFEAF7FF,false);g.method_51433(field_22793,"Página "+(arenaPage+1)+"/"+pages+" · Selecciona una arena",286,96,0xFF99B0BF,false);for(int i=arenaPage*6;i<Math.min(a.size(),(arenaPage+1)*6);i++){int y=114+i%6*24;OdysseyVisualKit.drawV2(g,"card_normal",20,y,472,22);g.method_51433(field_22793,field_22793.method_27523((i==selectedArenaIndex?"● ":"○ ")+a.get(i).displayName(),350),30,y+6,i==selectedArenaIndex?0xFFFFD470:0xFFEAF7FF,false);g.method_51433(field_22793,field_22793.method_27523(a.get(i).id(),70),412,y+6,0xFF99B0BF,false);}approvedButton(g,"◀ Anterior",20,264,108,21);g.method_25300(field_22793,"Guarda desde su estudio",256,270,0xFF99B0BF);approvedButton(g,"Siguiente ▶",384,264,108,21);approvedButton(g,"↩ Volver",8,306,100,24);approvedButton(g,"✈ Visitar / Editar",116,306,178,24);approvedButton(g,"Guardar plantilla",302,306,202,24);}
    /**
     * Handles only the left button and maps the click into canvas coordinates. The top-right area
     * closes the screen. In the tab strip t = (x - 8) / 126 picks a tab, and the 8-pixel gap after
     * each tab is ignored, e.g. x = 140 gives tab 1 but x = 130 falls in the gap. Tabs other than
     * structures run the first control hit (a disabled one swallows the click). On structures a
     * row click selects (y - 114) / 24 on the page, paging selects the new page's first arena, the
     * bottom row sends an action and closes, and every other click is swallowed.
     */
    @Override public boolean method_25402(double rx,double ry,int b){if(!useApproved())return super.method_25402(rx,ry,b);if(b!=0)return false;int x=Math.round((float)((rx-approvedX)/approvedScale)),y=Math.round((float)((ry-approvedY)/approvedScale));if(x>=462&&x<504&&y>=8&&y<44){method_25419();return true;}if(y>=51&&y<77&&x>=8&&x<504){int t=(x-8)/126;if(t<4&&x<8+t*126+118){activeTab=t;rememberedTab=t;defenderPage=0;initApproved();return true;}}if(activeTab!=3){for(AdminControl b2:controls)if(x>=b2.x&&x<b2.x+b2.w&&y>=b2.y&&y<b2.y+b2.h){if(b2.enabled)b2.run.run();return true;}return super.method_25402(rx,ry,b);}if(x>=20&&x<492&&y>=114&&y<258){int i=arenaPage*6+(y-114)/24;if((y-114)%24<22&&i<ArenaStudioManager.ARENAS.size())selectArena(i);return true;}if(y>=264&&y<285){int pages=Math.max(1,(ArenaStudioManager.ARENAS.size()+5)/6);if(x>=20&&x<128)arenaPage=Math.max(0,arenaPage-1);if(x>=384&&x<492)arenaPage=Math.min(pages-1,arenaPage+1);selectArena(arenaPage*6);return true;}if(y>=306&&y<330){if(x>=8&&x<108){sendAction("ARENA_RETURN","","");method_25419();}else if(x>=116&&x<294){sendAction("ARENA_VISIT",selectedArenaId(),"");method_25419();}else if(x>=302&&x<504){sendAction("ARENA_SAVE",selectedArenaId(),"");method_25419();}return true;}return true;}
    /**
     * Uses the payload's gym when no gym list was parsed; otherwise relies on parseData keeping
     * the index inside the list.
     */
    private String selectedGymId(){return gyms.isEmpty()?payload.gymId():gyms.get(selectedGymIndex).gymId();}
    private String selectedGymName(){return gyms.isEmpty()?payload.gymName():gyms.get(selectedGymIndex).name();}
    /**
     * Every control is 24 canvas pixels high; only the label, position, width, action and enabled
     * flag vary.
     */
    private void control(String l,int x,int y,int w,Runnable r,boolean e){controls.add(new AdminControl(l,x,y,w,24,r,e));}
    /**
     * Opens a confirmation screen titled with the action label and naming the target (the selected
     * player on tab 1, otherwise the selected gym). Either answer returns to this same screen
     * instance, so the tab and selections survive, and the packet is sent only on confirm.
     */
    private void confirmAction(String l,String type,String target,String extra){field_22787.method_1507(new class_410(ok->{field_22787.method_1507(this);if(ok)sendAction(type,target,extra);},class_2561.method_43470(l),class_2561.method_43470(activeTab==1&&!players.isEmpty()?players.get(selectedPlayerIndex).name():selectedGymName())));}
    /**
     * The target is the selected player's UUID on tab 1 when players exist, otherwise the selected
     * gym id, read when clicked. The extra data is fixed when the control is built, which is why
     * the raid arrows rebuild the controls. A data refresh is sent at once with the gym id.
     * Teleport, own team selection and catch test send and close, and every other action asks for
     * confirmation first.
     */
    private void action(String l,String type,String extra,int x,int y,int w,boolean e){control(l,x,y,w,()->{String target=activeTab==1&&!players.isEmpty()?players.get(selectedPlayerIndex).uuid():selectedGymId();if(type.equals("REFRESH_GYM"))sendAction(type,selectedGymId(),extra);else if(type.equals("TELEPORT_GYM")){sendAction(type,target,extra);method_25419();}else if(type.equals("OPEN_TEAM_SELECTION_SELF")||type.equals("TEST_CATCH")){sendAction(type,target,extra);method_25419();}else confirmAction(l,type,target,extra);},e);}
    /**
     * Rebuilds the control list for the current tab; structures gets none because its clicks are
     * hard-coded. Tabs 4 and 5 get a back button to the gym tab, the others a close button.
     * Carousel arrows are enabled only when the step stays in range, e.g. index 0 of 3 disables
     * "<". The defenders tab is enabled only when the selected gym is exactly the payload's gym,
     * whose defenders were sent. Defender pages clamp to (size - 1) / 4, 0 when empty. The raid
     * type wraps, and ±10 needs more than 10 species.
     */
    private void buildAdminControls(){controls.clear();if(activeTab==3)return;boolean hasGym=!selectedGymId().isBlank();control(activeTab>=4?"VOLVER":"CERRAR",8,306,100,()->{if(activeTab>=4){activeTab=0;initApproved();}else method_25419();},true);if(activeTab==0||activeTab==1){boolean gym=activeTab==0;int index=gym?selectedGymIndex:selectedPlayerIndex;int count=gym?gyms.size():players.size();for(int d:new int[]{-1,1})control(d<0?"<":">",d<0?17:464,91,30,()->{if(gym){selectedGymIndex+=d;sendAction("REFRESH_GYM",selectedGymId(),"");}else selectedPlayerIndex+=d;initApproved();},index+d>=0&&index+d<count);if(gym){action("TELETRANSPORTE","TELEPORT_GYM","",8,133,244,hasGym);control("RENOMBRAR",260,133,244,()->{GymEntry e=gyms.isEmpty()?null:gyms.get(selectedGymIndex);field_22787.method_1507(new GymNamingScreen(selectedGymId(),selectedGymName(),e==null?class_2338.field_10980:new class_2338(e.x(),e.y(),e.z()),true));},hasGym);action("MOTIVACIÓN 100%","RESTORE_MOTIVATION","",8,164,244,hasGym);action("VACIAR GIMNASIO","CLEAR_GYM","",260,164,244,hasGym);String[] teams={"MYSTIC","VALOR","INSTINCT","NONE"};for(int i=0;i<4;i++)action(i==3?"NEUTRAL":teams[i],"SET_GYM_TEAM",teams[i],8+i*126,204,118,hasGym);control("DEFENSORES",8,241,244,()->{activeTab=4;defenderPage=0;initApproved();},hasGym&&selectedGymId().equals(payload.gymId()));control("INCURSIÓN",260,241,244,()->{activeTab=5;initApproved();},hasGym);}else{String[] teams={"MYSTIC","VALOR","INSTINCT"};for(int i=0;i<3;i++)action(teams[i],"SET_PLAYER_TEAM",teams[i],8+i*168,139,160,!players.isEmpty());action("REINICIAR EQUIPO","RESET_PLAYER_TEAM","",55,178,402,!players.isEmpty());action("DAR CONTRATO","GIVE_CONTRACT","",55,213,402,!players.isEmpty());action("RETIRAR DEFENSORES","RECALL_PLAYER_DEFENDERS","",55,248,402,!players.isEmpty());}}else if(activeTab==2){action("DESATASCAR POKÉMON","UNSTUCK","",24,120,464,true);action("PROBAR CAPTURA","TEST_CATCH","",24,157,464,true);action("ELEGIR MI EQUIPO","OPEN_TEAM_SELECTION_SELF","",24,194,464,true);action("ACTUALIZAR DATOS","REFRESH_GYM","",24,231,464,true);}else if(activeTab==4){defenderPage=Math.min(defenderPage,Math.max(0,(defenders.size()-1)/4));for(int i=defenderPage*4;i<Math.min(defenders.size(),defenderPage*4+4);i++){DefenderEntry d=defenders.get(i);control("EXPULSAR",368,114+i%4*42,124,()->confirmAction("Expulsar "+d.species(),"KICK_DEFENDER",selectedGymId(),d.playerUuid()),true);}control("ANTERIOR",20,278,110,()->{defenderPage--;initApproved();},defenderPage>0);control("SIGUIENTE",382,278,110,()->{defenderPage++;initApproved();},(defenderPage+1)*4<defenders.size());}else if(activeTab==5){refreshRaidSpecies();control("< TIPO",190,122,88,()->{raidType=Math.floorMod(raidType-1,AdminRaidCatalog.TYPES.length);buildAdminControls();},true);control("TIPO >",400,122,88,()->{raidType=(raidType+1)%AdminRaidCatalog.TYPES.length;buildAdminControls();},true);control("< JEFE",190,177,88,()->{raidSpeciesIndex--;buildAdminControls();},!raidSpecies.isEmpty());control("JEFE >",400,177,88,()->{raidSpeciesIndex++;buildAdminControls();},!raidSpecies.isEmpty());control("-10",286,177,48,()->{raidSpeciesIndex-=10;buildAdminControls();},raidSpecies.size()>10);control("+10",342,177,48,()->{raidSpeciesIndex+=10;buildAdminControls();},raidSpecies.size()>10);action("ACTIVAR AHORA","START_TEST_RAID",raidTestData()+"|now",24,245,222,hasGym&&!raidSpecies.isEmpty());action("CREAR HUEVO","START_TEST_RAID",raidTestData()+"|egg",260,245,222,hasGym&&!raidSpecies.isEmpty());action("FINALIZAR INCURSIÓN","END_RAID","",24,275,464,hasGym);}}
    /**
     * Dark body text trimmed to the given width, drawn without shadow.
     */
    private void adminText(class_332 g,String text,int x,int y,int width){g.method_51433(field_22793,field_22793.method_27523(text,width),x,y,0xFF264D63,false);}
    /**
     * Draws the tab-specific content over the canvas. The gym and player tabs show the selected
     * name or a placeholder. The defenders tab shows four entries per page with model, trainer,
     * motivation and pending recall, on the same 42-pixel rows as its kick buttons. The raid tab
     * shows the boss preview (shadow slot for SHADOW, a mega flag for MEGA), its label and name,
     * and a 1-based counter such as "3 / 12 jefes"; type index 5 gets its own note line.
     */
    private void renderAdminContent(class_332 g){if(activeTab==0||activeTab==1){OdysseyVisualKit.drawV2(g,"well",8,82,496,42);String t=activeTab==0?selectedGymId().isBlank()?"No hay gimnasios registrados":selectedGymName():players.isEmpty()?"No hay jugadores disponibles":players.get(selectedPlayerIndex).name();g.method_51433(field_22793,field_22793.method_27523(t,380),65,95,0xFFFFD470,false);}else if(activeTab==2){adminText(g,"Herramientas del servidor",20,91,470);adminText(g,payload.serverStats(),20,276,470);}else if(activeTab==4){adminText(g,selectedGymName()+" · "+defenders.size()+" defensores",20,85,470);if(defenders.isEmpty())adminText(g,"No hay defensores en este gimnasio.",20,118,470);for(int i=defenderPage*4;i<Math.min(defenders.size(),defenderPage*4+4);i++){DefenderEntry d=defenders.get(i);int y=107+i%4*42;OdysseyVisualKit.drawV2(g,"well",8,y,496,39);CobblemonModelWidgetHelper.renderPokemonSlot(g,d.species(),13,y+2,34,34,1f);g.method_51433(field_22793,field_22793.method_27523(d.species()+" · "+d.playerName(),300),56,y+7,0xFFFFFFFF,false);g.method_51433(field_22793,"Motivación "+d.motivation()+"%"+(d.isPending()?" · Retirada pendiente":""),56,y+22,0xFFB1C8D2,false);}}else if(activeTab==5){OdysseyVisualKit.drawV2(g,"well",8,85,496,220);g.method_51433(field_22793,field_22793.method_27523(selectedGymName(),460),24,96,0xFFFFD470,false);OdysseyVisualKit.drawV2(g,"card_normal",20,117,158,120);String sp=raidTestSpecies();if(!sp.isEmpty()){if("SHADOW".equals(AdminRaidCatalog.TYPES[raidType]))CobblemonModelWidgetHelper.renderShadowSlot(g,sp,24,121,150,112);else CobblemonModelWidgetHelper.renderRaidSlot(g,sp,24,121,150,112,"MEGA".equals(AdminRaidCatalog.TYPES[raidType]));}g.method_25300(field_22793,AdminRaidCatalog.LABELS[raidType],338,109,0xFFFFD470);g.method_25300(field_22793,field_22793.method_27523(RaidBossForm.displayName(sp),285),338,154,0xFFFFFFFF);g.method_51433(field_22793,raidSpecies.isEmpty()?"Sin especies disponibles":(Math.floorMod(raidSpeciesIndex,raidSpecies.size())+1)+" / "+raidSpecies.size()+" jefes",190,210,0xFFB1C8D2,false);g.method_51433(field_22793,raidType==5?"Oscuras: modo actual; revisión pendiente":"Activar ahora omite la espera del huevo.",190,226,0xFFB1C8D2,false);}}
    /**
     * Keeps the game running while the panel is open rather than pausing it.
     */
    @Override public boolean method_25421(){ return false; }
    /**
     * Escape closes the panel.
     */
    @Override public boolean method_25422(){ return true; }
    /**
     * One gym parsed from the payload. A negative distance is shown as another dimension, and the
     * short wire form leaves coordinates at 0.
     */
    @Environment(EnvType.CLIENT)
    public record GymEntry(String gymId, String name, String team, int distance, int x, int y, int z, String dim, String ownerName) {}
    /**
     * One defender of the payload's gym; species has any namespace already dropped, and motivation
     * is expected in 0 to 100 but is clamped when drawn.
     */
    @Environment(EnvType.CLIENT)
    public record DefenderEntry(String playerUuid, String playerName, String species, int motivation, boolean isPending) {}
    /**
     * One connected player; the selection is kept across updates by matching uuid.
     */
    @Environment(EnvType.CLIENT)
    public record PlayerEntry(String uuid, String name, String team, int gymDefendersCount) {}
}
