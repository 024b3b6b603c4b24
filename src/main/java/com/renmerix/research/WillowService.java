/*
 * Drives the Willow story screen: it registers a server-to-client payload that carries the whole
 * screen as one JSON string and a client-to-server payload that names a story event. Each action
 * runs on the server thread through act. For an unlocked story not yet tracked, act only accepts
 * it. Otherwise it calls LoreEncounterService.start and picks a message by comparing the step
 * before and after. send then rebuilds the state of every event through story. Per-step activity
 * progress sits in the player's research state under keys of the form lore_activity_<event
 * id>_<step>, read by accepted and activityCount.
 */
package com.renmerix.research;

import com.renmerix.cobblemon.CobblemonMaxBattleHelper;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.events.LoreEncounterService;
import com.renmerix.events.LoreEventService;
import com.renmerix.network.WillowActionPayload;
import com.renmerix.network.WillowPayload;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import java.util.Locale;

import net.fabricmc.fabric.api.networking.v1.PayloadTypeRegistry;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1802;
import net.minecraft.class_2487;
import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_7923;
import net.minecraft.server.MinecraftServer;

public final class WillowService {
  private WillowService() {}

  public static void registerTypes() {
    PayloadTypeRegistry.playS2C().register(WillowPayload.TYPE, WillowPayload.CODEC);
    PayloadTypeRegistry.playC2S().register(WillowActionPayload.TYPE, WillowActionPayload.CODEC);
  }

  public static void registerHandlers() {
    // The receiver is not on the server thread, so execute moves act onto it before it touches
    // saved data or the player.
    ServerPlayNetworking.registerGlobalReceiver(WillowActionPayload.TYPE, (payload, context) -> context.server().execute(() -> act(context.player(), payload.eventId())));
  }

  /** Refreshes the Willow screen without any message. */
  public static void open(class_3222 player) {
    send(player, "");
  }

  private static void act(class_3222 player, String eventId) {
    LoreEventService.Event event = LoreEventService.find(eventId);
    // Unknown event ids and players who are not alive get no response at all.
    if (event == null || !player.method_5805()) return;
    MinecraftServer server = player.field_13995;
    int step = LoreEventService.step(server, player.method_5667(), event);
    String message;
    // The first press on an unlocked, untracked story only accepts it and returns. An ACTIVITY
    // chapter also calls LoreEncounterService.start at this point; other actions wait for the next
    // press.
    if (!LoreEventService.tracked(server, player.method_5667(), event) && LoreEventService.unlocked(server, player.method_5667(), event)) {
      LoreEventService.track(server, player.method_5667(), event);
      LoreEventService.Chapter accepted = event.chapters().get(step);
      if (accepted.action().equals("ACTIVITY")) LoreEncounterService.start(player, event);
      message = "§aMisión aceptada: sigue su progreso en tu teléfono.";
      send(player, message);
      return;
    }
    // The activity key is read before the start call so the two can be compared below: a key that
    // appears only afterwards means this press accepted the activity rather than finishing
    // anything.
    boolean hadActivity = accepted(server, player, event, step);
    LoreEncounterService.start(player, event);
    // If a battle is now running, no screen is sent and this press ends here.
    if (CobblemonMaxBattleHelper.isPlayerInBattle(player)) return;
    int after = LoreEventService.step(server, player.method_5667(), event);
    // A higher step means a chapter was finished. Reaching the chapter count means the last one:
    // with 3 chapters, after == 3 gives the completion message.
    if (after > step) {
      message = after >= event.chapters().size()
          ? "§a¡Historia completada! Gracias por tu ayuda."
          : "§a¡Capítulo completado! Sigue con el siguiente.";
    } else if (!hadActivity && accepted(server, player, event, after)) {
      message = "§aMisión aceptada: sigue su progreso en tu teléfono.";
    } else {
      // Nothing advanced and nothing was newly accepted, so the player gets the hint for the step
      // still pending.
      message = "§e" + hint(player, event, after);
    }
    send(player, message);
  }

