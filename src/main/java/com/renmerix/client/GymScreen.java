/*
 * Client-side dialog for one gym point that turns the server's OpenGymScreenPayload into one of
 * several views and sends the player's choices back as network payloads. The constructor and
 * updatePayload parse the payload's semicolon-separated defender and party strings into lists, and
 * whenever currentView is AUTO the view is worked out again from the payload. Views that have a
 * layout key are drawn and hit-tested through ApprovedGymCanvas on a scaled 512x336 canvas. Views
 * without one fall back to buttons built in method_25426 and panels drawn by the render* methods.
 * Claim, deposit, feed, challenge and spin requests only set local flags or toast text, then wait
 * for the server's next payload or spin result, and every change of view must be followed by
 * method_25426 so the buttons and canvas match currentView.
 */
package com.renmerix.client;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.client.renderer.OdysseyGymRenderer;
import com.renmerix.gym.GymPresentation;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.network.ChallengeGymPayload;
import com.renmerix.network.ChooseTeamPayload;
import com.renmerix.network.ClaimGymPayload;
import com.renmerix.network.DepositDefenderPayload;
import com.renmerix.network.FeedDefenderBerryPayload;
import com.renmerix.network.GymCombatResultPayload;
import com.renmerix.network.OpenGymScreenPayload;
import com.renmerix.network.PokestopSpinResultPayload;
import com.renmerix.network.RefreshGymPayload;
import com.renmerix.network.RequestOpenRaidPCPayload;
import com.renmerix.network.SpinGymPhotoDiscPayload;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.client.CobblemonClient;
import com.cobblemon.mod.common.client.storage.ClientParty;
import com.cobblemon.mod.common.pokemon.FormData;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;
import java.util.Set;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.fabricmc.fabric.api.client.networking.v1.ClientPlayNetworking;
import net.minecraft.class_1109;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_332;
import net.minecraft.class_339;
import net.minecraft.class_3417;
import net.minecraft.class_437;
import net.minecraft.class_6880;
import net.minecraft.class_7923;

/**
 * The network callbacks updatePayload, onGymSpinResult and onCombatResult write the same fields
 * that the render and mouse methods read. The one callback that changes the view, updatePayload,
 * ends by rebuilding through method_25426 so stale buttons do not stay on screen.
 */
@Environment(EnvType.CLIENT)
public final class GymScreen extends class_437 {

    // =====================================================================
    // STATE
    // =====================================================================
    private OpenGymScreenPayload payload;
    /**
     * Defenders in server order. The list index is what selectedDefenderIndex points at and what
     * FeedDefenderBerryPayload sends, and the grids draw at most the first six. The list is
     * cleared and refilled on every parse, so readers such as renderApproved clamp the selected
     * index themselves.
     */
    private final List<DefenderSlot> defenders = new ArrayList<>();
    /**
     * Party and PC entries parsed from partyData. Each entry carries its own slot number, and it
     * is that slot, not the list position, that selectedPartySlot holds and that the claim,
     * deposit and challenge payloads send.
     */
    private final List<PartyPokemon> party = new ArrayList<>();
    /**
     * Berries found in the player's inventory, one entry per matching stack, in inventory order.
     * The list is rebuilt on every method_25426 or initApproved, so selectedBerryIndex always
     * refers to positions in the latest scan.
     */
    private final List<AvailableBerry> inventoryBerries = new ArrayList<>();

    @Environment(EnvType.CLIENT)
    public enum GymSubView {
        /**
         * AUTO is not a view of its own. Every reader resolves it through resolveAutoView at the
         * moment of use, so the shown view follows the payload until a button stores an explicit
         * value.
         */
        AUTO, SPECTATOR, MY_GYM, ENEMY_GYM, FREE_GYM, ASSIGN_DEFENDER, FEED_DEFENDER, UPCOMING_RAID, ACTIVE_RAID, RAID_LOBBY, RAID_RESULT, PHOTODISC
    }

    /**
     * updatePayload resets this to AUTO when the gym's state string or raid stage changes, which
     * drops any overlay the player had open.
     */
    private GymSubView currentView = GymSubView.AUTO;
    /**
     * The view to come back to when an overlay closes. Each button that opens an overlay sets it,
     * and returnToGym reads it but ignores AUTO and raid views stored here.
     */
    private GymSubView previousView = GymSubView.AUTO;
    /**
     * Index into defenders. The feed arrows wrap it modulo the list size, and clicking a defender
     * cell in MY_GYM sets it directly.
     */
    private int selectedDefenderIndex = 0;
    /**
     * Holds a party slot number, not a list index. It starts at 1, and the constructor moves it to
     * the first entry with HP above zero.
     */
    private int selectedPartySlot = 1;
    private int selectedBerryIndex = 0;
    /**
     * Page number starting at 1. The widget path pages the party six entries at a time and the
     * layout path three at a time, so the same value shows different entries in each.
     */
    private int pcBoxPage = 1;

    // Photodisc spin state
    private boolean isSpinning = false;
    /**
     * Wall-clock milliseconds at which the current spin began. renderApproved eases the disc over
     * 2800 ms from this moment and clears isSpinning once that time has passed.
     */
    private long spinStartTime = 0;
    private boolean isRaidReady = false;

    // Set while a claim/deposit request waits for the server's updated gym payload.
    private boolean defenderMutationPending = false;
    /**
     * Toast text that both render paths draw for 3500 ms after feedbackTime. An empty string hides
     * it, and the text may carry § formatting codes.
     */
    private String feedbackMessage = "";
    private long feedbackTime = 0;
    /**
     * Factor that maps the 512x336 logical canvas to screen pixels, capped at 1. initApproved sets
     * it, and method_25402 also uses it to turn mouse coordinates back into canvas coordinates.
     */
    private float approvedScale = 1.0F;
    /**
     * Screen position of the canvas's top-left corner after centring. ax, ay and the click mapping
     * all add or subtract it.
     */
    private int approvedX, approvedY;
    /**
     * Counts viewport callbacks within one frame. renderApproved resets it to 0 before
     * ApprovedGymCanvas.render, so approvedViewport can tell which viewport it is filling.
     */
    private int approvedViewportIndex;

    // Dialog dimensions
    public static final int DIALOG_W = 176;
    /**
     * Size of the widget-path dialog. Every coordinate in the render* methods, method_25426 and
     * the widget-path click handling is an offset from the corner centred with these values.
     */
    public static final int DIALOG_H = 222;

    /**
     * Items granted by the last successful photodisc spin for this gym. onGymSpinResult parses
     * them and renderApproved draws them in a grid on the photodisc layout.
     */
    private final List<class_1799> actualSpinRewards = new ArrayList<>();

    // =====================================================================
    // CONSTRUCTOR
    // =====================================================================
    public GymScreen(OpenGymScreenPayload payload) {
        // The screen title is the gym's display name from the payload.
        super(class_2561.method_43470(payload.poiName()));
        this.payload = payload;
        // Both lists are filled before the auto-select loop below, which reads party.
        parseDefenders(payload.defendersData());
        parseParty(payload.partyData());
        // Auto-select first non-fainted party slot
        if (!party.isEmpty()) {
            for (PartyPokemon p : party) {
                if (!p.fainted() && p.currentHp() > 0) {
                    this.selectedPartySlot = p.slot();
                    break;
                }
            }
        }
    }

    /**
     * Replaces the payload with a newer one from the server and brings the lists, view and pending
     * flag in line with it. The steps run in this order: filter, detect a state change, swap the
     * payload, clear the pending flag, reparse defenders, pick a view, reparse the party, then
     * rebuild so no button built from the old payload survives.
     */
    public void updatePayload(OpenGymScreenPayload payload) {
        // A refresh-only payload carrying another gym's id is ignored, for example a refresh reply
        // meant for a different gym. A full payload is accepted even when its gymId differs.
        if (payload.refreshOnly() && !this.payload.gymId().equals(payload.gymId())) {
            return;
        }

        // Compared against the old payload before it is replaced. A different state string or
        // raidStage means the default view may differ; for example raidStage going from 1 to 2
        // should move the player from UPCOMING_RAID to ACTIVE_RAID.
        boolean publicStateChanged = !Objects.equals(this.payload.state(), payload.state())
            || this.payload.raidStage() != payload.raidStage();
        this.payload = payload;
        // Anchor for the live countdown in approvedText, which subtracts the seconds elapsed since
        // this moment from raidRemainingSeconds.
        this.payloadReceivedAt = System.currentTimeMillis();
        if (publicStateChanged) {
            this.currentView = GymSubView.AUTO;
        }
        // Any arriving payload completes a pending claim/deposit round-trip.
        boolean atomicChangeCompleted = defenderMutationPending;
        // Cleared before the rebuild at the end, so the assign button is enabled again once the
        // new payload arrives.
        this.defenderMutationPending = false;

        parseDefenders(payload.defendersData());
        // After a claim or deposit the player leaves ASSIGN_DEFENDER for the gym's base view. For
        // example, if the new payload shows the player's team as owner with canClaim false, that
        // view is MY_GYM.
        if (atomicChangeCompleted) {
            this.feedbackMessage = "§aListo: el gimnasio se actualizó.";
            this.feedbackTime = System.currentTimeMillis();
            this.currentView = resolveBaseGymView();
        }
        // The party is parsed after the view choice. resolveBaseGymView reads only payload fields,
        // so this order does not affect which view is picked.
        parseParty(payload.partyData());
        // Keep the screen aligned with server state.
        if (this.currentView == GymSubView.FREE_GYM || (this.currentView == GymSubView.ASSIGN_DEFENDER && publicStateChanged)) {
            // FREE_GYM is always recomputed, so a gym that someone has claimed switches to MY_GYM,
            // ENEMY_GYM or SPECTATOR. ASSIGN_DEFENDER is kept unless the public state changed.
            this.currentView = resolveBaseGymView();
        }
        // Clearing and then calling method_25426 rebuilds either the widgets or the layout canvas
        // for what may now be a different view.
        this.method_37067();
        this.method_25426();
    }

    /**
     * Builds a stack for a namespaced item id, falling back to the given item when the id does not
     * parse, is not registered, or resolves to class_1802.field_8162. For example, an unregistered
     * id with amount 3 returns a stack of three of the fallback item.
     */
    private static class_1799 resolveRewardItem(String itemId, int amount, class_1792 fallback) {
        class_2960 identifier = class_2960.method_12829(itemId);
        if (identifier != null && class_7923.field_41178.method_10250(identifier)) {
            class_1792 resolved = class_7923.field_41178.method_10223(identifier);
            if (resolved != null && resolved != class_1802.field_8162) return new class_1799(resolved, amount);
        }
        return new class_1799(fallback, amount);
    }

    /**
     * Parses defendersData, a ';'-separated list of ':'-separated fields. Plain entries read
     * species:trainer:motivation:pending. A namespaced species is split on its own colon, so an
     * entry whose first field is "cobblemon" and that has five or more fields is read one field
     * further along. Entries with fewer than four fields are dropped, and an unparsable motivation
     * stays at 100.
     */
    private void parseDefenders(String data) {
        defenders.clear();
        if (data == null || data.trim().isEmpty()) return;
        for (String entry : data.split(";")) {
            if (entry.isEmpty()) continue;
            String[] parts = entry.split(":");
            if (parts.length >= 4) {
                String speciesRaw = parts[0];
                String assignedByRaw = parts[1];
                int motivation = 100;
                boolean pending = false;
                // Example: "cobblemon:eevee:Trainer:80:true" gives species eevee, trainer Trainer,
                // motivation 80 and pending true, while "eevee:Trainer:80:false" takes the else
                // branch with the same meaning. A four-field entry starting with "cobblemon" also
                // takes the else branch, so its species is "cobblemon", which getCleanSpeciesName
                // shows as "Pokémon".
                if (speciesRaw.equalsIgnoreCase("cobblemon") && parts.length >= 5) {
                    speciesRaw = parts[1];
                    assignedByRaw = parts[2];
                    try { motivation = Integer.parseInt(parts[3]); } catch (NumberFormatException ignored) {}
                    try { pending = Boolean.parseBoolean(parts[4]); } catch (Throwable ignored) {}
                } else {
                    try { motivation = Integer.parseInt(parts[2]); } catch (NumberFormatException ignored) {}
                    try { pending = Boolean.parseBoolean(parts[3]); } catch (Throwable ignored) {}
                }
                String species = speciesRaw.contains(":") ? speciesRaw.substring(speciesRaw.lastIndexOf(':') + 1) : speciesRaw;
                defenders.add(new DefenderSlot(species, assignedByRaw, motivation, pending));
            }
        }
    }

    /**
     * Parses partyData entries of the form slot:uuid:species:display:level:currentHp:maxHp,
     * reading a stationed flag from the tenth field when there is one. Entries with fewer than
     * seven fields, or with a non-integer slot, level or HP, are dropped whole. Fields eight and
     * nine are not read.
     */
    private void parseParty(String data) {
        party.clear();
        if (data == null || data.trim().isEmpty()) return;
        for (String entry : data.split(";")) {
            if (entry.isEmpty()) continue;
            String[] parts = entry.split(":");
            if (parts.length >= 7) {
                try {
                    int slot = Integer.parseInt(parts[0]);
                    String uuid = parts[1];
                    String species = parts[2];
                    String display = parts[3];
                    int level = Integer.parseInt(parts[4]);
                    int currentHp = Integer.parseInt(parts[5]);
                    int maxHp = Integer.parseInt(parts[6]);
                    // Fainted is derived only from HP. For example "3:id:eevee:Eevee:12:0:40"
                    // gives slot 3, level 12, 0/40 HP and fainted true.
                    boolean isFainted = currentHp <= 0;
                    if (species.contains(":")) species = species.substring(species.lastIndexOf(':') + 1);
                    
                    // Optional tenth field: whether the Pokémon is already stationed
                    boolean isStationedFromPayload = parts.length > 9 ? Boolean.parseBoolean(parts[9]) : false;
                    
                    party.add(new PartyPokemon(slot, uuid, species, display, level, currentHp, maxHp, isFainted, isStationedFromPayload));
                } catch (NumberFormatException ignored) {}
            }
        }
    }

