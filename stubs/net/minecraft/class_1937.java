// Stand-in for Minecraft's World (class_1937): block states, block entities and entities by position, kept in
// chunks; time, game rules, random; sounds and particles are only recorded (see effects()).
// A chunk is loaded when something loads it (setBlockState, getChunk, spawnEntity) or when a player is within
// VIEW_DISTANCE chunks; reads (getBlockState, getBlockEntity) never load. Block height is -64..319.
// Subclasses: the server world (class_3218) and the client's world (constructed with isClient = true).
package net.minecraft;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.UUID;
import java.util.function.Predicate;

import net.minecraft.server.MinecraftServer;

public abstract class class_1937 implements class_1936 {
    public static final class_5321<class_1937> field_25179 = key("overworld");
    /** Chunks within this distance of a player are loaded. */
    public static final int VIEW_DISTANCE = 10;
    private static final int BOTTOM_Y = -64;
    private static final int HEIGHT = 384;
    private static final int MAX_EFFECTS = 256;
    private static final int MAX_NEIGHBOR_UPDATE_DEPTH = 512;

    public final class_5819 field_9229 = class_5819.method_43047();
    public final boolean field_9236;
    private final class_5321<class_1937> registryKey;
    private final class_1928 gameRules = new class_1928();
    private final Map<Long, class_2818> chunks = new HashMap<>();
    private final Set<Long> loadedChunks = new HashSet<>();
    private final Map<UUID, class_1297> entities = new LinkedHashMap<>();
    private final Map<Long, Ticker<?>> tickers = new LinkedHashMap<>();
    private final List<ScheduledTick> scheduledTicks = new ArrayList<>();
    private final List<String> effects = new ArrayList<>();
    private long time;
    private int neighborUpdateDepth;

    protected class_1937(class_5321<class_1937> registryKey, boolean isClient) {
        this.registryKey = registryKey;
        this.field_9236 = isClient;
    }

    /** A client-side overworld. */
    protected class_1937() {
        this(field_25179, true);
    }

    private static class_5321<class_1937> key(String name) {
        return class_5321.method_29179(class_7924.field_41223, class_2960.method_60656(name));
    }

    // ---- world facts ----

    /** isClient. */
    public boolean method_8608() {
        return field_9236;
    }

    /** getRegistryKey. */
    public class_5321<class_1937> method_27983() {
        return registryKey;
    }

    /** getServer: null outside a server world. */
    public MinecraftServer method_8503() {
        return null;
    }

    /** getRegistryManager: the server's, or the static registries. */
    public class_5455 method_30349() {
        MinecraftServer server = method_8503();
        return server != null ? server.method_30611() : class_5455.field_40585;
    }

    /** getTime: world ticks so far. */
    public long method_8510() {
        return time;
    }

    /** Advances the world time by one tick. */
    protected void advanceTime() {
        time++;
    }

    /** getRandom. */
    public class_5819 method_8409() {
        return field_9229;
    }

    /** getGameRules. */
    public class_1928 method_8450() {
        return gameRules;
    }

    /** getBottomY. */
    public int method_31607() {
        // Fixed at -64, with a height of 384, for every world here; in Minecraft the dimension
        // type sets the bottom and the height.
        return BOTTOM_Y;
    }

    /** getTopY: one above the highest block y. */
    public int method_31600() {
        return BOTTOM_Y + HEIGHT;
    }

    private boolean outOfHeight(class_2338 pos) {
        return pos.method_10264() < method_31607() || pos.method_10264() >= method_31600();
    }

    // ---- chunks ----

    /** The chunk's data, loaded or not (made empty on first use). Tests use it to set structure starts. */
    public class_2818 chunkAt(int chunkX, int chunkZ) {
        return chunks.computeIfAbsent(class_1923.method_8331(chunkX, chunkZ), k -> new class_2818(this, new class_1923(chunkX, chunkZ)));
    }

    /** Loads a chunk (the server world fires the chunk load event the first time) and returns it. */
    public class_2818 loadChunk(int chunkX, int chunkZ) {
        class_2818 chunk = chunkAt(chunkX, chunkZ);
        if (loadedChunks.add(class_1923.method_8331(chunkX, chunkZ))) {
            onChunkLoaded(chunk);
        }
        return chunk;
    }

    /** Unloads a chunk; its data stays and comes back when it loads again. */
    public void unloadChunk(int chunkX, int chunkZ) {
        loadedChunks.remove(class_1923.method_8331(chunkX, chunkZ));
    }