  /**
   * The message goes at the top, with the weekly objectives and one status object for each event
   * in the order of EVENTS, all sent as a single JSON string.
   */
  private static void send(class_3222 player, String message) {
    MinecraftServer server = player.field_13995;
    JsonObject root = new JsonObject();
    root.addProperty("message", message);
    root.add("weekly", ResearchService.objectivesJson(server, player.method_5667()));
    JsonArray stories = new JsonArray();
    for (LoreEventService.Event event : LoreEventService.EVENTS) stories.add(story(player, event));
    root.add("stories", stories);
    ServerPlayNetworking.send(player, new WillowPayload(root.toString()));
  }

  private static JsonObject story(class_3222 player, LoreEventService.Event event) {
    MinecraftServer server = player.field_13995;
    int step = LoreEventService.step(server, player.method_5667(), event);
    int size = event.chapters().size();
    JsonObject json = new JsonObject();
    json.addProperty("id", event.id());
    json.addProperty("title", event.title());
    json.addProperty("step", step);
    json.addProperty("size", size);
    // A step at or past the chapter count marks the story as finished, with the button disabled.
    if (step >= size) {
      json.addProperty("state", "done");
      json.addProperty("objective", "Historia completada");
      json.addProperty("story", "Gracias a ti esta investigación quedó resuelta.");
      json.addProperty("progress", "");
      json.addProperty("button", "");
      json.addProperty("enabled", false);
      return json;
    }
    if (!LoreEventService.unlocked(server, player.method_5667(), event)) {
      LoreEventService.Event previous = LoreEventService.find(event.prerequisite());
      json.addProperty("state", "locked");
      json.addProperty("objective", "Bloqueada");
      // If the prerequisite id finds no event, the text falls back to a generic reference.
      json.addProperty("story", "Willow te contará esta historia cuando termines «" + (previous == null ? "la anterior" : previous.title()) + "».");
      json.addProperty("progress", "");
      json.addProperty("button", "");
      json.addProperty("enabled", false);
      return json;
    }
    LoreEventService.Chapter chapter = event.chapters().get(step);
    json.addProperty("state", "active");
    json.addProperty("objective", chapter.objective());
    json.addProperty("story", chapter.story());
    String progress;
    String button;
    boolean enabled = true;
    boolean accepted = LoreEventService.tracked(server, player.method_5667(), event);
    // Until the story is tracked, any chapter shows as an offer, whatever its action.
    switch (accepted ? chapter.action() : "OFFER") {
      case "OFFER" -> {
        progress = "Willow te ofrece esta investigación.";
        button = "Aceptar misión";
      }
      case "ACTIVITY" -> {
        // Before the activity key exists, only the required count is shown. After that the stored
        // count is capped for display. With a requirement of 10, a stored 12 shows "10 / 10" and
        // is enabled, while a stored 4 shows "4 / 10" and is disabled.
        if (!accepted(server, player, event, step)) {
          progress = ResearchService.activityLabel(chapter.value()) + ": " + chapter.count() + " veces";
          button = "Aceptar misión";
        } else {
          int count = Math.min(chapter.count(), activityCount(server, player, event, step));
          progress = ResearchService.activityLabel(chapter.value()) + ": " + count + " / " + chapter.count();
          button = "Completar";
          enabled = count >= chapter.count();
        }
      }
      case "BATTLE" -> {
        OdysseySavedData data = OdysseySavedData.get(server);
        class_2487 state = data.researchState(player.method_5667());
        // When the stored reward-event id equals this event, a pending reward encounter replaces
        // the NPC battle text.
        if (event.id().equals(state.method_10558("lore_local_reward_event"))) {
          progress = "Te espera un encuentro especial.";
          button = "Ir al encuentro";
        } else {
          progress = "Combate contra " + chapter.npc() + (chapter.team().isEmpty() ? "" : " (" + chapter.team().size() + " Pokémon)");
          button = "Iniciar combate";
        }
      }
      case "DELIVER" -> {
        class_1792 item = item(chapter.value());
        int have = count(player, item);
        // Only the displayed amount is capped; enabled compares the full count. With 3 required
        // and 5 held, it shows "tienes 3" and is enabled.
        progress = "Entrega " + chapter.count() + " × " + new class_1799(item).method_7964().getString() + " (tienes " + Math.min(have, chapter.count()) + ")";
        button = "Entregar";
        enabled = have >= chapter.count();
      }
      case "PARTY" -> {
        progress = "Lleva en tu equipo a: " + pretty(chapter.value());
        button = "Comprobar equipo";
      }
      // Any unrecognised action still gets an enabled check button.
      default -> {
        progress = "";
        button = "Comprobar";
      }
    }
    json.addProperty("progress", progress);
    json.addProperty("button", button);
    json.addProperty("enabled", enabled);
    return json;
  }

