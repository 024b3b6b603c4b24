// Stand-in for Minecraft's ServerWorld (class_3218): a world of the integrated server.
// The launcher makes one per dimension with new class_3218(server, key, dimensionDir), where dimensionDir is the
// dimension's folder (the world folder for the overworld); persistent states are saved under dimensionDir/data.
// It calls method_18765 (tick) once per server tick and save() when the server saves.
// Players are the server's online players whose world is this one. Loading a chunk fires Fabric's CHUNK_LOAD,
// adding an entity fires ENTITY_LOAD.
package net.minecraft;

import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.UUID;
import java.util.function.BooleanSupplier;
import java.util.function.Predicate;

import net.fabricmc.fabric.api.event.lifecycle.v1.ServerChunkEvents;
import net.fabricmc.fabric.api.event.lifecycle.v1.ServerEntityEvents;
import net.minecraft.server.MinecraftServer;

public class class_3218 extends class_1937 {
    private final MinecraftServer server;
    private final class_26 persistentStateManager;
    private final class_3215 chunkManager = new class_3215(this);
    /**
     * The spawn is fixed at 0, 64, 0 with no setter, while Minecraft reads it from the world's
     * properties.
     */
    private class_2338 spawnPos = new class_2338(0, 64, 0);

    public class_3218(MinecraftServer server, class_5321<class_1937> registryKey, Path dimensionDir) {
        super(registryKey, false);
        this.server = server;
        this.persistentStateManager = new class_26(dimensionDir.resolve("data"), method_30349());
    }

    @Override
    public MinecraftServer method_8503() {
        return server;
    }

    /** getChunkManager. */
    public class_3215 method_14178() {
        return chunkManager;
    }

    /** getPersistentStateManager. */
    public class_26 method_17983() {
        return persistentStateManager;
    }

    /** getSpawnPos. */
    public class_2338 method_43126() {
        return spawnPos;
    }

    /** One world tick: time, chunks near players, scheduled block ticks, block entities, entities. */
    public void method_18765(BooleanSupplier shouldKeepTicking) {
        advanceTime();
        loadChunksNearPlayers();
        runScheduledTicks(this);
        tickBlockEntities();
        tickEntities();
    }

    /** Saves the persistent states (what the server's save does for this world). */
    public void save() {
        persistentStateManager.method_125();
    }

    @Override
    protected void onChunkLoaded(class_2818 chunk) {
        ServerChunkEvents.CHUNK_LOAD.invoker().onChunkLoad(this, chunk);
    }

    @Override
    protected void onEntityAdded(class_1297 entity) {
        ServerEntityEvents.ENTITY_LOAD.invoker().onLoad(entity, this);
    }

    /** Entities of every world of the server that are now in this one, plus this world's players. */
    @Override
    protected List<class_1297> loadedEntities() {
        List<class_1297> result = new ArrayList<>(super.loadedEntities());
        for (class_3218 other : server == null ? List.<class_3218>of() : server.method_3738()) {
            if (other != this) {
                for (class_1297 entity : other.storedEntities()) {
                    if (!entity.method_31481() && entity.method_37908() == this && !result.contains(entity)) {
                        result.add(entity);
                    }
                }
            }
        }
        result.addAll(method_18456());
        return result;
    }

    /** getPlayers: the online players in this world. */
    @Override
    public List<class_3222> method_18456() {
        List<class_3222> players = new ArrayList<>();
        if (server == null) {
            return players;
        }
        for (class_3222 player : server.method_3760().method_14571()) {
            if (player.method_37908() == this && !player.method_31481()) {
                players.add(player);
            }
        }
        return players;
    }

    /** getPlayers(predicate). */
    public List<class_3222> method_18766(Predicate<? super class_3222> predicate) {
        List<class_3222> players = new ArrayList<>();
        for (class_3222 player : method_18456()) {
            if (predicate.test(player)) {
                players.add(player);
            }
        }
        return players;
    }

    /** getEntity(uuid), or null. */
    public class_1297 method_14190(UUID uuid) {
        for (class_1297 entity : loadedEntities()) {
            if (entity.method_5667().equals(uuid)) {
                return entity;
            }
        }
        return null;
    }

    /** iterateEntities. */
    public Iterable<class_1297> method_27909() {
        return loadedEntities();
    }

    /** spawnParticles: recorded; returns how many players would see them. */
    public <T extends class_2394> int method_14199(T particle, double x, double y, double z, int count, double deltaX, double deltaY,
            double deltaZ, double speed) {
        recordEffect("particles " + particleName(particle) + " x" + count + " at " + (int) Math.floor(x) + ", " + (int) Math.floor(y) + ", "
                + (int) Math.floor(z));
        // Every player of this world is counted however far away, while Minecraft counts only
        // those near enough to be sent the particle packet.
        return method_18456().size();
    }
}
