/*
 * Tracks the walking distance of an incubating egg item and hatches it once enough ground has been
 * covered, keeping all progress in the stack's custom data tag. Inventory ticks on the server,
 * spaced 20 game ticks apart, route each egg one of two ways: eggs of a non-empty kind other than
 * INFINITE are checked for owner and reservation and then advanced by progress, while INFINITE or
 * kindless eggs go to InfiniteIncubationService. tickStoredEgg advances INFINITE eggs held outside
 * this tick. progress samples horizontal movement and calls hatch at the threshold. hatch consumes
 * the egg only after Cobblemon delivery succeeds, and throttles retries after a failure.
 */
package com.renmerix.catalog;

import com.renmerix.cobblemon.EggHatchDelivery;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.ExplorationConfig;
import com.renmerix.data.OdysseySavedData;
import com.renmerix.team.TeamId;

import java.util.List;
import java.util.UUID;

import net.fabricmc.loader.api.FabricLoader;
import net.minecraft.class_1297;
import net.minecraft.class_1792;
import net.minecraft.class_1799;
import net.minecraft.class_1836;
import net.minecraft.class_1937;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;
import net.minecraft.class_9279;
import net.minecraft.class_9334;

public class ActiveEggItem extends class_1792 {

    /**
     * Fallback hatch distance, used when neither the stored nor the configured threshold is a
     * finite positive number.
     */
    public static final double BLOCKS_TO_HATCH = 2000.0;

    public ActiveEggItem(class_1792.class_1793 properties) {
        super(properties);
    }

    @Override
    public void method_7888(class_1799 stack, class_1937 level, class_1297 entity, int slotId, boolean isSelected) {
        // Work happens only on the server, for a server player, once every 20 game ticks; progress
        // treats exactly 20 ticks between samples as unbroken walking, so this spacing matters.
        if (level.method_8608() || !(entity instanceof class_3222 player) || level.method_8510() % 20L != 0L) return;

        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = customData.method_57461();
        // The slot is found by identity (==), not item equality, so only the exact stack object
        // held in the player's inventory is processed; otherwise the method returns without
        // changes.
        int inventorySlot = -1;
        for (int index = 0; index < player.method_31548().method_5439(); index++) {
            if (player.method_31548().method_5438(index) == stack) {
                inventorySlot = index;
                break;
            }
        }
        if (inventorySlot < 0) return;
        String kind = tag.method_10558("IncubatorKind");
        // An empty kind takes the same path as INFINITE, not the reservation checks below.
        if (!"INFINITE".equals(kind) && !kind.isEmpty()) {
            // A stack owned by someone else is left as it is, with no progress and no reversion.
            if (tag.method_25928("EggOwner") && !player.method_5667().equals(tag.method_25926("EggOwner"))) return;
            // A lost reservation turns the slot into a new dormant egg of the same normalized km,
            // so walked distance and all other tags are dropped.
            if (!reservationValid(player, tag)) {
                class_1799 dormant = EggIncubation.createEgg(EggTypes.normalize(tag.method_10550("EggKm")));
                player.method_31548().method_5447(inventorySlot, dormant);
                player.method_43496(class_2561.method_43470("§eLa incubación cancelada volvió a ser un huevo dormido."));
                return;
            }
            progress(stack, player);
        } else {
            InfiniteIncubationService.migrateInventoryEgg(player,inventorySlot,stack);
        }
    }

    /**
     * Only INFINITE eggs with a valid reservation advance, and there is no owner check here;
     * callers should space calls 20 ticks apart, or progress never sees continuous walking.
     */
    public static void tickStoredEgg(class_1799 stack, class_3222 player) {
        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        if (!"INFINITE".equals(tag.method_10558("IncubatorKind")) || !reservationValid(player, tag)) return;
        progress(stack,player);
    }

