/*
 * Looks up advancements by path under the cobble_go_odyssey namespace and passes each one found to
 * the player with the "complete" argument. The public entry does "odyssey/root" first, then
 * "odyssey/<key>_<tier>", so raid_win at tier 2 gives "odyssey/raid_win_2".
 */
package com.renmerix.research;

import net.minecraft.class_2960;
import net.minecraft.class_3222;
import net.minecraft.class_8779;
import net.minecraft.server.MinecraftServer;

final class OdysseyAdvancementService {

    private static final String NAMESPACE = "cobble_go_odyssey";

    private OdysseyAdvancementService() {}

    static void grant(MinecraftServer server, class_3222 player, String key, int tier) {
        grant(server, player, "odyssey/root");
        grant(server, player, "odyssey/" + key + "_" + tier);
    }

    private static void grant(MinecraftServer server, class_3222 player, String path) {
        class_8779 advancement = server.method_3851().method_12896(class_2960.method_60655(NAMESPACE, path));
        // A path that finds no advancement is skipped.
        if (advancement != null) {
            player.method_14236().method_12878(advancement, "complete");
        }
    }
}
