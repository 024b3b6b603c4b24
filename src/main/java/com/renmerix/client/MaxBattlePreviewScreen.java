/*
 * Client screen for a Power Spot node that turns an OpenMaxBattlePreviewPayload into one of five
 * sub-views and sends the player's choices back as network payloads or as a chat command.
 * parsePayloadData unpacks the payload's subView name, its ';'/':'-delimited party string and its
 * stationed string into fields that init, render and the click handlers all read. updatePayload
 * repeats that parse when a fresh payload arrives and rebuilds the screen. Init, render and
 * mouse-press first ask approvedKey() for a layout key; when there is one they switch to a 512×336
 * canvas drawn by ApprovedGymCanvas, placed by initApproved, whose buttons route through
 * approvedAction, and otherwise they use a 176×222 dialog built from OdysseyGuiButton widgets.
 * Several actions change local state before any server answer, and feedbackMessage with
 * feedbackTime shows a notice for 3.5 seconds.
 */
package com.renmerix.client;

import com.renmerix.client.renderer.OdysseyPowerSpotRenderer;
import com.renmerix.core.OdysseySounds;
import com.renmerix.network.ClaimPowerSpotCandiesPayload;
import com.renmerix.network.CollectPowerSpotParticlesPayload;
import com.renmerix.network.JoinMaxBattleLobbyPayload;
import com.renmerix.network.OpenMaxBattlePreviewPayload;
import com.renmerix.network.RequestOpenRaidPCPayload;
import com.renmerix.network.StationPowerSpotPayload;
import com.renmerix.network.WithdrawStationedPokemonPayload;
import com.renmerix.powerspot.PowerSpotMinimonIntegration;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_2338;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_437;
import net.minecraft.class_4587;

/**
 * Power Spot screen with five views:
 * 1. MAX_BATTLE: Max Battle preview with the 3D boss model and the join button.
 * 2. ENERGY_HARVEST: Node viewport (or its guardian) with MP, daily limit and the collect button.
 * 3. DEPOSIT_POKEMON: Selection of a Dynamax party member to leave at the node.
 * 4. POKEMON_STATIONED: The stationed Pokémon, its bonuses and candies.
 * 5. MAX_BATTLE_IN_PROGRESS: Preview while a battle is running at the node.
 */
@Environment(EnvType.CLIENT)
public final class MaxBattlePreviewScreen extends class_437 {
    /**
     * Latest payload, used by every view for spot position, MP, limits, boss and timers. Only the
     * constructor and updatePayload assign it. The render and click paths read it directly, so it
     * must be non-null by the time the screen is shown.
     */
    private OpenMaxBattlePreviewPayload payload;
    /**
     * Fixed when the screen is built; updatePayload does not reset it. The classic countdowns
     * subtract the whole seconds elapsed since this moment from payload.remainingSeconds().
     */
    private final long screenOpenTimeMs;

    /** 3D boss model widget */
    private class_339 bossModel;
    /**
     * Boss model yaw in degrees, kept within [0, 360) by both the auto-rotation in
     * renderMaxBattleView and dragging in method_25403, and pushed to the widget with
     * setModelRotationY.
     */
    private float modelYaw = 0f;
    /**
     * True from a left press inside the model viewport until the matching left release; while it
     * is set, auto-rotation pauses and drags turn the model.
     */
    private boolean isDraggingModel = false;
    /**
     * Mouse x at the previous drag event, so each drag applies only the movement since the last
     * one.
     */
    private double lastDragMouseX = 0;
    /**
     * Time of the last press, drag or release on the model; auto-rotation resumes only 1200 ms
     * after it.
     */
    private long lastInteractionTime = 0;
    /**
     * Previous render time, used to turn the wall-clock gap between frames into seconds of
     * rotation; 0 means no frame has been drawn yet, so the first frame rotates by 0.
     */
    private long lastFrameTimeMs = 0;
    /**
     * Lets the open sound play once per screen instance, because the classic init runs again on
     * every view change and payload update.
     */
    private boolean soundOpened = false;

    /**
     * One party slot decoded from payload.partyData(); isDynamaxRaid comes from an optional ninth
     * field and decides whether the entry also goes into dynamaxMembers, the only list deposits
     * draw from.
     */
    @Environment(EnvType.CLIENT)
    public record PartyMemberEntry(int slot, String uuid, String species, String displayName, int level, int curHp, int maxHp, boolean isShiny, boolean isDynamaxRaid) {}

    /**
     * parsePayloadData matches payload.subView() against these names with valueOf, so the server
     * string must equal a constant exactly, case included.
     */
    @Environment(EnvType.CLIENT)
    public enum PowerSpotSubView {
        ENERGY_HARVEST,
        MAX_BATTLE,
        MAX_BATTLE_IN_PROGRESS,
        DEPOSIT_POKEMON,
        POKEMON_STATIONED
    }

    /**
     * Starts at MAX_BATTLE and keeps its last value when a payload carries a blank or unknown
     * subView.
     */
    private PowerSpotSubView currentView = PowerSpotSubView.MAX_BATTLE;
    /**
     * Index into dynamaxMembers, not into the party. Readers clamp it or take Math.min against the
     * list size, because a new payload can shrink the list.
     */
    private int selectedDepositIndex = 0;

    /**
     * Candies waiting at the stationed Pokémon: 12 until stationed data replaces it, and set to 0
     * locally after a claim or a fresh deposit.
     */
    private int candyCount = 12;
    /**
     * Timed notice: render shows feedbackMessage while less than 3500 ms have passed since
     * feedbackTime, so setting both together restarts the notice.
     */
    private String feedbackMessage = "";
    private long feedbackTime = 0;
    /**
     * Canvas scale and top-left screen offset computed by initApproved; scaledX, scaledY,
     * scaledSize and the click and hover code use them to map between 512×336 canvas pixels and
     * screen pixels.
     */
    private float approvedScale = 1f;
    private int approvedX;
    private int approvedY;

    /**
     * Rebuilt from scratch on every parse; dynamaxMembers holds the same entry objects, filtered
     * to those flagged as Dynamax and kept in party order.
     */
    private final List<PartyMemberEntry> partyMembers = new ArrayList<>();
    private final List<PartyMemberEntry> dynamaxMembers = new ArrayList<>();

    /**
     * Set once a starter is claimed from this screen. No payload update clears it, so starterOffer
     * stays false for this screen instance even if the server still reports starterAvailable.
     */
    private boolean claimedStarterLocally = false;
    private String selectedStarterSpecies = null;

    /**
     * Stationed Pokémon shown in the stationed and energy views. These defaults stay until a
     * payload carries stationed data, and a later payload without stationed data leaves the
     * previous values in place.
     */
    private String stationedSpecies = "rillaboom";
    private String stationedDisplayName = "Rillaboom";
    /**
     * A non-blank owner name makes the energy view show the guardian model and its owner instead
     * of the node preview.
     */
    private String stationedOwnerName = "";
    private int stationedLevel = 50;
    /**
     * Absolute epoch milliseconds at which the Pokémon was stationed; the stationed view shows now
     * minus this value.
     */
    private long stationedAtMs = 0;

    /**
     * Size of the classic dialog; every classic layout and hit test centres it with (width -
     * DIALOG_W) / 2 and (height - DIALOG_H) / 2.
     */
    public static final int DIALOG_W = 176;
    public static final int DIALOG_H = 222;

    /**
     * Parses the payload at once, so the lists and stationed fields are ready before the first
     * init.
     */
    public MaxBattlePreviewScreen(OpenMaxBattlePreviewPayload data) {
        super(class_2561.method_43470("Nodo Energético"));
        this.payload = data;
        this.screenOpenTimeMs = System.currentTimeMillis();
        parsePayloadData(data);
    }

    /**
     * Returns the node position, or field_10980 when there is no payload, so callers comparing an
     * open screen against a spot never get null.
     */
    public class_2338 getSpotPos() {
        return payload != null ? payload.spotPos() : class_2338.field_10980;
    }

    /**
     * Set when the canvas collect action sends its request; the next updatePayload reads it to
     * turn the MP difference into a notice and then clears it.
     */
    private boolean collectPending = false;

    /**
     * Example: old playerMp 300, new 400 and walletCap 1500 give "+100 Partículas Max (400/1500)";
     * a gain of 0 or less gives the already-collected or daily-limit notice. The flag is cleared
     * even when no comparison was possible, and the screen is rebuilt only when field_22787 is
     * non-null.
     */
    public void updatePayload(OpenMaxBattlePreviewPayload data) {
        if (collectPending && payload != null && data != null) {
            int gain = data.playerMp() - payload.playerMp();
            if (gain > 0) {
                feedbackMessage = "§a✦ +" + gain + " Partículas Max (" + data.playerMp() + "/" + data.walletCap() + ")";
            } else {
                feedbackMessage = "§6Ya recogiste aquí hace poco o llegaste al límite de hoy.";
            }
            feedbackTime = System.currentTimeMillis();
        }
        collectPending = false;
        this.payload = data;
        parsePayloadData(data);
        if (this.field_22787 != null) {
            this.method_25426();
        }
    }