    /**
     * Turns a raw species or display string into a label. It keeps the text after the last ':',
     * maps a blank string or the bare namespace "cobblemon" to "Pokémon", replaces underscores
     * with spaces and lowercases everything after the first letter. Example:
     * "cobblemon:some_species" becomes "Some species", and "MY_MON" becomes "My mon".
     */
    public static String getCleanSpeciesName(String raw) {
        if (raw == null || raw.isBlank()) return "Pokémon";
        String clean = raw.trim();
        if (clean.contains(":")) clean = clean.substring(clean.lastIndexOf(':') + 1);
        if (clean.equalsIgnoreCase("cobblemon") || clean.isEmpty()) return "Pokémon";
        clean = clean.replace("_", " ");
        // Capitalize first letter
        clean = Character.toUpperCase(clean.charAt(0)) + clean.substring(1).toLowerCase();
        return clean;
    }

    /**
     * Draws a centered string inside a highly constrained width by dynamically calculating a scale factor.
     */
    private void drawScaledCenteredString(class_332 ctx, String text, float centerX, float y, float baseScale, float maxWidthInSlot, int color) {
        // The scale only ever shrinks. When the text at baseScale is wider than the slot, the
        // scale becomes maxWidthInSlot divided by textWidth; a width of 80 at base 0.58 is 46.4,
        // which exceeds 44, so the scale becomes 0.55. Empty text has width 0, keeps baseScale and
        // never reaches the division.
        int textWidth = this.field_22793.method_1727(text);
        float scale = baseScale;
        if (textWidth * scale > maxWidthInSlot) {
            scale = maxWidthInSlot / textWidth;
        }
        float actualScaledWidth = textWidth * scale;
        // Centring uses the final scaled width, so shrunk labels stay centred on centerX.
        float startX = centerX - (actualScaledWidth / 2.0F);

        // The text is drawn at 0,0 and placed by the transform set up just before it. The closing
        // method_22909 must stay paired with this method_22903, or later drawing inherits the
        // offset and scale.
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(startX, y, 150.0F);
        ctx.method_51448().method_22905(scale, scale, 1.0F);
        ctx.method_51433(this.field_22793, text, 0, 0, color, true);
        ctx.method_51448().method_22909();
    }

    /**
     * Same transform pattern without centring or fitting. x and y are the top-left of the scaled
     * text.
     */
    private void drawScaledString(class_332 ctx, String text, float x, float y, float scale, int color) {
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(x, y, 150.0F);
        ctx.method_51448().method_22905(scale, scale, 1.0F);
        ctx.method_51433(this.field_22793, text, 0, 0, color, true);
        ctx.method_51448().method_22909();
    }