    protected void onChunkLoaded(class_2818 chunk) {
    }

    /** Loads the chunks within VIEW_DISTANCE of each player of this world. */
    protected void loadChunksNearPlayers() {
        for (class_1657 player : method_18456()) {
            int centerX = player.method_31477() >> 4;
            int centerZ = player.method_31479() >> 4;
            for (int x = centerX - VIEW_DISTANCE; x <= centerX + VIEW_DISTANCE; x++) {
                for (int z = centerZ - VIEW_DISTANCE; z <= centerZ + VIEW_DISTANCE; z++) {
                    loadChunk(x, z);
                }
            }
        }
    }

    private boolean nearPlayer(int chunkX, int chunkZ) {
        for (class_1657 player : method_18456()) {
            if (Math.abs((player.method_31477() >> 4) - chunkX) <= VIEW_DISTANCE
                    && Math.abs((player.method_31479() >> 4) - chunkZ) <= VIEW_DISTANCE) {
                return true;
            }
        }
        return false;
    }

    /** isChunkLoaded(chunkX, chunkZ). */
    public boolean method_8393(int chunkX, int chunkZ) {
        if (loadedChunks.contains(class_1923.method_8331(chunkX, chunkZ))) {
            return true;
        }
        // Unlike Minecraft, where this check never loads anything, a chunk near a player is loaded
        // here as a side effect, which can fire the server world's chunk load event.
        if (nearPlayer(chunkX, chunkZ)) {
            loadChunk(chunkX, chunkZ);
            return true;
        }
        return false;
    }

