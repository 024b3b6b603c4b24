/*
 * Runs one balloon encounter tied to a single player. spawnForPlayer places the balloon above that
 * player, draws a species, level and dialogue from the GRUNT roster, and turns the balloon music
 * on. Each method_5773 call first follows the player overhead, then searches for a spot near them
 * and descends to it. Once LANDED is set, the balloon hands off to RocketTrainerService. The seven
 * keyed values in field_6011 hold the shared state, read by the getters, openEncounter and
 * onVictory. Every ending goes through startRisingAway, which stops the music, removes the duo and
 * lets the balloon climb until it is removed.
 */
package com.renmerix.rocket;

import com.renmerix.arena.GlobalRaidService;
import com.renmerix.catalog.OdysseyItems;
import com.renmerix.core.RenmeRix;
import com.renmerix.core.OdysseyMessages;
import com.renmerix.entity.OdysseyEntities;
import com.renmerix.network.BalloonMusicPayload;
import com.renmerix.network.OpenRocketEncounterPayload;
import com.renmerix.shop.CoinEarnings;

import java.util.List;
import java.util.Random;
import java.util.UUID;

import net.fabricmc.fabric.api.networking.v1.ServerPlayNetworking;
import net.minecraft.class_1268;
import net.minecraft.class_1269;
import net.minecraft.class_1297;
import net.minecraft.class_1299;
import net.minecraft.class_1657;
import net.minecraft.class_1799;
import net.minecraft.class_1937;
import net.minecraft.class_2338;
import net.minecraft.class_2350;
import net.minecraft.class_238;
import net.minecraft.class_2398;
import net.minecraft.class_243;
import net.minecraft.class_2487;
import net.minecraft.class_2561;
import net.minecraft.class_2902;
import net.minecraft.class_2940;
import net.minecraft.class_2943;
import net.minecraft.class_2945;
import net.minecraft.class_3218;
import net.minecraft.class_3222;
import net.minecraft.class_3417;
import net.minecraft.class_3419;

public final class RocketBalloonEntity extends class_1297 {

