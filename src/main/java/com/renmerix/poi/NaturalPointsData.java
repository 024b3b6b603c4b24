/*
 * Keeps, per level, a set of string keys and a list of positions with expiry times, persisted in
 * the level's saved-data storage under NAME. get loads the stored instance or creates an empty
 * one. load rebuilds both collections from the tag, and method_75 writes them back under the same
 * two keys.
 */
package com.renmerix.poi;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import net.minecraft.class_18;
import net.minecraft.class_2338;
import net.minecraft.class_2487;
import net.minecraft.class_2499;
import net.minecraft.class_2519;
import net.minecraft.class_2520;
import net.minecraft.class_3218;
import net.minecraft.class_7225;

/** Per-level record of processed keys and temporary spots with their expiry times. */
public final class NaturalPointsData extends class_18 {
  private static final String NAME = "cobble_go_odyssey_natural_points";
  /**
   * Both collections are package-private and mutable. Being a set, processed keeps and saves a key
   * added twice only once, in no fixed order.
   */
  final Set<String> processed = new HashSet<>();
  final List<TempSpot> tempSpots = new ArrayList<>();

  public static NaturalPointsData get(class_3218 level) {
    return level.method_17983().method_17924(new class_18.class_8645<>(NaturalPointsData::new, NaturalPointsData::load, null), NAME);
  }

  private static NaturalPointsData load(class_2487 tag, class_7225.class_7874 provider) {
    NaturalPointsData data = new NaturalPointsData();
    // 8 = string tag list, 10 = compound tag list
    for (class_2520 entry : tag.method_10554("processed", 8)) data.processed.add(entry.method_10714());
    for (class_2520 entry : tag.method_10554("tempSpots", 10)) {
      class_2487 spot = (class_2487) entry;
      // Each position is saved as the long from method_10063 and rebuilt with
      // class_2338.method_10092, so these two calls must stay paired.
      data.tempSpots.add(new TempSpot(class_2338.method_10092(spot.method_10537("pos")), spot.method_10537("expiresAt")));
    }
    return data;
  }

  /**
   * Writes the keys as a string list and the spots as compound entries holding "pos" and
   * "expiresAt", matching the list types that load requests.
   */
  @Override public class_2487 method_75(class_2487 tag, class_7225.class_7874 provider) {
    class_2499 processed = new class_2499();
    for (String key : this.processed) processed.add(class_2519.method_23256(key));
    class_2499 spots = new class_2499();
    for (TempSpot spot : this.tempSpots) {
      class_2487 entry = new class_2487();
      entry.method_10544("pos", spot.pos().method_10063());
      entry.method_10544("expiresAt", spot.expiresAt());
      spots.add(entry);
    }
    tag.method_10566("processed", processed);
    tag.method_10566("tempSpots", spots);
    return tag;
  }

  record TempSpot(class_2338 pos, long expiresAt) {}
}