    /**
     * Null data leaves all state untouched. Slots are separated by ';' and each one is
     * 'slot:uuid:species:display:level:hp:maxHp:shiny[:dynamax]'. A slot with fewer than 8 fields
     * or a non-numeric slot, level or HP is skipped without affecting the others. For example
     * "2:ab:charmander:Charmander:12:30:35:false:true" becomes slot 2, level 12, 30/35 HP, not
     * shiny, and goes into both lists.
     */
    private void parsePayloadData(OpenMaxBattlePreviewPayload data) {
        if (data == null) return;
        if (data.subView() != null && !data.subView().isBlank()) {
            try {
                this.currentView = PowerSpotSubView.valueOf(data.subView());
            } catch (Exception ignored) {}
        }

        partyMembers.clear();
        dynamaxMembers.clear();
        if (data.partyData() != null && !data.partyData().isBlank()) {
            String[] rawSlots = data.partyData().split(";");
            for (String rawSlot : rawSlots) {
                if (rawSlot.isBlank()) continue;
                String[] parts = rawSlot.split(":");
                if (parts.length >= 8) {
                    try {
                        int slotIdx = Integer.parseInt(parts[0]);
                        String uuidStr = parts[1];
                        String spec = parts[2];
                        String disp = parts[3];
                        int lvl = Integer.parseInt(parts[4]);
                        int hp = Integer.parseInt(parts[5]);
                        int maxHp = Integer.parseInt(parts[6]);
                        boolean shiny = Boolean.parseBoolean(parts[7]);
                        boolean isDynamax = parts.length >= 9 && Boolean.parseBoolean(parts[8]);

                        PartyMemberEntry member = new PartyMemberEntry(slotIdx, uuidStr, spec, disp, lvl, hp, maxHp, shiny, isDynamax);
                        partyMembers.add(member);
                        if (isDynamax) {
                            dynamaxMembers.add(member);
                        }
                    } catch (Exception ignored) {}
                }
            }
        }

        // Stationed data is 'species:display:level:candies:since[:owner]'; with fewer than 5
        // fields the stationed fields stay as they were. The fields are assigned in order inside
        // one try, so a non-numeric value stops assignment at that field.
        if (data.stationedData() != null && !data.stationedData().isBlank()) {
            String[] parts = data.stationedData().split(":");
            if (parts.length >= 5) {
                try {
                    stationedSpecies = parts[0];
                    stationedDisplayName = parts[1];
                    stationedLevel = Integer.parseInt(parts[2]);
                    candyCount = Integer.parseInt(parts[3]);
                    long sinceVal = Long.parseLong(parts[4]);
                    // Small values are minutes ago, large values are an absolute timestamp
                    if (sinceVal < 100000L) {
                        // Example: since = 90 gives now - 5,400,000 ms, that is, stationed 90
                        // minutes ago. The split lies at 100000 minutes (about 69 days); any value
                        // at or above it is used as epoch milliseconds as it stands.
                        stationedAtMs = System.currentTimeMillis() - (sinceVal * 60000L);
                    } else {
                        stationedAtMs = sinceVal;
                    }
                    // The owner field is optional; when it is absent the previous owner name is
                    // kept.
                    if (parts.length >= 6) {
                        stationedOwnerName = parts[5];
                    }
                } catch (Exception ignored) {}
            }
        }
    }

    /**
     * Switches the view and rebuilds the widgets only when field_22787 is non-null; otherwise the
     * next init picks up the new view.
     */
    public void setView(PowerSpotSubView view) {
        this.currentView = view;
        if (this.field_22787 != null) {
            this.method_25426();
        }
    }