    /**
     * Centres a percentage and an 8x8 heart within the slot width. Example: if the text measures
     * 18 px, 18 * 0.55 = 9.9 truncates to 9, the total is 9 + 2 + 8 = 19, and in a 50 px slot
     * startX is slotX + 15.
     */
    private void renderMotivationBadge(class_332 ctx, int motivation, int slotX, int slotWidth, int slotY, class_2960 heart, int color) {
        String text = motivation + "%";
        float scale = 0.55F;
        int textWidth = (int)(this.field_22793.method_1727(text) * scale);
        int iconWidth = 8, iconHeight = 8, gap = 2;
        int totalWidth = textWidth + gap + iconWidth;
        int startX = slotX + (slotWidth - totalWidth) / 2;

        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(0.0F, 0.0F, 150.0F);
        // Shift down by 1.5 pixels to center the text against the 8x8 heart
        drawScaledString(ctx, text, startX, slotY + 1.5F, scale, color);
        // The heart starts right after the scaled text plus the gap, so it shifts with the number
        // of digits.
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, heart, startX + textWidth + gap, slotY, iconWidth, iconHeight);
        ctx.method_51448().method_22909();
    }

    /**
     * Rebuilds inventoryBerries from every inventory slot whose lowercased item id contains
     * "berry" or "baya". A stack that class_1799.method_7984 reports as matching an earlier entry
     * adds its count to that entry, so stacks of 3 and 5 of one berry give a single entry with
     * count 8. The stored stack is a method_7972 result of the first match, entries follow
     * inventory slot order, and the list stays empty when the client or player is missing.
     */
    private void scanInventoryBerries() {
        inventoryBerries.clear();
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return;
        for (int i = 0; i < this.field_22787.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(i);
            if (!stack.method_7960()) {
                String itemId = class_7923.field_41178.method_10221(stack.method_7909()).toString().toLowerCase();
                if (itemId.contains("berry") || itemId.contains("baya")) {
                    boolean found = false;
                    for (int j = 0; j < inventoryBerries.size(); j++) {
                        AvailableBerry b = inventoryBerries.get(j);
                        if (class_1799.method_7984(b.stack(), stack)) {
                            inventoryBerries.set(j, new AvailableBerry(b.stack(), b.name(), b.count() + stack.method_7947()));
                            found = true;
                            break;
                        }
                    }
                    if (!found) inventoryBerries.add(new AvailableBerry(stack.method_7972(), stack.method_7964().getString(), stack.method_7947()));
                }
            }
        }
    }

    private int refreshTicks = 0;
    private long payloadReceivedAt = System.currentTimeMillis();

    @Override
    public void method_25393() {
        super.method_25393();
        // Counts calls to method_25393, and every 100th call sends RefreshGymPayload for the
        // current gym. Refresh-only replies that carry another gym's id are discarded by
        // updatePayload.
        refreshTicks++;
        // Periodically request a fresh gym state from the server.
        if (refreshTicks % 100 == 0) {
            ClientPlayNetworking.send(new RefreshGymPayload(payload.gymId()));
        }
    }

    /**
     * Accepts a spin result only when its reason is "gym:" followed by this gym's id, so results
     * with any other reason are ignored. The reward list is cleared on both success and failure.
     * On success, entries of the form id=amount are resolved; for example "a:b=3;c:d=x" yields one
     * stack of 3 and skips the entry whose amount is not a number.
     */
    public void onGymSpinResult(PokestopSpinResultPayload payloadResult) {
        if (payloadResult.reason().equals("gym:" + payload.gymId())) {
            actualSpinRewards.clear();
            if (payloadResult.success()) {
                for (String part : payloadResult.grantedItemsSummary().split(";")) {
                    String[] p = part.split("=");
                    if (p.length == 2) {
                        try { actualSpinRewards.add(resolveRewardItem(p[0], Integer.parseInt(p[1]), class_1802.field_8162)); } catch (NumberFormatException ignored) {}
                    }
                }
            }
            // On success isSpinning stays set, and renderApproved clears it when the 2800 ms
            // animation ends. On failure it is cleared at once, so the spin button accepts a new
            // attempt.
            if (!payloadResult.success()) {
                this.isSpinning = false;
                this.feedbackMessage = "§eNo se pudo girar: revisa recarga y espacio libre.";
                this.feedbackTime = System.currentTimeMillis();
            }
        }
    }

    /**
     * Counts the Raid Pass items across the player's inventory.
     */
    private int raidPassCount() {
        // Sums the counts of all inventory stacks matching OdysseyItems.RAID_PASS, or returns 0
        // without a client or player. approvedText uses it for the cost line.
        if (this.field_22787 == null || this.field_22787.field_1724 == null) return 0;
        int total = 0;
        for (int i = 0; i < this.field_22787.field_1724.method_31548().method_5439(); i++) {
            class_1799 stack = this.field_22787.field_1724.method_31548().method_5438(i);
            if (stack.method_31574(OdysseyItems.RAID_PASS)) total += stack.method_7947();
        }
        return total;
    }

    /**
     * Delegates to GymPresentation.rocket with the state string. approvedLayoutKey,
     * approvedAction, approvedText and renderApproved all branch on the result.
     */
    private boolean rocketOccupied() {
        return GymPresentation.rocket(payload.state());
    }

    /**
     * Picks the default view from the payload in priority order: raid egg (stage 1), active raid
     * (stage 2), a state for which rocketOccupied is true, an owned gym, and finally FREE_GYM.
     * Team names are compared without regard to case, and "NONE" counts as no team.
     */
    private GymSubView resolveBaseGymView() {
        if (payload.raidStage() == 1) {
            return GymSubView.UPCOMING_RAID;
        } else if (payload.raidStage() == 2) {
            return GymSubView.ACTIVE_RAID;
        } else if (rocketOccupied()) {
            return GymSubView.SPECTATOR; // Force spectator for Rocket owned/occupied gyms
        } else if (!payload.canClaim() && payload.ownerTeam() != null && !payload.ownerTeam().equalsIgnoreCase("NONE")) {
            // Someone owns it
            String myTeam = payload.playerTeam();
            String ownerTeam = payload.ownerTeam();
            if (myTeam != null && myTeam.equalsIgnoreCase(ownerTeam)) {
                return GymSubView.MY_GYM;
            } else if (myTeam != null && !myTeam.equalsIgnoreCase("NONE")) {
                return GymSubView.ENEMY_GYM;
            } else {
                return GymSubView.SPECTATOR; // No team chosen yet
            }
        } else {
            return GymSubView.FREE_GYM;
        }
    }

    /**
     * The raid checks come first and then the base view, so AUTO resolves to exactly what
     * resolveBaseGymView returns.
     */
    private GymSubView resolveAutoView() {
        if (payload.raidStage() == 1) {
            return GymSubView.UPCOMING_RAID;
        } else if (payload.raidStage() == 2) {
            return GymSubView.ACTIVE_RAID;
        } else {
            return resolveBaseGymView();
        }
    }

    /**
     * Navigation for the SECOND overlay (raid view, photodisc...). It returns to the parent
     * view that opened it instead of forcing the raid back. Important: the overlay
     * may have stored AUTO as its origin, so AUTO is treated as "no origin" and
     * we use the gym's base view.
     */
    private void returnToGym() {
        // Raid views and AUTO stored in previousView do not count as an origin, so leaving an
        // overlay never lands on a raid view through this branch. Example: MY_GYM opened
        // PHOTODISC, previousView is MY_GYM, and the player goes straight back to it.
        boolean hasOrigin = previousView != null
                && previousView != GymSubView.AUTO
                && previousView != GymSubView.ACTIVE_RAID
                && previousView != GymSubView.UPCOMING_RAID
                && previousView != GymSubView.RAID_LOBBY
                && previousView != GymSubView.RAID_RESULT;
        if (hasOrigin) {
            this.currentView = previousView;
            this.method_25426();
            return;
        }
        GymSubView base = resolveBaseGymView();
        // Without an origin the base view is used, unless it equals the current view or is a raid
        // view; in those cases method_25419 is called instead. Example: raidStage 1 with
        // previousView AUTO gives base UPCOMING_RAID, so the screen calls method_25419.
        if (base != this.currentView && base != GymSubView.ACTIVE_RAID && base != GymSubView.UPCOMING_RAID) {
            this.currentView = base;
            this.method_25426();
        } else {
            // Everything is the raid itself (or already on the base view): just close
            // so that we return to the world.
            this.method_25419();
        }
    }

    @Override
    protected void method_25426() {
        // Builds the widgets for the current view.
        if (approvedLayoutKey() != null) { initApproved(); return; }
        // Widgets from the previous view are removed before new ones are added. Berries are
        // rescanned because the feed button reads inventoryBerries.
        this.method_37067();
        this.scanInventoryBerries();

        int startX = (this.field_22789 - DIALOG_W) / 2;
        int startY = (this.field_22790 - DIALOG_H) / 2;

        // AUTO is resolved here, and the button lambdas below capture this resolved value, so they
        // never store AUTO in previousView.
        GymSubView active = (this.currentView == GymSubView.AUTO) ? resolveAutoView() : this.currentView;

        // --- CLOSE BUTTON AT (startX + 160, startY + 5) ---
        this.method_37063(OdysseyGuiButton.createCloseButton(startX + 160, startY + 5, btn -> this.method_25419()));

        // Photodisc and raid header icons appear on the three gym views. Each records the resolved
        // view as the origin before switching.
        if (active == GymSubView.MY_GYM || active == GymSubView.ENEMY_GYM || active == GymSubView.FREE_GYM) {
            // Acceso al Fotodisco
            this.method_37063(new OdysseyGuiButton(
                startX + 138, startY + 2, 18, 18,
                class_2561.method_43473(),
                btn -> { this.previousView = active; this.currentView = GymSubView.PHOTODISC; this.method_25426(); },
                OdysseyGuiGraphicsHelper.pkgAsset("17-fotodisco-gimnasio", "shared/photodisc_icon.png"), 18, 18));

            // Acceso a la Incursión
            this.method_37063(new OdysseyGuiButton(
                startX + 118, startY + 2, 18, 18,
                class_2561.method_43473(),
                btn -> {
                    this.previousView = active;
                    // Stage 2 opens the active raid. Any other stage opens the egg view.
                    this.currentView = payload.raidStage() == 2 ? GymSubView.ACTIVE_RAID : GymSubView.UPCOMING_RAID;
                    this.method_25426();
                },
                OdysseyGuiGraphicsHelper.pkgAsset("11-incursion-proxima", "upcoming_raid_icon.png"), 18, 18));
        }

        switch (active) {
            case SPECTATOR -> {
                String folder = "02-gimnasio";
                // Action Buttons (BELOW THE TABS)
                this.method_37063(new OdysseyGuiButton(
                    startX + 9, startY + 192, 78, 25, class_2561.method_43470("Fotodisco"),
                    btn -> { this.previousView = GymSubView.SPECTATOR; this.currentView = GymSubView.PHOTODISC; this.method_25426(); },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "photodisc_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "photodisc_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "photodisc_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 89, startY + 192, 78, 25, class_2561.method_43470("Incursión"),
                    btn -> {
                        this.previousView = GymSubView.SPECTATOR;
                        if (payload.raidStage() == 2) this.currentView = GymSubView.ACTIVE_RAID;
                        else this.currentView = GymSubView.UPCOMING_RAID;
                        this.method_25426();
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_pressed.png")));
            }
            case MY_GYM -> {
                String folder = "08-tu-gimnasio";
                // With no raid and a stage of 0 or below, the owner may add defenders. Otherwise
                // the same spot becomes a raid shortcut, labelled with the boss name at stage 2
                // and with the egg at other stages.
                if (!payload.hasRaid() && payload.raidStage() <= 0) {
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 168, 156, 17, class_2561.method_43470("Asignar Pokémon"),
                        btn -> { this.previousView = GymSubView.MY_GYM; this.currentView = GymSubView.ASSIGN_DEFENDER; this.method_25426(); },
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "place_button_normal.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "place_button_hover.png"),
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "place_button_pressed.png")));
                } else {
                    String raidText = (payload.raidStage() == 2)
                        ? "Ver Incursión (" + RaidBossForm.displayName(payload.raidBossSpecies(), payload.isMegaRaid()).toUpperCase() + ")"
                        : "Ver Incursión (Huevo)";
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 168, 156, 17, class_2561.method_43470(raidText),
                        btn -> { this.previousView = GymSubView.MY_GYM; this.currentView = (payload.raidStage() == 2 ? GymSubView.ACTIVE_RAID : GymSubView.UPCOMING_RAID); this.method_25426(); },
                        OdysseyGuiButton.ButtonStyle.DARK));
                }

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 192, 156, 17, class_2561.method_43470("Dar Baya"),
                    btn -> { this.previousView = GymSubView.MY_GYM; this.currentView = GymSubView.FEED_DEFENDER; this.method_25426(); },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_pressed.png")));
            }
            case ENEMY_GYM -> {
                String folder = "09-gimnasio-enemigo";
                // Button textures are chosen per owner team, using the lowercased team name inside
                // the file name.
                String ownerTeamLower = payload.ownerTeam() != null ? payload.ownerTeam().toLowerCase() : "valor";
                if (!payload.hasRaid() && payload.raidStage() <= 0) {
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 177, 156, 24, class_2561.method_43470("Desafiar Gimnasio"),
                        btn -> {
                            // The challenge sends the currently selected party slot, plays a sound
                            // and then calls method_25419. No reply is awaited on this screen.
                            ClientPlayNetworking.send(new ChallengeGymPayload(payload.gymId(), selectedPartySlot));
                            if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14840, 1.0F));
                            this.method_25419();
                        },
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "battle_button_normal_" + ownerTeamLower + ".png"),
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "battle_button_hover_" + ownerTeamLower + ".png"),
                        OdysseyGuiGraphicsHelper.pkgAsset(folder, "battle_button_pressed_" + ownerTeamLower + ".png")));
                } else {
                    String raidText = (payload.raidStage() == 2)
                        ? "Ver Incursión (" + RaidBossForm.displayName(payload.raidBossSpecies(), payload.isMegaRaid()).toUpperCase() + ")"
                        : "Ver Incursión (Huevo)";
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 177, 156, 24, class_2561.method_43470(raidText),
                        btn -> { this.previousView = GymSubView.ENEMY_GYM; this.currentView = (payload.raidStage() == 2 ? GymSubView.ACTIVE_RAID : GymSubView.UPCOMING_RAID); this.method_25426(); },
                        OdysseyGuiButton.ButtonStyle.DARK));
                }
            }
            case FREE_GYM -> {
                String myRealTeam = payload.playerTeam();
                // A team is required before claiming. Without one, the button opens
                // TeamSelectionScreen instead of the assign view.
                boolean hasTeam = myRealTeam != null && !myRealTeam.equalsIgnoreCase("NONE");
                if (hasTeam) {
                    String upperTeam = myRealTeam.toUpperCase();
                    String btnText;
                    btnText = switch (upperTeam) {
                        case "VALOR" -> "§c✦ Colocar Defensor y Reclamar";
                        case "MYSTIC" -> "§b✦ Colocar Defensor y Reclamar";
                        case "INSTINCT" -> "§e✦ Colocar Defensor y Reclamar";
                        default -> "✦ Colocar Defensor y Reclamar";
                    };
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 154, 156, 24, class_2561.method_43470(btnText),
                        btn -> {
                            // Go to assign view directly.
                            this.previousView = GymSubView.FREE_GYM;
                            this.currentView = GymSubView.ASSIGN_DEFENDER;
                            this.method_37067();
                            this.method_25426();
                        },
                        OdysseyGuiButton.ButtonStyle.DARK));
                } else {
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 154, 156, 24, class_2561.method_43470("Elegir Equipo Primero"),
                        btn -> this.field_22787.method_1507(new TeamSelectionScreen()),
                        OdysseyGuiButton.ButtonStyle.DARK));
                }
            }
            case ASSIGN_DEFENDER -> {
                String folder = "13-asignar-defensor-gimnasio";
                // PC Nav Arrows
                this.method_37063(new OdysseyGuiButton(startX + 144, startY + 56, 11, 11, class_2561.method_43473(), btn -> { if (pcBoxPage > 1) { pcBoxPage--; this.method_25426(); } },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_previous_box.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_previous_box.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_previous_box.png")));
                // Pages of six, rounded up, with a minimum of 1: 13 entries give (13 + 5) / 6 = 3
                // pages, and 0 entries give 1.
                int totalBoxes = Math.max(1, (party.size() + 5) / 6);
                this.method_37063(new OdysseyGuiButton(startX + 157, startY + 56, 11, 11, class_2561.method_43473(), btn -> { if (pcBoxPage < totalBoxes) { pcBoxPage++; this.method_25426(); } },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_next_box.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_next_box.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_next_box.png")));

                // Looked up by slot when the widgets are built, so the label and enabled state
                // show the selection at that moment. This is why selecting a card calls
                // method_25426 again.
                PartyPokemon selectedPoke = party.stream().filter(p -> p.slot() == selectedPartySlot).findFirst().orElse(null);
                // A claim is sent when the server allows claiming or the gym has no owner;
                // otherwise a deposit into the owned gym is sent. The lambda below captures this
                // value as it was at build time.
                boolean isClaimView = payload.canClaim() || (payload.ownerTeam() == null || payload.ownerTeam().equalsIgnoreCase("NONE"));
                String btnText = isClaimView ? (selectedPoke != null ? "Reclamar con " + selectedPoke.display() : "Selecciona un Defensor")
                        : (selectedPoke != null ? "Asignar a " + selectedPoke.display() : "Selecciona un Defensor");

                OdysseyGuiButton assignBtn = new OdysseyGuiButton(
                    startX + 10, startY + 177, 156, 24, class_2561.method_43470(btnText),
                    btn -> {
                        // Ignores clicks while an earlier claim or deposit has not been answered.
                        // updatePayload clears the flag when the next payload arrives.
                        if (defenderMutationPending) return;
                        // The slot is looked up again at click time and checked for existence and
                        // HP before anything is sent.
                        PartyPokemon matching = party.stream().filter(p -> p.slot() == selectedPartySlot).findFirst().orElse(null);
                        if (matching == null) {
                            feedbackMessage = "§cSelecciona un Pokémon de la lista."; feedbackTime = System.currentTimeMillis();
                            return;
                        }
                        if (matching.fainted() || matching.currentHp() <= 0) {
                            feedbackMessage = "§c¡Ese Pokémon está debilitado!"; feedbackTime = System.currentTimeMillis();
                            return;
                        }

                        // The server confirms the change with a full payload update.
                        if (isClaimView) {
                            ClientPlayNetworking.send(new ClaimGymPayload(payload.gymId(), matching.slot()));
                            feedbackMessage = "§aReclamando gimnasio con " + matching.display() + "...";
                        } else {
                            ClientPlayNetworking.send(new DepositDefenderPayload(payload.gymId(), matching.slot()));
                            feedbackMessage = "§aAsignando a " + matching.display() + "...";
                        }
                        // Set after sending, so the rebuild just below disables this button until
                        // the server replies.
                        defenderMutationPending = true;
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.0F));
                        feedbackTime = System.currentTimeMillis();
                        this.method_37067();
                        this.method_25426();
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "assign_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "assign_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "assign_button_pressed.png"));
                // Enabled only when no request is pending and the selected slot exists in party.
                assignBtn.field_22763 = !defenderMutationPending && selectedPoke != null;
                this.method_37063(assignBtn);

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 203, 156, 16, class_2561.method_43470("Volver al Gimnasio"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            case FEED_DEFENDER -> {
                String folder = "14-alimentar-defensor";
                // Prev / Next Defender Arrows
                this.method_37063(new OdysseyGuiButton(startX + 146, startY + 29, 10, 10, class_2561.method_43473(), btn -> { if (!defenders.isEmpty()) { selectedDefenderIndex = (selectedDefenderIndex - 1 + defenders.size()) % defenders.size(); this.method_25426(); } },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "previous_defender.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "previous_defender.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "previous_defender.png")));
                this.method_37063(new OdysseyGuiButton(startX + 158, startY + 29, 10, 10, class_2561.method_43473(), btn -> { if (!defenders.isEmpty()) { selectedDefenderIndex = (selectedDefenderIndex + 1) % defenders.size(); this.method_25426(); } },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "next_defender.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "next_defender.png"), OdysseyGuiGraphicsHelper.pkgAsset(folder, "next_defender.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 177, 156, 24, class_2561.method_43470("Alimentar"),
                    btn -> {
                        // Sends the registry id of the chosen berry together with the defender's
                        // list index. Nothing is sent when selectedBerryIndex is beyond the
                        // scanned berries.
                        if (selectedBerryIndex >= 0 && selectedBerryIndex < inventoryBerries.size()) {
                            String berryId = class_7923.field_41178.method_10221(inventoryBerries.get(selectedBerryIndex).stack().method_7909()).toString();
                            ClientPlayNetworking.send(new FeedDefenderBerryPayload(payload.gymId(), selectedDefenderIndex, berryId));
                            if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_20614, 1.0F));
                            feedbackMessage = "§eEsperando confirmación del servidor…";
                            feedbackTime = System.currentTimeMillis();
                        }
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 203, 156, 16, class_2561.method_43470("Volver al Gimnasio"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            case UPCOMING_RAID -> {
                // At stage 2 the egg view offers a direct switch to ACTIVE_RAID, leaving
                // previousView unchanged.
                if (payload.raidStage() == 2) {
                    this.method_37063(new OdysseyGuiButton(
                        startX + 10, startY + 172, 156, 20, class_2561.method_43470("¡Eclosionado! Ver Incursión"),
                        btn -> {
                            this.currentView = GymSubView.ACTIVE_RAID;
                            this.method_25426();
                        },
                        OdysseyGuiButton.ButtonStyle.GREEN));
                }

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 195, 156, 18, class_2561.method_43470("Volver al Gimnasio"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            case ACTIVE_RAID -> {
                String folder = "15-incursion-activa";
                // Custom 3D slot for raid boss
                String bossSpecies = (payload.raidBossSpecies() != null && !payload.raidBossSpecies().isBlank()) ? payload.raidBossSpecies() : "mewtwo";

                // Aspects come from RaidBossForm with the mega flag so the model matches the
                // raid's form. A null widget is simply not added.
                Set<String> bossAspects = RaidBossForm.aspects(bossSpecies, payload.isMegaRaid());
                class_339 bossModel = CobblemonModelWidgetHelper.createModelWidget(startX + 5, startY + 24, 82, 140, bossSpecies, bossAspects, 1.6f, 38.0);
                if (bossModel != null) {
                    this.method_37063(bossModel);
                }

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 177, 156, 24, class_2561.method_43470("Entrar a la Incursión"),
                    btn -> {
                        ClientPlayNetworking.send(new ChallengeGymPayload(payload.gymId(), selectedPartySlot));
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14840, 1.0F));
                        this.method_25419();
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 203, 156, 16, class_2561.method_43470("Volver al Gimnasio"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            case RAID_LOBBY -> {
                String folder = "12-lobby-incursion";
                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 175, 156, 24, class_2561.method_43470("Listo para entrar"),
                    btn -> {
                        ClientPlayNetworking.send(new ChallengeGymPayload(payload.gymId(), selectedPartySlot));
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14840, 1.0F));
                        this.method_25419();
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "ready_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "ready_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "ready_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 201, 156, 16, class_2561.method_43470("Salir del Lobby"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            case RAID_RESULT -> {
                String folder = "16-resultado-incursion";
                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 170, 156, 24, class_2561.method_43470("Capturar y Aceptar"),
                    btn -> {
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14709, 1.4F));
                        feedbackMessage = "§a¡Jefe capturado con éxito!";
                        feedbackTime = System.currentTimeMillis();
                        this.method_25419();
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "capture_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "capture_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "capture_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 197, 156, 18, class_2561.method_43470("Solo Recompensas"),
                    btn -> this.method_25419(),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "accept_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "accept_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "accept_button_pressed.png")));
            }
            case PHOTODISC -> {
                String folder = "17-fotodisco-gimnasio";
                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 111, 156, 24, class_2561.method_43470("Girar"),
                    btn -> {
                        // Only the first click starts a spin. isSpinning is cleared by
                        // onGymSpinResult on failure, or by renderApproved when the animation
                        // ends.
                        if (!isSpinning) {
                            isSpinning = true;
                            spinStartTime = System.currentTimeMillis();
                            ClientPlayNetworking.send(new SpinGymPhotoDiscPayload(payload.gymId()));
                            if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_14627, 1.2F));
                        }
                    },
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "spin_button_normal.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "spin_button_hover.png"),
                    OdysseyGuiGraphicsHelper.pkgAsset(folder, "spin_button_pressed.png")));

                this.method_37063(new OdysseyGuiButton(
                    startX + 10, startY + 197, 156, 18, class_2561.method_43470("Volver al Gimnasio"),
                    btn -> returnToGym(),
                    OdysseyGuiButton.ButtonStyle.DARK));
            }
            default -> {}
        }
    }

    private void claimGym(String team) {
        if (payload.playerTeam() == null || payload.playerTeam().equalsIgnoreCase("NONE")) {
            ClientPlayNetworking.send(new ChooseTeamPayload(team));
        }
        // Take the selected party slot and convert to valid defender slot
        int slotToDeposit = selectedPartySlot;
        if (slotToDeposit < 1 || slotToDeposit > 6) {
            // Find first non-fainted available
            for (PartyPokemon p : party) {
                if (!p.fainted() && p.currentHp() > 0) {
                    slotToDeposit = p.slot();
                    break;
                }
            }
        }

        // Claim and deposit are sent in one packet
        ClientPlayNetworking.send(new ClaimGymPayload(payload.gymId(), slotToDeposit));

        if (this.field_22787 != null) {
            this.field_22787.method_1483().method_4873(class_1109.method_4758(class_3417.field_15195, 1.0F));
        }

        // Optimistic update
        int finalSlot = slotToDeposit;
        party.stream().filter(p -> p.slot() == finalSlot).findFirst().ifPresent(p -> {
            defenders.add(new DefenderSlot(p.species(), this.field_22787.field_1724 != null ? this.field_22787.field_1724.method_5477().getString() : "Tú", 100, false));
        });
        this.feedbackMessage = "§a¡Gimnasio reclamado para el Equipo " + team + "!";
        this.feedbackTime = System.currentTimeMillis();
        this.currentView = GymSubView.MY_GYM;
        this.method_37067();
        this.method_25426();
    }

    public void onCombatResult(GymCombatResultPayload payload) {
        if (payload != null) {
            this.feedbackMessage = payload.summary();
            this.feedbackTime = System.currentTimeMillis();
        }
    }

    // =====================================================================
    // RENDER
    // =====================================================================
    @Override
    public void method_25394(class_332 ctx, int mouseX, int mouseY, float delta) {
        // Views with a layout key are drawn entirely by renderApproved.
        if (approvedLayoutKey() != null) { renderApproved(ctx, mouseX, mouseY, delta); return; }
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x77000000);

        int startX = (this.field_22789 - DIALOG_W) / 2;
        int startY = (this.field_22790 - DIALOG_H) / 2;

        GymSubView active = (this.currentView == GymSubView.AUTO) ? resolveAutoView() : this.currentView;

        // Render custom views under the clickable widgets
        switch (active) {
            case SPECTATOR -> renderSpectatorView(ctx, startX, startY);
            case MY_GYM -> renderMyGymView(ctx, startX, startY);
            case ENEMY_GYM -> renderEnemyGymView(ctx, startX, startY);
            case FREE_GYM -> renderFreeGymView(ctx, startX, startY);
            case ASSIGN_DEFENDER -> renderAssignDefenderView(ctx, startX, startY, mouseX, mouseY);
            case FEED_DEFENDER -> renderFeedDefenderView(ctx, startX, startY, mouseX, mouseY);
            case UPCOMING_RAID -> renderUpcomingRaidView(ctx, startX, startY);
            case ACTIVE_RAID -> renderActiveRaidView(ctx, startX, startY);
            case RAID_LOBBY -> renderRaidLobbyView(ctx, startX, startY);
            case RAID_RESULT -> renderRaidResultView(ctx, startX, startY);
            case PHOTODISC -> renderPhotodiscView(ctx, startX, startY);
            default -> renderSpectatorView(ctx, startX, startY);
        }

        // Draw toast feedback inside modal rectangular block
        if (!feedbackMessage.isEmpty() && (System.currentTimeMillis() - feedbackTime) < 3500) {
            int w = this.field_22793.method_1727(feedbackMessage) + 10;
            int dx = startX + (DIALOG_W - w) / 2;
            int dy = startY + DIALOG_H - 36;
            ctx.method_25294(dx, dy - 2, dx + w, dy + 11, 0xEE101E2E);
            ctx.method_51433(this.field_22793, feedbackMessage, dx + 5, dy, 0xFFFFFF, false);
        }

        super.method_25394(ctx, mouseX, mouseY, delta);
    }

    // ---------------------------------------------------------------------
    // 02-gimnasio: Vista Espectador (Pública / Centrada)
    // ---------------------------------------------------------------------
    private void renderSpectatorView(class_332 ctx, int x, int y) {
        // Public view of a gym: header, 3D viewport, owner team and name, a level bar and a 3x2
        // grid of defenders.
        String folder = "02-gimnasio";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);

        // HEADER BAR
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 20);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_pokeball.png"), x + 4, y + 1, 18, 18);
        ctx.method_51433(this.field_22793, "Gimnasio", x + 25, y + 4, 0xFFF4E7F1, false);

        // LEFT: GYM RENDER CONTAINER PANEL
        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, OdysseyGuiGraphicsHelper.VIEWPORT_GYM_3D, x + 9, y + 27, 70, 62, 350, 330);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "gym_render_glass.png"), x + 6, y + 24, 76, 68);

        // RIGHT: VERTICAL GYM INFO LAYOUT (Filled badge + dynamic 1-5 Level bar)
        String team = (payload.ownerTeam() != null && !payload.ownerTeam().equalsIgnoreCase("NONE")) ? payload.ownerTeam().toLowerCase() : "mystic";
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "team_" + team + "_emblem.png"), x + 86, y + 27, 18, 20);
        ctx.method_51433(this.field_22793, "Equipo " + team.substring(0, 1).toUpperCase() + team.substring(1), x + 108, y + 32, 0xFFF4E7F1, false);

        ctx.method_51433(this.field_22793, payload.poiName(), x + 86, y + 48, 0xFF6EE7B7, false);

        // Level: crown and five segments
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "gym_crown.png"), x + 86, y + 59, 10, 10);
        // The level equals the defender count with a floor of 1, and the bar lights one of five
        // segments per defender. Three defenders give "Nivel: 3" with three lit segments; six give
        // "Nivel: 6" with all five lit.
        ctx.method_51433(this.field_22793, "Nivel: " + Math.max(1, defenders.size()), x + 100, y + 60, 0xFFA08BA5, false);

        for (int i = 0; i < 5; i++) {
            class_2960 seg = (i < defenders.size()) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "gym_level_segment_active.png") : OdysseyGuiGraphicsHelper.pkgAsset(folder, "gym_level_segment_inactive.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, seg, x + 86 + (i * 14), y + 73, 12, 6);
        }

        // DIVIDER
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 4, y + 91, 168, 1);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 4, y + 188, 168, 1);
        ctx.method_51433(this.field_22793, "Defensores (" + defenders.size() + "/6)", x + 9, y + 95, 0xFFA08BA5, false);

        // DEFENDER MODEL GRID
        int[] slotX = {9, 63, 117, 9, 63, 117};
        int[] slotY = {106, 106, 106, 145, 145, 145};
        int[] renderX = {49, 103, 157, 49, 103, 157};
        renderX = new int[] {134, 134, 134, 173, 173, 173};
        int[] textX = {24, 78, 132, 24, 78, 132};
        int[] textY = {114, 114, 114, 153, 153, 153};

        for (int i = 0; i < 6; i++) {
            int sx = x + slotX[i];
            int sy = y + slotY[i];
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_render_glass.png"), sx, sy, 50, 37);
            // Cells beyond the defender count show the empty icon. Filled cells draw the model, a
            // name fitted to 44 px and the motivation badge.
            if (i < defenders.size()) {
                DefenderSlot def = defenders.get(i);
                CobblemonModelWidgetHelper.renderPokemonSlot(ctx, def.species(), sx, sy + 8, 50, 18, 1.50f);

                // Overlapping text drawn on top of the glass, scaled to fit
                String cleanName = getCleanSpeciesName(def.species());
                drawScaledCenteredString(ctx, cleanName, sx + 25.0F, sy + 3.0F, 0.58F, 44.0F, 0xFFFFFFFF);
                renderMotivationBadge(ctx, def.motivation(), sx, 50, sy + 27, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_heart.png"), 0xFF6EE7B7);
            } else {
                // Empty slot pokeball
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "pokeball_silhouette.png"), x + textX[i], y + textY[i], 14, 14);
            }
        }
    }

    // ---------------------------------------------------------------------
    // 08-tu-gimnasio: Vista Mi Gimnasio (Propio)
    // ---------------------------------------------------------------------
    private void renderMyGymView(class_332 ctx, int x, int y) {
        // Owner's view: the same data as the spectator view, with a team emblem panel, a 4+2 grid
        // of smaller cells, and icons that sit on the MY_GYM buttons built in method_25426.
        String folder = "08-tu-gimnasio";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);

        // Header with the team emblem.
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        // Falls back to the mystic emblem when the owner is null or "NONE". The same lowercase key
        // builds the team name below.
        String team = (payload.ownerTeam() != null && !payload.ownerTeam().equalsIgnoreCase("NONE")) ? payload.ownerTeam().toLowerCase() : "mystic";
        class_2960 emblem = OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/team_" + team + "_emblem.png");
        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, emblem, x + 7, y + 3, 14, 14, 14, 14);
        ctx.method_51433(this.field_22793, "Tu Gimnasio Aliado", x + 24, y + 4, 0xFFF4E7F1, false);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "team_emblem_panel.png"), x + 6, y + 24, 65, 53);
        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, emblem, x + 18, y + 30, 40, 40, 40, 40);
        String teamName = "Equipo " + team.substring(0, 1).toUpperCase() + team.substring(1);
        ctx.method_51433(this.field_22793, teamName, x + 76, y + 27, 0xFFF4E7F1, false);
        ctx.method_51433(this.field_22793, payload.poiName(), x + 76, y + 39, 0xFF6EE7B7, false);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/gym_crown.png"), x + 76, y + 50, 10, 10);
        ctx.method_51433(this.field_22793, "Nivel " + Math.max(1, defenders.size()), x + 88, y + 51, 0xFFA08BA5, false);
        int[] barX = {76, 92, 108, 124, 140};
        for (int i = 0; i < 5; i++) {
            class_2960 seg = (i < defenders.size()) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/gym_level_segment_active.png") : OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/gym_level_segment_inactive.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, seg, x + barX[i], y + 63, 12, 6);
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 77, 164, 1);
        ctx.method_51433(this.field_22793, "Defensores (" + defenders.size() + "/6)", x + 10, y + 81, 0xFFA08BA5, false);

        // Four cells in the first row and two in the second, 38 px apart. The MY_GYM click
        // handling repeats these offsets and the 37x35 size, so both must change together.
        int[] slotX = {10, 48, 86, 124, 10, 48};
        int[] slotY = {91, 91, 91, 91, 128, 128};
        for (int i = 0; i < 6; i++) {
            int sx = x + slotX[i];
            int sy = y + slotY[i];
            if (i < defenders.size()) {
                DefenderSlot def = defenders.get(i);
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_render_glass.png"), sx, sy, 37, 35);
                CobblemonModelWidgetHelper.renderPokemonSlot(ctx, def.species(), sx, sy + 7, 37, 18, 1.45f);

                String cleanName = getCleanSpeciesName(def.species());
                drawScaledCenteredString(ctx, cleanName, sx + 18.5F, sy + 3.0F, 0.55F, 31.0F, 0xFFFFFFFF);
                renderMotivationBadge(ctx, def.motivation(), sx, 37, sy + 25, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/defender_heart.png"), 0xFF6EE7B7);
            } else {
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "empty_defender_slot.png"), sx, sy, 37, 35);
            }
        }

        // Button icons
        if (!payload.hasRaid() && payload.raidStage() <= 0) {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "place_pokeball_icon.png"), x + 17, y + 170, 12, 12);
        } else {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset("11-incursion-proxima", "upcoming_raid_icon.png"), x + 15, y + 169, 14, 14);
        }
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "feed_berry_icon.png"), x + 17, y + 194, 12, 12);
    }

    // ---------------------------------------------------------------------
    // 09-gimnasio-enemigo: Vista Gimnasio Enemigo
    // ---------------------------------------------------------------------
    private void renderEnemyGymView(class_332 ctx, int x, int y) {
        String folder = "09-gimnasio-enemigo";
        // The lowercased owner team selects the per-team window, header, panel and active-segment
        // textures.
        String team = (payload.ownerTeam() != null) ? payload.ownerTeam().toLowerCase() : "valor";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice_" + team + ".png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar_" + team + ".png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/crossed_swords.png"), x + 7, y + 3, 14, 14);
        ctx.method_51433(this.field_22793, "Gimnasio Rival (" + payload.ownerTeam() + ")", x + 24, y + 4, 0xFFF4E7F1, false);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "team_emblem_panel_" + team + ".png"), x + 6, y + 24, 65, 53);
        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/team_" + team + "_emblem.png"), x + 18, y + 30, 40, 40, 40, 40);
        String teamName = "Equipo " + team.substring(0, 1).toUpperCase() + team.substring(1);
        ctx.method_51433(this.field_22793, teamName, x + 76, y + 27, 0xFFF4E7F1, false);
        ctx.method_51433(this.field_22793, payload.poiName(), x + 76, y + 39, 0xFFFF7B88, false);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/gym_crown.png"), x + 76, y + 50, 10, 10);
        ctx.method_51433(this.field_22793, "Nivel " + Math.max(1, defenders.size()), x + 88, y + 51, 0xFFA08BA5, false);
        int[] barX = {76, 92, 108, 124, 140};
        for (int i = 0; i < 5; i++) {
            class_2960 seg = (i < defenders.size()) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "level_segment_active_" + team + ".png") : OdysseyGuiGraphicsHelper.pkgAsset(folder, "level_segment_inactive.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, seg, x + barX[i], y + 63, 12, 6);
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 77, 164, 1);
        ctx.method_51433(this.field_22793, "Defensores Rivales (" + defenders.size() + "/6)", x + 10, y + 81, 0xFFA08BA5, false);

        // Three columns 50 px apart. Empty cells show a dash instead of a model.
        int[] slotX = {10, 60, 110, 10, 60, 110};
        int[] slotY = {91, 91, 91, 133, 133, 133};
        for (int i = 0; i < 6; i++) {
            int sx = x + slotX[i];
            int sy = y + slotY[i];
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_render_glass.png"), sx, sy, 46, 38);
            if (i < defenders.size()) {
                DefenderSlot def = defenders.get(i);
                CobblemonModelWidgetHelper.renderPokemonSlot(ctx, def.species(), sx, sy + 8, 46, 18, 1.50f);

                String cleanName = getCleanSpeciesName(def.species());
                drawScaledCenteredString(ctx, cleanName, sx + 23.0F, sy + 3.0F, 0.58F, 40.0F, 0xFFFFFFFF);
                renderMotivationBadge(ctx, def.motivation(), sx, 46, sy + 28, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/defender_heart.png"), 0xFFFF7B88);
            } else {
                ctx.method_25300(this.field_22793, "-", sx + 23, sy + 14, 0xFF666666);
            }
        }

        if (!payload.hasRaid() && payload.raidStage() <= 0) {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/crossed_swords.png"), x + 48, y + 180, 14, 14);
        } else {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset("11-incursion-proxima", "upcoming_raid_icon.png"), x + 15, y + 182, 14, 14);
        }
    }

    // ---------------------------------------------------------------------
    // 10-gimnasio-libre: Vista Gimnasio Libre
    // ---------------------------------------------------------------------
    private void renderFreeGymView(class_332 ctx, int x, int y) {
        // Unclaimed gym: a level of 0 with five inactive segments, and a panel that depends on
        // whether the player already has a team.
        String folder = "10-gimnasio-libre";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/place_pokeball_icon.png"), x + 7, y + 4, 14, 14);
        ctx.method_51433(this.field_22793, "Gimnasio Libre", x + 24, y + 4, 0xFFF4E7F1, false);

        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, OdysseyGuiGraphicsHelper.ART_GYM_RUINS, x + 8, y + 27, 42, 84, 108, 133);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "free_gym_render_glass.png"), x + 5, y + 24, 48, 90);
        ctx.method_51433(this.field_22793, "§lGimnasio Sin Dueño", x + 57, y + 29, 0xFF6EE7B7, false);
        ctx.method_51433(this.field_22793, payload.poiName(), x + 57, y + 41, 0xFFF4E7F1, false);
        ctx.method_51433(this.field_22793, "Nivel 0 / Vacío", x + 57, y + 52, 0xFFA08BA5, false);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/gym_crown.png"), x + 58, y + 63, 10, 10);

        int[] barX = {72, 87, 102, 117, 132};
        for (int i = 0; i < 5; i++) {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "level_segment_inactive.png"), x + barX[i], y + 63, 12, 6);
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 116, 164, 1);
        String myRealTeam = payload.playerTeam();
        boolean hasTeam = myRealTeam != null && !myRealTeam.equalsIgnoreCase("NONE");
        if (hasTeam) {
            String upper = myRealTeam.toUpperCase();
            // The three known teams map to an emblem, a tint and a label. Any other team name gets
            // no emblem, white text and "Equipo" followed by the uppercase name.
            String bannerPath = switch (upper) {
                case "VALOR" -> "shared/team_valor_emblem.png";
                case "MYSTIC" -> "shared/team_mystic_emblem.png";
                case "INSTINCT" -> "shared/team_instinct_emblem.png";
                default -> null;
            };
            int tintColor = switch (upper) {
                case "VALOR" -> 0xFFF87171;
                case "MYSTIC" -> 0xFF38BDF8;
                case "INSTINCT" -> 0xFFFACC15;
                default -> 0xFFFFFFFF;
            };
            String displayTeam = switch (upper) {
                case "VALOR" -> "Equipo Valor";
                case "MYSTIC" -> "Equipo Sabiduría (Mystic)";
                case "INSTINCT" -> "Equipo Instinto (Instinct)";
                default -> "Equipo " + upper;
            };

            if (bannerPath != null) {
                class_2960 emblemTex = OdysseyGuiGraphicsHelper.pkgAsset(folder, bannerPath);
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, emblemTex, x + 12, y + 124, 20, 20);
            }
            ctx.method_51433(this.field_22793, displayTeam, x + 36, y + 124, tintColor, false);
            ctx.method_51433(this.field_22793, "§7Coloca un Pokémon para reclamarlo", x + 36, y + 135, 0xFFA08BA5, false);
        } else {
            ctx.method_51433(this.field_22793, "§cNo tienes un equipo asignado.", x + 12, y + 124, 0xFFF87171, false);
            ctx.method_51433(this.field_22793, "§7Selecciona tu equipo antes de reclamar.", x + 12, y + 135, 0xFFA08BA5, false);
        }
    }

    // ---------------------------------------------------------------------
    // 13-asignar-defensor-gimnasio: Vista Asignar Defensor
    // ---------------------------------------------------------------------
    private void renderAssignDefenderView(class_332 ctx, int x, int y, int mouseX, int mouseY) {
        // Choice of the defender to place: a preview of the selected entry, its details, and a
        // page of six cards from party.
        String folder = "13-asignar-defensor-gimnasio";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/place_pokeball_icon.png"), x + 7, y + 4, 14, 14);
        ctx.method_51433(this.field_22793, "Asignar Defensor", x + 24, y + 4, 0xFFF4E7F1, false);

        // PC Connection Panel with 3D preview of the selected Pokémon
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "pc_connection_panel.png"), x + 5, y + 24, 54, 47);
        PartyPokemon selected = party.stream().filter(p -> p.slot() == selectedPartySlot).findFirst().orElse(null);
        if (selected != null) {
            CobblemonModelWidgetHelper.renderPokemonSlot(ctx, selected.species(), x + 5, y + 24, 54, 47, 2.20f);
        } else {
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "cobblemon_pc_icon.png"), x + 16, y + 34, 32, 28);
        }
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "assignment_info_panel.png"), x + 62, y + 24, 108, 47);

        String playerName = (this.field_22787 != null && this.field_22787.field_1724 != null) ? this.field_22787.field_1724.method_5477().getString() : "Entrenador";
        if (selected != null) {
            // Highlight selected Pokémon info
            String cleanName = getCleanSpeciesName(selected.display());
            ctx.method_51433(this.field_22793, "§e★ " + cleanName + " §7(Nv." + selected.level() + ")", x + 66, y + 28, 0xFFFFFFFF, false);
            ctx.method_51433(this.field_22793, selected.fainted() ? "§c¡Debilitado!" : "§aPS " + selected.currentHp() + "/" + selected.maxHp(), x + 66, y + 39, 0xFFFFFFFF, false);
            // Slots 1-6 are treated as the carried party. Higher slots are read as PC boxes of 30
            // starting at slot 7, so slot 7 is box 1 and slot 37 is box 2.
            String locationStr = selected.slot() <= 6 ? "§bMochila (Equipo)" : "§dPC Caja " + ((selected.slot() - 7) / 30 + 1);
            ctx.method_51433(this.field_22793, locationStr, x + 66, y + 49, 0xFFFFFFFF, false);
        } else {
            ctx.method_51433(this.field_22793, playerName, x + 66, y + 29, 0xFFF4E7F1, false);
            // Without a selection, page 1 is labelled as the party and page n as PC box n - 1.
            String boxName = pcBoxPage == 1 ? "Equipo (1-6)" : "PC Caja " + (pcBoxPage - 1);
            ctx.method_51433(this.field_22793, boxName, x + 66, y + 39, 0xFFA08BA5, false);
            ctx.method_51433(this.field_22793, "Elige un defensor", x + 66, y + 49, 0xFF6EE7B7, false);
        }
        // Same page count as the arrow buttons in method_25426: pages of six, rounded up, at least
        // 1.
        int totalPages = Math.max(1, (party.size() + 5) / 6);
        ctx.method_25300(this.field_22793, pcBoxPage + "/" + totalPages, x + 118, y + 57, 0xFFA08BA5);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 75, 164, 1);
        ctx.method_51433(this.field_22793, "Tus Pokémon disponibles para defender:", x + 10, y + 77, 0xFFA08BA5, false);

        int[] slotX = {10, 63, 116, 10, 63, 116};
        int[] slotY = {84, 84, 84, 128, 128, 128};
        // Cards map to positions in party, not to slots: page 2 shows list entries 6 to 11.
        int startIdx = (pcBoxPage - 1) * 6;

        for (int i = 0; i < 6; i++) {
            int sx = x + slotX[i];
            int sy = y + slotY[i];
            int pIdx = startIdx + i;
            boolean isEmptySlot = pIdx >= party.size();
            PartyPokemon p = isEmptySlot ? null : party.get(pIdx);
            boolean isSelected = p != null && p.slot() == selectedPartySlot;

            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "pokemon_render_card.png"), sx, sy, 49, 40);
            if (isSelected) {
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "pokemon_card_selected.png"), sx, sy, 49, 40);
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "assign_check_icon.png"), sx + 31, sy + 2, 14, 14);
                ctx.method_49601(sx - 1, sy - 1, 51, 42, 0xFF00E5FF);
            }

            if (p != null) {
                String cleanName = getCleanSpeciesName(p.display());
                // Fainted and stationed entries each get their own name colour. The click handling
                // refuses to select either kind.
                int nameColor = p.fainted() ? 0xFFFF5555 : (p.isStationed() ? 0xFFAAAAAA : 0xFFF4E7F1);
                drawScaledCenteredString(ctx, cleanName, sx + 16.0F, sy + 4, 0.68F, 26.0F, nameColor);

                if (p.isStationed()) {
                    drawScaledString(ctx, "§e🛡️ Ocupado", sx + 4, sy + 17, 0.70f, 0xFFFFAA00);
                } else {
                    drawScaledString(ctx, "Nv." + p.level(), sx + 4, sy + 17, 0.75f, 0xFFA08BA5);
                }
                
                drawScaledString(ctx, p.fainted() ? "§cDeb." : "PS " + p.currentHp(), sx + 4, sy + 28, 0.75f, p.fainted() ? 0xFFFF5555 : (p.isStationed() ? 0xFFAAAAAA : 0xFF6EE7B7));

                // Model preview on the right side of the card
                CobblemonModelWidgetHelper.renderPokemonSlot(ctx, p.species(), sx + 27, sy + 13, 20, 20, 1.15f);
            } else {
                ctx.method_25300(this.field_22793, "[Vacío]", sx + 24, sy + 16, 0xFF666666);
            }
        }
    }

    // ---------------------------------------------------------------------
    // 14-alimentar-defensor: Vista Alimentar Defensor
    // ---------------------------------------------------------------------
    private void renderFeedDefenderView(class_332 ctx, int x, int y, int mouseX, int mouseY) {
        // Feed view for the defender at selectedDefenderIndex: its model, its position in the
        // list, a four-segment motivation bar and four berry cards.
        String folder = "14-alimentar-defensor";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "motivation_heart_icon.png"), x + 7, y + 4, 12, 12);
        ctx.method_51433(this.field_22793, "Alimentar Defensor", x + 24, y + 4, 0xFFF4E7F1, false);

        DefenderSlot current = defenders.isEmpty() || selectedDefenderIndex >= defenders.size() ? (!party.isEmpty() ? new DefenderSlot(party.get(0).display(), "Entrenador", 70, false) : new DefenderSlot("Pikachu", "Entrenador", 70, false)) : defenders.get(selectedDefenderIndex);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_render_glass.png"), x + 5, y + 24, 53, 47);
        CobblemonModelWidgetHelper.renderPokemonStanding(ctx, current.species(), x + 5 + 26.5F, y + 24 + 43.0F, 2.7F);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "defender_info_panel.png"), x + 62, y + 24, 108, 47);
        String cleanName = getCleanSpeciesName(current.species());
        ctx.method_51433(this.field_22793, cleanName, x + 68, y + 28, 0xFFF4E7F1, false);
        // The position is shown from 1, so index 1 of 3 defenders reads "Slot 2 / 3".
        ctx.method_51433(this.field_22793, "Slot " + (selectedDefenderIndex + 1) + " / " + Math.max(1, defenders.size()), x + 68, y + 39, 0xFFA08BA5, false);

        int[] segX = {86, 102, 118, 134};
        for (int i = 0; i < 4; i++) {
            // Segment i lights while i * 25 is below the motivation. A value of 60 lights segments
            // 0, 1 and 2 (0, 25, 50) but not 3 (75); 0 lights none, and any value above 75 lights
            // all four.
            class_2960 segTex = (i * 25 < current.motivation()) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "motivation_segment_active.png") : OdysseyGuiGraphicsHelper.pkgAsset(folder, "motivation_segment_empty.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, segTex, x + segX[i], y + 54, 16, 7);
        }

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 75, 164, 1);
        ctx.method_51433(this.field_22793, "Selecciona una baya de tu mochila:", x + 10, y + 78, 0xFFA08BA5, false);

        int[] slotX = {10, 94, 10, 94};
        int[] slotY = {87, 87, 124, 124};
        String[] berryNames = {"Baya Frambu", "Baya Latano", "Baya Pinia", "Frambu Dorada"};
        String[] berryEffects = {"+15% Motivación", "+30% Motivación", "+15% Motivación", "+100% Total"};

        for (int i = 0; i < 4; i++) {
            int sx = x + slotX[i], sy = y + slotY[i];
            boolean sel = (i == selectedBerryIndex);
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "berry_choice_card.png"), sx, sy, 72, 32);
            if (sel) OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "berry_choice_selected.png"), sx, sy, 72, 32);

            int count = (i < inventoryBerries.size()) ? inventoryBerries.get(i).count() : 5;
            String name = (i < inventoryBerries.size()) ? inventoryBerries.get(i).name() : berryNames[i];
            int nameWidth = this.field_22793.method_1727(name);
            // Keep names/effects compressed to the interior of the card evenly across all four slots.
            float safeNameScale = nameWidth * 0.80F > 60.0F ? 60.0F / nameWidth : 0.80F;
            drawScaledString(ctx, name, sx + 6, sy + 4, safeNameScale, 0xFFF4E7F1);
            String effect = berryEffects[i];
            int effectWidth = this.field_22793.method_1727(effect);
            float safeEffectScale = effectWidth * 0.72F > 60.0F ? 60.0F / effectWidth : 0.72F;
            drawScaledString(ctx, effect, sx + 6, sy + 14, safeEffectScale, 0xFF6EE7B7);
            drawScaledString(ctx, "x" + count, sx + 6, sy + 23, 0.75f, 0xFFA08BA5);
        }
    }

    // ---------------------------------------------------------------------
    // 11-incursion-proxima: Vista Incursión Próxima
    // ---------------------------------------------------------------------
    private void renderUpcomingRaidView(class_332 ctx, int x, int y) {
        String folder = "11-incursion-proxima";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "upcoming_raid_icon.png"), x + 7, y + 2, 18, 18);
        ctx.method_51433(this.field_22793, "Incursión Próxima", x + 28, y + 4, 0xFFF4E7F1, false);

        // The egg turns once every 6000 ms and bobs up to 3 px on a 2400 ms sine period. Both are
        // derived from the wall clock, so no animation state is stored.
        float rot = ((System.currentTimeMillis() % 6000L) / 6000f) * 360.0f;
        float hover = (float)Math.sin(((System.currentTimeMillis() % 2400L) / 2400f) * Math.PI * 2.0) * 3.0f;
        OdysseyGymRenderer.render3DRaidEggInGui(ctx, x + 46, (int)(y + 90 + hover), 30.0F, rot, payload.raidTier());

        // Show panel details immediately to the right within the parent container bounds
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_egg_render_glass.png"), x + 5, y + 24, 82, 140);
        ctx.method_51433(this.field_22793, "Huevo de Raid", x + 91, y + 29, 0xFFF4E7F1, false);
        ctx.method_51433(this.field_22793, "Eclosión inminente", x + 91, y + 42, 0xFFA08BA5, false);

        ctx.method_51433(this.field_22793, "Nivel:", x + 91, y + 67, 0xFFA08BA5, false);
        // The tier has a floor of 1 and lights up to four stars; a tier above 4 lights all four.
        int tier = Math.max(1, payload.raidTier());
        int[] sX = {120, 134, 148, 162};
        for (int i = 0; i < 4; i++) {
            class_2960 rankStar = (i < tier) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/rank_filled.png") : OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "rank_empty.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, rankStar, x + sX[i], y + 67, 11, 11);
        }

        // Negative values show as 00:00, and 125 s formats as "02:05". This is the value from the
        // last payload and does not count down between payloads.
        long secs = Math.max(0, payload.raidRemainingSeconds());
        String formatted = String.format("%02d:%02d", secs / 60, secs % 60);
        ctx.method_51433(this.field_22793, "Cuenta atrás:", x + 91, y + 78, 0xFFA08BA5, false);
        ctx.method_51433(this.field_22793, "§c" + formatted, x + 94, y + 87, 0xFFFF4081, false);

        if (payload.raidStage() != 2) {
            ctx.method_25300(this.field_22793, "¡Prepárate para la batalla!", x + 88, y + 177, 0xFFFFA000);
        }
    }

    private void openRaidPCEditor() {
        try {
            if (this.field_22787 != null) {
                RaidPartySelectContext.setRaidContext(true, false, () -> { if (this.field_22787 != null) this.field_22787.method_1507(this); });
                ClientPlayNetworking.send(new RequestOpenRaidPCPayload(false));
            }
        } catch (Throwable ignored) {
            this.feedbackMessage = "§cNo se pudo abrir la PC";
            this.feedbackTime = System.currentTimeMillis();
        }
    }

    // ---------------------------------------------------------------------
    // 15-incursion-activa: Vista Incursión Activa
    // ---------------------------------------------------------------------
    private void renderActiveRaidView(class_332 ctx, int x, int y) {
        // Active raid panel: boss name and tier, remaining time, and the local party read from
        // CobblemonClient. The 3D boss itself is the widget added in method_25426.
        String folder = "15-incursion-activa";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/upcoming_raid_icon.png"), x + 7, y + 2, 18, 18);
        ctx.method_51433(this.field_22793, "Incursión Activa", x + 28, y + 4, 0xFFF4E7F1, false);

        // The 3D boss model is a widget added in init; fall back to static art without Cobblemon models.
        String species = (payload.raidBossSpecies() != null && !payload.raidBossSpecies().isBlank()) ? payload.raidBossSpecies() : "Mewtwo";
        // Static art is drawn only when CobblemonModelWidgetHelper reports that models are
        // unavailable.
        if (!CobblemonModelWidgetHelper.isAvailable()) OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, OdysseyGuiGraphicsHelper.ART_RAID_MEWTWO, x + 8, y + 27, 76, 134, 108, 133);

        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_boss_render_glass.png"), x + 5, y + 24, 82, 140);

        String bossName = RaidBossForm.displayName(species, payload.isMegaRaid());
        ctx.method_51433(this.field_22793, "§l" + bossName.toUpperCase(), x + 91, y + 28, 0xFFF4E7F1, false);
        int tier = Math.max(1, payload.raidTier());
        ctx.method_51433(this.field_22793, "Nivel " + tier, x + 91, y + 51, 0xFFA08BA5, false);
        int[] sX = {126, 137, 148, 159};
        for (int i = 0; i < 4; i++) {
            class_2960 rankStar = (i < tier) ? OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/rank_filled.png") : OdysseyGuiGraphicsHelper.pkgAsset("01-max-battle-ui", "rank_empty.png");
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, rankStar, x + sX[i], y + 50, 10, 10);
        }

        long secs = Math.max(0, payload.raidRemainingSeconds());
        ctx.method_51433(this.field_22793, "Tiempo restante:", x + 91, y + 63, 0xFFA08BA5, false);
        ctx.method_51433(this.field_22793, "§c" + String.format("%02d:%02d", secs / 60, secs % 60), x + 94, y + 74, 0xFFFF4081, false);

        ctx.method_51433(this.field_22793, "Entrenadores: 1/20", x + 91, y + 88, 0xFFA08BA5, false);

        // Local player's party.
        ctx.method_51433(this.field_22793, "Equipo (6):", x + 91, y + 101, 0xFFA08BA5, false);
        try {
            // The party here comes from Cobblemon's client storage rather than partyData. Any
            // exception skips the whole party block for this frame.
            ClientParty activeParty = CobblemonClient.INSTANCE.getStorage().getParty();
            if (activeParty != null) {
                int[] pSlotX = {91, 116, 141, 91, 116, 141};
                int[] pSlotY = {114, 114, 114, 139, 139, 139};
                for (int i = 0; i < 6; i++) {
                    int sx = x + pSlotX[i], sy = y + pSlotY[i];
                    // Every one of the six cells gets a background and frame, whether or not a
                    // Pokémon occupies it.
                    ctx.method_25294(sx, sy, sx + 22, sy + 22, 0x55000000);
                    ctx.method_49601(sx, sy, 22, 22, 0xFF37474F);
                    Pokemon pk = activeParty.get(i);
                    if (pk != null) {
                        boolean fainted = pk.getCurrentHealth() <= 0;
                        if (fainted) ctx.method_25294(sx + 1, sy + 1, sx + 21, sy + 21, 0x66FF0000);
                        String name = pk.getSpecies().getName();
                        // Each occupied cell shows the species name cut to at most three letters
                        // and uppercased.
                        String sub = name.substring(0, Math.min(3, name.length())).toUpperCase();
                        ctx.method_25300(this.field_22793, sub, sx + 11, sy + 7, fainted ? 0xFFFF5555 : 0xFFFFFFFF);
                    }
                }
            }
        } catch (Throwable ignored) {}

        // Raid pass slot
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_pass_render_slot.png"), x + 43, y + 181, 16, 16);
    }

    // ---------------------------------------------------------------------
    // 12-lobby-incursion: Vista Lobby de Incursión
    // ---------------------------------------------------------------------
    private void renderRaidLobbyView(class_332 ctx, int x, int y) {
        // Lobby layout: a trainer column whose first row is the local player, and a 2x3 grid of
        // the first six party entries.
        String folder = "12-lobby-incursion";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "party_icon.png"), x + 7, y + 2, 18, 18);
        ctx.method_51433(this.field_22793, "Lobby de Incursión", x + 28, y + 4, 0xFFF4E7F1, false);

        // LEFT COLUMN: TRAINER LIST PANEL
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "players_panel.png"), x + 5, y + 24, 100, 145);
        ctx.method_51433(this.field_22793, "Jugadores (1/20)", x + 7, y + 26, 0xFFA08BA5, false);

        String name = (this.field_22787 != null && this.field_22787.field_1724 != null) ? this.field_22787.field_1724.method_5477().getString() : "Entrenador";
        for (int i = 0; i < 5; i++) {
            int sy = y + 38 + i * 21;
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "player_avatar_render_glass.png"), x + 9, sy, 17, 17);
            if (i == 0) {
                // Names longer than six characters are cut to five plus a dot, so a seven-letter
                // name shows its first five letters and '.'.
                ctx.method_51433(this.field_22793, name.length() > 6 ? name.substring(0, 5) + "." : name, x + 28, sy + 2, 0xFFF4E7F1, false);
                ctx.method_51433(this.field_22793, "Nv. 35", x + 28, sy + 9, 0xFFA08BA5, false);
                if (isRaidReady) {
                    OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/ready_checkmark.png"), x + 88, sy + 4, 9, 8);
                }
            } else {
                OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "empty_player_avatar.png"), x + 9, sy, 17, 17);
                ctx.method_51433(this.field_22793, "Esperando", x + 28, sy + 4, 0xFF666666, false);
            }
        }

        // RIGHT COLUMN: TEAM OF 6 CARDS
        ctx.method_51433(this.field_22793, "Tu equipo (6)", x + 109, y + 26, 0xFFA08BA5, false);
        int[] pCardX = {109, 142, 109, 142, 109, 142};
        int[] pCardY = {36, 36, 75, 75, 114, 114};
        for (int i = 0; i < 6; i++) {
            int sx = x + pCardX[i], sy = y + pCardY[i];
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "team_pokemon_render_glass.png"), sx, sy, 29, 36);
            if (i < party.size()) {
                PartyPokemon pk = party.get(i);
                // Display names are cut to four characters to fit the 29 px cards.
                ctx.method_51433(this.field_22793, pk.display().substring(0, Math.min(4, pk.display().length())), sx + 2, sy + 4, 0xFFF4E7F1, false);
                ctx.method_51433(this.field_22793, "Nv." + pk.level(), sx + 2, sy + 14, 0xFFA08BA5, false);
                ctx.method_51433(this.field_22793, "PS " + pk.currentHp(), sx + 2, sy + 24, 0xFF6EE7B7, false);
            } else {
                ctx.method_25300(this.field_22793, "-", sx + 14, sy + 14, 0xFF666666);
            }
        }
    }

    // ---------------------------------------------------------------------
    // 16-resultado-incursion: Vista Resultado de Incursión
    // ---------------------------------------------------------------------
    private void renderRaidResultView(class_332 ctx, int x, int y) {
        // Victory panel with four reward cards. Each item id goes through resolveRewardItem with
        // the fallback item passed beside it, and the count under each card is read from the
        // resolved stack.
        String folder = "16-resultado-incursion";
        OdysseyGuiGraphicsHelper.drawCanonicalWindow9Slice(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "window_9slice.png"), x, y, DIALOG_W, DIALOG_H);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "header_bar.png"), x, y, DIALOG_W, 22);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "shared/victory_trophy.png"), x + 7, y + 2, 18, 18);
        ctx.method_51433(this.field_22793, "Resultado de Incursión", x + 28, y + 4, 0xFFF4E7F1, false);

        OdysseyGuiGraphicsHelper.drawScaledTexture(ctx, OdysseyGuiGraphicsHelper.ART_RAID_MEWTWO, x + 8, y + 26, 71, 75, 108, 133);
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "raid_boss_result_glass.png"), x + 6, y + 24, 75, 79);

        ctx.method_51433(this.field_22793, "§a§l¡Victoria!", x + 85, y + 28, 0xFF6EE7B7, false);
        ctx.method_51433(this.field_22793, "Jefe derrotado", x + 85, y + 48, 0xFFF4E7F1, false);
        ctx.method_51433(this.field_22793, "Elige tu acción:", x + 85, y + 60, 0xFFA08BA5, false);

        // DIVIDER
        OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "section_divider.png"), x + 6, y + 107, 164, 1);
        ctx.method_51433(this.field_22793, "Recompensas ganadas:", x + 10, y + 112, 0xFFF4E7F1, false);

        int[] iX = {10, 51, 92, 133};
        class_1799[] actualRewards = {
            resolveRewardItem("cobblemon:premier_ball", 12, class_1802.field_8543),
            resolveRewardItem("cobblemon:rare_candy", 3, class_1802.field_8479),
            resolveRewardItem("cobblemon:link_cable", 1, class_1802.field_8529),
            resolveRewardItem("minecraft:experience_bottle", 10, class_1802.field_8287)
        };
        for (int i = 0; i < 4; i++) {
            int sx = x + iX[i], sy = y + 126;
            OdysseyGuiGraphicsHelper.drawTextureExact(ctx, OdysseyGuiGraphicsHelper.pkgAsset(folder, "reward_item_card.png"), sx, sy, 33, 38);
            class_1799 rStack = actualRewards[i];
            ctx.method_51427(rStack, sx + 8, sy + 6);
            ctx.method_25300(this.field_22793, "x" + rStack.method_7947(), sx + 16, sy + 25, 0xFF6EE7B7);
        }
    }

    // ---------------------------------------------------------------------
    // 17-fotodisco-gimnasio: Vista Fotodisco
    // ---------------------------------------------------------------------
    private void renderPhotodiscView(class_332 ctx, int x, int y) {
    }

    @Override
    public boolean method_25402(double mouseX, double mouseY, int button) {
        // On the layout path every click is converted to canvas coordinates and consumed, even
        // when it hits nothing, so super.method_25402 is never reached.
        if (approvedLayoutKey() != null) {
            // Screen to canvas: lx = (mouseX - approvedX) / approvedScale, rounded. With scale 0.5
            // and approvedX 100, a click at x 330 maps to 460.
            int lx = Math.round((float) ((mouseX - approvedX) / approvedScale));
            int ly = Math.round((float) ((mouseY - approvedY) / approvedScale));
            // The 42x36 area at canvas (462, 8) acts as the close control on every layout.
            if (lx >= 462 && lx < 504 && ly >= 8 && ly < 44) { this.method_25419(); return true; }
            JsonObject layout = ApprovedGymCanvas.layout(approvedLayoutKey());
            // Counts only buttons whose action starts with "pick:", in layout order, so the nth
            // pick button passes index n to approvedAction whatever other buttons lie between.
            int pickIndex = 0;
            for (JsonElement element : layout.getAsJsonArray("buttons")) {
                JsonObject button2 = element.getAsJsonObject();
                int[] r = ApprovedGymCanvas.rect(button2);
                String action = ApprovedGymCanvas.string(button2, "action", "");
                int nativeButtonIndex = -1;
                if (action.startsWith("pick:")) nativeButtonIndex = pickIndex++;
                // The first button whose rectangle (x, y, w, h) contains the point wins. pickIndex
                // still advances for pick buttons that were not hit.
                if (lx >= r[0] && lx < r[0] + r[2] && ly >= r[1] && ly < r[1] + r[3]) {
                    approvedAction(action, nativeButtonIndex); return true;
                }
            }
            return true;
        }
        int startX = (this.field_22789 - DIALOG_W) / 2;
        int startY = (this.field_22790 - DIALOG_H) / 2;

        GymSubView active = (this.currentView == GymSubView.AUTO) ? resolveAutoView() : this.currentView;

        // Interactividad: Selección de Pokémon en la lista (ASSIGN_DEFENDER)
        if (active == GymSubView.ASSIGN_DEFENDER) {
            int[] slotX = {10, 63, 116, 10, 63, 116};
            int[] slotY = {84, 84, 84, 128, 128, 128};
            int startIdx = (pcBoxPage - 1) * 6;
            for (int i = 0; i < 6; i++) {
                int sx = startX + slotX[i], sy = startY + slotY[i];
                if (mouseX >= sx && mouseX <= sx + 49 && mouseY >= sy && mouseY <= sy + 40) {
                    int pIdx = startIdx + i;
                    if (pIdx < party.size()) {
                        PartyPokemon p = party.get(pIdx);
                        // Stationed or fainted entries play the same sound with 0.5 instead of 1.1
                        // and are not selected. The loop moves on, and the click then falls
                        // through to super.method_25402.
                        if (p.isStationed() || p.fainted()) {
                            if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 0.5F));
                            continue;
                        }
                        // Stores the entry's slot and rebuilds, so the assign button's label and
                        // enabled state follow the new selection.
                        selectedPartySlot = p.slot();
                        if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.1F));
                        this.method_25426();
                        return true;
                    }
                }
            }
        }

        // Interactividad: Selección de Baya en la lista (FEED_DEFENDER)
        if (active == GymSubView.FEED_DEFENDER) {
            int[] slotX = {10, 94, 10, 94};
            int[] slotY = {87, 87, 124, 124};
            for (int i = 0; i < 4; i++) {
                int sx = startX + slotX[i], sy = startY + slotY[i];
                if (mouseX >= sx && mouseX <= sx + 72 && mouseY >= sy && mouseY <= sy + 32) {
                    // Selects card position 0-3 without rebuilding. The feed button reads
                    // selectedBerryIndex at click time, and the highlight updates on the next
                    // frame.
                    selectedBerryIndex = i;
                    if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.1F));
                    return true;
                }
            }
        }

        // Interactividad: Preparación directa de alimentación al hacer clic en el defensor (MY_GYM)
        if (active == GymSubView.MY_GYM) {
            int[] slotX = {10, 48, 86, 124, 10, 48};
            int[] slotY = {91, 91, 91, 91, 128, 128};
            // Only cells that hold a defender respond. A click opens FEED_DEFENDER for that
            // defender, with MY_GYM as the origin.
            for (int i = 0; i < defenders.size() && i < 6; i++) {
                int sx = startX + slotX[i], sy = startY + slotY[i];
                if (mouseX >= sx && mouseX <= sx + 37 && mouseY >= sy && mouseY <= sy + 35) {
                    selectedDefenderIndex = i;
                    previousView = active;
                    this.currentView = GymSubView.FEED_DEFENDER;
                    if (this.field_22787 != null) this.field_22787.method_1483().method_4873(class_1109.method_47978((class_6880) class_3417.field_15015, 1.1F));
                    this.method_25426();
                    return true;
                }
            }
        }

        // Clicks outside these areas are passed on to super.method_25402.
        return super.method_25402(mouseX, mouseY, button);
    }


    /**
     * Maps the resolved view to a layout name for ApprovedGymCanvas, and a spectator view with
     * rocketOccupied true gets its own layout. RAID_LOBBY has no entry and returns null, which
     * sends it down the widget path.
     */
    private String approvedLayoutKey() {
        GymSubView active = currentView == GymSubView.AUTO ? resolveAutoView() : currentView;
        if (active == GymSubView.SPECTATOR && rocketOccupied()) return "gym_rocket_occupied";
        return switch (active) {
            case SPECTATOR -> "gym_spectator";
            case MY_GYM -> "gym_ally";
            case ENEMY_GYM -> "gym_rival";
            case FREE_GYM -> "gym_free";
            case ASSIGN_DEFENDER -> "gym_assign";
            case FEED_DEFENDER -> "gym_feed";
            case UPCOMING_RAID -> "raid_upcoming";
            case ACTIVE_RAID -> "raid_active";
            case RAID_RESULT -> "raid_result";
            case PHOTODISC -> "gym_photodisc";
            default -> null;
        };
    }

    /**
     * Canvas-to-screen helpers. With scale 0.75 and approvedY 20, ay(272) = 20 + round(204) = 224.
     */
    private int ax(int logical) { return approvedX + Math.round(logical * approvedScale); }
    private int ay(int logical) { return approvedY + Math.round(logical * approvedScale); }
    private int as(int logical) { return Math.max(1, Math.round(logical * approvedScale)); }

    /**
     * Layout-path counterpart of method_25426: it clears widgets, rescans berries and recomputes
     * the canvas scale and position for the current window size.
     */
    private void initApproved() {
        this.method_37067();
        scanInventoryBerries();
        // Fits the 512x336 canvas with a 16 px margin on each side and never enlarges it. On a
        // 427x240 window the ratios are 395/512 ≈ 0.77 and 208/336 ≈ 0.62, so the scale is 0.62,
        // the canvas is about 317x208, approvedX = (427 - 317) / 2 = 55 and approvedY = (240 -
        // 208) / 2 = 16.
        approvedScale = Math.min(1F, Math.min((this.field_22789 - 32F) / 512F, (this.field_22790 - 32F) / 336F));
        approvedX = (this.field_22789 - Math.round(512F * approvedScale)) / 2;
        approvedY = (this.field_22790 - Math.round(336F * approvedScale)) / 2;
        String key = approvedLayoutKey();
        ApprovedGymCanvas.layout(key);
    }

    /**
     * Runs a layout button's action string, with guards first that return without effect. When
     * rocketOccupied is true, assign and feed are blocked. Assign needs canClaim or canDeposit
     * once the player has a team, feed needs at least one defender, and spin needs no cooldown and
     * no spin in progress.
     */
    private void approvedAction(String action, int nativeButtonIndex) {
        if (rocketOccupied() && (action.equals("goto:gym_assign") || action.equals("request:Asignar defensor") || action.equals("goto:gym_feed"))) return;
        // Block assignment when the server allows neither claiming nor depositing.
        if (action.equals("goto:gym_assign") && !payload.canClaim() && !payload.canDeposit()
                && payload.playerTeam() != null && !payload.playerTeam().equalsIgnoreCase("NONE")) {
            feedbackMessage = "§eNo puedes asignar aquí: revisa equipo, plazas y defensor ya asignado.";
            feedbackTime = System.currentTimeMillis();
            return;
        }
        if (action.equals("goto:gym_feed") && defenders.isEmpty()) return;
        if (action.equals("spin") && (payload.photoDiscCooldownSeconds() > 0 || isSpinning)) return;
        switch (action) {
            case "goto:gym_assign" -> {
                if (payload.playerTeam() == null || payload.playerTeam().equalsIgnoreCase("NONE")) {
                    this.field_22787.method_1507(new TeamSelectionScreen());
                    return;
                }
                // previousView is copied from currentView, which may be AUTO. returnToGym then
                // treats AUTO as no origin and falls back to the base view.
                previousView = currentView;
                currentView = GymSubView.ASSIGN_DEFENDER;
                initApproved();
            }
            // Feed and photodisc record the origin the same way and rebuild the canvas.
            case "goto:gym_feed" -> { previousView = currentView; currentView = GymSubView.FEED_DEFENDER; initApproved(); }
            case "goto:gym_photodisc" -> { previousView = currentView; currentView = GymSubView.PHOTODISC; initApproved(); }
            case "goto:gym_ally" -> returnToGym();
            // Asks the server to open the raid PC and then calls method_25419 on this screen.
            case "native_pc" -> { ClientPlayNetworking.send(new RequestOpenRaidPCPayload(false)); this.method_25419(); }
            case "party:previous" -> { pcBoxPage = Math.max(1, pcBoxPage - 1); initApproved(); }
            // Pages of three with at least one page: 7 entries give (7 + 2) / 3 = 3 pages. The
            // page never goes past that count, and the previous action never goes below 1.
            case "party:next" -> { pcBoxPage = Math.min(Math.max(1, (party.size() + 2) / 3), pcBoxPage + 1); initApproved(); }
            case "request:Asignar defensor" -> {
                if (defenderMutationPending) return;
                PartyPokemon selected = party.stream().filter(p -> p.slot() == selectedPartySlot).findFirst().orElse(null);
                // Unlike the widget button, this check also refuses stationed entries.
                if (selected == null || selected.fainted() || selected.currentHp() <= 0 || selected.isStationed()) {
                    feedbackMessage = "§cElige un Pokémon disponible y con vida.";
                    feedbackTime = System.currentTimeMillis();
                    return;
                }
                // Same rule as the widget path: claim when the server allows it or the gym has no
                // owner, otherwise deposit.
                boolean canClaim = payload.canClaim() || (payload.ownerTeam() == null || payload.ownerTeam().equalsIgnoreCase("NONE"));
                if (canClaim) ClientPlayNetworking.send(new ClaimGymPayload(payload.gymId(), selected.slot()));
                else ClientPlayNetworking.send(new DepositDefenderPayload(payload.gymId(), selected.slot()));
                // Blocks further assign requests until updatePayload receives the next payload.
                defenderMutationPending = true;
                feedbackMessage = "§eEsperando confirmación del servidor…"; feedbackTime = System.currentTimeMillis(); initApproved();
            }
            case "request:Alimentar defensor" -> {
                // If no berry exists at the selected card, nothing is sent.
                if (selectedBerryIndex >= inventoryBerries.size()) return;
                String berryId = class_7923.field_41178.method_10221(inventoryBerries.get(selectedBerryIndex).stack().method_7909()).toString();
                ClientPlayNetworking.send(new FeedDefenderBerryPayload(payload.gymId(), selectedDefenderIndex, berryId));
                feedbackMessage = "§eEsperando confirmación del servidor…"; feedbackTime = System.currentTimeMillis();
            }
            // The gym battle and the raid lobby both send ChallengeGymPayload with the selected
            // slot, then call method_25419.
            case "request:Combatir gimnasio", "lobby:raid" -> { ClientPlayNetworking.send(new ChallengeGymPayload(payload.gymId(), selectedPartySlot)); this.method_25419(); }
            // Same spin start as the widget button, but no sound is played on this path.
            case "spin" -> { if (!isSpinning) { isSpinning = true; spinStartTime = System.currentTimeMillis(); ClientPlayNetworking.send(new SpinGymPhotoDiscPayload(payload.gymId())); } }
            case "close", "request:Continuar a captura" -> this.method_25419();
            default -> {
                if (action.startsWith("pick:")) {
                    // Maps the nth pick button to a party position on the current page. On page 2
                    // the third button (index 2) gives (2 - 1) * 3 + 2 = 5, and a position past
                    // the party's end changes nothing. On the feed layout the pick index becomes
                    // the berry card directly.
                    if (approvedLayoutKey().equals("gym_assign")) {
                    int pIndex = (pcBoxPage - 1) * 3 + nativeButtonIndex;
                    if (pIndex < party.size()) selectedPartySlot = party.get(pIndex).slot();
                    } else if (approvedLayoutKey().equals("gym_feed")) selectedBerryIndex = nativeButtonIndex;
                    initApproved();
                }
            }
        }
    }

    /**
     * Draws the layout path. It dims the screen, applies the canvas translation and scale, lets
     * ApprovedGymCanvas draw the layout with live team, title, viewports and texts, draws the spin
     * rewards, removes the transform, calls super, and finally draws the toast in screen
     * coordinates.
     */
    private void renderApproved(class_332 ctx, int mouseX, int mouseY, float delta) {
        ctx.method_25294(0, 0, this.field_22789, this.field_22790, 0x88081420);
        ctx.method_51448().method_22903();
        ctx.method_51448().method_46416(approvedX, approvedY, 0.0F);
        ctx.method_51448().method_22905(approvedScale, approvedScale, 1.0F);
        JsonObject layout = ApprovedGymCanvas.layout(approvedLayoutKey());
        approvedViewportIndex = 0;
        // The team passed to the canvas is "ROCKET" when rocketOccupied is true, otherwise the
        // owner team or "NONE".
        String team = rocketOccupied() ? "ROCKET" : (payload.ownerTeam() == null ? "NONE" : payload.ownerTeam());
        // When rocketOccupied is true, the title depends on whether the state is "ROCKET_SHADOW".
        // Otherwise it comes from the layout's title, with a fallback.
        String title = rocketOccupied()
                ? ("ROCKET_SHADOW".equals(payload.state()) ? "INCURSIÓN OSCURA" : "GIMNASIO OCUPADO POR ROCKET")
                : ApprovedGymCanvas.string(layout, "title", "GIMNASIO");
        String subtitle = ApprovedGymCanvas.string(layout, "subtitle", "");
        // Spin easing: ease is the elapsed fraction of 2800 ms, clamped to 0-1, and the angle is
        // 1080 * (1 - (1 - ease)^3), three turns that slow toward the end. At 1400 ms ease is 0.5,
        // giving 1080 * 0.875 = 945 degrees.
        float ease = Math.min(1.0F, Math.max(0.0F, (System.currentTimeMillis() - spinStartTime) / 2800.0F));
        float spinAngle = isSpinning ? 1080.0F * (1.0F - (float)Math.pow(1.0F - ease, 3)) : 0.0F;
        // The render loop clears the flag once the animation completes, which is what lets the
        // next spin start after a successful one.
        if (isSpinning && ease >= 1.0F) isSpinning = false;
        // The motivation bar shows the selected defender; it is empty without defenders.
        float motivation = defenders.isEmpty()
                ? 0.0F
                : defenders.get(Math.min(selectedDefenderIndex, defenders.size() - 1)).motivation() / 100.0F;
        // During this call, viewports are filled through approvedViewport and every text passes
        // through approvedText. The viewport counter was reset above, and the motivation handed
        // over is the selected defender's value over 100, with the index clamped; for example
        // index 4 with 3 defenders reads the third defender, and 80 becomes 0.8.
        ApprovedGymCanvas.render(ctx, this.field_22793, approvedLayoutKey(), team, title, subtitle,
                payload.poiName(), (v, bounds) -> approvedViewport(ctx, v, bounds), this::approvedText, spinAngle, motivation);
        if (approvedLayoutKey().equals("gym_photodisc")) {
            // Rewards form rows of six, 35 px apart, starting at canvas (280, 121) with rows 30 px
            // apart. Rows would land at y 121, 151, 181 and 211, and the break at y > 200 stops at
            // the fourth row, so at most 18 items show.
            for (int i = 0; i < actualSpinRewards.size(); i++) {
                int px = 280 + (i % 6) * 35, py = 121 + (i / 6) * 30;
                if (py > 200) break;
                ctx.method_51427(actualSpinRewards.get(i), px, py);
                ctx.method_51431(this.field_22793, actualSpinRewards.get(i), px, py);
            }
        }
        ctx.method_51448().method_22909();
        // super is called after the canvas transform is removed, so anything it draws uses
        // unscaled screen coordinates.
        super.method_25394(ctx, mouseX, mouseY, delta);
        if (!feedbackMessage.isEmpty() && System.currentTimeMillis() - feedbackTime < 3500) {
            // The toast box spans canvas x 12-500 and y 272-287, converted with ax and ay. The
            // text is centred on the screen's midpoint, which lines up with the canvas centre
            // because the canvas is centred.
            ctx.method_25294(ax(12), ay(272), ax(500), ay(287), 0xEE203746);
            ctx.method_25300(this.field_22793, feedbackMessage, this.field_22789 / 2, ay(276), 0xFFFFFF);
        }
    }

    /**
     * Fills one viewport per call, and current is the order in which ApprovedGymCanvas visits
     * viewports this frame. The assign layout shows party entries of the current page, the feed
     * layout the selected defender, and the active raid its boss in viewport 0. In all other cases
     * viewport n > 0 shows defenders[n - 1].
     */
    private void approvedViewport(class_332 ctx, JsonObject viewport, int[] bounds) {
        ApprovedGymCanvas.string(viewport, "label", "");
        String species = null;
        String key = approvedLayoutKey();
        int current = approvedViewportIndex++;
        if (key.equals("gym_assign")) {
            int pIndex = (pcBoxPage - 1) * 3 + current;
            if (pIndex < party.size()) species = party.get(pIndex).species();
        } else if (key.equals("gym_feed") && !defenders.isEmpty()) {
            species = defenders.get(Math.min(selectedDefenderIndex, defenders.size() - 1)).species();
        } else if (key.equals("raid_active") && current == 0) {
            species = payload.raidBossSpecies();
        } else if (current > 0 && current - 1 < defenders.size()) {
            species = defenders.get(current - 1).species();
        }
        if (species != null && !species.isBlank()) {
            // The "ROCKET_SHADOW" state draws the boss through renderShadowSlot. Everything else
            // uses renderRaidSlot, with the mega flag set only on the active raid, and both draw
            // inside a 6 px inset.
            if (key.equals("raid_active") && "ROCKET_SHADOW".equals(payload.state())) {
                CobblemonModelWidgetHelper.renderShadowSlot(ctx, species, bounds[0] + 6, bounds[1] + 6,
                        bounds[2] - 12, bounds[3] - 12);
            } else {
                CobblemonModelWidgetHelper.renderRaidSlot(ctx, species, bounds[0] + 6, bounds[1] + 6,
                        bounds[2] - 12, bounds[3] - 12, key.equals("raid_active") && payload.isMegaRaid());
            }
            return;
        }
        // Viewport 0 with no species falls back to the gym icon, except on the assign layout,
        // where an empty card stays empty.
        if (current == 0 && !key.equals("gym_assign")) {
            class_2960 gymIcon = class_2960.method_60655("cobble_go_odyssey", "textures/gui/odyssey_v2/reutilizados/gym.png");
            boolean isDisc = ApprovedGymCanvas.string(viewport, "type", "").equals("disc");
            if (isDisc) {
                // A disc viewport gets the icon at 94/158 of its width and 110/158 of its height,
                // so a 158x158 disc gives 94x110, centred.
                int targetW = Math.round(bounds[2] * (94f / 158f));
                int targetH = Math.round(bounds[3] * (110f / 158f));
                ctx.method_25293(gymIcon, bounds[0] + (bounds[2] - targetW) / 2, bounds[1] + (bounds[3] - targetH) / 2, targetW, targetH, 0f, 0f, 32, 32, 32, 32);
            } else {
                // Other viewports get a square icon 28 px smaller than the shorter side; 100x80
                // bounds give 52x52.
                int s = Math.min(bounds[2], bounds[3]) - 28;
                ctx.method_25293(gymIcon, bounds[0] + (bounds[2] - s) / 2, bounds[1] + (bounds[3] - s) / 2, s, s, 0f, 0f, 32, 32, 32, 32);
            }
        }
    }

    /**
     * Maps each text string from the layout to the live value it should show. The tests run in
     * order, so earlier rules win, and a string that matches none is returned unchanged. Many
     * checks use startsWith, so any new layout text that begins with one of these prefixes is
     * rewritten as well.
     */
    private String approvedText(String raw) {
        String key = approvedLayoutKey();
        if (key.equals("gym_assign") && raw.startsWith("Elegir ")) {
            // The assign layout's three pick labels are told apart by their exact text, giving
            // index 0, 1, or 2 for any other label. They then follow the page in the same way as
            // approvedAction, and the selected entry gets a check mark in place of "Elegir ".
            int i = raw.equals("Elegir Dragonite") ? 0 : raw.equals("Elegir Gengar") ? 1 : 2;
            int pIndex = (pcBoxPage - 1) * 3 + i;
            if (pIndex >= party.size()) return "Sin Pokémon";
            PartyPokemon p = party.get(pIndex);
            return (p.slot() == selectedPartySlot ? "✓ " : "Elegir ") + p.display();
        }
        // When rocketOccupied is true, a set list of labels is replaced before any other rule
        // runs.
        if (rocketOccupied()) {
            if (raw.equals("Solo observación")) return "Ocupado por Team Rocket";
            if (raw.equals("Estado actual del gimnasio")) return "Incursiones oscuras";
            if (raw.startsWith("4 espacios libres")) return "Ocupación temporal Rocket";
            if (raw.startsWith("Defiende junto")) return "Equipo y defensores conservados";
            if (raw.startsWith("Cuida a tus defensores")) return "Derrota la incursión oscura del Team Rocket.";
            if (raw.startsWith("Huevo")) return "Huevo de incursión oscura";
        }
        // Replaces the layout's gym name with the real one inside a longer string.
        if (raw.contains("GIMNASIO DEL FARO")) return raw.replace("GIMNASIO DEL FARO", payload.poiName());
        // The defender count is shown as n / 6; the free-slot rule further down prints 6 minus the
        // count, never below 0.
        if (raw.startsWith("Nivel 3")) return "Defensores " + defenders.size() + " / 6";
        if (raw.startsWith("Equipo Mystic") || raw.startsWith("Equipo Valor")) return "Equipo " + payload.ownerTeam();
        if (raw.startsWith("Tu equipo: Mystic")) return "Tu equipo: " + payload.playerTeam();
        // On the active-raid layout this prefix shows the boss name. Elsewhere the first two
        // defender labels read species · trainer and are empty when that defender does not exist.
        if (raw.startsWith("Dragonite") && key.equals("raid_active")) return RaidBossForm.displayName(payload.raidBossSpecies(), payload.isMegaRaid());
        if (raw.startsWith("Dragonite")) return defenders.isEmpty() ? "" : getCleanSpeciesName(defenders.get(0).species()) + " · " + defenders.get(0).trainer();
        if (raw.startsWith("Blissey")) return defenders.size()>1 ? getCleanSpeciesName(defenders.get(1).species()) + " · " + defenders.get(1).trainer() : "";
        if (raw.startsWith("Motivación 75%")) return defenders.isEmpty()?"":"Motivación " + defenders.get(0).motivation()+"%";
        if (raw.startsWith("Motivación 60%")) return defenders.size()>1?"Motivación " + defenders.get(1).motivation()+"%":"";
        if (raw.startsWith("4 espacios libres")) return Math.max(0,6-defenders.size()) + " espacios libres";
        if (raw.startsWith("Huevo")) return payload.isMegaRaid() ? "Incursión Mega" : "Incursión · Tier " + payload.raidTier();
        if (raw.startsWith("Eclosiona en") || raw.startsWith("Finaliza en")) {
            // Live countdown: remaining = raidRemainingSeconds minus the seconds since
            // payloadReceivedAt, clamped at 0. With 300 s received 75 s ago it shows "03:45".
            int remaining = Math.max(0, payload.raidRemainingSeconds() - (int) ((System.currentTimeMillis() - payloadReceivedAt) / 1000));
            return (raw.startsWith("Eclosiona") ? "Eclosiona en " : "Finaliza en ") + String.format("%02d:%02d", remaining/60, remaining%60);
        }
        if (raw.startsWith("PC 49")) return "";
        if (key.equals("raid_active")) {
            // The boss's type line uses the mega form's types when the raid is mega and that form
            // has a primary type. Otherwise it uses the base species looked up through
            // RaidBossForm.canonicalSpecies, and a set text when neither is found.
            if (raw.equals("Dragón / Volador")) {
                String species = payload.raidBossSpecies();
                if (payload.isMegaRaid()) {
                    FormData megaForm = RaidBossForm.mega(species);
                    if (megaForm != null && megaForm.getPrimaryType() != null) return megaForm.getPrimaryType().getDisplayName().getString() + (megaForm.getSecondaryType() == null ? "" : " / " + megaForm.getSecondaryType().getDisplayName().getString());
                }
                Species speciesData = PokemonSpecies.getByName(RaidBossForm.canonicalSpecies(species));
                if (speciesData != null) return speciesData.getPrimaryType().getDisplayName().getString() + (speciesData.getSecondaryType() == null ? "" : " / " + speciesData.getSecondaryType().getDisplayName().getString());
                return "Tipo no disponible";
            }
            if (raw.equals("DEBILIDADES")) return "PREPARACIÓN";
            if (raw.startsWith("Hielo ×")) return "Elige tu equipo según el jefe";
            if (raw.equals("Hasta 4 entrenadores")) return "Consulta las plazas en el lobby";
        }
        // These layout strings are blanked. On the active-raid layout the type line is already
        // answered by the earlier rule, so it never reaches this one.
        if (raw.startsWith("Datos de ejemplo") || raw.startsWith("Drag\u00f3n / Volador") || raw.startsWith("Hielo \u00d7") || raw.startsWith("Drag\u00f3n \u00d7") || raw.startsWith("Inventario de ejemplo")) return "";
        // The cost line adds the player's live pass count from raidPassCount.
        if (raw.startsWith("Coste: 1 pase")) return "Coste: 1 pase / Tienes: " + raidPassCount();
        if (key.equals("gym_photodisc") && raw.equals("Gira para ver las recompensas.")) return actualSpinRewards.isEmpty() ? "Gira para ver las recompensas." : "Recompensas de tu último giro:";
        if (raw.startsWith("Disponible para girar")) return payload.photoDiscCooldownSeconds()>0 ? "En recarga" : "Disponible para girar";
        // Count labels map to scanned berries 0, 1 and 2 by their leading digit; a berry that was
        // not found shows 0.
        if (raw.startsWith("8 en bolsa") || raw.startsWith("5 en bolsa") || raw.startsWith("0 en bolsa"))
            { int index = raw.startsWith("8") ? 0 : raw.startsWith("5") ? 1 : 2; return index < inventoryBerries.size() ? inventoryBerries.get(index).count()+" en bolsa" : "0 en bolsa"; }
        // On the feed layout, the three berry name labels map to scanned berries 0, 1 and 2 by
        // name, and a missing berry gives an empty label.
        if (key.equals("gym_feed") && (raw.equals("Frambu") || raw.equals("Aranja") || raw.equals("Zidra"))) {
            int index = raw.equals("Frambu") ? 0 : raw.equals("Aranja") ? 1 : 2;
            return index < inventoryBerries.size() ? inventoryBerries.get(index).name() : "";
        }
        // Status line for each card on the assign page: "Asignado" for stationed, "Debilitado" for
        // fainted, "Disponible" otherwise, and "Vacío" past the end of party.
        if (key.equals("gym_assign") && (raw.equals("Disponible") || raw.startsWith("Defendiendo otro") || raw.equals("En un nodo"))) {
            int index = raw.equals("Disponible") ? 0 : raw.startsWith("Defendiendo") ? 1 : 2;
            int pIndex = (pcBoxPage - 1) * 3 + index;
            return pIndex < party.size() ? (party.get(pIndex).isStationed() ? "Asignado" : party.get(pIndex).fainted() ? "Debilitado" : "Disponible") : "Vacío";
        }
        return raw;
    }

    @Override
    public boolean method_25421() { return false; }

    /**
     * Defender as parsed from defendersData. trainer is shown next to the species in the layout
     * texts, and motivation is a percentage that defaults to 100 when parsing fails.
     */
    @Environment(EnvType.CLIENT)
    public record DefenderSlot(String species, String trainer, int motivation, boolean pending) {}

    /**
     * One merged berry type: the stack copied from the first matching inventory stack, its display
     * name, and the summed count.
     */
    @Environment(EnvType.CLIENT)
    public record AvailableBerry(class_1799 stack, String name, int count) {}

    /**
     * Entry from partyData. slot is the number sent in payloads (1-6 treated as the party, higher
     * as the PC), fainted is currentHp <= 0, and isStationed comes from the optional tenth field.
     */
    @Environment(EnvType.CLIENT)
    public record PartyPokemon(int slot, String uuid, String species, String display, int level, int currentHp, int maxHp, boolean fainted, boolean isStationed) {}
}