    private static void progress(class_1799 stack, class_3222 player) {
        // Edits to this tag are written back to the stack with method_57379 at each step below.
        class_2487 tag = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        var level = player.method_37908();
        var currentPos = player.method_19538();
        String dimension = level.method_27983().method_29177().toString();
        long sampleTime = level.method_8510();
        // A sample counts only while the player is on the ground, not flying, not riding and not
        // gliding.
        boolean eligible = player.method_24828() && !player.method_31549().field_7479 && !player.method_5765() && !player.method_6128();
        // Continuous needs the same player's previous sample to be exactly 20 ticks earlier and
        // eligible; samples at 1000 and 1020 qualify, but samples at 1000 and 1040 (one check
        // missed) do not.
        boolean continuous = tag.method_25928("LastWalker")
                && player.method_5667().equals(tag.method_25926("LastWalker"))
                && sampleTime - tag.method_10537("LastWalkTick") == 20L
                && tag.method_10577("LastWalkEligible");
        // The sample is recorded before the distance test, so the next sample compares against
        // this one even if this one is rejected.
        tag.method_25927("LastWalker", player.method_5667());
        tag.method_10544("LastWalkTick", sampleTime);
        tag.method_10556("LastWalkEligible", eligible);
        // The first sample, or the first after a dimension change, only records a starting point
        // and adds no distance.
        if (tag.method_10545("LastX") && dimension.equals(tag.method_10558("LastDimension"))) {
            double lastX = tag.method_10574("LastX");
            double lastY = tag.method_10574("LastY");
            double lastZ = tag.method_10574("LastZ");
            double walked = EggWalkProgress.clean(tag.method_10574("Walked"));
            class_243 lastPos = new class_243(lastX, lastY, lastZ);
            // Only X and Z count, so climbing or falling adds nothing; moving 3 in X and 4 in Z
            // gives 5.
            double dist = Math.hypot(currentPos.field_1352 - lastPos.field_1352, currentPos.field_1350 - lastPos.field_1350);
            if (EggWalkProgress.accepts(dist, continuous, eligible)) {
                double effectiveDist = dist;
                // Team Mystic members get a walking bonus.
                try {
                    if (player.field_13995 != null) {
                        TeamId t = RenmeRix.teams().currentTeam(player.field_13995, player.method_5667());
                        // A 5-block step counts as 6.65 for this team; a failed team lookup is
                        // swallowed and simply gives no bonus.
                        if (t == TeamId.MYSTIC) {
                            effectiveDist *= 1.33;
                        }
                    }
                } catch (Exception e) {}
                walked += effectiveDist;
                tag.method_10549("Walked", walked);
            }
            // The anchor moves even when the step was rejected, so a rejected jump such as a
            // teleport is never counted later.
            tag.method_10549("LastX", currentPos.field_1352);
            tag.method_10549("LastY", currentPos.field_1351);
            tag.method_10549("LastZ", currentPos.field_1350);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
            
            // Eggs without a stored threshold take the configured one and keep it from then on
            double hatchThreshold = tag.method_10545("HatchThreshold") ? tag.method_10574("HatchThreshold") : BLOCKS_TO_HATCH;
            if (!tag.method_10545("HatchThreshold")) {
                try {
                    if (player.field_13995 != null && RenmeRix.configService() != null && RenmeRix.configService().config() != null) {
                        hatchThreshold = RenmeRix.configService().config().exploration.eggBlocksToHatch;
                    }
                } catch (Exception e) {}
            }
            // A zero, negative, NaN or infinite threshold, from the tag or the config, falls back
            // to 2000, and the checked value is stored.
            if (!Double.isFinite(hatchThreshold) || hatchThreshold <= 0) hatchThreshold = BLOCKS_TO_HATCH;
            tag.method_10549("HatchThreshold", hatchThreshold);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));

