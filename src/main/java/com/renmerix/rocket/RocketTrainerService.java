/*
 * Spawns, moves and removes RocketTrainerEntity NPCs tied to a string anchor ("stop:<uuid>",
 * "gym:<packed block pos>" or "balloon:<uuid>"), and routes player clicks on them. register wires
 * the tick and entity-load hooks into PersistentRocketService and sends entity-use events to
 * interact, which acts according to the anchor prefix. Stop and gym trainers are placed beside a
 * fixed block by sync and findStand. Balloon pairs are laid out, walked and returned by the
 * balloon methods, which use fixed offsets and findGroundY. The anchor is the shared key: every
 * lookup keeps only trainers whose anchor equals it, and validate calls method_31472 on a trainer
 * whose anchor no longer resolves.
 */
package com.renmerix.rocket;

import com.renmerix.core.RenmeRix;
import com.renmerix.entity.OdysseyEntities;
import com.renmerix.gym.OdysseyGymBlockEntity;
import com.renmerix.network.OpenRocketEncounterPayload;

import java.util.List;
import java.util.UUID;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerTickEvents;
import net.fabricmc.fabric.api.event.player.UseEntityCallback;
import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.fabricmc.fabric.api.object.builder.v1.entity.FabricDefaultAttributeRegistry;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1646;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2561;
import net.minecraft.class_2680;
import net.minecraft.class_2741;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3965;

public final class RocketTrainerService {
    private RocketTrainerService() {
    }

    public static void register() {
        RocketBalloonBattleService.register();
        ServerTickEvents.END_SERVER_TICK.register(PersistentRocketService::tickRocketSessions);
        ServerEntityEvents.ENTITY_LOAD.register((entity, world) -> PersistentRocketService.trackLoadedNpc(entity));
        FabricDefaultAttributeRegistry.register(OdysseyEntities.ROCKET_TRAINER, class_1646.method_26955());
        // Non-trainer entities get field_5811. Every trainer click returns field_5812, even when
        // interact is skipped because of the other hand, a non-server player, or a squared
        // distance above 64, which is beyond 8 blocks.
        UseEntityCallback.EVENT.register((player, world, hand, entity, hitResult) -> {
            if (!(entity instanceof RocketTrainerEntity trainer)) {
                return class_1269.field_5811;
            }
            if (hand == class_1268.field_5808 && player instanceof class_3222 serverPlayer && player.method_5858(entity) <= 64.0D) {
                interact(serverPlayer, trainer);
            }
            return class_1269.field_5812;
        });
    }

    /**
     * Dispatches on the anchor prefix. A malformed id calls method_31472 on the trainer instead of
     * letting the exception escape the use callback.
     */
    private static void interact(class_3222 player, RocketTrainerEntity trainer) {
        String anchor = trainer.anchor();
        if (anchor.startsWith("stop:")) {
            try {
                UUID pokestopId = UUID.fromString(anchor.substring("stop:".length()));
                com.renmerix.core.RenmeRix.rocket().getInvasionForPokestop(player.method_5682(), pokestopId)
                    .ifPresent(invasion -> {
                        // The invasion's dimension key must match the player's world key string.
                        // In another dimension nothing is sent and the trainer stays.
                        if (invasion.dimensionKey().equals(player.method_37908().method_27983().method_29177().toString())) {
                            ServerPlayNetworking.send(player, new OpenRocketEncounterPayload(
                                pokestopId.toString(), invasion.leaderType().name(), invasion.leaderName(), invasion.dialogue(),
                                invasion.shadowSpecies(), invasion.pokemonLevel(), invasion.shadowShiny(),
                                invasion.hasDefeated(player.method_5667())
                            ));
                        }
                    });
            } catch (IllegalArgumentException ignored) {
                trainer.method_31472();
            }
            return;
        }
        if (anchor.startsWith("gym:")) {
            try {
                // The text after "gym:" is the long written by syncGym from method_10063 and
                // decoded back with method_10092.
                class_2338 pos = class_2338.method_10092(Long.parseLong(anchor.substring("gym:".length())));
                if (player.method_37908().method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity
                    && gymEntity.isRocketOccupied()) {
                    // Forwards the click to the gym block's state through method_55781, using a
                    // synthetic hit on field_11036 at the player's position, so the gym block
                    // handles the Rocket-occupied case.
                    player.method_37908().method_8320(pos).method_55781(
                        player.method_37908(), player,
                        new class_3965(player.method_19538(), class_2350.field_11036, pos, false)
                    );
                }
            } catch (NumberFormatException ignored) {
                trainer.method_31472();
            }
            return;
        }
        if (anchor.startsWith("balloon:")) {
            try {
                // The balloon is looked up by UUID in the player's world. A missing balloon, one
                // not landed or one rising away makes the trainer redundant.
                if (!(player.method_51469().method_14190(UUID.fromString(anchor.substring("balloon:".length()))) instanceof RocketBalloonEntity balloon)
                    || !balloon.isLanded() || balloon.isRisingAway()) {
                    trainer.method_31472();
                    return;
                }
                balloon.openEncounter(player);
            } catch (IllegalArgumentException ignored) {
                trainer.method_31472();
            }
        }
    }