    /**
     * Rebuilds the screen for currentView. When approvedKey() yields a key, the canvas placement
     * is computed and no classic buttons are added; otherwise the classic dialog is centred and
     * the buttons for the view are added. soundOpened gates the open sound, because this method
     * runs again on every view change and payload update.
     */
    @Override
    protected void method_25426() {
        if (approvedKey() != null) {
            initApproved();
            return;
        }
        this.method_37067();
        if (!soundOpened && this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.POWERSPOT_OPEN, 1.0f));
            soundOpened = true;
        }
        // Top-left corner of the centred dialog; for example, a 400×300 screen gives left 112 and
        // top 39, and every button position below is an offset from it.
        int left = (this.field_22789 - DIALOG_W) / 2;
        int top = (this.field_22790 - DIALOG_H) / 2;

        switch (currentView) {
            case ENERGY_HARVEST -> {
                // [x] Close Button
                this.method_37063(OdysseyGuiButton.createCloseButton(left + 160, top + 5, btn -> this.method_25419()));

                // Server values of 0 or less fall back to a 1500 MP wallet and a 1200 MP daily
                // cap; renderEnergyHarvestView uses the same fallbacks, so the label and the bar
                // agree.
                int actualCap = payload.walletCap() > 0 ? payload.walletCap() : 1500;
                int actualDaily = payload.dailyLimit() > 0 ? payload.dailyLimit() : 1200;
                int dailyCollected = payload.dailyCollected();
                int mp = payload.playerMp();
                // Collecting needs the spot to allow it, the wallet to be below its cap and
                // today's total to be below the daily cap.
                boolean bagFull = mp >= actualCap;
                boolean dailyFull = dailyCollected >= actualDaily;
                boolean canRealCollect = payload.canCollectFromSpot() && !bagFull && !dailyFull;

                // The label reports the first blocking reason in this order: full bag, daily
                // limit, spot already used. Example: 1500 MP with a 1500 cap shows 'Bolsa llena
                // (1,500 MP)' even if the spot could still be collected; String.format groups
                // digits by the default locale.
                String btnLabel;
                if (bagFull) {
                    btnLabel = "§cBolsa llena (" + String.format("%,d", actualCap) + " MP)";
                } else if (dailyFull) {
                    btnLabel = "§cLímite diario (" + String.format("%,d", actualDaily) + " MP)";
                } else if (!payload.canCollectFromSpot()) {
                    btnLabel = "§d⏳ Ya recolectado en este nodo";
                } else {
                    btnLabel = "§fRecolectar Partículas Max (+" + payload.collectionAmount() + ")";
                }

                OdysseyGuiButton collectBtn = new OdysseyGuiButton(left + 10, top + 194, 156, 25, class_2561.method_43470(btnLabel),
                        btn -> {
                            // canRealCollect is captured when the button is built, so the click
                            // acts on the state from the last init. After sending, the button is
                            // deactivated and relabelled until the next payload rebuilds the
                            // screen.
                            if (canRealCollect) {
                                if (this.field_22787 != null) {
                                    this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.POWERSPOT_COLLECT, 1.0f));
                                }
                                ClientPlayNetworking.send(new CollectPowerSpotParticlesPayload(payload.spotPos()));
                                btn.field_22763 = false;
                                btn.method_25355(class_2561.method_43470("§a✔ ¡Recolectando...!"));
                                feedbackMessage = "§d✦ +" + payload.collectionAmount() + " Partículas Max (MP)";
                                feedbackTime = System.currentTimeMillis();
                            }
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset("06-nodo-energetico", "collect_button_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("06-nodo-energetico", "collect_button_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("06-nodo-energetico", "collect_button_pressed.png")
                ).setSilent(true);
                // The button starts inactive whenever any blocking reason applies.
                collectBtn.field_22763 = canRealCollect;
                this.method_37063(collectBtn);
            }

            case MAX_BATTLE -> {
                // Close Button [x]
                this.method_37063(OdysseyGuiButton.createCloseButton(left + 160, top + 3, btn -> this.method_25419()));

                String species = payload.bossSpecies();
                // A missing, blank or unrecognised boss species falls back to charizard, so the
                // model widget always receives a species name.
                if (species == null || species.isBlank() || !PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
                    species = "charizard";
                }
                boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(species);
                // Gigamax species get the gmax aspect in addition to msd:dmax.
                Set<String> modelAspects = isGigamax ? Set.of("gmax", "msd:dmax") : Set.of("msd:dmax");

                float bossScale = getBossModelScale(species);
                double bossOffset = getBossModelOffsetY(species);

                // The widget may be null. When it exists it is registered with method_25429 rather
                // than method_37063 like the buttons, and renderMaxBattleView draws it itself
                // inside the clipped viewport.
                this.bossModel = CobblemonModelWidgetHelper.createModelWidget(
                        left + 5, top + 23, 82, 164,
                        species, modelAspects, bossScale, bossOffset
                );
                if (this.bossModel != null) {
                    this.method_25429(this.bossModel);
                }

                this.method_37063(new OdysseyGuiButton(left + 8, top + 193, 160, 23, class_2561.method_43470("Entrar al Combate Max"),
                        btn -> {
                            // Joining sends only the spot position and closes the screen at once;
                            // the client does no MP cost check here.
                            ClientPlayNetworking.send(new JoinMaxBattleLobbyPayload(payload.spotPos()));
                            this.method_25419();
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_pressed.png")
                ).setCustomSound(OdysseySounds.UI_CONFIRM));
            }
            // Uses the same boss model setup as MAX_BATTLE, but the bottom button cannot join: all
            // three of its textures are enter_hover.png, and a click only plays the error sound
            // and shows a wait notice.
            case MAX_BATTLE_IN_PROGRESS -> {
                // Close Button [x]
                this.method_37063(OdysseyGuiButton.createCloseButton(left + 160, top + 3, btn -> this.method_25419()));
                String species = payload.bossSpecies();
                if (species == null || species.isBlank() || !PowerSpotMinimonIntegration.isValidMaxSpecies(species)) {
                    species = "charizard";
                }
                boolean isGigamax = PowerSpotMinimonIntegration.isGigamax(species);
                Set<String> modelAspects = isGigamax ? Set.of("gmax", "msd:dmax") : Set.of("msd:dmax");

                float bossScale = getBossModelScale(species);
                double bossOffset = getBossModelOffsetY(species);

                this.bossModel = CobblemonModelWidgetHelper.createModelWidget(
                        left + 5, top + 23, 82, 164,
                        species, modelAspects, bossScale, bossOffset
                );
                if (this.bossModel != null) {
                    this.method_25429(this.bossModel);
                }

                // [Combate en Curso] banner: clicking only shows a notice
                this.method_37063(new OdysseyGuiButton(left + 8, top + 193, 160, 23, class_2561.method_43470("⚔️ Incursión en Curso"),
                        btn -> {
                            if (this.field_22787 != null) {
                                this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
                            }
                            this.feedbackMessage = "§e⚔️ Combate activo. ¡Espera a que termine!";
                            this.feedbackTime = System.currentTimeMillis();
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "enter_hover.png")
                ).setSilent(true));
            }
            case DEPOSIT_POKEMON -> {
                // Close Button [x]
                this.method_37063(OdysseyGuiButton.createCloseButton(left + 160, top + 5, btn -> this.method_25419()));

                this.method_37063(new OdysseyGuiButton(left + 11, top + 188, 154, 26, class_2561.method_43470("Dejar en el Nodo"),
                        btn -> {
                            // Stationing needs at least one Dynamax raid member; with none, the
                            // click only shows a notice.
                            if (dynamaxMembers.isEmpty()) {
                                if (field_22787 != null) {
                                    field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
                                }
                                feedbackMessage = "§c¡Solo Pokémon Dinamax de incursión!";
                                feedbackTime = System.currentTimeMillis();
                                return;
                            }
                            // Clamps the selection into range; for example, index 4 with two
                            // members picks index 1.
                            int clampedIdx = Math.max(0, Math.min(selectedDepositIndex, dynamaxMembers.size() - 1));
                            PartyMemberEntry selected = dynamaxMembers.get(clampedIdx);
                            
                            ClientPlayNetworking.send(new StationPowerSpotPayload(payload.spotPos(), selected.slot()));
                            if (field_22787 != null) {
                                field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_CONFIRM, 1.0f));
                            }
                            feedbackMessage = "§a¡" + selected.displayName() + " asignado al Nodo!";
                            feedbackTime = System.currentTimeMillis();
                            
                            // Fast transition to POKEMON_STATIONED
                            this.stationedSpecies = selected.species();
                            this.stationedDisplayName = selected.displayName();
                            this.stationedLevel = selected.level();
                            // The view switches to POKEMON_STATIONED before any server answer,
                            // with candies reset to 0 and the timer starting now; a later payload
                            // with stationed data overwrites these local values.
                            this.candyCount = 0;
                            this.stationedAtMs = System.currentTimeMillis();
                            this.currentView = PowerSpotSubView.POKEMON_STATIONED;
                            this.method_25426();
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset("04-dejar-pokemon-nodo", "place_button_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("04-dejar-pokemon-nodo", "place_button_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("04-dejar-pokemon-nodo", "place_button_pressed.png")
                ).setSilent(true));
            }
            case POKEMON_STATIONED -> {
                // Close Button [x]
                this.method_37063(OdysseyGuiButton.createCloseButton(left + 160, top + 5, btn -> this.method_25419()));

                // Cobrar calls claimCandies, the same method the canvas candy action uses.
                this.method_37063(new OdysseyGuiButton(left + 131, top + 152, 37, 17, class_2561.method_43470("Cobrar"),
                        btn -> claimCandies(),
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "claim_button_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "claim_button_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "claim_button_hover.png")
                ).setSilent(true));

                this.method_37063(new OdysseyGuiButton(left + 10, top + 190, 156, 24, class_2561.method_43470("Retirar Pokémon"),
                        btn -> {
                            // The withdraw request names the node by type 'POWER_SPOT' and an
                            // 'x,y,z' string such as '120,64,-35', with an empty third argument;
                            // the screen closes right after sending.
                            ClientPlayNetworking.send(new WithdrawStationedPokemonPayload("POWER_SPOT",
                                    payload.spotPos().method_10263() + "," + payload.spotPos().method_10264() + "," + payload.spotPos().method_10260(),
                                    ""));
                            if (field_22787 != null) {
                                field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_CANCEL, 1.0f));
                            }
                            this.method_25419();
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "remove_button_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "remove_button_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset("07-pokemon-en-nodo", "remove_button_pressed.png")
                ).setSilent(true));
            }
        }
    }

    /**
     * Draws either the canvas or the classic dialog. The classic order is a 0x77 black dim over
     * the whole screen, the panel for the view, the timed feedback bubble, and super.method_25394
     * last, so the buttons sit on top of the artwork.
     */
    @Override
    public void method_25394(class_332 graphics, int mouseX, int mouseY, float partialTick) {
        if (approvedKey() != null) {
            renderApproved(graphics, mouseX, mouseY, partialTick);
            return;
        }
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);

        int left = (this.field_22789 - DIALOG_W) / 2;
        int top = (this.field_22790 - DIALOG_H) / 2;

        switch (currentView) {
            case ENERGY_HARVEST -> renderEnergyHarvestView(graphics, left, top);
            case MAX_BATTLE, MAX_BATTLE_IN_PROGRESS -> renderMaxBattleView(graphics, left, top, mouseX, mouseY, partialTick);
            case DEPOSIT_POKEMON -> renderDepositPokemonView(graphics, left, top, mouseX, mouseY);
            case POKEMON_STATIONED -> renderPokemonStationedView(graphics, left, top);
        }

        // The bubble is the text width plus 6 px of padding on each side, centred on the dialog.
        // It sits at top + 172 in the stationed view and 42 px above the dialog bottom otherwise.
        // Example: a 100 px message gives w = 112 and x = left + 32.
        if (!feedbackMessage.isEmpty() && System.currentTimeMillis() - feedbackTime < 3500) {
            int w = this.field_22793.method_1727(feedbackMessage) + 12;
            int xPos = left + (DIALOG_W - w) / 2;
            int yPos = currentView == PowerSpotSubView.POKEMON_STATIONED ? top + 172 : top + DIALOG_H - 42;
            graphics.method_25294(xPos, yPos - 2, xPos + w, yPos + 11, 0xEE101E2E);
            graphics.method_49601(xPos, yPos - 2, w, 13, 0xFF4A148C);
            graphics.method_51433(this.field_22793, feedbackMessage, xPos + 6, yPos, 0xFFFFFF, false);
        }

        super.method_25394(graphics, mouseX, mouseY, partialTick);
    }

    /**
     * Draws the classic boss preview for both battle views: panel, header status, the boss model
     * clipped to its viewport with glass on top, the name and Dynamax/Gigamax tag, the tier stars,
     * and the time and cost cards.
     */
    private void renderMaxBattleView(class_332 graphics, int left, int top, int mouseX, int mouseY, float partialTick) {
        // Base MaxBattleScreen = 176 wide, 222 tall.
        
        String pkg = "01-max-battle-ui";
        // === Dialog Base Window Panel 9-Slice (width 176, height 222) ===
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "window_9slice.png"),
                left, top, DIALOG_W, DIALOG_H
        );

        // === Header Bar Panel ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "header_bar.png"),
                left, top, DIALOG_W, 18
        );

        // Left Header Title Label
        String statusTxt = currentView == PowerSpotSubView.MAX_BATTLE_IN_PROGRESS ? "⚔️ Incursión en Curso" : "Nodo con Combate Max";
        int statusCol = currentView == PowerSpotSubView.MAX_BATTLE_IN_PROGRESS ? 0xFFFFB300 : 0xFFF4E7F1;
        graphics.method_51433(this.field_22793, statusTxt, left + 22, top + 5, statusCol, false);

        // === Boss & Model 3D Viewport (x: 5, y: 23, w: 82, h: 164) ===
        int vx = left + 5;
        int vy = top + 23;

        String rawSpecies = payload.bossSpecies();
        // Capitalises only the first letter, so 'CHARIZARD' and 'charizard' both show 'Charizard';
        // a blank or null species shows 'Charizard'.
        String displaySpecies = (rawSpecies != null && !rawSpecies.isBlank()) ? rawSpecies.substring(0, 1).toUpperCase() + rawSpecies.substring(1).toLowerCase() : "Charizard";
        
        graphics.method_25294(vx + 2, vy + 2, vx + 80, vy + 162, 0xFF140D1E);

        // Model auto-rotation
        long nowMs = System.currentTimeMillis();
        // The frame delta in seconds is capped at 0.1, so a stalled frame cannot jump the
        // rotation; at 22°/s, a 50 ms frame turns the model 1.1°.
        if (lastFrameTimeMs == 0) lastFrameTimeMs = nowMs;
        float deltaSecs = Math.min(0.1f, (nowMs - lastFrameTimeMs) / 1000.0f);
        lastFrameTimeMs = nowMs;

        // Auto-rotation runs only when no drag is active and 1200 ms have passed since the last
        // interaction, so a released drag holds its angle briefly.
        if (!isDraggingModel && nowMs - lastInteractionTime >= 1200L) {
            modelYaw = (modelYaw + 22.0f * deltaSecs) % 360.0f;
            CobblemonModelWidgetHelper.setModelRotationY(bossModel, modelYaw);
        }

        // Clips drawing to the inner viewport rectangle; the matching method_44380 below ends the
        // clip before the glass frame is drawn over it.
        graphics.method_44379(vx + 2, vy + 2, vx + 80, vy + 162);
        if (bossModel != null) {
            this.bossModel.method_25394(graphics, mouseX, mouseY, partialTick);
        } else {
            // Without a model widget, the Charizard art is drawn only for a Charizard boss and
            // only when isAvailable() is false; in every other case the dark viewport stays empty.
            boolean displayingEmblem = displaySpecies.toLowerCase().contains("charizard");
            if (displayingEmblem && !CobblemonModelWidgetHelper.isAvailable()) {
                OdysseyGuiGraphicsHelper.drawScaledTexture(graphics, OdysseyGuiGraphicsHelper.ART_PS_CHARIZARD, vx + 3, vy + 3, 76, 158, 148, 264);
            }
        }
        graphics.method_44380();

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "render_glass_viewport.png"),
                vx, vy, 82, 164
        );

        // === Boss name and Dynamax/Gigamax tag ===
        int nx = left + 91;
        int ny = top + 41;
        int nWidth = 76;
        int nHeight = 15;

        // The name and the tag are centred in the 76 px column that starts at left + 91; for
        // example, a 40 px name starts at nx + 18.
        int titleWidth = this.field_22793.method_1727("§l" + displaySpecies);
        int titleX = nx + (nWidth - titleWidth) / 2;
        int titleY = ny - 13;
        graphics.method_51433(this.field_22793, "§l" + displaySpecies, titleX, titleY, 0xFFF4E7F1, false);

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "dynamax_normal.png"),
                nx, ny, nWidth, nHeight
        );

        boolean isGiga = PowerSpotMinimonIntegration.isGigamax(rawSpecies);
        String dmLabel = isGiga ? "GIGAMAX" : "DYNAMAX";
        int labelWidth = this.field_22793.method_1727("§l" + dmLabel);
        int labelX = nx + (nWidth - labelWidth) / 2;
        // (15 - 8) / 2 = 3 centres an 8 px text line inside the 15 px tag.
        int labelY = ny + (nHeight - 8) / 2;
        graphics.method_51433(this.field_22793, "§l" + dmLabel, labelX, labelY, 0xFFFFFFFF, false);

        // === Rank Stars Row ===
        for (int i = 0; i < 4; i++) {
            class_2960 star = i < payload.tier() ? OdysseyGuiGraphicsHelper.pkgAsset(pkg, "rank_filled.png") : OdysseyGuiGraphicsHelper.pkgAsset(pkg, "rank_empty.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(
                    graphics, star,
                    left + 92 + (i * 13), top + 59, 11, 10
            );
        }

        // === Boss Type Icons (Fire, Flying) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "type_fire.png"),
                left + 92, top + 74, 16, 11
        );
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "type_flying.png"),
                left + 110, top + 74, 16, 11
        );

        // === Difficulty Description Label ===
        graphics.method_51433(this.field_22793, "DIFICULTAD " + "★".repeat(java.lang.Math.max(1, java.lang.Math.min(6, payload.tier()))), left + 92, top + 89, 0xFFF4E7F1, false);

        // === Time Remaining Card Panel ===
        int cardX1 = left + 91;
        int cardY1 = top + 103;
        int cWidth = 76;
        int cHeight = 32;
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "card_9slice.png"),
                cardX1, cardY1, cWidth, cHeight
        );

        // Local countdown: the payload's remaining seconds minus whole seconds since
        // screenOpenTimeMs, floored at 0. Example: 300 remaining with the screen open for 75 s
        // gives 225, shown as '03:45'.
        long openedSecs = java.lang.Math.max(0, (System.currentTimeMillis() - screenOpenTimeMs) / 1000L);
        long totalRem = java.lang.Math.max(0, payload.remainingSeconds() - openedSecs);
        String timeStr = String.format("%02d:%02d", totalRem / 60, totalRem % 60);

        int lw = this.field_22793.method_1727("Tiempo");
        int tcx = cardX1 + (cWidth - lw) / 2;
        graphics.method_51433(this.field_22793, "Tiempo", tcx, cardY1 + 5, 0xFFA08BA5, false);

        int rw = this.field_22793.method_1727("§d" + timeStr);
        // The icon (9 px plus a 3 px gap) and the value are centred together as one row 12 px
        // wider than the text.
        int rwWidth = 12 + rw;
        int rowX = cardX1 + (cWidth - rwWidth) / 2;

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "clock.png"),
                rowX, cardY1 + 17, 9, 9
        );
        graphics.method_51433(this.field_22793, "§d" + timeStr, rowX + 12, cardY1 + 18, 0xFFFF4081, false);

        // === Cost Card Panel ===
        int cardX2 = left + 91;
        int cardY2 = top + 139;
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "card_9slice.png"),
                cardX2, cardY2, cWidth, cHeight
        );

        int costLw = this.field_22793.method_1727("Coste");
        int ccx = cardX2 + (cWidth - costLw) / 2;
        graphics.method_51433(this.field_22793, "Coste", ccx, cardY2 + 5, 0xFFA08BA5, false);

        // Creative players see GRATIS instead of the MP cost.
        String costVal = payload.isCreative() ? "GRATIS" : (payload.cost() + " MP");
        int costValWidth = this.field_22793.method_1727(costVal);
        int rwWidth2 = 12 + costValWidth;
        int rowX2 = cardX2 + (cWidth - rwWidth2) / 2;

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "max_particles.png"),
                rowX2, cardY2 + 17, 9, 9
        );
        graphics.method_51433(this.field_22793, costVal, rowX2 + 12, cardY2 + 18, 0xFFF4E7F1, false);
    }

    /**
     * Classic energy view: the stationed guardian or the node preview in the left viewport, then a
     * guardian or coordinate header, the status, the wallet total with a five-segment bar, the
     * next-raid countdown and a daily/wallet summary.
     */
    private void renderEnergyHarvestView(class_332 graphics, int left, int top) {
        // Base MaxBattleScreen = 176 x 222 window panel
        String pkg = "06-nodo-energetico";
        
        // === Canonical Window Panel (x: 0, y: 0, w: 176, h: 222) ===
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "window_9slice.png"),
                left, top, DIALOG_W, DIALOG_H
        );

        // === Header Bar (y: 0, h: 22) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "header_bar.png"),
                left, top, DIALOG_W, 22
        );
        // Energy icon on header
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "energy_node_icon.png"),
                left + 7, top + 3, 16, 16, 18, 18
        );
        graphics.method_51433(this.field_22793, "Nodo Energético", left + 26, top + 7, 0xFFF4E7F1, false);

        // === Viewport / Portrait Area (x: 9, y: 27, w: 76, h: 128 inside render glass) ===
        boolean hasOwner = stationedOwnerName != null && !stationedOwnerName.isBlank();
        int vx = left + 9;
        int vy = top + 27;
        int vw = 76;
        int vh = 128;
        // Both the guardian model and the node preview are drawn inside this clip, which ends
        // before the glass frame.
        graphics.method_44379(vx, vy, vx + vw, vy + vh);
        // Vertical gradient background
        graphics.method_25296(vx, vy, vx + vw, vy + vh, 0xFF140D24, 0xFF28113B);
        if (hasOwner) {
            // Custodio resguardado: sacar al propio guardián (in-world style)
            CobblemonModelWidgetHelper.renderPokemonStanding(
                    graphics, stationedSpecies,
                    vx + (vw / 2f), vy + vh - 18f,
                    2.2f);
        } else {
            // The preview is anchored at 72% of the viewport height, which is vy + 92 for the 128
            // px viewport.
            OdysseyPowerSpotRenderer.render3DPowerSpotPreview(graphics, vx + (vw / 2f), vy + (int)(vh * 0.72f), 7.5f);
        }
        graphics.method_44380();

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "energy_node_render_glass.png"),
                left + 6, top + 24, 82, 134
        );

        // === Info Column (x: 92, y: 28) ===
        int ix = left + 92;
        if (hasOwner) {
            String gname = stationedDisplayName != null && !stationedDisplayName.isBlank()
                    ? stationedDisplayName : "Guardián";
            graphics.method_51433(this.field_22793, "§e§l🛡️ " + gname, ix, top + 28, 0xFFFFA000, false);
            graphics.method_51433(this.field_22793, "§aPor: §f" + stationedOwnerName, ix, top + 39, 0xFF6EE7B7, false);
        } else {
            graphics.method_51433(this.field_22793, "§f§lNodo Max", ix, top + 28, 0xFFFFFFFF, false);
            graphics.method_51433(this.field_22793, "§8X: " + payload.spotPos().method_10263() + "  Z: " + payload.spotPos().method_10260(), ix, top + 39, 0xFFA08BA5, false);
        }

        // Horizontal dividing rule
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                ix, top + 52, 78, 1
        );

        // Estado / Status
        graphics.method_51433(this.field_22793, "Estado", ix, top + 56, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "status_active_orb.png"),
                ix, top + 67, 7, 7, 16, 16
        );
        if (hasOwner) {
            graphics.method_51433(this.field_22793, "§dResguardado", ix + 11, top + 67, 0xFFE040FB, false);
        } else {
            graphics.method_51433(this.field_22793, "§aActivo", ix + 11, top + 67, 0xFF6EE7B7, false);
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                ix, top + 79, 78, 1
        );

        // Partículas Max
        int actualCap = (payload.walletCap() > 0) ? payload.walletCap() : 1500;
        int actualDaily = (payload.dailyLimit() > 0) ? payload.dailyLimit() : 1200;
        int dailyCollected = payload.dailyCollected();
        int mp = payload.playerMp();
        boolean bagFull = mp >= actualCap;

        graphics.method_51433(this.field_22793, "Partículas Max", ix, top + 83, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/max_particles.png"),
                ix, top + 94, 9, 9, 12, 12
        );
        // Digits are grouped by the default locale, for example '1,200 / 1,500'; the value turns
        // red once the wallet reaches its cap.
        String mpStr = String.format("%,d / %,d", mp, actualCap);
        int mpColor = bagFull ? 0xFFFF6E6E : 0xFFF4E7F1;
        graphics.method_51433(this.field_22793, mpStr, ix + 12, top + 95, mpColor, false);

        // Stacked Bar: exactly 5 segments, each 14 wide + 2px gap
        int segCount = 5;
        // Filled segments are mp / cap × 5, rounded to the nearest whole number and capped at 5.
        // Example: 700 of 1500 gives 2.33 → 2, and 1400 gives 4.67 → 5, so the bar shows full from
        // 1350 MP upward.
        int filled = java.lang.Math.min(segCount, (int) java.lang.Math.round((double) mp / (double) actualCap * segCount));
        for (int i = 0; i < segCount; i++) {
            class_2960 seg = i < filled ? OdysseyGuiGraphicsHelper.pkgAsset(pkg, "energy_segment_active.png") : OdysseyGuiGraphicsHelper.pkgAsset(pkg, "energy_segment_inactive.png");
            OdysseyGuiGraphicsHelper.drawScaledTexture(
                    graphics, seg,
                    ix + (i * 16), top + 107, 14, 7, 15, 8
            );
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                ix, top + 119, 78, 1
        );

        // Next Raid
        long openedSecs = java.lang.Math.max(0, (System.currentTimeMillis() - screenOpenTimeMs) / 1000L);
        long totalRem = java.lang.Math.max(0, payload.remainingSeconds() - openedSecs);
        String nextRaidStr;
        if (totalRem > 0) {
            if (totalRem >= 3600) {
                long hrs = totalRem / 3600;
                long mins = (totalRem % 3600) / 60;
                long secs = totalRem % 60;
                nextRaidStr = String.format("%02d:%02d:%02d", hrs, mins, secs);
            } else {
                nextRaidStr = String.format("%02d:%02d", totalRem / 60, totalRem % 60);
            }
        } else {
            nextRaidStr = "¡Inminente!";
        }

        graphics.method_51433(this.field_22793, "Próx. Incursión:", ix, top + 123, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "clock_muted.png"),
                ix, top + 134, 9, 9, 10, 10
        );
        graphics.method_51433(this.field_22793, "§d" + nextRaidStr, ix + 12, top + 135, 0xFFFF4081, false);

        // === Descriptive Panel Area (x: 6, y: 158, w: 164, h: 32) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "description_panel.png"),
                left + 6, top + 158, 164, 32
        );

        // The two branches differ only in their first two lines; the third line is the same in
        // both, for example 'Hoy: 300/1200 MP | Bolsa: 1500 MP'.
        if (hasOwner) {
            graphics.method_51433(this.field_22793, "§fEste Pokémon custodia y asiste el nodo.", left + 10, top + 162, 0xFFDDD0E4, false);
            graphics.method_51433(this.field_22793, "§7¡Recoge MP y prepárate para la raid!", left + 10, top + 171, 0xFFA08BA5, false);
            String infoStr = "§8Hoy: §d" + dailyCollected + "/" + actualDaily + " MP §8| §7Bolsa: §f" + actualCap + " MP";
            graphics.method_51433(this.field_22793, infoStr, left + 10, top + 180, 0xFFA08BA5, false);
        } else {
            graphics.method_51433(this.field_22793, "§fRecolecta Partículas Max de este nodo.", left + 10, top + 162, 0xFFDDD0E4, false);
            graphics.method_51433(this.field_22793, "§7Úsalas para entrar a Combates Max.", left + 10, top + 171, 0xFFA08BA5, false);
            String infoStr = "§8Hoy: §d" + dailyCollected + "/" + actualDaily + " MP §8| §7Bolsa: §f" + actualCap + " MP";
            graphics.method_51433(this.field_22793, infoStr, left + 10, top + 180, 0xFFA08BA5, false);
        }
    }

    /**
     * Returns the x offset inside the dialog of card index in a row of 1–5 cards, each 30 px wide;
     * count is clamped to 1..5. Five cards sit at 8, 41, 74, 107 and 140 (the last ends at 170 of
     * 176), two at 48 and 98, and a single card at 73, so its centre lands on 88, the dialog
     * centre. Drawing and click hit-testing both call it, so the two stay aligned.
     */
    private int getDepositCardX(int index, int count) {
        int cnt = java.lang.Math.min(5, java.lang.Math.max(1, count));
        return switch (cnt) {
            case 1 -> 73;
            case 2 -> 48 + index * 50;
            case 3 -> 30 + index * 43;
            case 4 -> 16 + index * 38;
            default -> 8 + index * 33;
        };
    }

    /**
     * Classic deposit view: the node scene with the selected Dynamax model, a fixed bonus list and
     * a row of up to five selectable cards; members after the fifth are neither drawn nor
     * clickable.
     */
    private void renderDepositPokemonView(class_332 graphics, int left, int top, int mouseX, int mouseY) {
        // Base MaxBattleScreen = 176 x 222 window panel
        String pkg = "04-dejar-pokemon-nodo";
        
        // === Canonical Window Panel (x: 0, y: 0, w: 176, h: 222) ===
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "window_9slice.png"),
                left, top, DIALOG_W, DIALOG_H
        );

        // === Header Bar (y: 0, h: 22) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "header_bar.png"),
                left, top, DIALOG_W, 22
        );
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "place_node_icon.png"),
                left + 7, top + 4, 14, 14
        );
        graphics.method_51433(this.field_22793, "Dejar Pokémon en el Nodo", left + 26, top + 7, 0xFFF4E7F1, false);

        // === Render Glass Viewport with PS_SPOT scene ===
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.VIEWPORT_NODE_SCENE,
                left + 8, top + 27, 62, 86, 400, 600
        );
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "node_render_glass.png"),
                left + 6, top + 25, 66, 90
        );

        // Render fully posed Dynamax Pokémon species selected
        if (!dynamaxMembers.isEmpty()) {
            // Clamped, so a stale selection still shows a model after the list shrinks.
            int clampedIdx = java.lang.Math.max(0, java.lang.Math.min(selectedDepositIndex, dynamaxMembers.size() - 1));
            PartyMemberEntry selected = dynamaxMembers.get(clampedIdx);
            CobblemonModelWidgetHelper.renderPokemonSlot(graphics, selected.species(), left + 9, top + 28, 60, 84, 2f);
        }

        // === Bonus Information Column (x: 78, y: 28) ===
        graphics.method_51433(this.field_22793, "Bonus en Nodo:", left + 78, top + 28, 0xFFF4E7F1, false);
        
        // Row 1: +20% Dinamax Damage
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "boost_benefit_icon.png"),
                left + 78, top + 45, 14, 14
        );
        graphics.method_51433(this.field_22793, "+20% Daño Max", left + 96, top + 48, 0xFFA08BA5, false);

        // Row 2: Gain Candies
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "candy_benefit_icon.png"),
                left + 78, top + 67, 14, 14
        );
        graphics.method_51433(this.field_22793, "Gana Caramelos", left + 96, top + 70, 0xFFA08BA5, false);

        // Row 3: Only Dinamax Restriction
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/rank_filled.png"),
                left + 79, top + 89, 12, 12
        );
        graphics.method_51433(this.field_22793, "Solo Dinamax", left + 96, top + 91, 0xFFA08BA5, false);

        // === List of Registered Dynamax Pokémon ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                left + 6, top + 116, 164, 1
        );
        graphics.method_51433(this.field_22793, "Pokémon Dinamax en equipo:", left + 10, top + 120, 0xFFF4E7F1, false);

        if (dynamaxMembers.isEmpty()) {
            graphics.method_25300(this.field_22793, "§cSin Pokémon Dinamax en equipo", left + 88, top + 145, 0xFFAAAA);
            graphics.method_25300(this.field_22793, "§7Captura uno en Combate Max", left + 88, top + 158, 0xCCCCCC);
            graphics.method_25300(this.field_22793, "§8(Solo Pokémon de incursiones)", left + 88, top + 170, 0x888888);
        } else {
            int cnt = java.lang.Math.min(5, dynamaxMembers.size());
            int py = top + 130;
            for (int i = 0; i < cnt; i++) {
                PartyMemberEntry entry = dynamaxMembers.get(i);
                int cx = left + getDepositCardX(i, cnt);
                // The highlight compares the raw index, so a selection past the drawn cards
                // highlights none of them while the preview above shows the clamped member.
                boolean isSelected = i == selectedDepositIndex;

                OdysseyGuiGraphicsHelper.drawTextureExact(
                        graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "pokemon_render_glass.png"),
                        cx, py, 30, 51
                );
                if (isSelected) {
                    graphics.method_25294(cx + 1, py + 1, cx + 29, py + 50, 0x24E040FB);
                    graphics.method_49601(cx - 1, py - 1, 32, 53, 0xFFE040FB);
                }

                // Center the pokemon inside the render glass
                CobblemonModelWidgetHelper.renderPokemonSlot(graphics, entry.species(), cx + 2, py + 3, 26, 26, 1.1f);

                // Draw level label
                graphics.method_25300(this.field_22793, "Nv." + entry.level(), cx + 15, py + 29, 0xFFFFA000);
                
                // Draw dynamic fitted species name
                String name = entry.displayName();
                int labelWidth = this.field_22793.method_1727(name);
                // Names wider than the 26 px card are drawn scaled around the card's centre point;
                // for example, a 52 px name draws at 0.5. The matrix push and pop around it keep
                // the scale from carrying over to later cards.
                if (labelWidth > 26) {
                    float scale = 26f / labelWidth;
                    graphics.method_51448().method_22903();
                    graphics.method_51448().method_46416(cx + 15, py + 39, 0);
                    graphics.method_51448().method_22905(scale, scale, 1f);
                    graphics.method_25300(this.field_22793, name, 0, 0, 0xFFF4E7F1);
                    graphics.method_51448().method_22909();
                } else {
                    graphics.method_25300(this.field_22793, name, cx + 15, py + 39, 0xFFF4E7F1);
                }
            }
        }
    }

    /**
     * Classic stationed view: a large model on the left, a small portrait with the name and level,
     * time in node, the next-raid countdown, two fixed bonus cards and the candy counter.
     */
    private void renderPokemonStationedView(class_332 graphics, int left, int top) {
        // Base MaxBattleScreen = 176 x 222 window panel
        String pkg = "07-pokemon-en-nodo";
        
        // === Canonical Window Panel (x: 0, y: 0, w: 176, h: 222) ===
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "window_9slice.png"),
                left, top, DIALOG_W, DIALOG_H
        );

        // === Header Bar (y: 0, h: 22) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "header_bar.png"),
                left, top, DIALOG_W, 22
        );
        // Sparkle Star decor on header
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/rank_filled.png"),
                left + 7, top + 5, 12, 12
        );
        graphics.method_51433(this.field_22793, "Pokémon en el Nodo", left + 24, top + 7, 0xFFF4E7F1, false);

        // === Extended viewport window in pkg 07 ===
        // Viewport background; the 3D portrait is drawn on top of it.
        OdysseyGuiGraphicsHelper.drawScaledTexture(
                graphics, OdysseyGuiGraphicsHelper.VIEWPORT_POKEMON_3D,
                left + 8, top + 26, 64, 162, 210, 190
        );

        // === Mounts Node and Pokemon Render Glass Frame ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "node_and_pokemon_render_glass.png"),
                left + 5, top + 24, 70, 168
        );

        // === 3D Portrait Render (Left side) ===
        CobblemonModelWidgetHelper.renderPokemonSlot(graphics, stationedSpecies, left + 7, top + 45, 66, 125, 2.7f);

        // === Portrait Card Frame (Right side small) ===
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "pokemon_portrait_render_glass.png"),
                left + 78, top + 24, 37, 36
        );

        // Render the Pokemon icon from Cobblemon
        CobblemonModelWidgetHelper.renderPokemonSlot(graphics, stationedSpecies, left + 81, top + 27, 31, 30, 1.2f);

        // Name + Male symbol icon with dynamic bounds to avoid truncation
        String dispLabel = (stationedDisplayName != null && !stationedDisplayName.isBlank()) ? stationedDisplayName : "Pokémon";
        int mWidth = this.field_22793.method_1727("§l" + dispLabel);
        int targetnW = 38;
        // Long names are scaled to 38 px and moved down by (1 - scale) × 4 px, which keeps the
        // shrunk 8 px line centred; for example, 76 px text gives scale 0.5 and a 2 px offset. The
        // male symbol then sits after the 38 px box, or after the natural width for short names.
        if (mWidth > targetnW) {
            float fScale = ((float) targetnW) / mWidth;
            class_4587 matrix = graphics.method_51448();
            matrix.method_22903();
            matrix.method_46416(left + 118, top + 26 + (1f - fScale) * 4, 0);
            matrix.method_22905(fScale, fScale, 1f);
            graphics.method_51433(this.field_22793, "§l" + dispLabel, 0, 0, 0xFFF4E7F1, false);
            matrix.method_22909();
            
            // Render Male symbol dynamically right next to fitted text
            OdysseyGuiGraphicsHelper.drawTextureExact(graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "male_symbol.png"), left + 118 + targetnW + 2, top + 26, 10, 10);
        } else {
            graphics.method_51433(this.field_22793, "§l" + dispLabel, left + 118, top + 26, 0xFFF4E7F1, false);
            OdysseyGuiGraphicsHelper.drawTextureExact(graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "male_symbol.png"), left + 118 + mWidth + 2, top + 26, 10, 10);
        }

        // Level label Nv. X
        graphics.method_51433(this.field_22793, "Nv. " + stationedLevel, left + 118, top + 38, 0xFFA08BA5, false);

        // === Right Stats Section ===
        // Divider
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                left + 78, top + 61, 91, 1
        );

        // Time in Node
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/clock_muted.png"),
                left + 80, top + 64, 8, 8
        );
        // Time since stationedAtMs, floored at 0; 3900 s shows '1h 5m' and 125 s shows '2m 5s'.
        long inNodeSec = java.lang.Math.max(0, (System.currentTimeMillis() - stationedAtMs) / 1000L);
        long hrs = inNodeSec / 3600;
        long mins = (inNodeSec % 3600) / 60;
        long secs = inNodeSec % 60;
        String tLabel = hrs > 0 ? (hrs + "h " + mins + "m") : (mins + "m " + secs + "s");
        graphics.method_51433(this.field_22793, "En nodo: " + tLabel, left + 90, top + 64, 0xFFA08BA5, false);

        // Next Raid Timer
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/clock_muted.png"),
                left + 80, top + 73, 8, 8
        );
        // Unlike the energy view, this always uses minutes:seconds, so 3725 s shows '62:05'.
        long raidSec = java.lang.Math.max(0, (System.currentTimeMillis() - screenOpenTimeMs) / 1000L);
        long nextRaid = java.lang.Math.max(0, payload.remainingSeconds() - raidSec);
        String rLabel = nextRaid > 0 ? String.format("%02d:%02d", nextRaid / 60, nextRaid % 60) : "¡Inminente!";
        graphics.method_51433(this.field_22793, "Próx. raid: §d" + rLabel, left + 90, top + 73, 0xFFA08BA5, false);

        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "section_divider.png"),
                left + 78, top + 83, 91, 1
        );

        // Bonus Cards
        graphics.method_51433(this.field_22793, "Bonus activos:", left + 80, top + 86, 0xFFA08BA5, false);

        // Card 1: Sword / +20%
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "bonus_card.png"),
                left + 78, top + 97, 91, 22
        );
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "shared/crossed_swords.png"),
                left + 81, top + 100, 16, 16
        );
        drawFittedString(graphics, "+20% Daño Max", left + 100, top + 104, 66, 0xFFF4E7F1);

        // Card 2: Particle Bolt / Fast Charge
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "bonus_card.png"),
                left + 78, top + 122, 91, 22
        );
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "max_meter_charge_icon.png"),
                left + 80, top + 124, 18, 18
        );
        drawFittedString(graphics, "Carga Max veloz", left + 100, top + 129, 66, 0xFFF4E7F1);

        // === Candies Counter Row ===
        graphics.method_51433(this.field_22793, "Caramelos:", left + 80, top + 148, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawTextureExact(
                graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "candy_benefit_icon.png"),
                left + 80, top + 158, 12, 12
        );
        // candyCount is printed as it stands against a fixed '/ 5', so the default of 12 shows '12
        // / 5'.
        graphics.method_51433(this.field_22793, "§l" + candyCount + " / 5", left + 95, top + 160, 0xFFF4E7F1, false);
    }

    /**
     * Draws the text at natural size when it fits maxWidth. Otherwise it scales the text down to
     * exactly maxWidth, with the same (1 - scale) × 4 downward nudge as the stationed name.
     * Example: 99 px text with maxWidth 66 scales to 0.667 and moves down 1.33 px.
     */
    private void drawFittedString(class_332 graphics, String text, int x, int y, int maxWidth, int color) {
        int natural = this.field_22793.method_1727(text);
        if (natural <= maxWidth) {
            graphics.method_51433(this.field_22793, text, x, y, color, false);
        } else {
            float scale = ((float) maxWidth) / natural;
            class_4587 matrix = graphics.method_51448();
            matrix.method_22903();
            matrix.method_46416(x, y + (1.0f - scale) * 4, 0.0f);
            matrix.method_22905(scale, scale, 1.0f);
            graphics.method_51433(this.field_22793, text, 0, 0, color, false);
            matrix.method_22909();
        }
    }

    // --- Drag and Mouse Interaction Events ---
    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // Presses are handled in this order: canvas clicks (close box, starter cards, layout
        // buttons) when approvedKey() yields a key; otherwise a left press in the boss viewport
        // starts a drag, then the deposit cards are hit-tested, and any other press goes to super.
        // The canvas branch returns true for every click, including one that hits nothing.
        if (approvedKey() != null) {
            // Screen pixels are mapped back to canvas pixels by removing approvedX/approvedY and
            // dividing by approvedScale. Example: on a 400×300 screen (scale 0.71875, offset 16,
            // 29), a click at (350, 40) maps to (465, 15), inside the close box at x 462–503, y
            // 8–43.
            int pixelX = Math.round((float) ((mouseX - this.approvedX) / this.approvedScale));
            int pixelY = Math.round((float) ((mouseY - this.approvedY) / this.approvedScale));
            if (pixelX >= 462 && pixelX < 504 && pixelY >= 8 && pixelY < 44) {
                this.method_25419();
                return true;
            }
            // Starter cards are tested before the layout's own buttons and use the same 90×86
            // rectangles at x 206, 304 and 402 that renderStarterCard draws; they respond only to
            // the left button while the offer is open.
            if (currentView == PowerSpotSubView.MAX_BATTLE && starterOffer() && button == 0) {
                if (pixelX >= 206 && pixelX <= 296 && pixelY >= 180 && pixelY <= 266) { claimStarterChoice("bulbasaur"); return true; }
                if (pixelX >= 304 && pixelX <= 394 && pixelY >= 180 && pixelY <= 266) { claimStarterChoice("charmander"); return true; }
                if (pixelX >= 402 && pixelX <= 492 && pixelY >= 180 && pixelY <= 266) { claimStarterChoice("squirtle"); return true; }
            }
            // Layout buttons are tested in array order, and the first rectangle containing the
            // point runs its action string; rect is x, y, width, height, with the right and bottom
            // edges excluded.
            JsonObject layout = ApprovedGymCanvas.layout(approvedKey());
            for (JsonElement e : layout.getAsJsonArray("buttons")) {
                JsonObject b = e.getAsJsonObject();
                int[] rect = ApprovedGymCanvas.rect(b);
                if (pixelX >= rect[0] && pixelX < rect[0] + rect[2] && pixelY >= rect[1] && pixelY < rect[1] + rect[3]) {
                    approvedAction(ApprovedGymCanvas.string(b, "action", "")); return true;
                }
            }
            return true;
        }
        int left = (this.field_22789 - DIALOG_W) / 2;
        int top = (this.field_22790 - DIALOG_H) / 2;

        // A left press inside the 82×164 viewport starts a drag and records the time. The press is
        // also forwarded to the model widget, and any Throwable the widget raises is ignored.
        if (currentView == PowerSpotSubView.MAX_BATTLE && this.bossModel != null && button == 0) {
            int vx = left + 5;
            int vy = top + 23;
            if (mouseX >= vx && mouseX <= vx + 82 && mouseY >= vy && mouseY <= vy + 164) {
                isDraggingModel = true;
                lastDragMouseX = mouseX;
                lastInteractionTime = System.currentTimeMillis();
                try {
                    this.bossModel.method_25402(mouseX, mouseY, button);
                } catch (Throwable ignored) {}
                return true;
            }
        }

        // Interaction on Grid
        if (currentView == PowerSpotSubView.DEPOSIT_POKEMON && !dynamaxMembers.isEmpty()) {
            int py = top + 130;
            int cnt = java.lang.Math.min(5, dynamaxMembers.size());
            for (int i = 0; i < cnt; i++) {
                int cx = left + getDepositCardX(i, cnt);
                if (mouseX >= cx && mouseX <= cx + 30 && mouseY >= py && mouseY <= py + 51) {
                    selectedDepositIndex = i;
                    if (this.field_22787 != null) {
                        this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_SELECT, 1.0f));
                    }
                    return true;
                }
            }
        }

        return super.method_25402(mouseX, mouseY, button);
    }

    @Override
    public boolean method_25403(double mouseX, double mouseY, int button, double deltaX, double deltaY) {
        // Each drag event turns the model by 1.2° per pixel of horizontal movement since the last
        // event and wraps the result into [0, 360). For example, yaw 10 with a 20 px move to the
        // left gives 10 - 24 = -14, stored as 346.
        if (isDraggingModel && this.bossModel != null && button == 0) {
            double diff = mouseX - lastDragMouseX;
            lastDragMouseX = mouseX;
            modelYaw = (float) ((modelYaw + diff * 1.2) % 360.0);
            if (modelYaw < 0) modelYaw += 360.0f;
            lastInteractionTime = System.currentTimeMillis();
            CobblemonModelWidgetHelper.setModelRotationY(bossModel, modelYaw);
            return true;
        }
        return super.method_25403(mouseX, mouseY, button, deltaX, deltaY);
    }

    @Override
    public boolean method_25406(double mouseX, double mouseY, int button) {
        // Releasing ends the drag and restarts the 1200 ms pause before auto-rotation resumes; the
        // release still reaches super.
        if (isDraggingModel && button == 0) {
            isDraggingModel = false;
            lastInteractionTime = System.currentTimeMillis();
        }
        return super.method_25406(mouseX, mouseY, button);
    }

    public boolean method_25421() {
        return false;
    }

    /**
     * Strips any 'namespace:' prefix and lowercases before the lookup, so 'cobblemon:Blastoise'
     * gets 34.0; null and unlisted species get 32.0.
     */
    private static double getBossModelOffsetY(String species) {
        if (species == null) return 32.0;
        String sp = species.toLowerCase().trim();
        if (sp.contains(":")) sp = sp.substring(sp.indexOf(':') + 1);
        return switch (sp) {
            case "charizard" -> 32.0;
            case "blastoise" -> 34.0;
            case "venusaur" -> 32.0;
            case "snorlax" -> 30.0;
            case "gengar" -> 28.0;
            case "machamp" -> 32.0;
            case "duraludon" -> 36.0;
            case "cinderace", "rillaboom" -> 32.0;
            case "inteleon" -> 34.0;
            default -> 32.0;
        };
    }

    /**
     * Uses the same normalisation as the offset lookup; for example, 'Machamp' gives 1.65, while
     * null and unlisted species, cinderace and rillaboom included, get 1.4.
     */
    private static float getBossModelScale(String species) {
        if (species == null) return 1.4f;
        String sp = species.toLowerCase().trim();
        if (sp.contains(":")) sp = sp.substring(sp.indexOf(':') + 1);
        return switch (sp) {
            case "charizard" -> 1.45f;
            case "blastoise" -> 1.45f;
            case "venusaur" -> 1.3f;
            case "snorlax" -> 1.35f;
            case "gengar" -> 1.4f;
            case "machamp" -> 1.65f;
            case "duraludon" -> 1.25f;
            case "inteleon" -> 1.2f;
            default -> 1.4f;
        };
    }

    /**
     * Maps each sub-view to the layout key that ApprovedGymCanvas.layout loads; init, render and
     * mouse-press all check this key before anything else.
     */
    private String approvedKey() {
        return switch (currentView) {
            case ENERGY_HARVEST -> "node_energy";
            case MAX_BATTLE -> "node_preview";
            case MAX_BATTLE_IN_PROGRESS -> "node_inprogress";
            case DEPOSIT_POKEMON -> "node_deposit";
            case POKEMON_STATIONED -> "node_stationed";
        };
    }
    /**
     * These map canvas coordinates to screen coordinates; scaledSize never returns less than 1, so
     * a small element keeps at least one pixel.
     */
    private int scaledX(int x) { return this.approvedX + Math.round(x * this.approvedScale); }
    private int scaledY(int y) { return this.approvedY + Math.round(y * this.approvedScale); }
    private int scaledSize(int size) { return Math.max(1, Math.round(size * this.approvedScale)); }
    /**
     * Fits the 512×336 canvas inside the screen with a 16 px margin on each side, never scaling
     * above 1, and centres it. Example: 400×300 gives min(368/512, 268/336) = 0.71875, approvedX =
     * (400 - 368) / 2 = 16 and approvedY = (300 - 242) / 2 = 29; any screen of at least 544×368
     * keeps scale 1.
     */
    private void initApproved() {
        this.method_37067();
        this.approvedScale = Math.min(1f, Math.min((this.field_22789 - 32f) / 512f, (this.field_22790 - 32f) / 336f));
        this.approvedX = (this.field_22789 - Math.round(512 * this.approvedScale)) / 2;
        this.approvedY = (this.field_22790 - Math.round(336 * this.approvedScale)) / 2;
    }
    /** The candy claim of the classic "Cobrar" button and of the approved layout's "Cobrar caramelos". */
    private void claimCandies() {
        // Sends the claim only when candyCount is positive, puts the count in the notice and
        // zeroes it at once, so a second click plays the error sound and sends nothing until a
        // payload restores a count.
        if (candyCount > 0) {
            ClientPlayNetworking.send(new ClaimPowerSpotCandiesPayload(payload.spotPos()));
            if (field_22787 != null) {
                field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_COMPLETE, 1.0f));
            }
            feedbackMessage = "§a¡+" + candyCount + " Caramelos Raros!";
            feedbackTime = System.currentTimeMillis();
            candyCount = 0;
        } else {
            if (field_22787 != null) {
                field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
            }
            feedbackMessage = "§eSin caramelos disponibles";
            feedbackTime = System.currentTimeMillis();
        }
    }
    /**
     * Runs the action string of a clicked layout button. The 'goto:' actions switch the view and
     * only recompute the canvas placement. The 'request:', 'lobby:', 'native_pc' and 'confirm:'
     * actions send payloads. Any other string falls to the default branch, which handles 'pick:'
     * prefixes and the phone hint and ignores the rest.
     */
    private void approvedAction(String action) {
        switch (action) {
            case "goto:node_preview" -> { currentView = PowerSpotSubView.MAX_BATTLE; initApproved(); }
            case "goto:node_energy" -> { currentView = PowerSpotSubView.ENERGY_HARVEST; initApproved(); }
            case "request:Recoger energía" -> {
                // A full bag only shows a local notice; otherwise the server decides
                if (payload.walletCap() > 0 && payload.playerMp() >= payload.walletCap()) {
                    this.feedbackMessage = "§6Tu bolsa está llena (" + payload.playerMp() + "/" + payload.walletCap() + " MP). Gástalas en un Combate Max.";
                    this.feedbackTime = System.currentTimeMillis();
                } else {
                    ClientPlayNetworking.send(new CollectPowerSpotParticlesPayload(payload.spotPos()));
                    // collectPending makes the next updatePayload report how much MP was gained.
                    this.collectPending = true;
                    this.feedbackMessage = "§dRecogiendo partículas Max…";
                    this.feedbackTime = System.currentTimeMillis();
                }
            }
            case "lobby:max" -> {
                // While the party has no Dynamax member and the starter offer is open, joining is
                // refused locally, so the player must pick a starter first.
                if (dynamaxMembers.isEmpty() && starterOffer()) {
                    this.feedbackMessage = "§c¡Elige primero a tu inicial Dinamax abajo!";
                    this.feedbackTime = System.currentTimeMillis();
                    if (this.field_22787 != null) {
                        this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_ERROR, 1.0f));
                    }
                    return;
                }
                ClientPlayNetworking.send(new JoinMaxBattleLobbyPayload(payload.spotPos()));
                this.method_25419();
            }
            // Requests the raid PC with true and closes this screen.
            case "native_pc" -> { ClientPlayNetworking.send(new RequestOpenRaidPCPayload(true)); this.method_25419(); }
            case "request:Depositar Pokémon" -> {
                if (!dynamaxMembers.isEmpty()) {
                    // Unlike the classic button, this changes neither the view nor the stationed
                    // fields; the screen waits for the server's next payload.
                    PartyMemberEntry selected = dynamaxMembers.get(Math.min(selectedDepositIndex, dynamaxMembers.size() - 1));
                    ClientPlayNetworking.send(new StationPowerSpotPayload(payload.spotPos(), selected.slot()));
                    this.feedbackMessage = "§eEsperando confirmación del servidor…";
                    this.feedbackTime = System.currentTimeMillis();
                }
            }
            case "request:Cobrar caramelos" -> claimCandies();
            case "confirm:Retirar Pokémon del nodo" -> {
                ClientPlayNetworking.send(new WithdrawStationedPokemonPayload("POWER_SPOT",
                        payload.spotPos().method_10263() + "," + payload.spotPos().method_10264() + "," + payload.spotPos().method_10260(), ""));
                this.method_25419();
            }
            case "close" -> this.method_25419();
            default -> {
                if (action.startsWith("pick:") && !dynamaxMembers.isEmpty()) {
                    // Every 'pick:' action moves to the next Dynamax member and wraps around; for
                    // example, index 2 of 3 goes to 0.
                    selectedDepositIndex = (selectedDepositIndex + 1) % dynamaxMembers.size();
                    initApproved();
                } else if (action.equals("goto:phone_assigned")) {
                    feedbackMessage = "§eAbre el Poképhone para ver tus Pokémon asignados.";
                    feedbackTime = System.currentTimeMillis();
                }
            }
        }
    }
    /**
     * Draws the canvas in its own scaled space: a dim over the whole screen, then a translate and
     * scale so the layout and the starter panel use canvas pixels, then a pop before super draws
     * widgets at screen scale. The feedback line comes last, in screen coordinates, centred
     * horizontally at canvas y 291.
     */
    private void renderApproved(class_332 graphics, int mouseX, int mouseY, float delta) {
        graphics.method_25294(0, 0, this.field_22789, this.field_22790, 0x88081420);
        graphics.method_51448().method_22903();
        graphics.method_51448().method_46416(this.approvedX, this.approvedY, 0);
        graphics.method_51448().method_22905(this.approvedScale, this.approvedScale, 1f);
        JsonObject layout = ApprovedGymCanvas.layout(approvedKey());
        String title = ApprovedGymCanvas.string(layout, "title", "NODO DE PODER");
        String subtitle = ApprovedGymCanvas.string(layout, "subtitle", "");
        // The canvas progress value is wallet fill from 0 to 1, and 0 when the cap is 0 or less;
        // for example, 600 of 1500 gives 0.4.
        float progress = payload.walletCap() <= 0 ? 0f : Math.min(1f, (float) payload.playerMp() / payload.walletCap());
        ApprovedGymCanvas.render(graphics, this.field_22793, approvedKey(), "MAX", title, subtitle,
                "NODO " + payload.spotPos().method_23854(), (ctx, rect) -> approvedViewport(graphics, rect), this::approvedText, 0f, progress);
        // Selección de inicial dibujada sobre la propia imagen.
        if (currentView == PowerSpotSubView.MAX_BATTLE) renderStarterSelection(graphics, mouseX, mouseY);
        graphics.method_51448().method_22909();
        super.method_25394(graphics, mouseX, mouseY, delta);
        if (!feedbackMessage.isEmpty() && System.currentTimeMillis() - feedbackTime < 3500L) graphics.method_25300(this.field_22793, feedbackMessage, this.field_22789 / 2, scaledY(291), 0xFFFFFF);
    }
    /**
     * Fills the layout's viewport rectangle (x, y, w, h), inset by 5 px on each side. Battle views
     * draw the boss in Max form with its Gigamax flag, the deposit view shows the selected member
     * and the stationed view shows stationedSpecies; the energy view and any blank species get the
     * Power Spot icon instead.
     */
    private void approvedViewport(class_332 graphics, int[] rect) {
        String species = switch (currentView) {
            case MAX_BATTLE, MAX_BATTLE_IN_PROGRESS -> payload.bossSpecies();
            case DEPOSIT_POKEMON -> dynamaxMembers.isEmpty() ? "" : dynamaxMembers.get(Math.min(selectedDepositIndex, dynamaxMembers.size() - 1)).species();
            case POKEMON_STATIONED -> stationedSpecies;
            default -> "";
        };
        if (species != null && !species.isBlank()) {
            if (currentView == PowerSpotSubView.MAX_BATTLE || currentView == PowerSpotSubView.MAX_BATTLE_IN_PROGRESS) {
                CobblemonModelWidgetHelper.renderMaxSlot(graphics, species, rect[0] + 5, rect[1] + 5, rect[2] - 10, rect[3] - 10,
                        PowerSpotMinimonIntegration.isGigamax(species));
            } else {
                CobblemonModelWidgetHelper.renderPokemonSlot(graphics, species, rect[0] + 5, rect[1] + 5, rect[2] - 10, rect[3] - 10, 1f);
            }
        } else {
            // Sin Pokémon: se dibuja el icono del Power Spot centrado.
            class_2960 id = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/power_spot.png");
            // The icon size is the shorter side minus 28, centred, drawn from a 32×32 source; for
            // example, a 200×150 rect gives a 122 px icon at x + 39, y + 14.
            int size = Math.min(rect[2], rect[3]) - 28;
            graphics.method_25293(id, rect[0] + (rect[2] - size) / 2, rect[1] + (rect[3] - size) / 2, size, size, 0f, 0f, 32, 32, 32, 32);
        }
    }
    /**
     * Rewrites the layout's sample text into live values, matching by exact key, prefix or
     * substring. The first matching test wins, and unmatched keys are returned unchanged. While
     * the starter offer is open, the end-time, cost, player-count and team-check lines return
     * empty strings.
     */
    private String approvedText(String key) {
        // 'Agua' becomes the boss's type names from Cobblemon's species registry, either 'Primary
        // / Secondary' or the primary alone; an unknown species or any exception gives 'Tipo no
        // disponible'.
        if (key.equals("Agua")) {
            try {
                Species sp = PokemonSpecies.getByName(payload.bossSpecies());
                return sp == null
                        ? "Tipo no disponible"
                        : sp.getPrimaryType().getDisplayName().getString()
                        + (sp.getSecondaryType() == null ? "" : " / " + sp.getSecondaryType().getDisplayName().getString());
            } catch (Exception ignored) {
                return "Tipo no disponible";
            }
        }
        if (key.equals("DEBILIDADES")) return "PREPARACIÓN";
        if (key.startsWith("Eléctrico ×2")) return "Elige tu equipo según el jefe";
        if (key.startsWith("Finaliza en")) {
            if (starterOffer()) return "";
            // Uses the payload seconds directly, without subtracting time since opening; for
            // example, 125 gives 'Finaliza en 2:05'.
            long total = Math.max(0L, payload.remainingSeconds());
            return String.format("Finaliza en %d:%02d", total / 60, total % 60);
        }
        if (key.startsWith("Coste:")) {
            if (starterOffer()) return "";
            return payload.isCreative() ? "Sin coste en creativo" : "Coste: " + payload.cost() + " MP / Tienes: " + payload.playerMp();
        }
        if (key.startsWith("Hasta ") && key.endsWith(" entrenadores")) {
            if (starterOffer()) return "";
            return "Hasta " + payload.maxPlayers() + " entrenadores";
        }
        if (key.contains("Revisa tu equipo")) {
            if (starterOffer()) return "";
            return key;
        }
        if (key.startsWith("Elegir ")) return dynamaxMembers.isEmpty() ? "Sin Pokémon elegible" : "Elegir " + dynamaxMembers.get(Math.min(selectedDepositIndex, dynamaxMembers.size() - 1)).displayName();
        if (key.startsWith("Charizard") || key.startsWith("Blastoise")) return payload.bossSpecies();
        if (key.startsWith("PC ")) return "Dificultad " + "★".repeat(Math.max(1, Math.min(6, payload.tier())));
        // Shows whole minutes only, rounded down, so 125 s gives 'Tiempo 2 min'.
        if (key.startsWith("Tiempo")) return "Tiempo " + Math.max(0L, payload.remainingSeconds()) / 60L + " min";
        if (key.startsWith("12 caramelos")) return candyCount + " caramelos";
        if (key.contains("ejemplo")) return "";
        return key;
    }

    /**
     * Does nothing unless field_22787 and its field_1724 are both present. It passes 'odyssey
     * dynamax claim_starter <starter>' to method_45730 and marks the claim locally at once, which
     * closes the offer through starterOffer and switches the panel to its confirmation text.
     */
    private void claimStarterChoice(String starter) {
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;
        this.field_22787.field_1724.field_3944.method_45730("odyssey dynamax claim_starter " + starter);
        claimedStarterLocally = true;
        selectedStarterSpecies = starter;
        // Capitalises the first letter for the notice, so 'charmander' becomes 'Charmander'.
        String name = Character.toUpperCase(starter.charAt(0)) + starter.substring(1).toLowerCase();
        feedbackMessage = "§a¡Elegiste a " + name + " Dinamax! Añadido a tu equipo.";
        feedbackTime = System.currentTimeMillis();
        this.field_22787.method_1483().method_4873(class_1109.method_4758(OdysseySounds.UI_CONFIRM, 1.0f));
    }

    /**
     * The offer is open while the latest payload says a starter is available and none has been
     * claimed from this screen.
     */
    private boolean starterOffer() {
        return payload != null && payload.starterAvailable() && !claimedStarterLocally;
    }

    /**
     * Draws one 90×86 starter card at (cx, 180) in canvas coordinates; mouseX and mouseY must
     * already be in canvas pixels. While it is hovered, the card frame is tinted with colour (1,
     * 0.75, 0.9) and the name turns pink; the colour is reset to white right after the frame, so
     * the model, badge and text are not tinted.
     */
    private void renderStarterCard(class_332 graphics, String pkg, String species, String name, String type, int typeColor, int cx, int mouseX, int mouseY) {
        boolean hover = mouseX >= cx && mouseX <= cx + 90 && mouseY >= 180 && mouseY <= 266;
        if (hover) graphics.method_51422(1f, 0.75f, 0.9f, 1f);
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(graphics, OdysseyGuiGraphicsHelper.pkgAsset(pkg, "card_9slice.png"),
                cx, 180, 90, 86);
        graphics.method_51422(1f, 1f, 1f, 1f);
        // Forma Max encima de la tarjeta, reescalada para que entre con margen.
        boolean giga = PowerSpotMinimonIntegration.isGigamax(species);
        CobblemonModelWidgetHelper.renderMaxSlot(graphics, species, cx + 10, 183, 70, 48, giga);
        OdysseyGuiGraphicsHelper.drawTextureExact(graphics, class_2960.method_60655("cobble_go_odyssey",
                "textures/gui/odyssey_v2/reutilizados/" + (giga ? "gigamax" : "dynamax") + ".png"), cx + 76, 184, 10, 10);
        // Nombre y tipo del inicial en la caja.
        graphics.method_25300(this.field_22793, name, cx + 45, 236, hover ? 0xFFFF4081 : 0xFFFFFFFF);
        graphics.method_25300(this.field_22793, type, cx + 45, 248, typeColor);
    }

    /**
     * Runs inside the scaled canvas transform, so every position is in canvas pixels, and x 349 is
     * the centre of the 298 px panel that starts at 200. The screen mouse is converted to canvas
     * pixels the same way the click handler does it, so hover and click agree.
     */
    private void renderStarterSelection(class_332 graphics, int mouseX, int mouseY) {
        if (starterOffer()) {
            String pkg = "01-max-battle-ui";
            // Starter selection panel.
            OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(graphics,
                    OdysseyGuiGraphicsHelper.pkgAsset(pkg, "card_9slice.png"), 200, 150, 298, 134);
            graphics.method_25300(this.field_22793, "✦ ELIGE TU PRIMER DINAMAX ✦", 349, 156, 0xFFFF4081);
            graphics.method_25300(this.field_22793, "Para combatir, elige a tu primer compañero:", 349, 168, 0xFFA08BA5);

            int mx = Math.round((mouseX - this.approvedX) / this.approvedScale);
            int my = Math.round((mouseY - this.approvedY) / this.approvedScale);
            // Cada inicial se dibuja sobre su propio slot de la imagen.
            renderStarterCard(graphics, pkg, "bulbasaur", "Bulbasaur", "🌿 Planta", 0xFF55FF55, 206, mx, my);
            renderStarterCard(graphics, pkg, "charmander", "Charmander", "🔥 Fuego", 0xFFFF5555, 304, mx, my);
            renderStarterCard(graphics, pkg, "squirtle", "Squirtle", "💧 Agua", 0xFF55BCFF, 402, mx, my);
            graphics.method_25300(this.field_22793, "§eHaz clic en uno para recibirlo gratis", 349, 271, 0xFFFFFF00);
        } else if (claimedStarterLocally) {
            OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(graphics,
                    OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "card_9slice.png"), 200, 160, 298, 110);
            // Falls back to 'Pokémon' when no species was recorded.
            String statusName = selectedStarterSpecies != null ? Character.toUpperCase(selectedStarterSpecies.charAt(0)) + selectedStarterSpecies.substring(1).toLowerCase() : "Pokémon";
            graphics.method_25300(this.field_22793, "§a✔ ¡Compañero Dinamax obtenido!", 349, 175, 0xFF00FF00);
            graphics.method_25300(this.field_22793, "§f" + statusName + " Dinamax se unió a tu equipo.", 349, 195, 0xFFFFFFFF);
            graphics.method_25300(this.field_22793, "§ePulsa 'ENTRAR AL LOBBY' para combatir.", 349, 220, 0xFFFFFF00);
        }
    }
}
