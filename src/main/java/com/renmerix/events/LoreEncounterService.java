/*
 * Runs story chapters for players against a temporary NPC rival. start checks that the player may
 * begin, then either performs a non-battle step through performStep or spawns an NPC near the
 * player and opens a singles battle, storing a Session under the player's UUID. Cobblemon victory
 * and flee events mark the matching session, and the per-tick handler removes the NPC once the
 * battle has ended and grants or queues the chapter reward. Rewards that need a capture wait in
 * the player's research data until onRewardCaptured clears them, and openMenu and details build
 * chest menus whose clicks lead back into start.
 */
package com.renmerix.events;

import com.renmerix.arena.GlobalRaidService;
import com.renmerix.arena.RaidBalance;
import com.renmerix.catalog.OdysseyPhoneItem;
import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.core.RenmeRix;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.LostLoreRaidCatalog;
import com.renmerix.gym.RaidBossForm;
import com.renmerix.powerspot.MaxBattleArenaManager;
import com.renmerix.shop.WillowVendorEntity;
import com.cobblemon.mod.common.Cobblemon;
import com.cobblemon.mod.common.api.battles.model.PokemonBattle;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.npc.NPCClass;
import com.cobblemon.mod.common.api.npc.NPCClasses;
import com.cobblemon.mod.common.api.pokemon.PokemonProperties;
import com.cobblemon.mod.common.api.pokemon.PokemonSpecies;
import com.cobblemon.mod.common.api.storage.party.NPCPartyStore;
import com.cobblemon.mod.common.api.storage.party.PlayerPartyStore;
import com.cobblemon.mod.common.battles.BattleBuilder;
import com.cobblemon.mod.common.battles.BattleFormat;
import com.cobblemon.mod.common.battles.SuccessfulBattleStart;
import com.cobblemon.mod.common.battles.actor.PlayerBattleActor;
import com.cobblemon.mod.common.entity.npc.NPCEntity;
import com.cobblemon.mod.common.pokemon.Pokemon;
import com.cobblemon.mod.common.pokemon.Species;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerLifecycleEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.minecraft.class_1269;
import net.minecraft.class_1277;
import net.minecraft.class_1657;
import net.minecraft.class_1707;
import net.minecraft.class_1713;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2960;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3917;
import net.minecraft.class_747;
import net.minecraft.class_7923;
import net.minecraft.class_9290;
import net.minecraft.class_9334;
import net.minecraft.server.MinecraftServer;

/** Lore encounters against a server-owned temporary NPC. */
public final class LoreEncounterService {
    /**
     * Marks NPCs spawned here; it is added only after the battle has started and the session is
     * stored, and register uses it to remove unowned NPCs on load and to answer interactions with
     * them.
     */
    private static final String TAG = "odyssey_lore_temporary";
    /**
     * One session per player UUID. start refuses a second entry, and tick is the only place that
     * removes entries one by one; server stop clears them all.
     */
    private static final Map<UUID, Session> SESSIONS = new HashMap<>();

    private LoreEncounterService() {}