            // One decimal place: 123.456 becomes 1234.56, rounds to 1235, then 123.5; the
            // threshold is truncated for display, so 1500.9 shows as 1500.
            double displayMeters = Math.round(walked * 10.0) / 10.0;
            stack.method_57379(class_9334.field_49631, class_2561.method_43470("§eHuevo en Incubadora (" + displayMeters + "m / " + (int)hatchThreshold + "m)"));
            // hatch may return without consuming the egg, and then the check repeats on later
            // samples.
            if (walked >= hatchThreshold) hatch(stack, player);
        } else {
            tag.method_10549("LastX", currentPos.field_1352);
            tag.method_10549("LastY", currentPos.field_1351);
            tag.method_10549("LastZ", currentPos.field_1350);
            tag.method_10582("LastDimension", dimension);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(tag));
        }
    }

    /**
     * Eggs without an instance id always pass, and those with one need a server and an owner.
     * INFINITE eggs check the owner's reservation, NORMAL and SUPER check the reservation on the
     * incubator whose UUID is stored, and any other kind or a malformed incubator id fails.
     */
    private static boolean reservationValid(class_3222 player, class_2487 tag) {
        if (!tag.method_25928("EggInstanceId")) return true;
        if (player.field_13995 == null || !tag.method_25928("EggOwner")) return false;
        OdysseySavedData saved = OdysseySavedData.get(player.field_13995);
        UUID egg = tag.method_25926("EggInstanceId");
        String kind = tag.method_10558("IncubatorKind");
        if ("INFINITE".equals(kind)) return saved.ownsInfiniteEggReservation(tag.method_25926("EggOwner"), egg);
        if (!"NORMAL".equals(kind) && !"SUPER".equals(kind)) return false;
        try { return saved.ownsPhysicalEggReservation(UUID.fromString(tag.method_10558("IncubatorId")), egg); }
        catch (IllegalArgumentException invalid) { return false; }
    }

    private static void hatch(class_1799 stack, class_3222 player) {
        class_2487 data = stack.method_57825(class_9334.field_49628, class_9279.field_49302).method_57461();
        long now = player.method_37908().method_8510();
        // Within 1200 ticks after a failed attempt nothing happens; if the stored time is later
        // than now, the wait is skipped.
        if (data.method_10545("LastHatchFailureTime")
                && now >= data.method_10537("LastHatchFailureTime")
                && now - data.method_10537("LastHatchFailureTime") < 1_200L) {
            return;
        }

        // Species and level are chosen once and stored, so a retry after failed delivery hatches
        // the same Pokémon.
        if (!data.method_10545("HatchSpecies")) {
            List<String> species = List.of();
            try {
                ExplorationConfig config = RenmeRix.configService().config().exploration;
                int km = EggTypes.normalize(data.method_10550("EggKm"));
                // The pool for this egg's km is used only when EggKm is present and the map
                // exists; otherwise the general list is used, and names must be lowercase letters,
                // digits or underscores. Any config error leaves the list empty.
                List<String> pool = data.method_10545("EggKm") && config.eggSpeciesByKm != null ? config.eggSpeciesByKm.get(km) : null;
                if (pool == null) pool = config.eggSpecies;
                if (pool != null) species = pool.stream().filter(name -> name != null && name.matches("[a-z0-9_]+")).toList();
            } catch (Exception e) {}
            if (species.isEmpty()) {
                data.method_10544("LastHatchFailureTime", now);
                stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
                player.method_43496(class_2561.method_43470("§cNo hay especies configuradas para huevos. Conserva el huevo hasta corregir la configuración."));
                return;
            }
            data.method_10582("HatchSpecies", species.get(player.method_59922().method_43048(species.size())));
            // The level is 1 to 5, since the random draw yields 0 to 4.
            data.method_10569("HatchLevel", 1 + player.method_59922().method_43048(5));
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        }

        // Keep the item if direct Party/PC delivery fails; consuming it first could lose the Pokémon.
        if (FabricLoader.getInstance().isModLoaded("cobblemon")
                && EggHatchDelivery.deliver(player, data.method_10558("HatchSpecies"), data.method_10550("HatchLevel"))) {
            // One item is removed only after delivery succeeded.
            stack.method_7934(1);
            // An INFINITE egg's reservation is released under its owner; a physical incubator
            // reservation is released separately below when an incubator id is stored.
            if (data.method_25928("EggOwner") && data.method_25928("EggInstanceId") && "INFINITE".equals(data.method_10558("IncubatorKind")) && player.field_13995 != null) {
                OdysseySavedData.get(player.field_13995).releaseInfiniteEgg(data.method_25926("EggOwner"), data.method_25926("EggInstanceId"));
            }
            if (data.method_25928("EggInstanceId") && player.field_13995 != null && !data.method_10558("IncubatorId").isEmpty()) {
                try {
                    OdysseySavedData.get(player.field_13995).releasePhysicalEgg(UUID.fromString(data.method_10558("IncubatorId")), data.method_25926("EggInstanceId"));
                } catch (IllegalArgumentException ignored) {}
            }
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_15195, class_3419.field_15248, 1.0f, 1.0f);
            player.method_37908().method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(), class_3417.field_14709, class_3419.field_15248, 1.0f, 1.5f);
            player.method_43496(class_2561.method_43470("§a✨ ¡Oh? ¡Tu Huevo Pokémon ha eclosionado!"));
        } else {
            // The egg is kept and the failure time is stored, so the next attempt waits 1200
            // ticks.
            player.method_43496(class_2561.method_43470("§cNo se pudo entregar el Pokémon. Conserva el huevo y vuelve a intentarlo cuando haya espacio en tu equipo o PC."));
            data.method_10544("LastHatchFailureTime", now);
            stack.method_57379(class_9334.field_49628, class_9279.method_57456(data));
        }
    }

    @Override
    public void method_7851(class_1799 stack, class_1792.class_9635 context, List<class_2561> tooltipComponents, class_1836 tooltipFlag) {
        class_9279 customData = stack.method_57825(class_9334.field_49628, class_9279.field_49302);
        class_2487 tag = customData.method_57461();
        // Walked is shown raw here, without the cleaning that progress applies, and the threshold
        // falls back as in progress.
        double walked = tag.method_10545("Walked") ? tag.method_10574("Walked") : 0;
        double displayMeters = Math.round(walked * 10.0) / 10.0;
        tooltipComponents.add(class_2561.method_43470("§e§lHuevo en Incubación"));
        double threshold = tag.method_10545("HatchThreshold") ? tag.method_10574("HatchThreshold") : BLOCKS_TO_HATCH;
        if (!Double.isFinite(threshold) || threshold <= 0) threshold = BLOCKS_TO_HATCH;
        tooltipComponents.add(class_2561.method_43470("§7Distancia recorrida: §a" + displayMeters + "m §7/ §f" + (int)threshold + "m"));
        tooltipComponents.add(class_2561.method_43470("§7Sigue caminando para que eclosione."));
        super.method_7851(stack, context, tooltipComponents, tooltipFlag);
    }
}