    /**
     * Checks that a loaded trainer's anchor still points at something live and calls method_31472
     * on it otherwise. Unknown prefixes fail outright.
     */
    public static void validate(class_3218 level, RocketTrainerEntity trainer) {
        String anchor = trainer.anchor();
        try {
            if (anchor.startsWith("stop:")) {
                UUID pokestopId = UUID.fromString(anchor.substring("stop:".length()));
                var invasion = com.renmerix.core.RenmeRix.rocket().getInvasionForPokestop(level.method_8503(), pokestopId);
                if (invasion.isEmpty() || !invasion.get().dimensionKey().equals(level.method_27983().method_29177().toString())) {
                    trainer.method_31472();
                }
            } else if (anchor.startsWith("gym:")) {
                class_2338 pos = class_2338.method_10092(Long.parseLong(anchor.substring("gym:".length())));
                // Arithmetic shift gives the chunk coordinate, rounding down, so x = -17 gives
                // chunk -2. If that chunk is not loaded the gym trainer is left alone, because its
                // block entity cannot be checked.
                if (level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)
                    && (!(level.method_8321(pos) instanceof OdysseyGymBlockEntity gymEntity) || !gymEntity.isRocketOccupied())) {
                    trainer.method_31472();
                }
            } else if (anchor.startsWith("balloon:")) {
                if (!(level.method_14190(UUID.fromString(anchor.substring("balloon:".length()))) instanceof RocketBalloonEntity balloon)
                    || !balloon.isLanded() || balloon.isRisingAway()) {
                    trainer.method_31472();
                }
            } else {
                trainer.method_31472();
            }
        } catch (IllegalArgumentException ignored) {
            trainer.method_31472();
        }
    }

    public static void syncStop(class_3218 level, RocketInvasionRecord invasion) {
        // While a stop battle runs the trainer is left untouched, so sync neither moves nor
        // rebuilds it mid-fight.
        if (PersistentRocketService.isStopBattling(invasion.pokestopId())) {
            return;
        }
        class_2338 pos = class_2338.method_49637(invasion.x(), invasion.y(), invasion.z());
        // Skipped when the stop's chunk is not loaded, because findStand and nearby would see no
        // blocks or entities there.
        if (!level.method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4)) {
            return;
        }
        String anchor = "stop:" + invasion.pokestopId();
        sync(level, pos, anchor, trainerSkin(invasion.leaderType()));
    }

    public static void removeStop(class_3218 level, RocketInvasionRecord invasion) {
        remove(level, class_2338.method_49637(invasion.x(), invasion.y(), invasion.z()), "stop:" + invasion.pokestopId());
    }

    public static void syncGym(class_3218 level, class_2338 pos, OdysseyGymBlockEntity gym) {
        String anchor = "gym:" + pos.method_10063();
        if (!gym.isRocketOccupied()) {
            remove(level, pos, anchor);
            return;
        }
        // The raid tier picks the skin: tier 5 or more gives "giovanni", and tier 4 gives "arlo".
        sync(level, pos, anchor, gym.getRaidTier() >= 5 ? "giovanni" : "arlo");
    }

    /**
     * Places the two balloon trainers 2.2 blocks ahead of the balloon and 1.2 blocks to either
     * side, each snapped to ground by findGroundY.
     */
    public static void syncBalloonDuo(class_3218 level, RocketBalloonEntity balloon) {
        String anchor = "balloon:" + balloon.method_5667();
        double bx = balloon.method_23317();
        double by = balloon.method_23318();
        double bz = balloon.method_23321();

        // Face the target player when present in this world, otherwise the balloon's heading.
        class_3222 player = balloon.getTargetPlayerUuid() != null && level.method_8503() != null
            ? level.method_8503().method_3760().method_14602(balloon.getTargetPlayerUuid()) : null;
        double fx;
        double fz;
        if (player != null && player.method_37908() == level) {
            double dx = player.method_23317() - bx;
            double dz = player.method_23321() - bz;
            double horizontal = Math.sqrt(dx * dx + dz * dz);
            // A player within 0.1 blocks horizontally gives no usable direction, so the code falls
            // back to +z.
            if (horizontal > 0.1D) {
                fx = dx / horizontal;
                fz = dz / horizontal;
            } else {
                fx = 0.0D;
                fz = 1.0D;
            }
        } else {
            float yawRad = (float) Math.toRadians(balloon.method_36454());
            fx = -Math.sin(yawRad);
            fz = Math.cos(yawRad);
            if (Math.abs(fx) < 0.01D && Math.abs(fz) < 0.01D) {
                fx = 0.0D;
                fz = 1.0D;
            }
        }
        // Converts the forward vector back to a yaw: (0, 1) gives 0 degrees and (-1, 0) gives
        // atan2(1, 0), which is 90 degrees.
        float faceYaw = (float) (Math.atan2(-fx, fz) * (180.0D / Math.PI));
        // r is f turned a quarter turn. With f = (0, 1), r = (-1, 0), so Jessie lands at (bx+1.2,
        // bz+2.2) and James at (bx-1.2, bz+2.2).
        double rx = -fz;
        double rz = fx;

        double jFx = bx + fx * 2.2D - rx * 1.2D;
        double jFz = bz + fz * 2.2D - rz * 1.2D;
        double jFy = findGroundY(level, jFx, by, jFz);

        double mFx = bx + fx * 2.2D + rx * 1.2D;
        double mFz = bz + fz * 2.2D + rz * 1.2D;
        double mFy = findGroundY(level, mFx, by, mFz);

        syncBalloonTrainer(level, anchor, "jessie", jFx, jFy, jFz, faceYaw);
        syncBalloonTrainer(level, anchor, "james", mFx, mFy, mFz, faceYaw);
    }

    public static void removeBalloonDuo(class_3218 level, RocketBalloonEntity balloon) {
        remove(level, balloon.method_24515(), "balloon:" + balloon.method_5667());
    }

    /**
     * Each call either leaves both trainers in place facing the player or walks them toward the
     * player's side. It returns early when balloon.field_6012 is odd.
     */
    public static void updateBalloonDuo(class_3218 level, RocketBalloonEntity balloon, class_3222 player) {
        if (balloon.field_6012 % 2 != 0) return;
        String anchor = "balloon:" + balloon.method_5667();
        // The box spans both the balloon and the player and is grown by 48, so trainers that have
        // followed the player are still found.
        class_238 searchBox = new class_238(balloon.method_19538(), player.method_19538()).method_1014(48.0D);
        List<RocketTrainerEntity> trainers = level.method_8390(
            RocketTrainerEntity.class, searchBox, candidate -> anchor.equals(candidate.anchor()));

        RocketTrainerEntity jessieEntity = null;
        RocketTrainerEntity jamesEntity = null;
        // Exactly two matches are needed, one "jessie" and one "james". Anything else goes to
        // syncBalloonDuo, which places them from scratch.
        if (trainers.size() == 2) {
            for (RocketTrainerEntity t : trainers) {
                if ("jessie".equals(t.trainer())) jessieEntity = t;
                else if ("james".equals(t.trainer())) jamesEntity = t;
            }
        }
        if (jessieEntity == null || jamesEntity == null) {
            // Missing/duplicate trainer: let syncBalloonDuo rebuild exact geometry.
            syncBalloonDuo(level, balloon);
            return;
        }

        double distJ = player.method_5858(jessieEntity);
        double distM = player.method_5858(jamesEntity);
        double maxDist = Math.max(distJ, distM);

        // Only reposition when a trainer is more than 8 blocks from the player.
        if (maxDist > 64.0D) {
            float yaw = player.method_36454();
            float yawRad = (float) Math.toRadians(yaw);
            double fx = -Math.sin(yawRad);
            double fz = Math.cos(yawRad);
            if (Math.abs(fx) < 0.01D && Math.abs(fz) < 0.01D) {
                fx = 0.0D;
                fz = 1.0D;
            }
            double rx = -fz;
            double rz = fx;

            // Uses the same 2.2-forward, 1.2-sideways layout as syncBalloonDuo, but based on the
            // player's position and yaw instead of the balloon's.
            double targetJX = player.method_23317() + fx * 2.2D - rx * 1.2D;
            double targetJZ = player.method_23321() + fz * 2.2D - rz * 1.2D;
            double targetJY = findGroundY(level, targetJX, player.method_23318(), targetJZ);

            double targetMX = player.method_23317() + fx * 2.2D + rx * 1.2D;
            double targetMZ = player.method_23321() + fz * 2.2D + rz * 1.2D;
            double targetMY = findGroundY(level, targetMX, player.method_23318(), targetMZ);

            // Move both trainers toward their spots beside the player, up to 0.28 blocks per update.
            stepTrainerTowards(level, jessieEntity, targetJX, targetJY, targetJZ, player);
            stepTrainerTowards(level, jamesEntity, targetMX, targetMY, targetMZ, player);
        } else {
            // Within range: just keep them facing the player.
            jessieEntity.method_5977(true);
            jessieEntity.method_5942().method_6340();
            double dxJ = player.method_23317() - jessieEntity.method_23317();
            double dzJ = player.method_23321() - jessieEntity.method_23321();
            float jessieYaw = (float) (Math.atan2(-dxJ, dzJ) * (180.0D / Math.PI));
            jessieEntity.method_36456(jessieYaw);
            jessieEntity.method_5847(jessieYaw);

            jamesEntity.method_5977(true);
            jamesEntity.method_5942().method_6340();
            double dxM = player.method_23317() - jamesEntity.method_23317();
            double dzM = player.method_23321() - jamesEntity.method_23321();
            float jamesYaw = (float) (Math.atan2(-dxM, dzM) * (180.0D / Math.PI));
            jamesEntity.method_36456(jamesYaw);
            jamesEntity.method_5847(jamesYaw);
        }
    }

    /**
     * Step length per update when walking a balloon trainer.
     */
    private static final double BALLOON_TRAINER_SPEED = 0.28D;
    /**
     * 256 is 16 squared: farther than 16 blocks horizontally, the trainer teleports instead of
     * walking.
     */
    private static final double BALLOON_TRAINER_SNAP_DISTANCE_SQ = 256.0D;

    /**
     * Moves the trainer one step toward (tx, tz), then turns it to the player.
     */
    private static void stepTrainerTowards(class_3218 level, RocketTrainerEntity trainer, double tx, double ty, double tz, class_3222 player) {
        trainer.method_5977(true);
        trainer.method_5942().method_6340();

        double dx = tx - trainer.method_23317();
        double dz = tz - trainer.method_23321();
        double distSq = dx * dx + dz * dz;
        // 0.1225 is 0.35 squared: within 0.35 blocks the trainer snaps onto the exact target.
        if (distSq <= 0.1225D) {
            trainer.method_5814(tx, ty, tz);
            double lookDx = player.method_23317() - trainer.method_23317();
            double lookDz = player.method_23321() - trainer.method_23321();
            float yaw = (float) (Math.atan2(-lookDx, lookDz) * (180.0D / Math.PI));
            trainer.method_36456(yaw);
            trainer.method_5847(yaw);
            return;
        }

        if (distSq > BALLOON_TRAINER_SNAP_DISTANCE_SQ) {
            trainer.method_5814(tx, ty, tz);
            double lookDx = player.method_23317() - trainer.method_23317();
            double lookDz = player.method_23321() - trainer.method_23321();
            float yaw = (float) (Math.atan2(-lookDx, lookDz) * (180.0D / Math.PI));
            trainer.method_36456(yaw);
            trainer.method_5847(yaw);
            return;
        }

        // Here the distance is over 0.35, so each step is the full 0.28. A trainer 10 blocks out
        // needs about 35 updates ((10 - 0.35) / 0.28) before it snaps.
        double dist = Math.sqrt(distSq);
        double move = Math.min(dist, BALLOON_TRAINER_SPEED);
        double nx = trainer.method_23317() + dx / dist * move;
        double nz = trainer.method_23321() + dz / dist * move;
        // The new height is found near the trainer's current y, so it follows terrain 2 blocks up
        // or 4 down per step.
        double ny = findGroundY(level, nx, trainer.method_23318(), nz);
        trainer.method_5814(nx, ny, nz);

        double lookDx = player.method_23317() - trainer.method_23317();
        double lookDz = player.method_23321() - trainer.method_23321();
        float yaw = (float) (Math.atan2(-lookDx, lookDz) * (180.0D / Math.PI));
        trainer.method_36456(yaw);
        trainer.method_5847(yaw);
    }

    /**
     * Walks each balloon trainer back to the balloon and calls method_31472 on it once it arrives.
     * It returns true when no trainer is still away, which includes the case where none were
     * found.
     */
    public static boolean returnBalloonDuo(class_3218 level, RocketBalloonEntity balloon) {
        String anchor = "balloon:" + balloon.method_5667();
        List<RocketTrainerEntity> trainers = level.method_8390(
            RocketTrainerEntity.class,
            new class_238(balloon.method_24515()).method_1014(64.0D),
            candidate -> anchor.equals(candidate.anchor())
        );
        boolean allHome = true;
        for (RocketTrainerEntity trainer : trainers) {
            // The home spots are 1.2 blocks along world x from the balloon: Jessie at -1.2 and any
            // other trainer at +1.2, whatever the balloon's heading.
            double side = "jessie".equals(trainer.trainer()) ? -1.2D : 1.2D;
            double dx = balloon.method_23317() + side - trainer.method_23317();
            double dz = balloon.method_23321() - trainer.method_23321();
            double distance = Math.sqrt(dx * dx + dz * dz);
            // Within 0.6 blocks of home the trainer counts as back and is removed, so later calls
            // no longer find it.
            if (distance < 0.6D) {
                trainer.method_31472();
                continue;
            }
            allHome = false;
            // The step is 0.16 blocks, or the remaining distance if that is shorter. The yaw faces
            // the home spot.
            double speed = Math.min(0.16D, distance);
            double nx = trainer.method_23317() + dx / distance * speed;
            double nz = trainer.method_23321() + dz / distance * speed;
            float yaw = (float) (Math.atan2(-dx, dz) * (180.0D / Math.PI));
            trainer.method_5977(true);
            trainer.method_5942().method_6340();
            trainer.method_5814(nx, findGroundY(level, nx, trainer.method_23318(), nz), nz);
            trainer.method_36456(yaw);
            trainer.method_5847(yaw);
            trainer.field_6283 = yaw;
        }
        return allHome;
    }

    private static void remove(class_3218 level, class_2338 pos, String anchor) {
        for (RocketTrainerEntity trainer : nearby(level, pos, anchor)) {
            trainer.method_31472();
        }
    }

    /**
     * Searches a box grown 24 blocks around pos and keeps only exact anchor matches, so trainers
     * with other anchors in range are ignored.
     */
    private static List<RocketTrainerEntity> nearby(class_3218 level, class_2338 pos, String anchor) {
        return level.method_8390(
            RocketTrainerEntity.class,
            new class_238(pos).method_1014(24.0D),
            candidate -> anchor.equals(candidate.anchor())
        );
    }

    /**
     * Keeps at most one trainer per anchor: the first match is reused and every extra one gets
     * method_31472.
     */
    private static void sync(class_3218 level, class_2338 pos, String anchor, String trainerKey) {
        List<RocketTrainerEntity> trainers = nearby(level, pos, anchor);
        RocketTrainerEntity existing = trainers.isEmpty() ? null : trainers.get(0);
        for (int i = 1; i < trainers.size(); i++) {
            trainers.get(i).method_31472();
        }

        // The existing trainer is passed so findStand's collision test ignores it and its current
        // spot can pass.
        class_2338 stand = findStand(level, pos, existing);

        if (existing != null) {
            if (!trainerKey.equals(existing.trainer())) {
                existing.setTrainer(trainerKey);
            }
            if (existing.method_5797() == null || !displayName(trainerKey).equals(existing.method_5797().getString())) {
                existing.method_5665(class_2561.method_43470(displayName(trainerKey)));
            }
            existing.method_5614(0);
            // Moves the trainer only when its block position differs from the stand, and not when
            // findStand returned null.
            if (stand != null
                && (existing.method_24515().method_10263() != stand.method_10263() || existing.method_24515().method_10264() != stand.method_10264() || existing.method_24515().method_10260() != stand.method_10260())) {
                existing.method_5808(stand.method_10263() + 0.5D, stand.method_10264(), stand.method_10260() + 0.5D, 90.0F, 0.0F);
            }
            faceWithMarker(existing, level, pos);
            return;
        }

        // A new trainer is spawned only when a free stand exists. method_5883 may return null, and
        // then nothing is spawned.
        if (stand != null) {
            RocketTrainerEntity created = OdysseyEntities.ROCKET_TRAINER.method_5883(level);
            if (created != null) {
                created.setAnchor(anchor);
                created.setTrainer(trainerKey);
                created.method_5665(class_2561.method_43470(displayName(trainerKey)));
                created.method_5880(true);
                created.method_5614(0);
                created.method_5977(true);
                created.method_5684(true);
                created.method_5803(true);
                created.method_5971();
                created.method_5808(stand.method_10263() + 0.5D, stand.method_10264(), stand.method_10260() + 0.5D, 90.0F, 0.0F);
                faceWithMarker(created, level, pos);
                level.method_8649(created);
            }
        }
    }

    /**
     * Reuses the first trainer with this anchor and key within 24 blocks of the target spot, calls
     * method_31472 on duplicates, and creates one if none is found. Both paths set the position
     * and yaw on every call.
     */
    private static void syncBalloonTrainer(class_3218 level, String anchor, String trainerKey, double x, double y, double z, float yaw) {
        List<RocketTrainerEntity> matches = nearby(level, class_2338.method_49637(x, y, z), anchor)
            .stream()
            .filter(candidate -> trainerKey.equals(candidate.trainer()))
            .toList();
        RocketTrainerEntity trainer = matches.isEmpty() ? null : matches.get(0);
        for (int i = 1; i < matches.size(); i++) {
            matches.get(i).method_31472();
        }

        if (trainer == null) {
            trainer = OdysseyEntities.ROCKET_TRAINER.method_5883(level);
            if (trainer == null) return;

            trainer.setAnchor(anchor);
            trainer.setTrainer(trainerKey);
            trainer.method_5665(class_2561.method_43470(displayName(trainerKey)));
            trainer.method_5880(true);
            trainer.method_5977(true);
            trainer.method_5684(true);
            trainer.method_5803(true);
            trainer.method_5971();

            trainer.method_5814(x, y, z);
            trainer.method_36456(yaw);
            trainer.method_5847(yaw);
            level.method_8649(trainer);
        } else {
            trainer.method_5665(class_2561.method_43470(displayName(trainerKey)));
            trainer.method_5614(0);
            trainer.method_5977(true);
            trainer.method_5942().method_6340();

            trainer.method_5814(x, y, z);
            trainer.method_36456(yaw);
            trainer.method_5847(yaw);
        }
    }

    /**
     * Any unrecognised key, including "proton", shows as "Proton".
     */
    private static String displayName(String trainerKey) {
        return switch (trainerKey) {
            case "cliff" -> "Cliff";
            case "sierra" -> "Sierra";
            case "petrel" -> "Petrel";
            case "arlo" -> "Arlo";
            case "giovanni" -> "Giovanni";
            case "jessie" -> "Jessie";
            case "james" -> "James";
            default -> "Proton";
        };
    }

    private static String trainerSkin(RocketLeaderType leaderType) {
        return switch (leaderType) {
            case CLIFF -> "cliff";
            case SIERRA -> "sierra";
            // GRUNT and PROTON share the "proton" skin.
            case GRUNT -> "proton";
            case PROTON -> "proton";
            case PETREL -> "petrel";
            case ARLO -> "arlo";
            case GIOVANNI -> "giovanni";
            case JESSIE -> "jessie";
        };
    }

    private static void faceForward(RocketTrainerEntity trainer) {
        trainer.method_36456(90.0F);
        trainer.method_5847(90.0F);
        trainer.field_6283 = 90.0F;
        trainer.field_6220 = 90.0F;
        trainer.field_6259 = 90.0F;
    }

    /**
     * Reads the field_12481 property of the marker block, or uses field_11035 if the block has
     * none. The yaw is then written to both setters and to all three yaw fields so they agree.
     */
    private static void faceWithMarker(RocketTrainerEntity trainer, class_3218 level, class_2338 pos) {
        class_2680 state = level.method_8320(pos);
        class_2350 facing = state.method_28498(class_2741.field_12481)
            ? state.method_11654(class_2741.field_12481)
            : class_2350.field_11035;
        // Turn the trainer to face opposite the marker block's facing.
        float yaw = facing.method_10144() + 180.0F;
        trainer.method_36456(yaw);
        trainer.method_5847(yaw);
        trainer.field_6283 = yaw;
        trainer.field_6220 = yaw;
        trainer.field_6259 = yaw;
    }

    /**
     * Looks for a spot on the two sides of the marker (method_10170 and method_10160), one block
     * toward method_10153. Heights are tried in the order 0, +1, -1, +2, -2. The first side is
     * searched first, and the first spot that passes is returned.
     */
    private static class_2338 findStand(class_3218 level, class_2338 pos, RocketTrainerEntity trainer) {
        class_2680 state = level.method_8320(pos);
        class_2350 facing = state.method_28498(class_2741.field_12481)
            ? state.method_11654(class_2741.field_12481)
            : class_2350.field_11035;
        class_2350[] sides = {facing.method_10170(), facing.method_10160()};
        for (class_2350 side : sides) {
            class_2338 base = pos.method_10093(side).method_10093(facing.method_10153());
            for (int offset : new int[]{0, 1, -1, 2, -2}) {
                class_2338 candidate = base.method_10086(offset);
                // The candidate and the blocks above and below it must all be in loaded chunks
                // before their state is read.
                if (!level.method_8393(candidate.method_10263() >> 4, candidate.method_10260() >> 4)
                    || !level.method_8393(candidate.method_10084().method_10263() >> 4, candidate.method_10084().method_10260() >> 4)
                    || !level.method_8393(candidate.method_10074().method_10263() >> 4, candidate.method_10074().method_10260() >> 4)) {
                    continue;
                }
                double centerX = candidate.method_10263() + 0.5D;
                double centerZ = candidate.method_10260() + 0.5D;
                // A 0.6 by 1.95 box centred on the block must be free of collisions for the
                // trainer.
                class_238 box = new class_238(centerX - 0.3D, candidate.method_10264(), centerZ - 0.3D,
                    centerX + 0.3D, candidate.method_10264() + 1.95D, centerZ + 0.3D);
                // Both blocks must have a fluid state that passes method_15769, and the block
                // below must have a non-empty collision shape. It returns null if no spot
                // qualifies.
                if (level.method_8316(candidate).method_15769()
                    && level.method_8316(candidate.method_10084()).method_15769()
                    && level.method_8587(trainer, box)
                    && !level.method_8320(candidate.method_10074()).method_26220(level, candidate.method_10074()).method_1110()) {
                    return candidate;
                }
            }
        }
        return null;
    }

    /**
     * Scans the column at (floor x, floor z) from floor(baseY)+2 down to floor(baseY)-4. The first
     * block with a non-empty collision shape, or one passing method_26206 on field_11036, gives
     * its top, y + 1. For example, with baseY 64.7 the scan runs from 66 down to 60, and a hit at
     * 63 returns 64.0. If nothing is found, baseY is returned unchanged.
     */
    private static double findGroundY(class_3218 level, double x, double baseY, double z) {
        int bx = (int) Math.floor(x);
        int bz = (int) Math.floor(z);
        int startY = (int) Math.floor(baseY) + 2;
        int endY = (int) Math.floor(baseY) - 4;
        for (int y = startY; y >= endY; y--) {
            class_2338 pos = new class_2338(bx, y, bz);
            if (!level.method_8320(pos).method_26220(level, pos).method_1110()
                || level.method_8320(pos).method_26206(level, pos, class_2350.field_11036)) {
                return (double) (y + 1);
            }
        }
        return baseY;
    }
}