    /**
     * Each call subscribes every listener again, so repeated calls would run each handler more
     * than once per event.
     */
    public static void register() {
        // Sessions are matched by battle identity. A session counts as won only when the victory
        // was not a wild capture and the session's player is among the winning player actors.
        CobblemonEvents.BATTLE_VICTORY.subscribe(event -> SESSIONS.values().forEach(session -> {
            if (session.battle == event.getBattle()) {
                session.resolved = true;
                session.won = !event.getWasWildCapture() && event.getWinners().stream()
                    .anyMatch(actor -> actor instanceof PlayerBattleActor player && session.player.equals(player.getEntity()));
            }
        }));
        // Fleeing always counts as resolved without a win, so tick ends the session without
        // reward.
        CobblemonEvents.BATTLE_FLED.subscribe(event -> SESSIONS.values().forEach(session -> {
            if (session.battle == event.getBattle()) {
                session.resolved = true;
                session.won = false;
            }
        }));
        ServerTickEvents.END_SERVER_TICK.register(LoreEncounterService::tick);
        // Clearing drops sessions without removing their NPCs; such NPCs still carry TAG, so the
        // load handler removes them when they next load.
        ServerLifecycleEvents.SERVER_STOPPED.register(server -> SESSIONS.clear());
        // Any temporary researcher that exists outside an active challenge is stale.
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> {
            // An NPC carrying TAG whose object is not the npc of any live session is removed as
            // soon as it loads.
            if (entity instanceof NPCEntity npc && npc.method_5752().contains(TAG)
                && SESSIONS.values().stream().noneMatch(session -> session.npc == npc)) {
                npc.method_31472();
            }
        });
        // Interactions with temporary researchers are consumed.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) ->
            entity.method_5752().contains(TAG) ? class_1269.field_5812 : class_1269.field_5811);
    }

    /**
     * Returns 1 when a step was done, a battle started or a pending reward was queued again, and 0
     * on any refusal. When the event is locked or finished, it returns whatever
     * LoreEventService.status returns. Cheap checks run first, and nothing is created until all
     * checks have passed.
     */
    public static int start(class_3222 player, LoreEventService.Event event) {
        if (!player.method_5805() || player.method_7325()) {
            message(player, "Debes estar vivo y fuera del modo espectador para realizar esta investigación.");
            return 0;
        }
        MinecraftServer server = player.method_5682();
        // step is the index of the next chapter; with three chapters, a step of 3 means the event
        // is complete.
        int step = LoreEventService.step(server, player.method_5667(), event);
        if (!LoreEventService.unlocked(server, player.method_5667(), event) || step >= event.chapters().size()) {
            return LoreEventService.status(player, event);
        }
        // Any other pending reward, lore session, battle, raid or arena session blocks a new
        // start.
        if (GlobalRaidService.hasPendingReward(player.method_5667()) || SESSIONS.containsKey(player.method_5667())
            || CobblemonMaxBattleHelper.isPlayerInBattle(player) || GlobalRaidService.isPlayerInAnyRaid(player.method_5667())
            || MaxBattleArenaManager.getSessionForPlayer(player.method_5667()) != null) {
            message(player, "Termina tu encuentro actual antes de iniciar otro.");
            return 0;
        }
        // At least one WillowVendorEntity tagged odyssey_willow_research must be within the area
        // around the player's box.
        List<WillowVendorEntity> willow = player.method_51469().method_8390(
            WillowVendorEntity.class, player.method_5829().method_1014(8.0), entity ->
                entity.method_5752().contains("odyssey_willow_research"));
        if (willow.isEmpty()) {
            message(player, "Acércate al Profesor Willow para iniciar la investigación.");
            return 0;
        }
        // A pending lore reward is queued again instead of starting the next chapter.
        class_2487 research = OdysseySavedData.get(server)
            .researchState(player.method_5667());
        // While a capture reward is stored, only its own event may proceed, and that event
        // re-queues the reward instead of advancing, returning 1.
        if (research.method_10545("lore_local_reward_event")) {
            if (!research.method_10558("lore_local_reward_event").equals(event.id())) {
                message(player, "Primero recoge el encuentro especial pendiente con Willow.");
                return 0;
            }
            GlobalRaidService.queueLoreReward(player,
                research.method_10558("lore_local_reward_species"));
            return 1;
        }

        LoreEventService.Chapter chapter = event.chapters().get(step);
        // Every action other than BATTLE is handled by performStep, which does its own checks and
        // completion.
        if (!chapter.action().equals("BATTLE")) {
            return performStep(player, event, step, chapter);
        }
        PlayerPartyStore party = Cobblemon.INSTANCE.getStorage().getParty(player);
        boolean participant = false;
        // participant becomes true if any party member has health above zero, so an empty or
        // fainted party is refused.
        for (Pokemon pokemon : party) participant |= pokemon.getCurrentHealth() > 0;
        if (!participant) {
            message(player, "Necesitas un Pokémon sano en tu equipo.");
            return 0;
        }
        // The chapter species must resolve to an implemented species, and lost_lore ids also need
        // an entry in LostLoreRaidCatalog.
        Species species = PokemonSpecies.getByName(RaidBossForm.canonicalSpecies(chapter.species()));
        if (species == null || !species.getImplemented()
            || (chapter.species().startsWith("lost_lore:")
                && LostLoreRaidCatalog.find(chapter.species()).isEmpty())) {
            message(player, "Esta especie o forma no está disponible en la instalación.");
            return 0;
        }
        String rewardItem = LoreEventService.ITEM_REWARDS.get(event.id());
        // Validate the reward item before any NPC is created.
        if (rewardItem != null && class_7923.field_41178.method_10223(class_2960.method_60654(rewardItem)) == class_1802.field_8162) {
            message(player, "El objeto de recompensa no está registrado. No se inicia el desafío.");
            return 0;
        }

        class_3218 world = player.method_51469();
        // From here the NPC exists but is not yet in the world. The catch block removes it on any
        // thrown exception.
        NPCEntity npc = new NPCEntity(world);
        try {
            NPCClass npcClass = NPCClasses.INSTANCE.getByName(chapter.skin());
            // A missing NPC class throws into the catch block, which logs the error and reports
            // that progress was kept.
            if (npcClass == null) throw new IllegalStateException("Missing lore_researcher NPC");
            npc.setNpc(npcClass); npc.initialize(1);
            npc.setForcedResourceIdentifier(class_2960.method_60655("cobble_go_odyssey", chapter.skin()));
            npc.method_5665(class_2561.method_43470(chapter.npc())); npc.method_5880(true);
            npc.method_5977(true); npc.setMovable(false); npc.method_5684(true); npc.setSkill(1);
            // Search rings of radius 4, 6 and 8 around the player, eight directions each.
            class_2338 place = null;
            // Candidates are tried in order: radius 4 first, and within a ring the sides step by
            // 45 degrees. Side 0 gives offset (4,0,0), and side 1 at radius 4 gives cos and sin of
            // 2.83 rounded to 3, so offset (3,0,3). The loops stop at the first spot that passes.
            for (int radius = 4; radius <= 8 && place == null; radius += 2) {
                for (int side = 0; side < 8 && place == null; side++) {
                    double angle = side * Math.PI / 4.0;
                    class_2338 candidate = player.method_24515().method_10069(
                        (int) Math.round(Math.cos(angle) * radius), 0, (int) Math.round(Math.sin(angle) * radius));
                    // Candidates in unloaded positions are skipped rather than loaded.
                    if (!world.method_22340(candidate)) continue;
                    // Five heights from two below to two above are tried. A height is accepted
                    // when the block beneath passes the side check, the fluid at the spot is
                    // empty, and a box widened by 0.8 and raised by 2 is free for the NPC.
                    for (int drop = -2; drop <= 2; drop++) {
                        class_2338 spot = candidate.method_10069(0, drop, 0);
                        if (world.method_8320(spot.method_10074()).method_26206(world, spot.method_10074(), class_2350.field_11036)
                            && world.method_8316(spot).method_15769() && world.method_8587(npc,
                                new class_238(spot).method_1009(0.8, 0, 0.8).method_1012(0, 2, 0))) { place = spot; break; }
                    }
                }
            }
            // If all 24 candidates fail, start returns 0 with no battle and no session.
            if (place == null) {
                message(player, "No hay espacio seguro para el rival junto a Willow. "
                    + "Despeja el área y reintenta.");
                return 0;
            }
            // The NPC is centered on the block, with its yaw turned 180 degrees from the player's.
            npc.method_5808(place.method_10263() + 0.5, place.method_10264(), place.method_10260() + 0.5, player.method_36454() + 180F, 0);
            NPCPartyStore rival = new NPCPartyStore(npc);
            // Each team name becomes one Pokemon at the tier's level. An unavailable species
            // throws into the catch block, so no battle starts with a partial team.
            for (String name : chapter.team()) {
                Species opponentSpecies = PokemonSpecies.getByName(RaidBossForm.canonicalSpecies(name));
                if (opponentSpecies == null || !opponentSpecies.getImplemented()) {
                    throw new IllegalStateException("Unavailable opponent " + name);
                }
                PokemonProperties properties = new PokemonProperties();
                RaidBossForm.apply(properties, name, false);
                // The level comes from RaidBalance.level with the chapter tier, false and 1, so
                // every team member shares one level.
                properties.setLevel(RaidBalance.level(chapter.tier(), false, 1));
                Pokemon pokemon = properties.create();
                pokemon.setForcedAspects(new HashSet<>(RaidBossForm.aspects(name, false)));
                pokemon.initializeMovesetFromDefault(); pokemon.heal(); rival.add(pokemon);
            }
            npc.setParty(rival);
            // If the world refuses the entity, the exception path removes the NPC and reports
            // failure.
            if (!world.method_8649(npc)) throw new IllegalStateException("NPC rejected");
            // Any result other than SuccessfulBattleStart discards the NPC, and the chapter step
            // is left unchanged.
            if (!(BattleBuilder.INSTANCE.pvn(
                player, npc, null, BattleFormat.Companion.getGEN_9_SINGLES(), false, false) instanceof SuccessfulBattleStart battleStart)) {
                npc.method_31472();
                message(player, "No pudo iniciarse el combate. Tu progreso no cambió.");
                return 0;
            }
            Session session = new Session();
            session.player = player; session.npc = npc; session.battle = battleStart.getBattle();
            session.event = event; session.chapter = step;
            // The deadline is 24000 counts of server.method_3780() after the start; tick
            // force-ends the battle once that counter passes it.
            session.expires = server.method_3780() + 24000L;
            // The session is stored before TAG is added, so the load handler never sees a tagged
            // NPC that lacks a session.
            SESSIONS.put(player.method_5667(), session); npc.method_5780(TAG);
            player.method_7346();
            message(player, chapter.story());
            return 1;
        } catch (Exception exception) {
            npc.method_31472();
            RenmeRix.LOGGER.error("Lore battle failed", exception);
            message(player, "No pudo iniciarse el desafío. Tu progreso se conserva.");
            return 0;
        }
    }

    /**
     * Runs at the end of every server tick. A session is only acted on once its battle reports
     * ended, and it is removed in that same pass.
     */
    private static void tick(MinecraftServer server) {
        Iterator<Session> iterator = SESSIONS.values().iterator();
        while (iterator.hasNext()) {
            Session session = iterator.next();
            // Online means the player list returns this exact player object, not merely an entry
            // with the same UUID.
            boolean online = server.method_3760().method_14602(session.player.method_5667()) == session.player;
            // An offline player or a passed deadline ends an open battle and forces won to false.
            if ((!online || server.method_3780() > session.expires) && !session.battle.getEnded()) {
                session.won = false; session.battle.end();
            }
            // Sessions whose battles are still running stay in the map and are checked again next
            // tick.
            if (!session.battle.getEnded()) continue;
            // The NPC and the session are removed for every ended battle before any reward logic
            // runs.
            session.npc.method_31472(); iterator.remove();
            // A reward needs all three: won, resolved and online. A battle ending without a
            // victory or flee event leaves resolved false, so it gives no reward.
            if (!session.won || !session.resolved || !online) {
                if (online) message(session.player, "Desafío terminado sin victoria. Puedes reintentarlo con Willow.");
                continue;
            }
            // If the player's step has moved since the battle started, nothing is granted, which
            // keeps the same chapter from being rewarded twice.
            if (LoreEventService.step(server, session.player.method_5667(), session.event) != session.chapter) continue;
            LoreEventService.Chapter chapter = session.event.chapters().get(session.chapter);
            String itemId = LoreEventService.ITEM_REWARDS.get(session.event.id());
            // Chapters without a reward just complete. An item reward gives one stack and
            // completes. Otherwise the species decides between completing now and waiting for a
            // capture.
            if (!chapter.reward()) {
                LoreEventService.completeLocal(session.player, session.event, session.chapter);
            } else if (itemId != null) {
                // The stack is built from the item id with no count, and it is validated before
                // the battle in start.
                session.player.method_31548().method_7398(new class_1799(class_7923.field_41178
                    .method_10223(class_2960.method_60654(itemId))));
                LoreEventService.completeLocal(session.player, session.event, session.chapter);
            } else {
                // A lost_lore id or one of mt, mt2 and blackfog stores a pending reward and queues
                // it. The chapter completes only later, in onRewardCaptured.
                if (!chapter.species().startsWith("lost_lore:")
                    && !Set.of("mt", "mt2", "blackfog").contains(chapter.species())) {
                    LoreEventService.completeLocal(session.player, session.event, session.chapter);
                } else {
                    // These three keys are what start checks and re-queues, and what
                    // onRewardCaptured reads and removes.
                    class_2487 research = OdysseySavedData.get(server)
                        .researchState(session.player.method_5667());
                    research.method_10582("lore_local_reward_event", session.event.id());
                    research.method_10569("lore_local_reward_chapter", session.chapter);
                    research.method_10582("lore_local_reward_species", chapter.species());
                    OdysseySavedData.get(server).markResearchDirty();
                    GlobalRaidService.queueLoreReward(session.player, chapter.species());
                }
            }
        }
    }

    /**
     * Completes a chapter that was waiting on a capture. A species that differs from the stored
     * one, or an event that can no longer be found, returns early and leaves the pending keys in
     * place.
     */
    public static void onRewardCaptured(class_3222 player, String rewardSpecies) {
        OdysseySavedData data = OdysseySavedData.get(player.method_5682());
        class_2487 research = data.researchState(player.method_5667());
        if (!rewardSpecies.equals(research.method_10558("lore_local_reward_species"))) return;
        LoreEventService.Event event = LoreEventService.find(
            research.method_10558("lore_local_reward_event"));
        if (event == null) return;
        LoreEventService.step(player.method_5682(), player.method_5667(), event);
        // The chapter index is the one stored by tick, not the player's current step.
        int chapter = research.method_10550("lore_local_reward_chapter");
        LoreEventService.completeLocal(player, event, chapter);
        // Removing the keys releases the block in start, so later chapters and other events can
        // proceed.
        research.method_10551("lore_local_reward_event");
        research.method_10551("lore_local_reward_species");
        research.method_10551("lore_local_reward_chapter");
        data.markResearchDirty();
    }

    /**
     * Returns 1 after completeLocal, or after creating a new activity counter, and 0 when the
     * objective is not met.
     */
    private static int performStep(class_3222 player, LoreEventService.Event event,
                                   int index, LoreEventService.Chapter chapter) {
        OdysseySavedData data = OdysseySavedData.get(player.method_5682());
        class_2487 research = data.researchState(player.method_5667());
        switch (chapter.action()) {
            case "DELIVER" -> {
                // The count is taken over every inventory slot before anything is removed, so a
                // short inventory loses nothing.
                class_1792 item = class_7923.field_41178.method_10223(class_2960.method_60654(chapter.value()));
                if (item == class_1802.field_8162) { message(player, "Objeto no disponible: " + chapter.value()); return 0; }
                int count = 0;
                for (int slot = 0; slot < player.method_31548().method_5439(); slot++) {
                    class_1799 stack = player.method_31548().method_5438(slot);
                    if (stack.method_31574(item)) count += stack.method_7947();
                }
                if (count < chapter.count()) { message(player, chapter.story() + " Tienes " + count + "/" + chapter.count()); return 0; }
                int remaining = chapter.count();
                // Removal walks the slots in order: needing 10 with stacks of 4 and 8 takes 4,
                // then 6, leaving 2.
                for (int slot = 0; slot < player.method_31548().method_5439() && remaining > 0; slot++) {
                    class_1799 stack = player.method_31548().method_5438(slot);
                    if (stack.method_31574(item)) { int take = Math.min(remaining, stack.method_7947()); stack.method_7934(take); remaining -= take; }
                }
                player.method_31548().method_5431();
            }
            case "PARTY" -> {
                // The value is split on commas with entries used as written, and each entry is
                // compared with the lower-case species name of any party member that has health
                // above zero.
                Set<String> accepted = Set.of(chapter.value().split(","));
                boolean ready = false;
                for (Pokemon pokemon : Cobblemon.INSTANCE.getStorage().getParty(player)) {
                    if (pokemon.getCurrentHealth() > 0 && accepted.contains(pokemon.getSpecies().getName().toLowerCase(Locale.ROOT))) ready = true;
                }
                if (!ready) { message(player, chapter.story()); return 0; }
            }
            // The first call only creates the counter at zero, shows the story and returns 1
            // without completing. Later calls complete the chapter once the stored counter reaches
            // count. This method never increases the counter.
            case "ACTIVITY" -> {
                String key = "lore_activity_" + event.id() + "_" + index;
                if (!research.method_10545(key)) {
                    research.method_10569(key, 0);
                    data.markResearchDirty();
                    message(player, chapter.story());
                    return 1;
                }
                if (research.method_10550(key) < chapter.count()) {
                    message(player, chapter.objective() + ": " + research.method_10550(key) + "/" + chapter.count());
                    return 0;
                }
            }
            // An unknown action returns 0, so the player's step never advances past it.
            default -> { message(player, "Tipo de objetivo no reconocido."); return 0; }
        }
        // Reached only by cases that fall out of the switch block without returning, which means
        // their objective was met.
        LoreEventService.completeLocal(player, event, index); return 1;
    }

    /**
     * Shows the current chapter in a three-row chest: the objective at slot 4, the action at slot
     * 11 and back at slot 15. A locked or finished event shows status instead.
     */
    public static void details(class_3222 player, LoreEventService.Event event, int previousPage) {
        int index = LoreEventService.step(player.method_5682(), player.method_5667(), event);
        if (!LoreEventService.unlocked(player.method_5682(), player.method_5667(), event) || index >= event.chapters().size()) { LoreEventService.status(player, event); return; }
        LoreEventService.Chapter chapter = event.chapters().get(index);
        message(player, event.title() + " — " + chapter.objective());
        message(player, chapter.story());
        class_1277 inventory = new class_1277(27);
        class_1799 objective = new class_1799(class_1802.field_8529);
        objective.method_57379(class_9334.field_49631, class_2561.method_43470(chapter.objective()));
        objective.method_57379(class_9334.field_49632, new class_9290(List.of(class_2561.method_43470(chapter.story()))));
        inventory.method_5447(4, objective);
        class_1799 action = new class_1799(class_1802.field_8131);
        action.method_57379(class_9334.field_49631, class_2561.method_43470(chapter.action().equals("DELIVER") ? "Entregar materiales" : chapter.action().equals("BATTLE") ? "Iniciar combate" : "Comprobar / aceptar objetivo"));
        inventory.method_5447(11, action);
        class_1799 back = new class_1799(class_1802.field_8407);
        back.method_57379(class_9334.field_49631, class_2561.method_43470("Volver"));
        inventory.method_5447(15, back);
        player.method_17355(new class_747((syncId, playerInventory, viewer) ->
            new class_1707(class_3917.field_17326, syncId, playerInventory, inventory, 3) {
                @Override
                public boolean method_7597(class_1657 user) { return user.method_5805(); }
                @Override public class_1799 method_7601(class_1657 user, int slot) { return class_1799.field_8037; }
                // Only the player's left click with button 0 is handled. The override never calls
                // super, so clicks never move the menu items.
                @Override public void method_7593(int slot, int button, class_1713 actionType, class_1657 clicker) {
                    if (!(clicker instanceof class_3222 serverPlayer) || actionType != class_1713.field_7790 || button != 0) return;
                    if (slot == 15) openMenu(serverPlayer, previousPage);
                    else if (slot == 11) {
                        // If the step changed since the menu was built, the list is reopened
                        // instead of starting a different chapter.
                        if (LoreEventService.step(serverPlayer.method_5682(), serverPlayer.method_5667(), event) != index) {
                            openMenu(serverPlayer, previousPage); return;
                        }
                        start(serverPlayer, event);
                    }
                }
            }, class_2561.method_43470(event.title() + " · " + (index + 1) + "/" + event.chapters().size())));
    }

    private static void message(class_3222 player, String line) {
        player.method_43496(class_2561.method_43470(line));
    }

    public static void openMenu(class_3222 player, int requestedPage) {
        // Nine rows: 45 event slots plus a bottom row. For example, 46 events give (46+44)/45 = 2
        // pages, and no events still give one page; the requested page is clamped into range.
        int pages = Math.max(1, (LoreEventService.EVENTS.size() + 44) / 45);
        int page = Math.max(0, Math.min(pages - 1, requestedPage));
        class_1277 inventory = new class_1277(54);
        for (int slot = 0; slot < 45; slot++) {
            int global = page * 45 + slot;
            if (global >= LoreEventService.EVENTS.size()) break;
            LoreEventService.Event event = LoreEventService.EVENTS.get(global);
            int step = LoreEventService.step(player.method_5682(), player.method_5667(), event);
            boolean unlocked = LoreEventService.unlocked(player.method_5682(), player.method_5667(), event);
            boolean complete = step >= event.chapters().size();
            // The icon and label follow the state: complete is checked first, then unlocked, else
            // locked.
            class_1799 stack = new class_1799(complete ? class_1802.field_8131 : unlocked ? class_1802.field_8529 : class_1802.field_8298);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(event.title() + " [" + step + "/" + event.chapters().size() + "]" + (complete ? " Completado" : unlocked ? " Iniciar" : " Bloqueado")));
            inventory.method_5447(slot, stack);
        }
        // Slots 45, 49 and 53 are previous, phone and next; the other bottom-row slots stay empty.
        for (int slot : new int[] { 45, 49, 53 }) {
            class_1799 stack = new class_1799(class_1802.field_8407);
            stack.method_57379(class_9334.field_49631, class_2561.method_43470(slot == 45 ? "Anterior" : slot == 53 ? "Siguiente" : "Investigaciones del teléfono"));
            inventory.method_5447(slot, stack);
        }
        player.method_17355(new class_747((syncId, playerInventory, viewer) ->
            new class_1707(class_3917.field_17327, syncId, playerInventory, inventory, 6) {
                @Override
                public boolean method_7597(class_1657 user) { return user.method_5805(); }
                @Override public class_1799 method_7601(class_1657 user, int slot) { return class_1799.field_8037; }
                @Override public void method_7593(int slot, int button, class_1713 actionType, class_1657 clicker) {
                    if (!(clicker instanceof class_3222 serverPlayer) || actionType != class_1713.field_7790 || button != 0) return;
                    // Going before the first page or past the last is clamped by the reopened
                    // openMenu, so it reopens the same page.
                    if (slot == 45) openMenu(serverPlayer, page - 1);
                    else if (slot == 53) openMenu(serverPlayer, page + 1);
                    else if (slot == 49) { serverPlayer.method_7346(); OdysseyPhoneItem.openOrUpdate(serverPlayer); }
                    else if (slot >= 0 && slot < 45 && page * 45 + slot < LoreEventService.EVENTS.size()) {
                        details(serverPlayer, LoreEventService.EVENTS.get(page * 45 + slot), page);
                    }
                }
            }, class_2561.method_43470("Willow · Lost Lore " + (page + 1) + "/" + pages)));
    }

    /**
     * Mutable record shared by start, which fills it, the battle event handlers, which set
     * resolved and won, and tick, which reads it and removes it.
     */
    private static class Session {
        class_3222 player; NPCEntity npc; PokemonBattle battle; LoreEventService.Event event;
        int chapter; boolean resolved; boolean won; long expires;
    }
}
