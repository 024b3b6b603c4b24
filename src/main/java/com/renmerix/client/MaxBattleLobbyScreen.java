/*
 * Shows the client-side lobby for a Max Battle and keeps it in step with the server. The lobby
 * payload carries the party, trainers, selected slots, countdown, boss, tier and cost. The party
 * is merged with the live Cobblemon client party, and the player picks up to six Dynamax-capable
 * members and toggles ready. State arrives through the constructor and updateLobbyState, which
 * parse the party before the selected slots because each selected slot is checked against the
 * party. Two views share this state: a scaled 512x336 lobby drawn and hit-tested in its own
 * coordinate space, and a party-editor dialog switched on by isEditingParty. Actions reach the
 * server as ToggleMaxBattleReady payloads carrying the spot position, ready flag and slot list,
 * and closeLobbySafely sends LeaveMaxBattleLobby.
 */
package com.renmerix.client;

import com.renmerix.cobblemon.CobblemonPartyAccessorImpl;
import com.renmerix.core.OdysseySounds;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.network.ConfirmMaxBattlePartyPayload;
import com.renmerix.network.LeaveMaxBattleLobbyPayload;
import com.renmerix.network.RequestOpenRaidPCPayload;
import com.renmerix.network.ToggleMaxBattleReadyPayload;
import com.renmerix.network.UpdateMaxBattleLobbyPayload;
import com.renmerix.powerspot.PowerSpotMinimonIntegration;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.item.PokemonItem;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.mojang.authlib.GameProfile;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1109;
import net.minecraft.class_1799;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_332;
import net.minecraft.class_437;
import net.minecraft.class_634;
import net.minecraft.class_640;
import net.minecraft.class_7532;
import net.minecraft.class_8685;

@Environment(EnvType.CLIENT)
public final class MaxBattleLobbyScreen extends class_437 {
    /**
     * Latest lobby payload from the server; replaced on each updateLobbyState and read for spot
     * position, boss, tier, cost and player cap.
     */
    private UpdateMaxBattleLobbyPayload payload;
    /**
     * Merged party list: entries parsed from the payload, with slots 1 to 6 then overwritten from
     * the live client party. Entries with higher slot numbers come only from the payload and are
     * labelled as PC entries in the editor.
     */
    private final List<PartyMember> fullParty = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    public record LobbyTrainer(String uuid, String name, boolean ready, int level) {}
    @Environment(EnvType.CLIENT)
    public record PartyMember(int slot, String uuid, String species, String display, int level, int currentHp, int maxHp, boolean shiny, boolean canDynamax, boolean isStationed) {
        public int getEstimatedCp() {
            // Rough power figure for display only, linear in level and max HP; for example level
            // 50 with 150 max HP gives 50*35 + 150*8 = 1750 + 1200 = 2950.
            return (level * 35) + (maxHp * 8);
        }
    }
    private final List<LobbyTrainer> trainers = new ArrayList<>();
    /**
     * Selected 1-based slot numbers in pick order, 0 meaning empty. Selections are packed at the
     * front, so an entry's index plus one is the rank shown in the editor, and
     * serializeSelectedSlots sends them in that order.
     */
    private final int[] selectedPartySlots = {0, 0, 0, 0, 0, 0};
    private boolean isReady = false;
    private boolean isEditingParty = false;
    /**
     * Page of the two-row trainer list in the scaled lobby; only values 0 and 1 are ever set.
     */
    private int trainerPage = 0;
    private int partyScrollOffset = 0;
    /**
     * Local time the current payload arrived; countdowns subtract the whole seconds elapsed since
     * then from baseCountdownSeconds.
     */
    private long clientReceiveTimeMs = System.currentTimeMillis();

    /**
     * Seconds left as sent by the server at receive time; a negative value means there is no
     * countdown and the timer reads "EN ESPERA".
     */
    private int baseCountdownSeconds = 60;
    /**
     * Last countdown second that played the timer sound, so the sound plays once per second
     * instead of once per frame.
     */
    private int lastPlayedCountdownSec = -1;

    private OdysseyGuiButton editTeamButton;
    private OdysseyGuiButton readyButton;
    /**
     * Scale and top-left offset of the 512x336 lobby layout, recomputed before every render and
     * every click so drawing and hit-testing always use the same transform.
     */
    private float approvedScale;
    private int approvedX;
    private int approvedY;

    /**
     * Time this lobby was last closed through closeLobbySafely; volatile so a read from another
     * thread sees the latest write.
     */
    public static volatile long LAST_CLOSED_TIME = 0L;

    public static final int DIALOG_W = 176;
    public static final int DIALOG_H = 222;
    /**
     * Asset package name passed to OdysseyGuiGraphicsHelper.pkgAsset for the dialog textures.
     */
    public static final String PKG = "03-lobby-combate-max";

    public MaxBattleLobbyScreen(UpdateMaxBattleLobbyPayload payload) {
        super(class_2561.method_43470("Lobby de Combate Max"));
        this.payload = payload;
        this.baseCountdownSeconds = payload.lobbyCountdownSeconds();
        this.clientReceiveTimeMs = System.currentTimeMillis();
        // Party must be parsed and refreshed before parseSelectedSlots, which drops any slot whose
        // member is missing, fainted, not Dynamax-capable or stationed.
        parseParty(payload.partyData());
        refreshPartyFromCobblemonClient();
        parseSelectedSlots(payload.selectedSlots());
        parseTrainers(payload.playersData());
        this.isReady = payload.isUserReady();
    }

    /**
     * Position of the spot this lobby belongs to, taken from the current payload and sent back in
     * every lobby payload.
     */
    public class_2338 getSpotPos() {
        return payload.spotPos();
    }

    /**
     * Applies a fresh server snapshot in place: resets the countdown base, rebuilds party,
     * trainers and selection, then relabels the ready button so its counts match the new trainer
     * list.
     */
    public void updateLobbyState(UpdateMaxBattleLobbyPayload newPayload) {
        this.payload = newPayload;
        this.baseCountdownSeconds = payload.lobbyCountdownSeconds();
        this.clientReceiveTimeMs = System.currentTimeMillis();
        parseParty(newPayload.partyData());
        refreshPartyFromCobblemonClient();
        parseTrainers(newPayload.playersData());
        // With two or fewer trainers the page marker is not drawn and the page click does nothing,
        // so the page resets to 0; otherwise a player left on page 1 would see two empty rows.
        if (trainers.size() <= 2) trainerPage = 0;
        parseSelectedSlots(newPayload.selectedSlots());
        this.isReady = newPayload.isUserReady();

        updateReadyButton();
    }

    // Entries are ';'-separated, fields ':'-separated:
    // slot:uuid:species:display:level:hp:maxHp[:shiny[:canDynamax[:stationed]]]
    private void parseParty(String partyData) {
        fullParty.clear();
        // A null or blank string leaves the party empty; the client refresh that follows can still
        // fill slots 1 to 6.
        if (partyData == null || partyData.isBlank()) return;
        for (String memberStr : partyData.split(";")) {
            if (memberStr.isBlank()) continue;
            String[] parts = memberStr.split(":");
            // Entries with fewer than seven fields are skipped, and a non-numeric slot, level or
            // HP throws and skips only that entry. For example
            // "1:ab:pikachu:Pikachu:25:40:50:true" gives slot 1, shiny true, with canDynamax and
            // stationed both false.
            if (parts.length >= 7) {
                try {
                    int slot = Integer.parseInt(parts[0]);
                    String uuid = parts[1];
                    String species = parts[2];
                    String display = parts[3];
                    int level = Integer.parseInt(parts[4]);
                    int hp = Integer.parseInt(parts[5]);
                    int maxHp = Integer.parseInt(parts[6]);
                    // The three optional flags default to false when absent, and
                    // Boolean.parseBoolean treats any text other than "true" (ignoring case) as
                    // false.
                    boolean shiny = parts.length > 7 && Boolean.parseBoolean(parts[7]);
                    boolean canDynamax = parts.length > 8 && Boolean.parseBoolean(parts[8]);
                    boolean stationed = parts.length > 9 && Boolean.parseBoolean(parts[9]);
                    fullParty.add(new PartyMember(slot, uuid, species, display, level, hp, maxHp, shiny, canDynamax, stationed));
                } catch (Exception ignored) {}
            }
        }
    }

