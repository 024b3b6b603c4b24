/*
 * Loads the lore chains from a bundled JSON array into immutable Event and Chapter records,
 * filling the item-reward and legacy-step maps along the way, then tracks each player's progress
 * through every chain as an int kept in the player's research state. step() is the single read
 * path that all other methods go through. On first read it also migrates an older stored step
 * through the chain's legacy mapping. Callers use start, status and completeLocal to advance a
 * player chapter by chapter, and rows to list the chains still active for them.
 */
package com.renmerix.events;

import com.renmerix.data.OdysseySavedData;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.research.ResearchService;
import com.google.gson.JsonParser;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.StringJoiner;
import java.util.UUID;

import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.server.MinecraftServer;

public final class LoreEventService {
    public record Chapter(String species, String objective, String story, int tier, String action, List<String> team, String npc, String skin, boolean reward, String value, int count) {}
    public record Event(String id, String title, String prerequisite, List<Chapter> chapters) {}
    public static final Map<String,String> ITEM_REWARDS = new HashMap<>();
    /**
     * Per chain, maps an old step number to a new chapter index; migratedStep and step read it.
     */
    private static final Map<String,List<Integer>> LEGACY = new HashMap<>();
    /**
     * Must stay declared after ITEM_REWARDS and LEGACY: static fields initialise in text order,
     * and loadEvents writes into both maps, which would still be null if this came first.
     */
    public static final List<Event> EVENTS = loadEvents();

    /**
     * Any bad input aborts the whole load: a missing resource, a missing or mistyped field, a
     * duplicate id, a chain with fewer than two chapters, or a prerequisite naming an unknown id.
     * Each becomes an IllegalStateException, which surfaces as an initialisation error of the
     * class.
     */
    private static List<Event> loadEvents() {
        try(InputStream in = LoreEventService.class.getResourceAsStream("/assets/cobble_go_odyssey/lore_chains.json")) {
            if(in == null) throw new IllegalStateException("Missing lore chains");
            var rows = JsonParser.parseReader(new InputStreamReader(in, StandardCharsets.UTF_8)).getAsJsonArray();
            List<Event> events = new ArrayList<>(); Set<String> ids = new HashSet<>();
            for(var row : rows) {
                var v = row.getAsJsonObject(); String id = v.get("id").getAsString();
                if(!ids.add(id)) throw new IllegalStateException("Duplicate " + id);
                List<Chapter> chapters = new ArrayList<>();
                for(var entry : v.getAsJsonArray("chapters")) {
                    var c = entry.getAsJsonObject(); List<String> team = new ArrayList<>();
                    for(var mon : c.getAsJsonArray("team")) team.add(mon.getAsString());
                    chapters.add(new Chapter(c.get("species").getAsString(), c.get("objective").getAsString(), c.get("story").getAsString(),
                            c.get("tier").getAsInt(), c.get("action").getAsString(), List.copyOf(team), c.get("npc").getAsString(),
                            c.get("skin").getAsString(), c.get("reward").getAsBoolean(), c.get("value").getAsString(), c.get("count").getAsInt()));
                }
                if(chapters.size() < 2) throw new IllegalStateException("Incomplete chain " + id);
                events.add(new Event(id, v.get("title").getAsString(), v.get("prerequisite").getAsString(), List.copyOf(chapters)));
                String item = v.get("item").getAsString(); if(!item.isBlank()) ITEM_REWARDS.put(id, item);
                List<Integer> mapping = new ArrayList<>(); for(var n : v.getAsJsonArray("legacy")) mapping.add(n.getAsInt()); LEGACY.put(id, List.copyOf(mapping));
            }
            // Checked only after every row is read, so a chain may name a prerequisite defined
            // later in the file; an empty string means no prerequisite.
            for(Event e : events) if(!e.prerequisite().isEmpty() && !ids.contains(e.prerequisite())) throw new IllegalStateException("Missing prerequisite");
            return List.copyOf(events);
        } catch(Exception e) { throw new IllegalStateException("Invalid lore chains", e); }
    }

    /**
     * old counts completed legacy steps, while map holds indices. With map [0, 2, 3] and four
     * chapters, old 2 gives map.get(1) + 1 = 3, and old 3 or more gives all 4. Zero or negative
     * stays 0. LEGACY has an entry for every loaded chain, so map is not null for events from
     * EVENTS.
     */
    public static int migratedStep(Event e, int old) { List<Integer> map = LEGACY.get(e.id()); return old <= 0 ? 0 : old >= map.size() ? e.chapters().size() : map.get(old - 1) + 1; }

    private LoreEventService() {
    }

    public static Event find(String id) {
        return EVENTS.stream().filter(e -> e.id().equals(id)).findFirst().orElse(null);
    }

    private static String key(Event e) {
        return "lore_v2_" + e.id();
    }