    /** isChunkLoaded(pos). */
    public boolean method_22340(class_2338 pos) {
        return method_8393(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    /** isPosLoaded(pos). */
    public boolean method_8477(class_2338 pos) {
        return method_22340(pos);
    }

    /** getChunk(chunkX, chunkZ): loads it. */
    public class_2818 method_8497(int chunkX, int chunkZ) {
        return loadChunk(chunkX, chunkZ);
    }

    /** getChunk(pos): loads it. */
    public class_2818 method_22350(class_2338 pos) {
        return loadChunk(pos.method_10263() >> 4, pos.method_10260() >> 4);
    }

    private class_2818 existingChunk(class_2338 pos) {
        return chunks.get(class_1923.method_8331(pos.method_10263() >> 4, pos.method_10260() >> 4));
    }

    // ---- blocks ----

    @Override
    public class_2680 method_8320(class_2338 pos) {
        class_2818 chunk = existingChunk(pos);
        // Positions outside the height range give plain air here, while Minecraft gives void air
        // for them.
        return chunk == null || outOfHeight(pos) ? class_2246.field_10124.method_9564() : chunk.method_8320(pos);
    }

    @Override
    public class_2586 method_8321(class_2338 pos) {
        class_2818 chunk = existingChunk(pos);
        return chunk == null ? null : chunk.method_8321(pos);
    }

    /** setBlockState(pos, state): flags 3. */
    public boolean method_8501(class_2338 pos, class_2680 state) {
        return method_8652(pos, state, 3);
    }

    /**
     * setBlockState(pos, state, flags): loads the chunk, stores the state and, on the server, calls the old block's
     * onStateReplaced and the new block's onBlockAdded (flag 64 means moved). Then the new block's block entity is
     * created (BlockEntityProvider.createBlockEntity) or, if one is there, given the new state. With flag 1 the six
     * neighbours get neighborUpdate. False if nothing changed or the position is outside the height range.
     */
    public boolean method_8652(class_2338 pos, class_2680 state, int flags) {
        if (outOfHeight(pos)) {
            return false;
        }
        class_2338 at = pos.method_10062();
        class_2818 chunk = method_22350(at);
        class_2680 old = chunk.method_8320(at);
        if (old == state) {
            return false;
        }
        chunk.putState(at, state);
        boolean moved = (flags & 64) != 0;
        if (!field_9236) {
            old.method_26204().method_9536(old, this, at, state, moved);
        } else if (!old.method_27852(state.method_26204()) && old.method_31709()) {
            method_8544(at);
        }
        if (!field_9236) {
            state.method_26204().method_9615(state, this, at, old, moved);
        }
        if (state.method_31709() && method_8320(at) == state) {
            class_2586 blockEntity = chunk.method_8321(at);
            if (blockEntity == null) {
                blockEntity = ((class_2343) state.method_26204()).method_10123(at, state);
                if (blockEntity != null) {
                    method_8438(blockEntity);
                }
            } else {
                blockEntity.method_31664(state);
                bindTicker(blockEntity);
            }
        }
        // Only flags 1 and 64 are read here. Flag 2 and the other bits do nothing, whereas
        // Minecraft uses flag 2 to send the change to clients and reads further bits as well.
        if ((flags & 1) != 0 && !field_9236) {
            updateNeighbors(at, old.method_26204());
        }
        return true;
    }

    /** Calls neighborUpdate on the six blocks around pos (flag 1 of setBlockState). */
    private void updateNeighbors(class_2338 pos, class_2248 sourceBlock) {
        // Neighbour updates recurse directly here, and anything past 512 nested levels is silently
        // dropped. Minecraft queues them through its neighbour updater, limited by the
        // maxChainedNeighborUpdates game rule.
        if (neighborUpdateDepth >= MAX_NEIGHBOR_UPDATE_DEPTH) {
            return;
        }
        neighborUpdateDepth++;
        try {
            for (class_2350 direction : class_2350.values()) {
                class_2338 neighbor = pos.method_10093(direction);
                class_2680 state = method_8320(neighbor);
                if (!state.method_26215()) {
                    state.method_26204().method_9612(state, this, neighbor, sourceBlock, pos, false);
                }
            }
        } finally {
            neighborUpdateDepth--;
        }
    }

    /** removeBlock(pos, move): sets air (flags 3, plus 64 when moved). */
    public boolean method_8650(class_2338 pos, boolean move) {
        // Always sets air, where Minecraft sets the block of the fluid at pos, so removing a
        // waterlogged block leaves water in Minecraft.
        return method_8652(pos, class_2246.field_10124.method_9564(), 3 | (move ? 64 : 0));
    }

    /** breakBlock(pos, drop, breaker): sets air; drops are not simulated. False if there was only air. */
    public boolean method_8651(class_2338 pos, boolean drop, class_1297 breaker) {
        // This also always ends in air and records no break effect, while Minecraft leaves the
        // fluid's block and plays the break particles and sound.
        if (method_8320(pos).method_26215()) {
            return false;
        }
        return method_8650(pos, false);
    }

    /** addBlockEntity: only where the block has a block entity; replaces any entity already there. */
    public void method_8438(class_2586 blockEntity) {
        class_2338 pos = blockEntity.method_11016();
        if (!method_8320(pos).method_31709()) {
            return;
        }
        class_2818 chunk = method_22350(pos);
        class_2586 previous = chunk.method_8321(pos);
        if (previous != null && previous != blockEntity) {
            previous.method_11012();
        }
        blockEntity.method_31662(this);
        blockEntity.method_10996();
        chunk.putBlockEntity(blockEntity);
        bindTicker(blockEntity);
    }

    /** removeBlockEntity. */
    public void method_8544(class_2338 pos) {
        class_2818 chunk = existingChunk(pos);
        class_2586 removed = chunk == null ? null : chunk.removeBlockEntity(pos);
        if (removed != null) {
            removed.method_11012();
        }
        tickers.remove(pos.method_10063());
    }

    private void bindTicker(class_2586 blockEntity) {
        long key = blockEntity.method_11016().method_10063();
        class_2680 state = blockEntity.method_11010();
        class_5558<?> ticker = state.method_26204() instanceof class_2343 provider
                ? tickerFor(provider, state, blockEntity.method_11017()) : null;
        if (ticker == null) {
            tickers.remove(key);
        } else {
            tickers.put(key, new Ticker<>(blockEntity, ticker));
        }
    }

    @SuppressWarnings({"unchecked", "rawtypes"})
    private class_5558<?> tickerFor(class_2343 provider, class_2680 state, class_2591 type) {
        return provider.method_31645(this, state, type);
    }

    /** Runs the ticker of every ticking block entity that is still in place. */
    protected void tickBlockEntities() {
        for (Ticker<?> ticker : new ArrayList<>(tickers.values())) {
            class_2586 blockEntity = ticker.blockEntity;
            if (!blockEntity.method_11015() && method_8321(blockEntity.method_11016()) == blockEntity) {
                ticker.run(this);
            }
        }
    }

    private record Ticker<T extends class_2586>(class_2586 blockEntity, class_5558<T> ticker) {
        @SuppressWarnings("unchecked")
        void run(class_1937 world) {
            ticker.method_31663(world, blockEntity.method_11016(), blockEntity.method_11010(), (T) blockEntity);
        }
    }

    /** updateListeners: tells clients a block changed; nothing to do here. */
    public void method_8413(class_2338 pos, class_2680 oldState, class_2680 newState, int flags) {
    }

    /** canPlayerModifyAt: there is no world border or spawn protection here. */
    public boolean method_8505(class_1657 player, class_2338 pos) {
        return !outOfHeight(pos);
    }

    /** isReceivingRedstonePower: there is no redstone here. */
    public boolean method_49803(class_2338 pos) {
        return false;
    }

    /** scheduleBlockTick: the block's scheduledTick runs after delay ticks if the block is still there. */
    public void method_39279(class_2338 pos, class_2248 block, int delay) {
        class_2338 at = pos.method_10062();
        for (ScheduledTick tick : scheduledTicks) {
            if (tick.pos.equals(at) && tick.block == block) {
                return;
            }
        }
        scheduledTicks.add(new ScheduledTick(at, block, time + Math.max(1, delay)));
    }

    /** Runs the scheduled block ticks that are due (only the server world calls this). */
    protected void runScheduledTicks(class_3218 world) {
        List<ScheduledTick> due = new ArrayList<>();
        for (Iterator<ScheduledTick> it = scheduledTicks.iterator(); it.hasNext();) {
            ScheduledTick tick = it.next();
            if (tick.time <= time) {
                due.add(tick);
                it.remove();
            }
        }
        for (ScheduledTick tick : due) {
            class_2680 state = method_8320(tick.pos);
            if (state.method_27852(tick.block)) {
                tick.block.method_9588(state, world, tick.pos, field_9229);
            }
        }
    }

    private record ScheduledTick(class_2338 pos, class_2248 block, long time) {
    }

    /** getTopY(heightmap, x, z): one above the highest non-air block of the column, or the bottom. */
    public int method_8624(class_2902.class_2903 heightmap, int x, int z) {
        class_2818 chunk = chunks.get(class_1923.method_8331(x >> 4, z >> 4));
        // The heightmap type is ignored and every kind counts any non-air block, whereas
        // Minecraft's heightmaps differ; for example, MOTION_BLOCKING passes over blocks that do
        // not block motion.
        return chunk == null ? method_31607() : Math.max(method_31607(), chunk.topY(x, z) + 1);
    }

    /** isSpaceEmpty(entity, box): no block's collision shape overlaps the box. */
    public boolean method_8587(class_1297 entity, class_238 box) {
        // Only block shapes in chunks that already exist are checked, and the entity argument is
        // unused; Minecraft also counts colliding entities and the world border.
        int minX = (int) Math.floor(box.field_1323) >> 4;
        int maxX = (int) Math.floor(box.field_1320) >> 4;
        int minZ = (int) Math.floor(box.field_1321) >> 4;
        int maxZ = (int) Math.floor(box.field_1324) >> 4;
        for (int cx = minX; cx <= maxX; cx++) {
            for (int cz = minZ; cz <= maxZ; cz++) {
                class_2818 chunk = chunks.get(class_1923.method_8331(cx, cz));
                if (chunk != null && chunk.collides(box)) {
                    return false;
                }
            }
        }
        return true;
    }

    // ---- entities ----

    /**
     * spawnEntity: adds the entity to this world (false if it is removed or an entity with its UUID is already
     * here). Players are kept by the server's player manager, not here.
     */
    public boolean method_8649(class_1297 entity) {
        if (entity == null || entity.method_31481()) {
            return false;
        }
        if (entity instanceof class_1657) {
            return true;
        }
        class_1297 present = entities.get(entity.method_5667());
        if (present != null && present != entity && !present.method_31481()) {
            return false;
        }
        if (present == entity) {
            return false;
        }
        if (entity.method_37908() != this) {
            entity.setWorld(this);
        }
        entities.put(entity.method_5667(), entity);
        loadChunk(entity.method_31477() >> 4, entity.method_31479() >> 4);
        onEntityAdded(entity);
        return true;
    }

    protected void onEntityAdded(class_1297 entity) {
    }

    /** The entities stored in this world object (including ones that moved elsewhere or were removed). */
    final Iterable<class_1297> storedEntities() {
        return new ArrayList<>(entities.values());
    }

    /** Every entity now in this world and not removed, players included. */
    protected List<class_1297> loadedEntities() {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : entities.values()) {
            if (!entity.method_31481() && entity.method_37908() == this) {
                result.add(entity);
            }
        }
        return result;
    }

    /** Ticks every non-player entity of this world, then forgets removed ones and ones that left. */
    protected void tickEntities() {
        for (class_1297 entity : loadedEntities()) {
            if (!(entity instanceof class_1657) && !entity.method_31481() && entity.method_37908() == this) {
                entity.method_5773();
            }
        }
        entities.values().removeIf(entity -> entity.method_31481() || entity.method_37908() != this);
    }

    /** getEntityById. */
    public class_1297 method_8469(int id) {
        for (class_1297 entity : loadedEntities()) {
            if (entity.method_5628() == id) {
                return entity;
            }
        }
        return null;
    }

    /** getEntitiesByClass(class, box, predicate). */
    public <T extends class_1297> List<T> method_8390(Class<T> type, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : loadedEntities()) {
            if (type.isInstance(entity) && entity.method_5829().method_994(box)) {
                T typed = type.cast(entity);
                if (predicate.test(typed)) {
                    result.add(typed);
                }
            }
        }
        return result;
    }