  private static String hint(class_3222 player, LoreEventService.Event event, int step) {
    // The step can be past the last chapter once a story is finished, so this guard comes before
    // the chapter lookup.
    if (step >= event.chapters().size()) return "Esta historia ya está completada.";
    LoreEventService.Chapter chapter = event.chapters().get(step);
    return switch (chapter.action()) {
      case "DELIVER" -> "Aún te faltan materiales: " + Math.min(count(player, item(chapter.value())), chapter.count()) + "/" + chapter.count() + ".";
      case "PARTY" -> "Necesitas llevar a " + pretty(chapter.value()) + " sano en tu equipo.";
      case "ACTIVITY" -> "Sigue jugando: " + Math.min(chapter.count(), activityCount(player.field_13995, player, event, step)) + "/" + chapter.count() + ".";
      case "BATTLE" -> "No se pudo iniciar el combate ahora. Revisa el chat.";
      default -> "Todavía no está listo.";
    };
  }

  /**
   * Only whether the key exists matters, not its value. Event "x" at step 2 checks the key
   * "lore_activity_x_2".
   */
  private static boolean accepted(MinecraftServer server, class_3222 player, LoreEventService.Event event, int step) {
    return OdysseySavedData.get(server).researchState(player.method_5667()).method_10545("lore_activity_" + event.id() + "_" + step);
  }

  /**
   * This reads the same key as accepted, as an int, so an absent key counts as 0 under NBT's
   * getInt behaviour.
   */
  private static int activityCount(MinecraftServer server, class_3222 player, LoreEventService.Event event, int step) {
    return OdysseySavedData.get(server).researchState(player.method_5667()).method_10550("lore_activity_" + event.id() + "_" + step);
  }

  private static class_1792 item(String text) {
    class_2960 id = class_2960.method_12829(text);
    // An id that cannot be parsed falls back to a fixed item constant instead of failing.
    return id == null ? class_1802.field_8162 : class_7923.field_41178.method_10223(id);
  }

  private static int count(class_3222 player, class_1792 item) {
    int total = 0;
    // This adds up every slot the inventory reports, so a requirement can be met by stacks split
    // across several slots.
    for (int index = 0; index < player.method_31548().method_5439(); index++) {
      class_1799 stack = player.method_31548().method_5438(index);
      if (stack.method_31574(item)) total += stack.method_7947();
    }
    return total;
  }

  /**
   * Each comma-separated name is trimmed and given a capital first letter, and the names are
   * joined with " o ". For example, "pikachu, eevee" becomes "Pikachu o Eevee".
   */
  private static String pretty(String value) {
    StringBuilder out = new StringBuilder();
    for (String species : value.split(",")) {
      if (!out.isEmpty()) out.append(" o ");
      String name = species.trim();
      out.append(name.isEmpty() ? name : name.substring(0, 1).toUpperCase(Locale.ROOT) + name.substring(1));
    }
    return out.toString();
  }
}
