/*
 * Purifies shadow Pokémon when they are given a purification crystal as a held item. The held-item
 * hook takes the crystal away, then either starts a timed animation on the Pokémon's entity or,
 * with no entity, applies the result at once. Timed steps wait in PENDING, keyed to a server tick,
 * and run from the end-of-tick hook that register installs. The entity's evolution flag marks a
 * purification in progress, and isPurifying checks it so a second one cannot start during the
 * animation.
 */
package com.renmerix.rocket;

import com.renmerix.catalog.OdysseyItems;
import com.renmerix.research.ResearchService;
import com.cobblemon.mod.common.CobblemonSounds;
import com.cobblemon.mod.common.api.Priority;
import com.cobblemon.mod.common.api.events.CobblemonEvents;
import com.cobblemon.mod.common.api.events.pokemon.HeldItemEvent;
import com.cobblemon.mod.common.api.pokemon.stats.Stats;
import com.cobblemon.mod.common.entity.pokemon.PokemonEntity;
import com.cobblemon.mod.common.net.messages.client.animation.PlayPosableAnimationPacket;
import com.cobblemon.mod.common.pokemon.Pokemon;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import kotlin.Unit;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.minecraft.class_1799;
import net.minecraft.class_2561;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class PurificationService {
  /**
   * These are the six stats whose IVs are rerolled upward by apply.
   */
  private static final Stats[] IV_STATS = { Stats.HP, Stats.ATTACK, Stats.DEFENCE, Stats.SPECIAL_ATTACK, Stats.SPECIAL_DEFENCE, Stats.SPEED };
  /**
   * Both delays are in ticks from start. apply runs at 224 ticks, and the cry and flag reset
   * follow 16 ticks later, at 240; at 20 ticks per second that is 11.2 s and 12 s.
   */
  private static final int APPLY_TICKS = 224, CRY_TICKS = 240;
  /**
   * Each task with the server tick it waits for. Queued server tasks run as soon as the server has
   * spare time, so the delays are counted here, at the end of each tick.
   */
  private static final Map<Runnable, Integer> PENDING = new LinkedHashMap<>();

  private PurificationService() {}

  public static void register() {
    ServerTickEvents.END_SERVER_TICK.register(server -> {
      List<Runnable> due = new ArrayList<>();
      // One pass removes and collects every task that is due, since due.add always returns true.
      // The tasks run only after the pass, so a task that adds to PENDING does not change the map
      // while it is being iterated. LinkedHashMap keeps them in insertion order.
      PENDING.entrySet().removeIf(task -> task.getValue() <= server.method_3780() && due.add(task.getKey()));
      due.forEach(Runnable::run);
    });
    CobblemonEvents.HELD_ITEM_POST.subscribe(Priority.NORMAL, (HeldItemEvent.Post event) -> {
      try {
        Pokemon pokemon = event.getPokemon();
        // Any other item, or a Pokémon that is not shadow, passes through unchanged.
        if (event.getReceived().method_7909() != OdysseyItems.PURIFICATION_CRYSTAL || !isShadow(pokemon)) return Unit.INSTANCE;
        // Swapping in an empty stack takes the crystal away, so it is used up.
        pokemon.swapHeldItem(class_1799.field_8037, false, true);
        class_3222 player = pokemon.getOwnerPlayer();
        PokemonEntity entity = pokemon.getEntity();
        // Otherwise, with an owner present and no purification under way, the result applies at
        // once with no animation.
        if (player != null && entity != null && !isPurifying(entity)) start(player, entity);
        else if (player != null && !isPurifying(entity)) apply(player, pokemon);
      } catch (Throwable ignored) {
      }
      return Unit.INSTANCE;
    });
  }

  public static boolean isShadow(Pokemon pokemon) {
    // A forced purified aspect overrides shadow, so a purified Pokémon never counts as shadow
    // again.
    return pokemon != null && (pokemon.getForcedAspects().contains("shadow") || pokemon.getAspects().contains("shadow"))
        && !pokemon.getForcedAspects().contains("purified");
  }

  public static boolean isPurifying(PokemonEntity entity) {
    return entity != null && entity.method_5841().method_12789(PokemonEntity.Companion.getEVOLUTION_STARTED());
  }

  public static void start(class_3222 player, PokemonEntity entity) {
    class_3218 level = (class_3218) entity.method_37908();
    // The flag is set first so a crystal given during the animation is not acted on.
    entity.method_5841().method_12778(PokemonEntity.Companion.getEVOLUTION_STARTED(), true);
    entity.getNavigation().method_6340();
    level.method_43128(null, entity.method_23317(), entity.method_23318(), entity.method_23321(), CobblemonSounds.EVOLUTION, class_3419.field_15254, 1f, 1f);
    sendAnimation(level, entity, "q.bedrock_stateful('evolution', 'evolution', 'endures_primary_animations');");
    player.method_43496(class_2561.method_43470("§d✦ " + entity.getPokemon().getDisplayName(false).getString() + " está siendo purificado..."));
    int now = level.method_8503().method_3780();
    // Both tasks check at run time that the entity is still alive and skip their work otherwise.
    PENDING.put(() -> { if (entity.method_5805()) apply(player, entity.getPokemon()); }, now + APPLY_TICKS);
    PENDING.put(() -> {
      if (entity.method_5805()) { sendAnimation(level, entity, "cry"); entity.method_5841().method_12778(PokemonEntity.Companion.getEVOLUTION_STARTED(), false); }
    }, now + CRY_TICKS);
  }

  public static void apply(class_3222 player, Pokemon pokemon) {
    HashSet<String> aspects = new HashSet<>(pokemon.getForcedAspects());
    aspects.remove("shadow");
    aspects.add("purified");
    pokemon.setForcedAspects(aspects);
    pokemon.updateAspects();
    int total = 0;
    for (Stats stat : IV_STATS) {
      // Each IV is clamped to 0..31, and nextInt(32 - old) adds 0 to 31 - old, so the result stays
      // within old..31. An old value of 20 lands in 20..31 (a gain of up to 11), while 31 always
      // gains 0.
      int old = Math.max(0, Math.min(31, pokemon.getIvs().getOrDefault(stat)));
      int value = old + player.method_59922().method_43048(32 - old);
      pokemon.setIV(stat, value);
      total += value - old;
    }
    player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14709, class_3419.field_15248, 1f, 1.5f);
    player.method_43496(class_2561.method_43470("§a§l¡Purificado! §f" + pokemon.getDisplayName(false).getString()
        + " ya no es oscuro: sus IVs mejoraron al azar (+" + total + " en total) y pierde el +20% de daño oscuro."));
    ResearchService.record(player.field_13995, player.method_5667(), "purify");
  }

  private static void sendAnimation(class_3218 level, PokemonEntity entity, String animation) {
    PlayPosableAnimationPacket packet = new PlayPosableAnimationPacket(entity.method_5628(), Set.of(animation), List.of());
    // 16384 is 128 squared, compared against the squared distance, so only players within 128
    // blocks receive the animation.
    for (class_3222 other : level.method_18456()) if (other.method_5858(entity) < 16384.0) packet.sendToPlayer(other);
  }
}