    /** getEntitiesByType(entityType, box, predicate). */
    public <T extends class_1297> List<T> method_18023(class_1299<T> entityType, class_238 box, Predicate<? super T> predicate) {
        List<T> result = new ArrayList<>();
        for (class_1297 entity : loadedEntities()) {
            if (entity.method_5864() == entityType && entity.method_5829().method_994(box)) {
                @SuppressWarnings("unchecked")
                T typed = (T) entity;
                if (predicate.test(typed)) {
                    result.add(typed);
                }
            }
        }
        return result;
    }

    /** getOtherEntities(except, box, predicate). */
    public List<class_1297> method_8333(class_1297 except, class_238 box, Predicate<? super class_1297> predicate) {
        List<class_1297> result = new ArrayList<>();
        for (class_1297 entity : loadedEntities()) {
            if (entity != except && entity.method_5829().method_994(box) && predicate.test(entity)) {
                result.add(entity);
            }
        }
        return result;
    }

    /** getPlayers: the players in this world. */
    public List<? extends class_1657> method_18456() {
        List<class_1657> players = new ArrayList<>();
        for (class_1297 entity : loadedEntities()) {
            if (entity instanceof class_1657 player) {
                players.add(player);
            }
        }
        return players;
    }

    /** getClosestPlayer(x, y, z, maxDistance, ignoreCreative): within maxDistance (any distance if negative). */
    public class_1657 method_18459(double x, double y, double z, double maxDistance, boolean ignoreCreative) {
        class_1657 closest = null;
        double best = Double.MAX_VALUE;
        for (class_1657 player : method_18456()) {
            // Spectators are not skipped here, while Minecraft always leaves them out and, with
            // ignoreCreative, creative players too.
            if (ignoreCreative && player.method_7337()) {
                continue;
            }
            double dx = player.method_23317() - x;
            double dy = player.method_23318() - y;
            double dz = player.method_23321() - z;
            double distance = dx * dx + dy * dy + dz * dz;
            if ((maxDistance < 0.0 || distance < maxDistance * maxDistance) && distance < best) {
                best = distance;
                closest = player;
            }
        }
        return closest;
    }