    // Overwrites the first six slots with the live client party, keeping server-side flags
    private void refreshPartyFromCobblemonClient() {
        // Without the Cobblemon mod nothing is touched and the party stays exactly as parsed from
        // the payload.
        if (!FabricLoader.getInstance().isModLoaded("cobblemon")) return;
        try {
            ClientParty clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
            if (clientParty == null) return;

            // Client party index i maps to lobby slot i+1, matching the 1-based slots the server
            // uses.
            for (int i = 0; i < 6; i++) {
                Pokemon pokemon = clientParty.get(i);
                int slotIndex = i + 1;
                if (pokemon != null) {
                    // A missing species falls back to "pikachu" so later display-name and icon
                    // lookups always get a non-null species string.
                    String speciesStr = pokemon.getSpecies() != null ? pokemon.getSpecies().getName().toLowerCase() : "pikachu";
                    
                    // Counts as mega if the form name or any aspect contains "mega", or if
                    // persistent data holds a true mega_raid_reward flag.
                    boolean isMega = pokemon.getForm().getName().toLowerCase(Locale.ROOT).contains("mega") ||
                                     pokemon.getAspects().stream().anyMatch(a -> a.toLowerCase(Locale.ROOT).contains("mega")) ||
                                     (pokemon.getPersistentData() != null && pokemon.getPersistentData().method_10577("mega_raid_reward"));
                    boolean isShadow = pokemon.getAspects().contains("shadow");
                    String dName;
                    // A non-blank nickname always wins. Otherwise mega and shadow variants get a
                    // composed name from RaidBossForm, for example "Mega X oscuro" when both
                    // apply.
                    if (pokemon.getNickname() != null && !pokemon.getNickname().getString().isBlank()) {
                        dName = pokemon.getNickname().getString();
                    } else {
                        String baseName = RaidBossForm.displayName(speciesStr, false);
                        if (isMega && isShadow) {
                            dName = "Mega " + baseName + " oscuro";
                        } else if (isMega) {
                            dName = "Mega " + baseName;
                        } else if (isShadow) {
                            dName = baseName + " oscuro";
                        } else {
                            // Plain members use Cobblemon's own display name, falling back to the
                            // RaidBossForm name if that is null.
                            dName = pokemon.getDisplayName(false) != null ? pokemon.getDisplayName(false).getString() : baseName;
                        }
                    }
                    int lvl = pokemon.getLevel();
                    int hp = pokemon.getCurrentHealth();
                    int maxHp = pokemon.getMaxHealth();
                    boolean shiny = pokemon.getShiny();

                    boolean stationed = false;
                    boolean storedCanDynamax = false;
                    // Server flags are carried over by UUID match, so the server's stationed
                    // status and Dynamax verdict survive the client overwrite.
                    for (PartyMember m : fullParty) {
                        if (m.uuid().equals(pokemon.getUuid().toString())) {
                            stationed = m.isStationed();
                            storedCanDynamax = m.canDynamax();
                            break;
                        }
                    }

                    // Either source is enough: a true server flag or a true local isDynamaxRaidMon
                    // check marks the member as Dynamax-capable.
                    boolean canDynamax = storedCanDynamax || CobblemonPartyAccessorImpl.isDynamaxRaidMon(pokemon);

                    PartyMember member = new PartyMember(slotIndex, pokemon.getUuid().toString(), speciesStr, dName, lvl, hp, maxHp, shiny, canDynamax, stationed);
                    
                    // Replacement is keyed by slot number, not UUID: the first entry holding this
                    // slot is overwritten, otherwise the member is appended.
                    int foundIdx = -1;
                    for (int idx = 0; idx < fullParty.size(); idx++) {
                        if (fullParty.get(idx).slot() == slotIndex) {
                            foundIdx = idx;
                            break;
                        }
                    }
                    if (foundIdx >= 0) {
                        fullParty.set(foundIdx, member);
                    } else {
                        fullParty.add(member);
                    }
                } else {
                    // An empty client slot removes every entry with that slot number, so a
                    // server-listed member that is no longer in that party slot cannot be
                    // selected.
                    fullParty.removeIf(m -> m.slot() == slotIndex);
                }
            }
        } catch (Throwable ignored) {}
    }

    private void parseTrainers(String trainersData) {
        this.trainers.clear();
        if (trainersData == null || trainersData.isBlank()) return;
        for (String tStr : trainersData.split(";")) {
            if (tStr.isBlank()) continue;
            // Format is uuid:name:ready[:level]; entries with fewer than three fields are dropped,
            // and a missing or non-numeric level becomes 1.
            String[] parts = tStr.split(":");
            if (parts.length >= 3) {
                int lvl = 1;
                if (parts.length >= 4) {
                    try { lvl = Integer.parseInt(parts[3]); } catch (Exception ignored) {}
                }
                this.trainers.add(new LobbyTrainer(parts[0], parts[1], Boolean.parseBoolean(parts[2]), lvl));
            }
        }
    }

    private void parseSelectedSlots(String selectedSlotsData) {
        // Clears first, so a null or blank string means nothing is selected.
        Arrays.fill(selectedPartySlots, 0);
        if (selectedSlotsData == null || selectedSlotsData.isBlank()) return;
        try {
            // Slots are kept in the order sent and packed to the front, capped at six. Invalid
            // members are skipped: "3,9,5" with no slot 9 gives {3,5,0,0,0,0}. A non-numeric entry
            // throws and ends parsing but keeps slots already stored.
            String[] parts = selectedSlotsData.split(",");
            int count = 0;
            for (int i = 0; i < parts.length && count < 6; i++) {
                int slot = Integer.parseInt(parts[i].trim());
                PartyMember member = findMemberBySlot(slot);
                if (member != null && member.currentHp() > 0 && member.canDynamax() && !member.isStationed()) {
                    selectedPartySlots[count++] = slot;
                }
            }
        } catch (Exception ignored) {}
    }

    /**
     * Builds the comma list the server receives, skipping empty entries and keeping rank order:
     * {2,5,0,0,0,0} becomes "2,5", and no selection becomes an empty string.
     */
    private String serializeSelectedSlots() {
        ArrayList<String> parts = new ArrayList<>();
        for (int slot : selectedPartySlots) {
            if (slot > 0) parts.add(String.valueOf(slot));
        }
        return String.join(",", parts);
    }

    /**
     * Counts only selections that are still valid against the current party, so a member that
     * fainted or became stationed after being picked no longer counts toward the 6 limit or the
     * ready check.
     */
    private int countSelectedAlive() {
        int count = 0;
        for (int slot : selectedPartySlots) {
            if (slot > 0) {
                PartyMember member = findMemberBySlot(slot);
                if (member != null && member.currentHp() > 0 && member.canDynamax() && !member.isStationed()) count++;
            }
        }
        return count;
    }

    /**
     * Members listed in the editor: Dynamax-capable and not stationed. Fainted members are
     * included and drawn as fainted; the returned list comes from Stream.toList and cannot be
     * modified.
     */
    public List<PartyMember> getEligiblePartyMembers() {
        return fullParty.stream()
                .filter(m -> m.canDynamax() && !m.isStationed())
                .toList();
    }

    /**
     * Returns the 1-based pick position of a slot, or 0 when it is not selected.
     */
    private int getSelectionRank(int slot) {
        for (int i = 0; i < 6; i++) {
            if (selectedPartySlots[i] == slot) return i + 1;
        }
        return 0;
    }