    /**
     * Migration runs only while the lore_v2 key is absent, and it writes that key, so it happens
     * once per player and chain. The result is clamped to 0..chapter count. A stored 7 on a
     * four-chapter chain reads as 4, which is also how an out-of-range migrated value gets capped.
     */
    public static int step(MinecraftServer server, UUID id, Event e) {
        OdysseySavedData data = OdysseySavedData.get(server);
        class_2487 state = data.researchState(id);
        if(!state.method_10545(key(e))) {
            int n = migratedStep(e, state.method_10550("lore_v1_" + e.id()));
            // The pending local reward chapter is a plain index, so it is remapped as map.get(old)
            // with no +1. This differs from the step count above, and it only happens when that
            // index lies inside the mapping.
            if(e.id().equals(state.method_10558("lore_local_reward_event"))) { List<Integer> map = LEGACY.get(e.id()); int old = state.method_10550("lore_local_reward_chapter"); if(old >= 0 && old < map.size()) { n = map.get(old); state.method_10569("lore_local_reward_chapter", n); } }
            state.method_10569(key(e), n); data.markResearchDirty();
        }
        return Math.max(0, Math.min(e.chapters().size(), state.method_10550(key(e))));
    }

    /**
     * A counter only moves when the player's current chapter has action ACTIVITY, its value equals
     * activity, and method_10545 is already true for its counter key. The counter is capped at the
     * chapter's count. Finished chains are skipped, and the dirty flag is set after the loop
     * either way.
     */
    public static void recordActivity(MinecraftServer server, UUID player, String activity) { OdysseySavedData d = OdysseySavedData.get(server); class_2487 s = d.researchState(player); for(Event e : EVENTS) { int n = step(server, player, e); if(n >= e.chapters().size()) continue; Chapter c = e.chapters().get(n); String key = "lore_activity_" + e.id() + "_" + n; if(c.action().equals("ACTIVITY") && c.value().equals(activity) && s.method_10545(key)) s.method_10569(key, Math.min(c.count(), s.method_10550(key) + 1)); } d.markResearchDirty(); }
    /**
     * A chain counts as tracked once it has progress, was flagged by track, or has an activity
     * counter for the current chapter.
     */
    public static boolean tracked(MinecraftServer s, UUID id, Event e) { class_2487 state = OdysseySavedData.get(s).researchState(id); int n = step(s, id, e); return n > 0 || state.method_10577("lore_tracked_" + e.id()) || state.method_10545("lore_activity_" + e.id() + "_" + n); }
    public static void track(MinecraftServer s, UUID id, Event e) { OdysseySavedData.get(s).researchState(id).method_10556("lore_tracked_" + e.id(), true); OdysseySavedData.get(s).markResearchDirty(); }
    /**
     * A missing parent gives false. Otherwise the parent must be fully finished, which means step
     * equals its chapter count.
     */
    public static boolean unlocked(MinecraftServer s, UUID id, Event e) { if(e.prerequisite().isEmpty()) return true; Event parent = find(e.prerequisite()); return parent != null && step(s, id, parent) == parent.chapters().size(); }
    /**
     * Each entry has six '|' fields and entries are joined by ';'. A three-chapter chain at step 1
     * gives ESPECIAL|title|objective|1|3|ACTIVA. With no active chain the result is an empty
     * string.
     */
    public static String rows(MinecraftServer s, UUID id) { StringJoiner rows = new StringJoiner(";"); OdysseySavedData.get(s).researchState(id); for(Event e : EVENTS) { int n = step(s, id, e); if(n < e.chapters().size() && unlocked(s, id, e) && tracked(s, id, e)) rows.add("ESPECIAL|" + e.title() + "|" + e.chapters().get(n).objective() + "|" + n + "|" + e.chapters().size() + "|ACTIVA"); } return rows.toString(); }
    /**
     * The prerequisite title is looked up only when the chain is locked. Loading has checked that
     * every prerequisite id exists, so find returns a chain here. The method always returns 1.
     */
    public static int status(class_3222 player, Event e) { int n = step(player.method_5682(), player.method_5667(), e); player.method_43496(class_2561.method_43470(e.title() + ": " + n + "/" + e.chapters().size())); if(!unlocked(player.method_5682(), player.method_5667(), e)) player.method_43496(class_2561.method_43470("Primero completa " + find(e.prerequisite()).title() + ".")); else if(n < e.chapters().size()) player.method_43496(class_2561.method_43470(e.chapters().get(n).story())); return 1; }
    /**
     * A locked or finished chain shows its status and returns 0 instead of starting an encounter.
     */
    public static int start(class_3222 player, Event e, OdysseyGymBlockEntity gym) { MinecraftServer server = player.method_5682(); UUID id = player.method_5667(); int n = step(server, id, e); if(!unlocked(server, id, e) || n == e.chapters().size()) { status(player, e); return 0; } return LoreEncounterService.start(player, e); }
    /**
     * The write happens only if chapter equals the current step, so a repeated or out-of-order
     * completion changes nothing and cannot skip ahead.
     */
    public static void completeLocal(class_3222 player, Event e, int chapter) { if(step(player.method_5682(), player.method_5667(), e) != chapter) return; class_2487 state = OdysseySavedData.get(player.method_5682()).researchState(player.method_5667()); state.method_10569(key(e), chapter + 1); OdysseySavedData.get(player.method_5682()).markResearchDirty(); ResearchService.record(player.method_5682(), player.method_5667(), "lore_chapter"); player.method_43496(class_2561.method_43470("Investigación: " + e.title() + " — " + (chapter + 1) + "/" + e.chapters().size())); }
    public static void victory(MinecraftServer server, UUID player, String species, UUID raid) {}
}