    /**
     * Each key is registered on this class, and method_5693 gives its default, so a balloon never
     * passed to setLeaderData shows "Recluta Team GO Rocket" with a level 30 koffing.
     */
    private static final class_2940<String> LEADER_TYPE =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13326);
    private static final class_2940<String> LEADER_NAME =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13326);
    private static final class_2940<String> SHADOW_SPECIES =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13326);
    private static final class_2940<Integer> POKEMON_LEVEL =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13327);
    private static final class_2940<Boolean> DEFEATED =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> RISING_AWAY =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13323);
    private static final class_2940<Boolean> LANDED =
            class_2945.method_12791(RocketBalloonEntity.class, class_2943.field_13323);

    /**
     * Kept as a plain field rather than a keyed value, so it reaches the client only inside
     * OpenRocketEncounterPayload; method_5652 persists it.
     */
    private String dialogue = "¡Los Pokémon son herramientas para la dominación del mundo!";
    /**
     * While null, method_5773 finds no target and starts rising away on its first server-side
     * call.
     */
    private UUID targetPlayerUuid = null;
    private double anchorY = 0;
    /**
     * Advances on every method_5773 call, including calls made during a battle; the limits are 240
     * for the overhead phase and 7200 for expiry.
     */
    private int lifeTicks = 0;
    /**
     * Counts only calls made after RISING_AWAY is set; startRisingAway resets it, and more than
     * 120 removes the entity.
     */
    private int risingTicks = 0;
    /**
     * Up to and including this count the balloon only follows; past it the landing search begins.
     */
    private static final int OVERHEAD_TICKS = 240;
    /**
     * Fraction of the horizontal gap closed per call: a balloon 20 blocks off moves 0.9, so steps
     * shrink as it closes in.
     */
    private static final double FOLLOW_RATE = 0.045;
    private static final double VERTICAL_STEP = 0.12;
    /**
     * Block offsets from the player tried in order from landingSearchStart, wrapping around: a
     * ring at 5, diagonals at 4, then a ring at 7.
     */
    private static final int[][] LANDING_OFFSETS = {
            {5, 0}, {-5, 0}, {0, 5}, {0, -5}, {4, 4}, {-4, 4}, {4, -4}, {-4, -4},
            {7, 0}, {-7, 0}, {0, 7}, {0, -7}
    };
    /**
     * True only while landingX/Y/Z hold a spot accepted by findLandingTarget; cleared when the
     * path to that spot is blocked.
     */
    private boolean hasLandingTarget = false;
    /**
     * Advanced by one after a blocked path so the next search starts at a different offset; always
     * kept within 0..11.
     */
    private int landingSearchStart = 0;
    private double landingX;
    private double landingY;
    private double landingZ;
    /**
     * Set only by beginCrewReturn on a landed balloon; while true, method_5773 waits on
     * RocketTrainerService.returnBalloonDuo instead of moving.
     */
    private boolean crewReturning = false;
    private int crewReturnTicks = 0;

    public RocketBalloonEntity(class_1299<?> type, class_1937 world) {
        super(type, world);
        this.field_5960 = true;
    }

    public static RocketBalloonEntity spawnForPlayer(class_3222 player, RocketLeaderType leaderType) {
        class_3218 level = player.method_51469();
        RocketBalloonEntity balloon = new RocketBalloonEntity(OdysseyEntities.ROCKET_BALLOON, level);

        // (random - 0.5) * 6 falls in [-3, 3): a draw of 0.9 gives +2.4 blocks.
        double rx = player.method_23317() + (level.field_9229.method_43058() - 0.5) * 6;
        double rz = player.method_23321() + (level.field_9229.method_43058() - 0.5) * 6;
        double startY = player.method_23318() + 12.0;
        balloon.method_5814(rx, startY, rz);
        balloon.anchorY = startY;
        balloon.targetPlayerUuid = player.method_5667();

        RocketConfig cfg = RenmeRix.configService().config().rocket;
        RocketLeaderType type = RocketLeaderType.GRUNT;
        RocketRosterEntry entry = cfg.getRoster(type);
        Random rng = new Random();
        // The fallback list means pool.get never runs on an empty list.
        List<String> pool = entry.speciesPool == null || entry.speciesPool.isEmpty()
                ? List.of("koffing", "ekans", "meowth", "zubat", "machop")
                : entry.speciesPool;
        String shadowSpecies = pool.get(rng.nextInt(pool.size()));
        int minLevel = entry.minLevel;
        // Clamping keeps the bound passed to nextInt at 1 or more: min 20 with max 15 always gives
        // 20, while min 20 with max 25 gives 20..25.
        int maxLevel = Math.max(minLevel, entry.maxLevel);
        int pokemonLevel = minLevel + rng.nextInt(maxLevel - minLevel + 1);
        String dialogue = entry.dialogues == null || entry.dialogues.isEmpty()
                ? "¡Los Pokémon son herramientas para la dominación del mundo!"
                : entry.dialogues.get(rng.nextInt(entry.dialogues.size()));

        String leaderName = "Jessie y James";
        balloon.setLeaderData(type.name(), leaderName, shadowSpecies, pokemonLevel, dialogue);
        // setLeaderData runs before method_8649, so the keyed values are already in place when the
        // entity is added.
        level.method_8649(balloon);

        level.method_43128(null, player.method_23317(), player.method_23318(), player.method_23321(),
                class_3417.field_17266.comp_349(), class_3419.field_15248, 1.0F, 0.9F);
        // Paired with the false payload sent by stopBalloonMusic when the balloon rises away.
        ServerPlayNetworking.send(player, new BalloonMusicPayload(true));
        player.method_43496(OdysseyMessages.rocketBalloonDescended(leaderName));
        player.method_43496(OdysseyMessages.rocketBalloonHint());
        return balloon;
    }

    public void setLeaderData(String type, String name, String species, int level, String dialogue) {
        this.field_6011.method_12778(LEADER_TYPE, type);
        this.field_6011.method_12778(LEADER_NAME, name);
        this.field_6011.method_12778(SHADOW_SPECIES, species);
        this.field_6011.method_12778(POKEMON_LEVEL, level);
        this.dialogue = dialogue;
    }

    @Override
    protected void method_5693(class_2945.class_9222 builder) {
        builder.method_56912(LEADER_TYPE, "GRUNT");
        builder.method_56912(LEADER_NAME, "Recluta Team GO Rocket");
        builder.method_56912(SHADOW_SPECIES, "koffing");
        builder.method_56912(POKEMON_LEVEL, 30);
        builder.method_56912(DEFEATED, false);
        builder.method_56912(RISING_AWAY, false);
        builder.method_56912(LANDED, false);
    }

    @Override
    public void method_5773() {
        // The rising branch returns early. Each call it climbs 0.22 by setting its position
        // directly and emits particles server-side. It is removed after 120 calls or once it is 16
        // above method_31600.
        super.method_5773();
        lifeTicks++;
        boolean rising = this.field_6011.method_12789(RISING_AWAY);
        if (rising) {
            risingTicks++;
            this.method_18799(new class_243(0, 0.22, 0));
            this.method_5814(this.method_23317(), this.method_23318() + 0.22, this.method_23321());
            if (this.method_37908() instanceof class_3218 sl) {
                sl.method_14199(class_2398.field_17430, this.method_23317(), this.method_23318() - 0.5, this.method_23321(),
                        2, 0.2, 0.2, 0.2, 0.02);
            }
            if (risingTicks > 120 || this.method_23318() > this.method_37908().method_31600() + 16) {
                this.method_31472();
            }
            return;
        }

        // The order of checks matters: target validity first, then an active battle (which freezes
        // everything below), then expiry, crew return, landed, and finally flight.
        if (this.method_37908() instanceof class_3218 serverLevel) {
            class_3222 target = targetPlayerUuid == null ? null
                    : serverLevel.method_8503().method_3760().method_14602(targetPlayerUuid);
            // This check runs even during a battle, so losing the player, a world change or a
            // method_5858 value above 2304 always ends the encounter.
            if (target == null || target.method_37908() != serverLevel || target.method_5858(this) > 2304.0) {
                startRisingAway();
                return;
            }
            if (!RocketBalloonBattleService.active(this)) {
                // Expiry is checked only outside battle, so a balloon that passed 7200 during a
                // long battle rises as soon as the battle ends.
                if (lifeTicks > 7_200) { startRisingAway(); return; }
                if (crewReturning) {
                    crewReturnTicks++;
                    boolean exited = RocketTrainerService.returnBalloonDuo(serverLevel, this);
                    // The crew return ends when returnBalloonDuo reports an exit after at least 30
                    // calls, or after 120 calls in any case.
                    if ((exited && crewReturnTicks >= 30) || crewReturnTicks >= 120) startRisingAway();
                    return;
                }
                // A landed balloon never moves again; it only keeps the duo updated toward the
                // target.
                if (isLanded()) {
                    RocketTrainerService.updateBalloonDuo(serverLevel, this, target);
                    return;
                }
                // Bobbing of ±0.35 with a period of about 126 calls.
                double sine = Math.sin(lifeTicks * 0.05) * 0.35;
                double playerStandingY = target.method_23318();
                // Following continues after 240 calls whenever no landing target exists, so the
                // balloon keeps tracking the player while the search fails.
                if (lifeTicks <= OVERHEAD_TICKS || !hasLandingTarget) {
                    // Goal is 12 above the player plus the bob, capped so the top of the box stays
                    // 1 below method_31600; a player at y 64 gives 76±0.35.
                    double verticalGoal = Math.min(
                            serverLevel.method_31600() - this.method_17682() - 1.0,
                            playerStandingY + 12.0 + sine);
                    double x = this.method_23317() + (target.method_23317() - this.method_23317()) * FOLLOW_RATE;
                    double z = this.method_23321() + (target.method_23321() - this.method_23321()) * FOLLOW_RATE;
                    double y = moveToward(this.method_23318(), verticalGoal, VERTICAL_STEP);
                    // A blocked move is simply skipped, and the balloon holds still for that call.
                    if (clearAt(serverLevel, x, y, z)) this.method_5814(x, y, z);
                }
                if (lifeTicks > OVERHEAD_TICKS) {
                    // The search reruns when no spot is held or the player has drifted more than
                    // 36 (per method_5649) from the chosen spot.
                    if (!hasLandingTarget || target.method_5649(landingX, playerStandingY, landingZ) > 36.0)
                        hasLandingTarget = findLandingTarget(serverLevel, target);
                    if (hasLandingTarget) {
                        // Moves up to 0.15 on each horizontal axis and 0.12 vertically per call.
                        double x = moveToward(this.method_23317(), landingX, 0.15);
                        double y = moveToward(this.method_23318(), landingY, VERTICAL_STEP);
                        double z = moveToward(this.method_23321(), landingZ, 0.15);
                        if (clearAt(serverLevel, x, y, z)) {
                            this.method_5814(x, y, z);
                            // Within 0.15 on all axes it snaps to the exact spot, sets LANDED and
                            // syncs the duo there.
                            if (Math.abs(this.method_23317() - landingX) <= 0.15 && Math.abs(this.method_23318() - landingY) <= 0.15 && Math.abs(this.method_23321() - landingZ) <= 0.15) {
                                this.method_5814(landingX, landingY, landingZ);
                                this.field_6011.method_12778(LANDED, true);
                                RocketTrainerService.syncBalloonDuo(serverLevel, this);
                            }
                        } else { hasLandingTarget = false; landingSearchStart = (landingSearchStart + 1) % LANDING_OFFSETS.length; }
                    }
                }
            }
        }
    }

    /**
     * Clamps the remaining gap to ±step: from 10 toward 10.05 with step 0.12 it lands exactly on
     * 10.05, and toward 5 it gives 9.88.
     */
    private static double moveToward(double current, double target, double step) {
        return current + Math.max(-step, Math.min(step, target - current));
    }

    /**
     * Tries all 12 offsets from landingSearchStart and accepts the first column that is in a
     * loaded chunk, has its method_8624 height within 6 of the player and within world bounds, has
     * four supported corners and a clear box at the block centre. It writes landingX/Y/Z only on
     * success; on false it leaves them untouched.
     */
    private boolean findLandingTarget(class_3218 world, class_3222 player) {
        for (int i = 0; i < LANDING_OFFSETS.length; i++) {
            int[] offset = LANDING_OFFSETS[(landingSearchStart + i) % LANDING_OFFSETS.length];
            int x = player.method_24515().method_10263() + offset[0];
            int z = player.method_24515().method_10260() + offset[1];
            if (!world.method_8393(x >> 4, z >> 4)) continue;
            int y = world.method_8624(class_2902.class_2903.field_13203, x, z);
            // A player at y 64 with a column height of 71 differs by 7 and is rejected.
            if (Math.abs(y - player.method_23318()) > 6.0 || y < world.method_31607() + 1 || y + this.method_17682() >= world.method_31600()) continue;
            double centerX = x + 0.5;
            double centerZ = z + 0.5;
            // All four diagonal neighbours below the landing spot must have a sturdy top face
            boolean allSolid = true;
            for (int dx : new int[]{-1, 1}) for (int dz : new int[]{-1, 1}) {
                int cx = x + dx, cz = z + dz;
                // A corner in a chunk that fails method_8393 also counts as unsupported, so such
                // spots are never chosen.
                if (!world.method_8393(cx >> 4, cz >> 4) || !world.method_8320(new class_2338(cx, y - 1, cz)).method_26206(world, new class_2338(cx, y - 1, cz), class_2350.field_11036)) allSolid = false;
            }
            if (!allSolid) continue;
            if (clearAt(world, centerX, y, centerZ)) {
                this.landingX = centerX;
                this.landingY = y;
                this.landingZ = centerZ;
                return true;
            }
        }
        return false;
    }

    /**
     * Builds a box of method_17681 width centred on x and z, method_17682 tall from y. It is false
     * when either the min or max corner chunk fails method_8393; otherwise it returns method_8587.
     */
    private boolean clearAt(class_3218 world, double x, double y, double z) {
        double half = this.method_17681() / 2.0;
        class_238 box = new class_238(x - half, y, z - half, x + half, y + this.method_17682(), z + half);
        if (!world.method_8393((int) Math.floor(box.field_1323) >> 4, (int) Math.floor(box.field_1321) >> 4)
                || !world.method_8393((int) Math.floor(box.field_1320) >> 4, (int) Math.floor(box.field_1324) >> 4)) return false;
        return world.method_8587(this, box);
    }

    public boolean isTargetPlayer(class_3222 player) {
        // Also requires the same world, so a matching UUID in another dimension is rejected.
        return targetPlayerUuid != null && targetPlayerUuid.equals(player.method_5667()) && player.method_37908() == this.method_37908();
    }

    public UUID getTargetPlayerUuid() { return targetPlayerUuid; }

    /**
     * Static so any entity can be passed; non-balloons, a null target or an absent player send
     * nothing.
     */
    public static void stopBalloonMusic(class_1297 entity) {
        if (entity instanceof RocketBalloonEntity balloon
                && balloon.method_37908() instanceof class_3218 sl
                && balloon.targetPlayerUuid != null) {
            class_3222 player = sl.method_8503().method_3760().method_14602(balloon.targetPlayerUuid);
            if (player != null) ServerPlayNetworking.send(player, new BalloonMusicPayload(false));
        }
    }

    public void startRisingAway() {
        // Only the first call does the work, so repeated calls from several paths never resend the
        // stop payload or reset risingTicks.
        if (!this.field_6011.method_12789(RISING_AWAY)) {
            stopBalloonMusic(this);
            this.field_6011.method_12778(RISING_AWAY, true);
            this.risingTicks = 0;
            if (this.method_37908() instanceof class_3218 serverLevel)
                RocketTrainerService.removeBalloonDuo(serverLevel, this);
        }
    }

    public void beginCrewReturn() {
        // A crew return happens only for a landed, server-side balloon; otherwise the balloon
        // rises at once.
        if (isLanded() && method_37908() instanceof class_3218) { crewReturning = true; crewReturnTicks = 0; }
        else startRisingAway();
    }
    public boolean isLanded() { return this.field_6011.method_12789(LANDED); }
    public boolean isCrewReturning() { return crewReturning; }

    public void openEncounter(class_3222 player) {
        // Ignored during a crew return, for anyone other than the target, beyond 1024 per
        // method_5858, or while a battle is active.
        if (crewReturning || !isTargetPlayer(player)) return;
        if (player.method_5858(this) > 1024.0 || RocketBalloonBattleService.active(this)) return;
        boolean defeated = this.field_6011.method_12789(DEFEATED);
        ServerPlayNetworking.send(player, new OpenRocketEncounterPayload(
                this.method_5667().toString(),
                this.field_6011.method_12789(LEADER_TYPE),
                this.field_6011.method_12789(LEADER_NAME),
                dialogue,
                this.field_6011.method_12789(SHADOW_SPECIES),
                this.field_6011.method_12789(POKEMON_LEVEL),
                false, defeated));
        this.method_37908().method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(),
                class_3417.field_14792, class_3419.field_15248, 0.8F, 0.9F);
    }

    @Override
    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        // Client side returns field_5812 at once; the server always returns field_21466, whether
        // or not an encounter opened.
        if (this.method_37908().method_8608()) return class_1269.field_5812;
        if (player instanceof class_3222 sp) {
            openEncounter(sp);
        }
        return class_1269.field_21466;
    }

    void onVictory(class_3222 player) {
        // Checking isDefeated first keeps a second call from paying out twice.
        if (isDefeated() || !isTargetPlayer(player)) return;
        // When queueShadowReward refuses, nothing is changed, so the same balloon can be beaten
        // again once the pending reward is collected.
        if (!GlobalRaidService.queueShadowReward(player, getShadowSpecies())) {
            player.method_43496(class_2561.method_43470("Recoge tu recompensa pendiente antes de volver a combatir."));
            return;
        }
        // DEFEATED is set before startRisingAway so the flag is in place as the balloon leaves.
        this.field_6011.method_12778(DEFEATED, true);
        startRisingAway();
        class_1937 l = this.method_37908();
        l.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_15195, class_3419.field_15248, 1f, 1f);
        l.method_43128(null, this.method_23317(), this.method_23318(), this.method_23321(), class_3417.field_14917, class_3419.field_15248, 1f, 1.2f);
        if (l instanceof class_3218 sl) {
            sl.method_14199(class_2398.field_11221, this.method_23317(), this.method_23318(), this.method_23321(), 1, 0, 0, 0, 0);
            sl.method_14199(class_2398.field_11211, this.method_23317(), this.method_23318(), this.method_23321(), 30, 1, 1, 1, 0.2);
            consumeRadar(player);
            class_1799 reward = new class_1799(OdysseyItems.SUPER_MYSTERY_COMPONENT);
            // If the item does not fit the inventory, it is dropped instead.
            if (!player.method_31548().method_7394(reward)) player.method_7328(reward, false);
            CoinEarnings.earn(sl.method_8503(), player.method_5667(), 75);
            player.method_43496(OdysseyMessages.rocketBalloonDefeated(this.field_6011.method_12789(LEADER_NAME)));
            player.method_43496(OdysseyMessages.rocketBalloonRewards());
            player.method_43496(class_2561.method_43470("§5[Recompensa] §f¡Has obtenido un §dSuper Componente Misterioso§f!"));
            player.method_43496(class_2561.method_43470("El rescate se abrirá cuando haya un espacio disponible."));
        }
    }

    /**
     * Removes one item from the first slot holding ROCKET_RADAR; with none found it does nothing.
     */
    private static void consumeRadar(class_3222 player) {
        for (int i = 0; i < player.method_31548().method_5439(); i++) {
            class_1799 s = player.method_31548().method_5438(i);
            if (s.method_7909() == OdysseyItems.ROCKET_RADAR) { s.method_7934(1); return; }
        }
    }

    public String getLeaderType() { return this.field_6011.method_12789(LEADER_TYPE); }
    public String getLeaderName() { return this.field_6011.method_12789(LEADER_NAME); }
    public String getShadowSpecies() { return this.field_6011.method_12789(SHADOW_SPECIES); }
    public int getPokemonLevel() { return this.field_6011.method_12789(POKEMON_LEVEL); }
    public boolean isDefeated() { return this.field_6011.method_12789(DEFEATED); }
    public boolean isRisingAway() { return this.field_6011.method_12789(RISING_AWAY); }
    public int getRisingTicks() { return risingTicks; }

    @Override
    protected void method_5749(class_2487 nbt) {
        // Absent keys leave the current keyed values, while LEADER_NAME is always set to the fixed
        // name.
        if (nbt.method_10545("LeaderType")) this.field_6011.method_12778(LEADER_TYPE, nbt.method_10558("LeaderType"));
        this.field_6011.method_12778(LEADER_NAME, "Jessie y James");
        if (nbt.method_10545("ShadowSpecies")) this.field_6011.method_12778(SHADOW_SPECIES, nbt.method_10558("ShadowSpecies"));
        if (nbt.method_10545("PokemonLevel")) this.field_6011.method_12778(POKEMON_LEVEL, nbt.method_10550("PokemonLevel"));
        if (nbt.method_10545("Defeated")) this.field_6011.method_12778(DEFEATED, nbt.method_10577("Defeated"));
        if (nbt.method_10545("RisingAway")) this.field_6011.method_12778(RISING_AWAY, nbt.method_10577("RisingAway"));
        this.crewReturning = nbt.method_10577("CrewReturning");
        this.crewReturnTicks = Math.max(0, nbt.method_10550("CrewReturnTicks"));
        if (nbt.method_10545("Dialogue")) dialogue = nbt.method_10558("Dialogue");
        if (nbt.method_10545("LifeTicks")) lifeTicks = nbt.method_10550("LifeTicks");
        if (nbt.method_10545("AnchorY")) anchorY = nbt.method_10574("AnchorY");
        if (nbt.method_25928("TargetPlayer")) targetPlayerUuid = nbt.method_25926("TargetPlayer");
        this.field_6011.method_12778(LANDED, nbt.method_10577("Landed"));
        this.hasLandingTarget = nbt.method_10577("HasLandingTarget");
        // floorMod keeps a stored value within 0..11 even when it is negative: -1 becomes 11.
        this.landingSearchStart = Math.floorMod(nbt.method_10550("LandingSearchStart"), LANDING_OFFSETS.length);
        // Landing coordinates are read only when the flag is set, matching how method_5652 writes
        // them.
        if (hasLandingTarget) { landingX = nbt.method_10574("LandingX"); landingY = nbt.method_10574("LandingY"); landingZ = nbt.method_10574("LandingZ"); }
    }

    @Override
    protected void method_5652(class_2487 nbt) {
        nbt.method_10582("LeaderType", this.field_6011.method_12789(LEADER_TYPE));
        nbt.method_10582("LeaderName", this.field_6011.method_12789(LEADER_NAME));
        nbt.method_10582("ShadowSpecies", this.field_6011.method_12789(SHADOW_SPECIES));
        nbt.method_10569("PokemonLevel", this.field_6011.method_12789(POKEMON_LEVEL));
        nbt.method_10556("Defeated", this.field_6011.method_12789(DEFEATED));
        nbt.method_10556("RisingAway", this.field_6011.method_12789(RISING_AWAY));
        nbt.method_10556("CrewReturning", crewReturning);
        nbt.method_10569("CrewReturnTicks", crewReturnTicks);
        nbt.method_10582("Dialogue", dialogue);
        nbt.method_10569("LifeTicks", lifeTicks);
        nbt.method_10549("AnchorY", anchorY);
        nbt.method_10556("Landed", isLanded());
        nbt.method_10556("HasLandingTarget", hasLandingTarget);
        nbt.method_10569("LandingSearchStart", landingSearchStart);
        if (hasLandingTarget) { nbt.method_10549("LandingX", landingX); nbt.method_10549("LandingY", landingY); nbt.method_10549("LandingZ", landingZ); }
        // Written only when non-null, so a balloon saved without a target reloads with a null
        // target and rises away.
        if (targetPlayerUuid != null) nbt.method_25927("TargetPlayer", targetPlayerUuid);
    }
}