    private void togglePartyMemberSelection(int slot) {
        // A selected slot is removed and later picks shift left to keep the array packed. For
        // example {4,2,7,0,0,0} minus slot 2 becomes {4,7,0,0,0,0}, so slot 7 drops from rank 3 to
        // rank 2.
        int rank = getSelectionRank(slot);
        if (rank > 0) {
            int index = rank - 1;
            selectedPartySlots[index] = 0;
            for (int i = index; i < 5; i++) {
                selectedPartySlots[i] = selectedPartySlots[i + 1];
            }
            selectedPartySlots[5] = 0;
            // Sounds need the client reference, which may still be null if the screen was never
            // initialised.
            if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_CANCEL, 1.0f));
        } else {
            PartyMember member = findMemberBySlot(slot);
            if (member == null) return;
            // Non-Dynamax members are refused with an error sound and an overlay message to the
            // player, and the selection is left unchanged.
            if (!member.canDynamax()) {
                if (this.field_22787 != null) {
                    this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
                    if (this.field_22787.field_1724 != null) {
                        this.field_22787.field_1724.method_7353(class_2561.method_43470("§c✕ Este Pokémon no puede participar en Combates Max (no puede usar Dinamax/Gigamax)."), true);
                    }
                }
                return;
            }
            // New picks fill the first empty entry, which after the shift on removal is the entry
            // right after the last pick; a full count of six valid picks plays the error sound
            // instead.
            if (countSelectedAlive() < 6) {
                for (int i = 0; i < 6; i++) {
                    if (selectedPartySlots[i] == 0) {
                        selectedPartySlots[i] = slot;
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_SELECT, 1.0f));
                        break;
                    }
                }
            } else {
                if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
            }
        }
    }

    /**
     * Sends the server a not-ready state with the current selection. It then registers a callback
     * that sends ConfirmMaxBattleParty for this spot and reopens this same screen instance, so its
     * parsed state is kept. The PC open request goes out only after that callback is registered.
     */
    public void requestOpenServerPC() {
        this.isReady = false;
        ToggleMaxBattleReadyPayload confirmPayload = new ToggleMaxBattleReadyPayload(payload.spotPos(), false, serializeSelectedSlots());
        ClientPlayNetworking.send(confirmPayload);

        RaidPartySelectContext.setRaidContext(true, true, () -> {
            ConfirmMaxBattlePartyPayload returnPayload = new ConfirmMaxBattlePartyPayload(payload.spotPos());
            ClientPlayNetworking.send(returnPayload);
            if (this.field_22787 != null) this.field_22787.method_1507(this);
        });
        ClientPlayNetworking.send(new RequestOpenRaidPCPayload(true));
    }

    /**
     * Enters the editor view with the list scrolled to the top and hides both widget buttons so
     * they do not draw over the dialog.
     */
    private void openPartyEditor() {
        this.partyScrollOffset = 0;
        this.isEditingParty = true;
        if (editTeamButton != null) editTeamButton.field_22764 = false;
        if (readyButton != null) readyButton.field_22764 = false;
    }

    /**
     * Leaves the editor, shows the widget buttons again and sends the current ready flag with the
     * edited selection, so the server always receives the edited team on close.
     */
    private void closePartyEditor() {
        this.isEditingParty = false;
        if (editTeamButton != null) editTeamButton.field_22764 = true;
        if (readyButton != null) readyButton.field_22764 = true;
        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_CONFIRM, 1.0f));
        }

        ToggleMaxBattleReadyPayload confirmPayload = new ToggleMaxBattleReadyPayload(payload.spotPos(), isReady, serializeSelectedSlots());
        ClientPlayNetworking.send(confirmPayload);
        updateReadyButton();
    }

    @Override
    protected void method_25426() {
        super.method_25426();
        // Centres the 176x222 dialog; for example a 480-pixel-wide screen gives x = (480 - 176) /
        // 2 = 152.
        int x = (this.field_22789 - DIALOG_W) / 2;
        int y = (this.field_22790 - DIALOG_H) / 2;
        String p = PKG;

        this.method_37063(OdysseyGuiButton.createCloseButton(x + 160, y + 4, b -> closeLobbySafely()));

        // Widget buttons placed relative to the dialog corner; the scaled lobby view does not draw
        // them and handles its own clicks.
        this.editTeamButton = this.method_37063(new OdysseyGuiButton(
                x + 127, y + 107, 43, 14, class_2561.method_43470("PC"), b -> {
            this.requestOpenServerPC();
        },
                OdysseyGuiGraphicsHelper.pkgAsset(p, "edit_team_button_normal.png"),
                OdysseyGuiGraphicsHelper.pkgAsset(p, "edit_team_button_hover.png"),
                OdysseyGuiGraphicsHelper.pkgAsset(p, "edit_team_button_pressed.png")
        ).setSilent(true));

        this.readyButton = this.method_37063(new OdysseyGuiButton(
                x + 6, y + 188, 164, 24, class_2561.method_43470(getReadyButtonLabel()), b -> {
            // With no valid selection, pressing ready while not ready opens the PC instead of
            // toggling, so a player cannot ready up with an empty team.
            if (!isReady && countSelectedAlive() == 0) {
                this.requestOpenServerPC();
                return;
            }
            // Flips the local flag first, then plays the matching sound, tells the server and
            // relabels the button with the new state.
            isReady = !isReady;
            if (this.field_22787 != null) {
                this.field_22787.method_1483().method_4873(class_1109.method_4758(isReady ? OdysseySounds.UI_CONFIRM : OdysseySounds.UI_CANCEL, 1.0f));
            }
            ToggleMaxBattleReadyPayload confirmPayload = new ToggleMaxBattleReadyPayload(payload.spotPos(), isReady, serializeSelectedSlots());
            ClientPlayNetworking.send(confirmPayload);
            updateReadyButton();
        },
                OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_button_normal.png"),
                OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_button_hover.png"),
                OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_button_pressed.png")
        ).setSilent(true));

        // Buttons are rebuilt on every init, for example after a window resize, so they are hidden
        // again here if the editor is still open.
        if (isEditingParty) {
            editTeamButton.field_22764 = false;
            readyButton.field_22764 = false;
        }
    }

    private String getReadyButtonLabel() {
        // Counts come from the last trainer list. The denominator is at least 1, so an empty list
        // reads "Listo (0/1)". Two of three ready reads "Listo (2/3)", or "Preparado (2/3)" if
        // this player is ready. "¡Iniciando combate!" shows only when this player is ready and
        // every listed trainer is ready.
        long readyCount = trainers.stream().filter(LobbyTrainer::ready).count();
        int totalCount = Math.max(1, trainers.size());
        if (isReady) {
            return readyCount == totalCount && totalCount > 0
                    ? "¡Iniciando combate!"
                    : String.format("Preparado (%d/%d)", readyCount, totalCount);
        }
        return String.format("Listo (%d/%d)", readyCount, totalCount);
    }

    private void updateReadyButton() {
        if (readyButton != null) {
            readyButton.method_25355(class_2561.method_43470(getReadyButtonLabel()));
        }
    }

    // Fits the fixed 512x336 layout into the screen, never scaling above 1
    private void updateApprovedTransform() {
        // Leaves a 16-pixel margin on each side. A 480x300 screen gives min(448/512, 268/336) =
        // 0.7976, drawn at x = round((480 - 408.4) / 2) = 36 and y = 16; a 1920x1080 screen stays
        // at scale 1 with x = 704 and y = 372.
        approvedScale = Math.min(1.0f, Math.min((field_22789 - 32.0f) / 512.0f, (field_22790 - 32.0f) / 336.0f));
        approvedX = Math.round((field_22789 - 512.0f * approvedScale) / 2.0f);
        approvedY = Math.round((field_22790 - 336.0f * approvedScale) / 2.0f);
    }

    private void renderApprovedLobby(class_332 g, int mouseX, int mouseY, float partialTick) {
        updateApprovedTransform();
        // Dims the whole screen in unscaled coordinates before the layout transform is pushed.
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x88000000);
        // Every coordinate below is in the 512x336 layout space, and the hit boxes in the click
        // handler use the same numbers, so moving an element means changing both places.
        g.method_51448().method_22903();
        g.method_51448().method_46416(approvedX, approvedY, 0);
        g.method_51448().method_22905(approvedScale, approvedScale, 1);
        // Countdown from whole seconds since the payload arrived: a base of 60 with 7.9 s elapsed
        // gives 60 - 7 = 53, shown as "00:53". It never goes below 0, and a negative base stays -1
        // for the waiting state.
        long elapsedSec = (System.currentTimeMillis() - clientReceiveTimeMs) / 1000L;
        int left = baseCountdownSeconds < 0
                ? -1
                : Math.max(0, baseCountdownSeconds - (int)elapsedSec);
        // A null or blank boss species falls back to a generic label, which is also what the model
        // widget and the Gigamax check receive.
        String bossSpecies = payload.bossSpecies() != null && !payload.bossSpecies().isBlank()
                ? payload.bossSpecies()
                : "Pokémon Max";
        boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(bossSpecies);

        OdysseyVisualKit.drawV2(g, "window", 0, 0, 512, 336);
        OdysseyVisualKit.drawV2(g, "title_max", 8, 8, 456, 36);
        OdysseyVisualKit.drawV2(g, "button_normal", 470, 8, 34, 36);
        OdysseyVisualKit.drawV2(g, "badge_capability", 19, 12, 28, 28);
        class_2960 bolt = class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/"
                        + (isGigamax ? "gigamax" : "dynamax") + ".png");
        // The Gigamax icon is sampled as a 32x32 texture and the Dynamax icon as 16x16; both are
        // drawn at 24x24.
        g.method_25293(bolt, 21, 14, 24, 24, 0, 0, isGigamax ? 32 : 16, isGigamax ? 32 : 16, isGigamax ? 32 : 16, isGigamax ? 32 : 16);
        class_2960 close = class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/icon_close.png");
        g.method_25293(close, 483, 22, 8, 8, 0, 0, 8, 8, 8, 8);
        g.method_51433(this.field_22793,
                isGigamax ? "COMBATE GIGAMAX" : "COMBATE DYNAMAX",
                56, 13, 0xFFE8E3CD, false);
        g.method_51433(this.field_22793, "PREPARA TU EQUIPO / NODO DEL BOSQUE",
                57, 30, 0xFFE8E3CD, false);
        g.method_51433(this.field_22793,
                left < 0 ? "EN ESPERA"
                        : String.format("%02d:%02d", left / 60, left % 60),
                400, 14, 0xFF68E8FF, false);

        OdysseyVisualKit.drawV2(g, "well", 8, 51, 178, 181);
        g.method_51433(this.field_22793, "JEFE DEL COMBATE", 20, 62, 0xFFE5BC61, false);
        OdysseyVisualKit.drawV2(g, "card_normal", 32, 79, 130, 96);
        CobblemonModelWidgetHelper.renderMaxSlot(g, bossSpecies, 38, 84, 118, 86, isGigamax);
        g.method_25300(this.field_22793, bossSpecies.toUpperCase(), 97, 181,
                0xFFE8E3CD);
        g.method_25300(this.field_22793,
                isGigamax ? "Gigamax" : "Dynamax", 97, 203, 0xFF9EB3C0);

        OdysseyVisualKit.drawV2(g, "well", 194, 51, 310, 81);
        class_2960 users = class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/users.png");
        g.method_25293(users, 204, 59, 12, 12, 0, 0, 16, 16, 16, 16);
        g.method_51433(this.field_22793, "ENTRENADORES", 221, 60,
                0xFFE5BC61, false);
        // The player cap is shown as at least 1 even if the payload sends 0 or less.
        g.method_51433(this.field_22793,
                trainers.size() + " / " + Math.max(1, payload.maxPlayers()), 454, 60,
                0xFFE8E3CD, false);

        int visibleTrainers = 2;
        // Two rows per page, so page 0 shows trainers 0 and 1 and page 1 shows trainers 2 and 3;
        // rows past the list read "Esperando entrenador" and count as not ready.
        int firstTrainer = trainerPage * visibleTrainers;
        for (int row = 0; row < visibleTrainers; row++) {
            int trainerIndex = firstTrainer + row;
            int trainerY = 78 + row * 17;
            String label = trainerIndex < trainers.size()
                    ? trainers.get(trainerIndex).name()
                    : "Esperando entrenador";
            boolean ready = trainerIndex < trainers.size() && trainers.get(trainerIndex).ready();
            g.method_51433(this.field_22793, label, 208, trainerY,
                    0xFFE8E3CD, false);
            g.method_51433(this.field_22793,
                    ready ? "LISTO" : "PREPARANDO", 404, trainerY,
                    ready ? 0xFF8BD4B4 : 0xFF9EB3C0, false);
        }
        class_2960 clock = class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/clock.png");
        g.method_25293(clock, 205, 114, 10, 10, 0, 0, 16, 16, 16, 16);
        // Three states: no countdown asks the player to confirm, a positive countdown shows
        // seconds left, and 0 means the time is up and the client waits for the server to start.
        g.method_51433(this.field_22793,
                left < 0 ? "ELIGE Y CONFIRMA TU DINAMAX"
                        : left > 0 ? "INICIO EN " + left + " s"
                        : "ESPERANDO AL SERVIDOR",
                219, 116, 0xFFE5BC61, false);
        // The page marker appears only when (size + 1) / 2 is above 1, that is with three or more
        // trainers, matching the click handler's more-than-two check.
        if (Math.max(1, (trainers.size() + 1) / 2) > 1) {
            g.method_51433(this.field_22793,
                    trainerPage == 0 ? "2/2 >" : "< 1/2", 458, 116,
                    0xFFE8E3CD, false);
        }

        g.method_51433(this.field_22793, "TU PARTY", 201, 144,
                0xFF264D63, false);
        OdysseyVisualKit.drawV2(g, "action_max_normal", 422, 137, 82, 24);
        g.method_25300(this.field_22793, "ABRIR PC", 463, 145, 0xFFFFFFFF);
        // Six 49-pixel cards spaced 52 apart, covering x 194 to 503, the same strip the click
        // handler sends to requestOpenServerPC.
        int[] cardX = {194, 246, 298, 350, 402, 454};
        // These cards read the live client party each frame rather than fullParty; any lookup
        // failure leaves the slot null and it is drawn as "Vacío".
        ClientParty party = null;
        try {
            party = CobblemonClient.INSTANCE.getStorage().getParty();
        } catch (Throwable ignored) {}
        for (int i = 0; i < 6; i++) {
            Pokemon pokemon = null;
            try {
                if (party != null && i < party.getSlots().size()) {
                    pokemon = party.get(i);
                }
            } catch (Throwable ignored) {}
            // Eligibility here is computed locally (alive and isDynamaxRaidMon), without the
            // server flags or the stationed check used in the editor.
            boolean eligible = pokemon != null && pokemon.getCurrentHealth() > 0
                    && CobblemonPartyAccessorImpl.isDynamaxRaidMon(pokemon);
            if (pokemon != null && !eligible) {
                // Ineligible members get a reddish shader tint for the card only; the tint is
                // reset to white right after so it does not carry over to later draws.
                g.method_51422(1.0f, 0.55f, 0.55f, 1.0f);
            }
            OdysseyVisualKit.drawV2(g,
                    pokemon == null ? "card_disabled" : "card_normal",
                    cardX[i], 168, 49, 64);
            g.method_51422(1.0f, 1.0f, 1.0f, 1.0f);
            if (pokemon != null) {
                CobblemonModelWidgetHelper.renderPokemon(g, pokemon,
                        cardX[i] + 4, 172, 41, 36);
                if (eligible) {
                    class_2960 maxFlag = class_2960.method_60655("cobble_go_odyssey",
                            "textures/gui/odyssey_v2/reutilizados/dynamax.png");
                    g.method_25293(maxFlag, cardX[i] + 33, 170, 12, 12, 0, 0, 16, 16, 16, 16);
                } else {
                    g.method_51433(this.field_22793, "§c§l✕",
                            cardX[i] + 37, 171, 0xFFFFFFFF, false);
                }
                // Names are cut to 39 pixels so they stay within the 49-pixel card.
                String name = pokemon.getDisplayName(false).getString();
                g.method_51433(this.field_22793,
                        this.field_22793.method_27523(name, 39), cardX[i] + 6, 211,
                        eligible ? 0xFFE8E3CD : 0xFFFF5555, false);
            } else {
                g.method_51433(this.field_22793, "Vacío", cardX[i] + 6, 211,
                        0xFF9EB3C0, false);
            }
        }

        OdysseyVisualKit.drawV2(g, "well", 8, 240, 496, 49);
        class_2960 particles = class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/max_particles.png");
        g.method_25293(particles, 19, 248, 32, 32, 0, 0, 32, 32, 32, 32);
        g.method_51433(this.field_22793, "PARTÍCULAS MAX", 62, 248,
                0xFFE5BC61, false);
        // A cost of zero or less is shown as free; otherwise the amount is followed by " MP".
        g.method_51433(this.field_22793,
                payload.cost() <= 0 ? "Gratis" : "Coste: " + payload.cost() + " MP",
                62, 264, 0xFFE8E3CD, false);
        g.method_51433(this.field_22793,
                isReady ? "Estás listo. Esperando a los demás."
                        : "Confirma cuando tu equipo esté preparado.",
                16, 294, 0xFF3E5D70, false);

        OdysseyVisualKit.drawV2(g, "action_max_normal", 8, 307, 84, 24);
        g.method_25300(this.field_22793, "SALIR", 50, 315, 0xFFFFFFFF);
        OdysseyVisualKit.drawV2(g, "action_max_normal", 346, 307, 158, 24);
        g.method_25300(this.field_22793,
                isReady ? "CANCELAR LISTO" : "ESTOY LISTO", 425, 315,
                0xFFFFFFFF);
        // Pops the transform pushed at the start, so the rest of the frame draws in normal screen
        // space.
        g.method_51448().method_22909();
    }

    @Override
    public void method_25394(class_332 g, int mouseX, int mouseY, float partialTick) {

        // The scaled lobby view returns without calling the parent render, so the widget buttons
        // from init are never drawn in this view.
        if (!isEditingParty) {
            renderApprovedLobby(g, mouseX, mouseY, partialTick);
            return;
        }
        g.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);
        int x = (field_22789 - DIALOG_W) / 2;
        int y = (field_22790 - DIALOG_H) / 2;
        String p = PKG;
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(g,
                OdysseyGuiGraphicsHelper.pkgAsset(p, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(g,
                OdysseyGuiGraphicsHelper.pkgAsset(p, "header_bar.png"), x, y, DIALOG_W, 20);
        OdysseyGuiGraphicsHelper.drawTextureExact(g,
                OdysseyGuiGraphicsHelper.pkgAsset(p, "lobby_players_icon.png"), x + 7, y + 2, 16, 14);
        g.method_51433(this.field_22793, "Combate Max", x + 26, y + 6, 0xFFF4E7F1, false);

        // Same countdown maths as the scaled lobby, recomputed from the receive time on every
        // frame.
        long elapsed = (System.currentTimeMillis() - clientReceiveTimeMs) / 1000;
        int remaining = baseCountdownSeconds < 0 ? -1 : Math.max(0, baseCountdownSeconds - (int) elapsed);

        int m = Math.max(0, remaining) / 60;
        int s = Math.max(0, remaining) % 60;
        String timerStr = remaining < 0 ? "EN ESPERA" : String.format("%02d:%02d", m, s);

        // In the last ten seconds the timer sound plays once per second: at 10 it plays and stores
        // 10, later frames in that second skip it, and the sound plays again at 9.
        if (remaining <= 10 && remaining > 0 && remaining != lastPlayedCountdownSec) {
            lastPlayedCountdownSec = remaining;
            if (this.field_22787 != null) {
                this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.MAX_BATTLE_LOBBY_TIMER, 1.0f));
            }
        }

        // Red at 5 seconds or less, yellow up to 15, cyan above. At 5 seconds or less the colour
        // turns white on every other 250 ms step, which makes the timer flash.
        int timerColor = remaining <= 5 ? 0xFFFF1744
                : remaining <= 15 ? 0xFFFFD600 : 0xFF00E5FF;
        if (remaining <= 5 && (System.currentTimeMillis() / 250 % 2 == 0)) {
            timerColor = 0xFFFFFFFF;
        }
        g.method_51433(this.field_22793, "⏱ " + timerStr, x + 118, y + 6, timerColor, false);

        if (isEditingParty) {
            // The dialog draws first and the parent render afterwards; the widget buttons are
            // hidden while editing, so nothing covers the list.
            renderPartySelectionModal(g, mouseX, mouseY, x, y);
            super.method_25394(g, mouseX, mouseY, partialTick);
            return;
        }

        int playerCap = Math.max(1, payload.maxPlayers());
        g.method_51433(this.field_22793, "Jugadores (" + trainers.size() + "/" + playerCap + ")", x + 6, y + 24, 0xFFA08BA5, false);

        if (playerCap <= 4) {
            for (int i = 0; i < playerCap; i++) {
                int rowY = y + 34 + (i * 18);
                OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "player_row.png"), x + 6, rowY, 80, 17);
                if (i < trainers.size()) {
                    LobbyTrainer t = trainers.get(i);
                    drawPlayerFace(g, t, x + 8, rowY + 2, 13);
                    OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "player_head_render_glass.png"), x + 7, rowY + 1, 15, 15);
                    drawPlayerName(g, t.name(), x + 25, rowY + 5, t.ready() ? 41 : 52);
                    if (t.ready()) OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_checkmark.png"), x + 68, rowY + 5, 9, 8);
                } else {
                    OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "player_head_render_glass.png"), x + 7, rowY + 1, 15, 15);
                    OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "waiting_player_silhouette.png"), x + 10, rowY + 4, 8, 9);
                    g.method_51433(this.field_22793, "Esperando", x + 25, rowY + 5, 0xFF666666, false);
                }
            }
        } else if (playerCap == 6) {
            for (int i = 0; i < 6; i++) {
                int rowY = y + 33 + (i * 12);
                g.method_25294(x + 6, rowY, x + 86, rowY + 11, 0x441F142D);
                g.method_49601(x + 6, rowY, 80, 11, 0x22FFFFFF);
                if (i < trainers.size()) {
                    LobbyTrainer t = trainers.get(i);
                    drawPlayerFace(g, t, x + 8, rowY + 1, 9);
                    drawPlayerName(g, t.name(), x + 20, rowY + 2, t.ready() ? 46 : 56);
                    if (t.ready()) OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_checkmark.png"), x + 72, rowY + 2, 8, 7);
                } else {
                    OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "waiting_player_silhouette.png"), x + 8, rowY + 1, 8, 9);
                    g.method_51433(this.field_22793, "Esperando", x + 20, rowY + 2, 0xFF666666, false);
                }
            }
        } else {
            for (int i = 0; i < playerCap; i++) {
                int col = i / 4;
                int row = i % 4;
                int slotX = col == 0 ? x + 6 : x + 47;
                int slotY = y + 34 + (row * 18);
                g.method_25294(slotX, slotY, slotX + 39, slotY + 17, 0x441F142D);
                g.method_49601(slotX, slotY, 39, 17, 0x22FFFFFF);
                if (i < trainers.size()) {
                    LobbyTrainer t = trainers.get(i);
                    drawPlayerFace(g, t, slotX + 2, slotY + 2, 13);
                    drawPlayerName(g, t.name(), slotX + 16, slotY + 5, t.ready() ? 15 : 21);
                    if (t.ready()) OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "ready_checkmark.png"), slotX + 30, slotY + 2, 7, 6);
                } else {
                    OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "waiting_player_silhouette.png"), slotX + 4, slotY + 4, 8, 9);
                    g.method_51433(this.field_22793, "...", slotX + 16, slotY + 5, 0xFF666666, false);
                }
            }
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "information_panel.png"), x + 90, y + 26, 80, 79);
        String bossRaw = payload.bossSpecies() != null && !payload.bossSpecies().isBlank() ? payload.bossSpecies() : "Machamp";
        String species = Character.toUpperCase(bossRaw.charAt(0)) + bossRaw.substring(1).toLowerCase();
        g.method_51433(this.field_22793, species, x + 95, y + 30, 0xFFF4E7F1, false);

        boolean gigaEmbed = PowerSpotMinimonIntegration.isGigamax(bossRaw);
        g.method_51433(this.field_22793, gigaEmbed ? "§dGigamax" : "§cDinamax", x + 95, y + 40, gigaEmbed ? 0xFFFF4081 : 0xFFFF1744, false);

        int filledStars = Math.max(1, Math.min(5, payload.tier()));
        for (int i = 0; i < filledStars; i++) {
            OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "shared/rank_filled.png"), x + 95 + i * 12, y + 51, 11, 10);
        }

        g.method_51433(this.field_22793, "Coste entrada:", x + 95, y + 66, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(p, "shared/max_particles.png"), x + 95, y + 78, 9, 9);
        String costStr = payload.cost() <= 0 ? "Gratis" : payload.cost() + " MP";
        g.method_51433(this.field_22793, costStr, x + 107, y + 79, 0xFFF4E7F1, false);

        g.method_51433(this.field_22793, "Tu equipo (" + countSelectedAlive() + "/6)", x + 6, y + 111, 0xFFA08BA5, false);
        g.method_51433(this.field_22793, "§c✦ Dinamax", x + 82, y + 111, 0xFFFF4081, false);

        int[] cardX = {6, 33, 60, 87, 114, 141};
        int cardY = y + 124;
        int cardW = 26;
        int cardH = 51;

        for (int i = 0; i < 6; i++) {
            int cx = x + cardX[i];
            int playerSlot = selectedPartySlots[i];
            PartyMember member = playerSlot > 0 ? findMemberBySlot(playerSlot) : null;
            boolean hovered = mouseX >= cx && mouseX <= cx + cardW && mouseY >= cardY && mouseY <= cardY + cardH;

            OdysseyGuiGraphicsHelper.drawScaledTexture(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "pokemon_render_glass.png"), cx, cardY, cardW, cardH, 37, 51);

            if (member != null) {
                boolean fainted = member.currentHp() <= 0;
                renderTeamCardPokemonModel(g, member, playerSlot, cx, cardY);

                class_2960 badge = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/dynamax.png");
                g.method_25293(badge, cx + 14, cardY + 2, 9, 9, 0, 0, 16, 16, 16, 16);

                float textCenterX = cx + (cardW / 2f);
                int nameColor = fainted ? 0xFFAAAAAA : (member.shiny() ? 0xFFFFD700 : 0xFFF4E7F1);
                String name = member.display() + (member.shiny() ? " ★" : "");
                drawScaledCenteredString(g, name, textCenterX, cardY + 20, 0.58f, cardW - 2, nameColor);

                if (fainted) {
                    drawScaledCenteredString(g, "Deb.", textCenterX, cardY + 27, 0.52f, cardW - 2, 0xFFFF5252);
                } else {
                    drawScaledCenteredString(g, "Nv. " + member.level(), textCenterX, cardY + 27, 0.55f, cardW - 2, 0xFFA08BA5);
                }

                drawScaledCenteredString(g, "PC " + member.getEstimatedCp(), textCenterX, cardY + 34, 0.55f, cardW - 2, 0xFFFFA000);

                int barW = 20;
                int barX = cx + 3;
                int barY = cardY + 43;
                g.method_25294(barX, barY, barX + barW, barY + 3, 0xFF1A1A1A);
                if (!fainted) {
                    float ratio = (float) member.currentHp() / (float) Math.max(1, member.maxHp());
                    int fillW = Math.max(1, (int) (barW * Math.min(1.0f, Math.max(0.0f, ratio))));
                    int c = ratio > 0.5f ? 0xFF00E676 : (ratio > 0.2f ? 0xFFFFD600 : 0xFFFF1744);
                    g.method_25294(barX, barY, barX + fillW, barY + 3, c);
                }

                if (fainted) {
                    g.method_49601(cx, cardY, cardW, cardH, 0xFFFF1744);
                    g.method_25294(cx + 1, cardY + 1, cx + cardW - 1, cardY + cardH - 1, 0x2BFF0000);
                } else if (hovered) {
                    g.method_49601(cx, cardY, cardW, cardH, 0xFF00E5FF);
                }
            } else {
                if (hovered) g.method_49601(cx, cardY, cardW, cardH, 0xFF00E5FF);
                drawScaledCenteredString(g, "+", cx + (cardW / 2f), cardY + 18, 0.80f, cardW - 2, 0xFF888888);
                drawScaledCenteredString(g, "Añadir", cx + (cardW / 2f), cardY + 28, 0.55f, cardW - 2, 0xFF888888);
            }
        }

        super.method_25394(g, mouseX, mouseY, partialTick);
    }

    private void renderPartySelectionModal(class_332 g, int mouseX, int mouseY, int x, int y) {
        // Dialog body inset 5 pixels from the window sides and bottom and placed below the
        // 20-pixel header; a click outside this box closes the editor.
        int dialogLeft = x + 5;
        int dialogTop = y + 22;
        int dialogRight = x + DIALOG_W - 5;
        int dialogBottom = y + DIALOG_H - 5;
        g.method_25294(dialogLeft, dialogTop, dialogRight, dialogBottom, 0xFF140E20);
        g.method_49601(dialogLeft, dialogTop, dialogRight - dialogLeft, dialogBottom - dialogTop, 0xFF8A2BE2);

        List<PartyMember> eligible = getEligiblePartyMembers();

        g.method_51433(this.field_22793, "Seleccionar Equipo", dialogLeft + 5, dialogTop + 5, 0xFFF4E7F1, false);
        g.method_51433(this.field_22793, "Elige hasta 6 (" + countSelectedAlive() + "/6)", dialogLeft + 5, dialogTop + 16, 0xFFA08BA5, false);
        // The PC and close hit boxes here are repeated in the click handler; both places must
        // change together.
        boolean pcHover = mouseX >= x + 106 && mouseX <= x + 150 && mouseY >= y + 24 && mouseY <= y + 37;
        g.method_25294(x + 106, y + 24, x + 150, y + 37, pcHover ? 0xFF8A2BE2 : 0xFF4A148C);
        g.method_49601(x + 106, y + 24, 44, 13, 0xFFCE93D8);
        g.method_51433(this.field_22793, "📦 Caja PC", x + 108, y + 27, 0xFFFFFFFF, false);
        boolean closeHover = mouseX >= x + 155 && mouseX <= x + 168 && mouseY >= y + 25 && mouseY <= y + 37;
        g.method_51433(this.field_22793, "✕", x + 158, y + 26, closeHover ? 0xFFFF1744 : 0xFFF4E7F1, false);

        int size = eligible.size();
        // With no eligible members a larger PC button replaces the list; the click handler accepts
        // that box only while the list is empty.
        if (size == 0) {
            g.method_25300(this.field_22793, "No tienes Pokémon Dinamax", x + DIALOG_W / 2, y + 75, 0xFFFF5252);
            g.method_25300(this.field_22793, "Abre tus cajas de PC para traer", x + DIALOG_W / 2, y + 92, 0xFFA08BA5);
            g.method_25300(this.field_22793, "Pokémon con factor Dinamax.", x + DIALOG_W / 2, y + 104, 0xFFA08BA5);

            boolean pcBtnHover = mouseX >= x + 28 && mouseX <= x + 148 && mouseY >= y + 125 && mouseY <= y + 147;
            g.method_25294(x + 28, y + 125, x + 148, y + 147, pcBtnHover ? 0xFF8A2BE2 : 0xFF4A148C);
            g.method_49601(x + 28, y + 125, 120, 22, 0xFFCE93D8);
            g.method_25300(this.field_22793, "📦 Abrir Cajas de PC", x + DIALOG_W / 2, y + 132, 0xFFFFFFFF);
        } else {
            int visibleCount = 6;
            int maxScroll = Math.max(0, size - visibleCount);
            // The offset is clamped every frame because a server update can shrink the eligible
            // list while the editor is open; for example, 9 members scrolled to 3 falling to 7
            // members gives an offset of 1.
            partyScrollOffset = Math.max(0, Math.min(partyScrollOffset, maxScroll));

            int visible = Math.min(visibleCount, size);
            for (int i = 0; i < visible; i++) {
                int idx = partyScrollOffset + i;
                if (idx >= size) break;

                PartyMember m = eligible.get(idx);
                // Rows are 22 pixels apart starting at y+49, the same geometry the click handler
                // uses to map a click to a member.
                int rowY = y + 49 + i * 22;
                int rank = getSelectionRank(m.slot());

                boolean fainted = m.currentHp() <= 0;
                boolean rowHover = mouseX >= x + 8 && mouseX <= x + 162 && mouseY >= rowY && mouseY <= rowY + 20;

                // A selected row keeps its highlight even when fainted or hovered; fainted comes
                // next, then hover.
                int bg = rank > 0 ? 0x663B195C : (fainted ? 0x33221111 : (rowHover ? 0x662E1A40 : 0x4420182E));
                g.method_25294(x + 8, rowY, x + 162, rowY + 20, bg);
                int border = rank > 0 ? 0xFF00E5FF : (fainted ? 0x44FF1744 : (rowHover ? 0x66FFFFFF : 0x22FFFFFF));
                g.method_49601(x + 8, rowY, 154, 20, border);

                if (rank > 0) {
                    g.method_25294(x + 10, rowY + 4, x + 22, rowY + 16, 0xFF00E5FF);
                    g.method_25300(this.field_22793, String.valueOf(rank), x + 16, rowY + 4, 0xFF000000);
                } else if (fainted) {
                    g.method_51433(this.field_22793, "✕", x + 12, rowY + 6, 0xFFFF1744, false);
                } else {
                    g.method_51433(this.field_22793, "○", x + 12, rowY + 6, 0xFFA08BA5, false);
                }

                renderPokemonIcon(g, m, x + 24, rowY + 2);

                class_2960 badge = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/dynamax.png");
                g.method_25293(badge, x + 33, rowY + 10, 8, 8, 0, 0, 16, 16, 16, 16);

                int listNameColor = fainted ? 0xFF888888 : (m.shiny() ? 0xFFFFD700 : 0xFFFFFFFF);
                // Names longer than six characters keep their first five plus a dot, so
                // "Charizard" shows as "Chari.".
                String shortDisp = m.display().length() > 6 ? m.display().substring(0, 5) + "." : m.display();
                g.method_51433(this.field_22793, shortDisp + (m.shiny() ? " ★" : ""), x + 43, rowY + 3, listNameColor, false);
                g.method_51433(this.field_22793, "Nv." + m.level(), x + 43, rowY + 11, 0xFFA08BA5, false);

                // Slots 1 to 6 are the active party and are labelled "Eq"; higher slot numbers
                // come from the server list and are labelled "PC".
                boolean isParty = m.slot() <= 6;
                String storeLabel = isParty ? "Eq" : "PC";
                int storeColor = isParty ? 0xFF00E5FF : 0xFFCE93D8;
                g.method_51433(this.field_22793, storeLabel, x + 67, rowY + 11, storeColor, false);

                g.method_51433(this.field_22793, "PC " + m.getEstimatedCp(), x + 82, rowY + 11, 0xFFFFA000, false);

                if (fainted) {
                    g.method_51433(this.field_22793, "Debilitado", x + 114, rowY + 6, 0xFFFF1744, false);
                } else {
                    // HP ratio clamped to 0 to 1 with max HP at least 1. A ratio of 0.4 fills
                    // (int)(38 * 0.4) = 15 pixels in yellow, since yellow covers ratios above 0.2
                    // up to 0.5.
                    float ratio = (float) m.currentHp() / (float) Math.max(1, m.maxHp());
                    int barW = 38;
                    int barFill = (int) (barW * Math.min(1.0f, Math.max(0.0f, ratio)));
                    int c = ratio > 0.5f ? 0xFF00E676 : (ratio > 0.2f ? 0xFFFFD600 : 0xFFFF1744);
                    g.method_25294(x + 120, rowY + 13, x + 120 + barW, rowY + 16, 0xFF222222);
                    g.method_25294(x + 120, rowY + 13, x + 120 + barFill, rowY + 16, c);
                    g.method_51433(this.field_22793, m.currentHp() + "/" + m.maxHp(), x + 120, rowY + 4, 0xFFA08BA5, false);
                }
            }

            if (maxScroll > 0) {
                int sbX = x + 164;
                int sbY = y + 49;
                int sbHeight = 130;
                g.method_25294(sbX, sbY, sbX + 2, sbY + sbHeight, 0x33FFFFFF);
                // Thumb size is proportional to the visible share with a 16-pixel minimum. For 9
                // members, maxScroll is 3 and the thumb is (int)(130 * 6 / 9) = 86 high; at offset
                // 3 it sits (130 - 86) * 1 = 44 pixels down.
                int thumbHeight = Math.max(16, (int) (sbHeight * ((float) visibleCount / size)));
                int thumbY = sbY + (int) ((sbHeight - thumbHeight) * ((float) partyScrollOffset / maxScroll));
                g.method_25294(sbX, thumbY, sbX + 2, thumbY + thumbHeight, 0xFF00E5FF);
            }
        }

        int selCount = countSelectedAlive();
        // Confirm is greyed out unless at least one selection is still valid, and the click
        // handler applies the same test before closing.
        boolean confirmEnabled = selCount > 0;
        boolean confirmHover = mouseX >= x + 10 && mouseX <= x + 166 && mouseY >= y + 188 && mouseY <= y + 210;
        int confBg = !confirmEnabled ? 0xFF444444 : (confirmHover ? 0xFF00E676 : 0xFF00C853);
        int confBorder = !confirmEnabled ? 0xFF222222 : 0xFFB9F6CA;
        g.method_25294(x + 10, y + 188, x + 166, y + 210, confBg);
        g.method_49601(x + 10, y + 188, 156, 22, confBorder);
        String confTxt = confirmEnabled ? "Confirmar Equipo (" + selCount + "/6)" : "Selecciona al menos 1 (0/6)";
        g.method_25300(this.field_22793, confTxt, x + DIALOG_W / 2, y + 195, confirmEnabled ? 0xFFFFFFFF : 0xFFAAAAAA);
    }

    /**
     * Draws a member as an item icon: first the live client Pokémon with a matching UUID
     * (case-insensitive), then the client party slot for slots 1 to 6, then an item built from the
     * species text. The rank texture is the fallback whenever none of these works or anything
     * throws.
     */
    private void renderTeamCardPokemonModel(class_332 g, PartyMember m, int slot, int cx, int cy) {
        try {
            if (!FabricLoader.getInstance().isModLoaded("cobblemon")) {
                OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), cx + 8, cy + 5, 10, 10);
                return;
            }
            ClientParty clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
            Pokemon pokemon = null;

            if (clientParty != null) {
                if (m != null && m.uuid() != null && !m.uuid().isEmpty()) {
                    for (Pokemon p : clientParty) {
                        if (p != null && p.getUuid() != null && p.getUuid().toString().equalsIgnoreCase(m.uuid())) {
                            pokemon = p;
                            break;
                        }
                    }
                }
                if (pokemon == null && slot > 0 && slot <= 6) {
                    pokemon = clientParty.get(slot - 1);
                }
            }

            class_1799 itemStack = null;
            if (pokemon != null) {
                itemStack = PokemonItem.from(pokemon);
            } else if (m != null && m.species() != null && !m.species().isEmpty()) {
                // The species is parsed as Cobblemon property text, with " shiny" appended so the
                // fallback icon keeps the shiny look.
                PokemonProperties props = PokemonProperties.Companion.parse(m.species() + (m.shiny() ? " shiny" : ""), " ", "=");
                itemStack = PokemonItem.from(props);
            }

            if (itemStack != null && !itemStack.method_7960()) {
                // The 16-pixel icon is drawn at 0.95 scale, 15.2 pixels wide, and centred in the
                // 26-pixel card: drawX = cx + (26 - 15.2) / 2 = cx + 5.4.
                float scale = 0.95f;
                float renderSize = 16.0f * scale;
                float drawX = cx + (26 - renderSize) / 2.0f;
                float drawY = cy + 2;

                g.method_51448().method_22903();
                g.method_51448().method_46416(drawX, drawY, 0);
                g.method_51448().method_22905(scale, scale, 1.0f);
                g.method_51427(itemStack, 0, 0);
                g.method_51448().method_22909();
            } else {
                OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), cx + 8, cy + 5, 10, 10);
            }
        } catch (Throwable ignored) {
            OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), cx + 8, cy + 5, 10, 10);
        }
    }

    /**
     * Shrinks text only when the requested scale would exceed maxWidth, then centres it on
     * centerX. A 40-pixel text at 0.58 is 23.2 wide and keeps that scale within 24; a 60-pixel
     * text becomes 24 / 60 = 0.4 and is drawn from centerX - 12.
     */
    private void drawScaledCenteredString(class_332 g, String text, float centerX, float y, float scale, float maxWidth, int color) {
        int rawWidth = this.field_22793.method_1727(text);
        float finalScale = scale;
        if (rawWidth * finalScale > maxWidth) {
            finalScale = maxWidth / rawWidth;
        }
        float scaledWidth = rawWidth * finalScale;
        float x = centerX - scaledWidth / 2f;
        g.method_51448().method_22903();
        g.method_51448().method_46416(x, y, 0);
        g.method_51448().method_22905(finalScale, finalScale, 1.0f);
        g.method_51433(this.field_22793, text, 0, 0, color, false);
        g.method_51448().method_22909();
    }

    /**
     * Same lookup order as renderTeamCardPokemonModel but drawn at full 16-pixel size; a null
     * member or no Cobblemon goes straight to the rank texture.
     */
    private void renderPokemonIcon(class_332 g, PartyMember m, int x, int y) {
        try {
            if (!FabricLoader.getInstance().isModLoaded("cobblemon") || m == null) {
                OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), x + 3, y + 3, 10, 10);
                return;
            }
            ClientParty clientParty = CobblemonClient.INSTANCE.getStorage().getParty();
            Pokemon pokemon = null;

            if (clientParty != null && m.uuid() != null && !m.uuid().isEmpty()) {
                for (Pokemon p : clientParty) {
                    if (p != null && p.getUuid() != null && p.getUuid().toString().equalsIgnoreCase(m.uuid())) {
                        pokemon = p;
                        break;
                    }
                }
            }
            if (pokemon == null && m.slot() > 0 && m.slot() <= 6 && clientParty != null) {
                pokemon = clientParty.get(m.slot() - 1);
            }

            class_1799 itemStack = null;
            if (pokemon != null) {
                itemStack = PokemonItem.from(pokemon);
            } else if (m.species() != null && !m.species().isEmpty()) {
                PokemonProperties props = PokemonProperties.Companion.parse(m.species() + (m.shiny() ? " shiny" : ""), " ", "=");
                itemStack = PokemonItem.from(props);
            }

            if (itemStack != null && !itemStack.method_7960()) {
                g.method_51427(itemStack, x, y);
            } else {
                OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), x + 3, y + 3, 10, 10);
            }
        } catch (Throwable ignored) {
            OdysseyGuiGraphicsHelper.drawTextureExact(g, OdysseyGuiGraphicsHelper.pkgAsset(PKG, "shared/rank_filled.png"), x + 3, y + 3, 10, 10);
        }
    }

    /**
     * Uses the skin from the player-list entry when the network handler knows the UUID, otherwise
     * asks the client skin provider for a profile built from the UUID and name. A uuid string that
     * is not a valid UUID throws and nothing is drawn.
     */
    private void drawPlayerFace(class_332 g, LobbyTrainer trainer, int x, int y, int size) {
        try {
            UUID uuid = UUID.fromString(trainer.uuid());
            class_634 networkHandler = class_310.method_1551().method_1562();
            class_640 entry = networkHandler != null ? networkHandler.method_2871(uuid) : null;

            class_8685 skinTextures;
            if (entry != null) {
                skinTextures = entry.method_52810();
            } else {
                GameProfile profile = new GameProfile(uuid, trainer.name());
                skinTextures = class_310.method_1551().method_1582().method_52862(profile);
            }

            if (skinTextures != null) {
                class_7532.method_52722(g, skinTextures, x, y, size);
            }
        } catch (Exception ignored) {}
    }

    /**
     * Names that fit are drawn as is; longer names shrink to fit but never below 0.55. The text is
     * nudged down by (1 - scale) * 3.5 so it stays centred on the row. An 80-pixel name with max
     * 41 gives 0.5125, raised to 0.55 and drawn 44 pixels wide.
     */
    private void drawPlayerName(class_332 g, String name, int x, int y, int maxWidth) {
        int raw = this.field_22793.method_1727(name);
        if (raw <= maxWidth) {
            g.method_51433(this.field_22793, name, x, y, 0xFFF4E7F1, false);
        } else {
            float scale = Math.max(0.55f, (float) maxWidth / raw);
            g.method_51448().method_22903();
            g.method_51448().method_46416(x, y + (1.0f - scale) * 3.5f, 0);
            g.method_51448().method_22905(scale, scale, 1.0f);
            g.method_51433(this.field_22793, name, 0, 0, 0xFFF4E7F1, false);
            g.method_51448().method_22909();
        }
    }

    /**
     * Handles mouse presses in two modes: the scaled lobby maps the click into layout space, and
     * the editor tests dialog coordinates; both consume every click.
     */
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        if (!isEditingParty) {
            // Map the click into the unscaled 512x336 layout space
            updateApprovedTransform();
            // Inverse of the render transform: with scale 0.8 and approvedX 36, a click at screen
            // x 420 maps to (420 - 36) / 0.8 = 480, inside the close box at 470 to 504.
            int ax = (int)((mouseX - approvedX) / approvedScale);
            int ay = (int)((mouseY - approvedY) / approvedScale);

            // Each box mirrors a drawn element: the close button, "ABRIR PC", the ready/cancel
            // button, "SALIR", the page marker and the party card strip.
            if (ax >= 470 && ax <= 504 && ay >= 8 && ay <= 44) {
                closeLobbySafely();
                return true;
            }

            if (ax >= 422 && ax <= 504 && ay >= 137 && ay <= 161) {
                requestOpenServerPC();
                return true;
            }

            if (ax >= 346 && ax <= 504 && ay >= 307 && ay <= 331) {
                // This path flips the ready flag and sends it with the current selection directly.
                isReady = !isReady;
                ToggleMaxBattleReadyPayload confirmPayload = new ToggleMaxBattleReadyPayload(payload.spotPos(), isReady, serializeSelectedSlots());
                ClientPlayNetworking.send(confirmPayload);
                return true;
            }

            if (ax >= 8 && ax <= 92 && ay >= 307 && ay <= 331) {
                closeLobbySafely();
                return true;
            }

            if (ax >= 451 && ax <= 498 && ay >= 110 && ay <= 129) {
                // The page switches only with more than two trainers, matching when the marker is
                // drawn.
                if (trainers.size() > 2) {
                    trainerPage = trainerPage == 0 ? 1 : 0;
                }
                return true;
            }

            if (ax >= 194 && ax <= 503 && ay >= 168 && ay <= 232) {
                requestOpenServerPC();
                return true;
            }
            // Clicks outside every box are still consumed, so nothing underneath this screen
            // reacts.
            return true;
        }

        int x = (field_22789 - DIALOG_W) / 2;
        int y = (field_22790 - DIALOG_H) / 2;


        if (!isEditingParty) {
            int[] cardX = {6, 33, 60, 87, 114, 141};
            int cardY = y + 124;
            for (int i = 0; i < 6; i++) {
                int cx = x + cardX[i];
                if (mouseX >= cx && mouseX <= cx + 26 && mouseY >= cardY && mouseY <= cardY + 51) {
                    openPartyEditor();
                    return true;
                }
            }
            return super.method_25402(mouseX, mouseY, button);
        }


        // Close-X and PC boxes match those drawn by renderPartySelectionModal; closing here also
        // sends the edited selection.
        if (mouseX >= x + 155 && mouseX <= x + 168 && mouseY >= y + 25 && mouseY <= y + 37) {
            closePartyEditor();
            return true;
        }

        if (mouseX >= x + 106 && mouseX <= x + 150 && mouseY >= y + 24 && mouseY <= y + 37) {
            requestOpenServerPC();
            return true;
        }

        List<PartyMember> eligible = getEligiblePartyMembers();
        // The large PC button is active only while the list is empty, since at other times the
        // same area is covered by list rows.
        if (eligible.isEmpty() && mouseX >= x + 28 && mouseX <= x + 148 && mouseY >= y + 125 && mouseY <= y + 147) {
            requestOpenServerPC();
            return true;
        }

        if (mouseX >= x + 10 && mouseX <= x + 166 && mouseY >= y + 188 && mouseY <= y + 210) {
            // Confirm closes the editor only with at least one valid selection; otherwise the
            // click is swallowed.
            if (countSelectedAlive() > 0) closePartyEditor();
            return true;
        }

        // Maps the click to a member using the scroll offset and 22-pixel rows drawn by the
        // dialog, then toggles that member's slot.
        int visible = Math.min(6, eligible.size());
        for (int i = 0; i < visible; i++) {
            int idx = partyScrollOffset + i;
            if (idx >= eligible.size()) break;
            PartyMember m = eligible.get(idx);
            int rowY = y + 49 + i * 22;
            if (mouseX >= x + 8 && mouseX <= x + 162 && mouseY >= rowY && mouseY <= rowY + 20) {
                togglePartyMemberSelection(m.slot());
                return true;
            }
        }

        // A click outside the dialog body closes the editor and sends the selection; a click on
        // empty space inside does nothing.
        boolean inDialog = mouseX >= x + 5 && mouseX <= x + DIALOG_W - 5 && mouseY >= y + 22 && mouseY <= y + DIALOG_H - 5;
        if (!inDialog) {
            closePartyEditor();
        }
        return true;
    }

    @Override
    public boolean method_25401(double mouseX, double mouseY, double horizontalAmount, double verticalAmount) {
        if (isEditingParty) {
            List<PartyMember> eligible = getEligiblePartyMembers();
            // The wheel moves the editor list one row per notch within 0 to size - 6; scrolling up
            // lowers the offset. Outside the editor, or when everything fits, the event goes to
            // the parent.
            int maxScroll = Math.max(0, eligible.size() - 6);
            if (maxScroll > 0) {
                if (verticalAmount > 0) {
                    partyScrollOffset = Math.max(0, partyScrollOffset - 1);
                    return true;
                } else if (verticalAmount < 0) {
                    partyScrollOffset = Math.min(maxScroll, partyScrollOffset + 1);
                    return true;
                }
            }
        }
        return super.method_25401(mouseX, mouseY, horizontalAmount, verticalAmount);
    }

    private PartyMember findMemberBySlot(int slot) {
        // First entry with the given slot number, or null when none exists; callers treat null as
        // an invalid selection.
        return fullParty.stream().filter(m -> m.slot() == slot).findFirst().orElse(null);
    }

    public void closeLobbySafely() {
        // Records the close time, tells the server this player left the lobby at this spot, then
        // closes through the parent method. Calling the parent directly avoids re-entering the
        // override below.
        LAST_CLOSED_TIME = System.currentTimeMillis();
        ClientPlayNetworking.send(new LeaveMaxBattleLobbyPayload(payload.spotPos()));
        super.method_25419();
    }

    @Override
    public void method_25419() {
        // Sends every close of this screen through closeLobbySafely, so the leave payload goes out
        // with it.
        closeLobbySafely();
    }

    @Override
    public boolean method_25404(int keyCode, int scanCode, int modifiers) {
        // 256 = Escape
        if (keyCode == 256) {
            // Escape in the editor only closes the editor and sends the selection; a second Escape
            // leaves the lobby.
            if (isEditingParty) {
                closePartyEditor();
                return true;
            }
            closeLobbySafely();
            return true;
        }
        return super.method_25404(keyCode, scanCode, modifiers);
    }

    @Override
    public boolean method_25421() {
        // Returning false asks the screen framework not to pause the game while the lobby is open,
        // so the countdown and server updates keep running.
        return false;
    }
}