    // ---- sounds and particles (recorded only) ----

    /** What sounds and particles were played here, newest last (at most MAX_EFFECTS kept). */
    public List<String> effects() {
        return Collections.unmodifiableList(effects);
    }

    protected void recordEffect(String effect) {
        effects.add(effect);
        if (effects.size() > MAX_EFFECTS) {
            effects.remove(0);
        }
    }

    /** playSound(except, pos, sound, category, volume, pitch). */
    public void method_8396(class_1657 except, class_2338 pos, class_3414 sound, class_3419 category, float volume, float pitch) {
        recordEffect("sound " + sound.method_14833() + " at " + pos.method_23854());
    }

    /** playSound(except, x, y, z, sound, category, volume, pitch). */
    public void method_43128(class_1657 except, double x, double y, double z, class_3414 sound, class_3419 category, float volume,
            float pitch) {
        recordEffect("sound " + sound.method_14833() + " at " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z));
    }

    /** addParticle: client-side particles; recorded. */
    public void method_8406(class_2394 particle, double x, double y, double z, double velocityX, double velocityY, double velocityZ) {
        recordEffect("particle " + particleName(particle) + " at " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", " + (int) Math.floor(z));
    }

    protected static String particleName(class_2394 particle) {
        if (particle instanceof class_2396<?> type) {
            class_2960 id = class_7923.field_41180.method_10221(type);
            if (id != null) {
                return id.toString();
            }
        }
        return String.valueOf(particle);
    }

    @Override
    public String toString() {
        return getClass().getSimpleName() + "[" + registryKey.method_29177() + "]";
    }
}
