// Stand-in for Minecraft's Entity (class_1297): UUID, position, rotation, velocity, world, custom name,
// command tags, tracked data and the removed flag, kept as plain fields.
package net.minecraft;

import java.util.LinkedHashSet;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import net.minecraft.server.MinecraftServer;

public abstract class class_1297 {
    private static final AtomicInteger NEXT_ID = new AtomicInteger(1);

    protected final class_2945 field_6011;
    public int field_6012;
    public float field_6017;
    public boolean field_5960;

    private final class_1299<?> type;
    private class_1937 world;
    private int id = NEXT_ID.getAndIncrement();
    private UUID uuid = UUID.randomUUID();
    private double x;
    private double y;
    private double z;
    private float yaw;
    private float pitch;
    private class_243 velocity;
    private class_238 box;
    private class_2561 customName;
    private final Set<String> commandTags = new LinkedHashSet<>();
    private boolean removed;
    private boolean onGround;
    private boolean sneaking;
    private boolean noGravity;
    private boolean invulnerable;
    private boolean silent;
    private boolean customNameVisible;

    public class_1297(class_1299<?> type, class_1937 world) {
        this.type = type;
        this.world = world;
        this.velocity = new class_243(0, 0, 0);
        class_2945.class_9222 builder = new class_2945.class_9222(this);
        method_5693(builder);
        this.field_6011 = builder.method_56911();
        updateBox();
    }

    protected abstract void method_5693(class_2945.class_9222 builder);

    protected abstract void method_5749(class_2487 nbt);

    protected abstract void method_5652(class_2487 nbt);

    public void method_5674(class_2940<?> data) {
    }

    public int method_5628() {
        return id;
    }

    public class_1299<?> method_5864() {
        return type;
    }

    public class_2945 method_5841() {
        return field_6011;
    }

    public class_1937 method_37908() {
        return world;
    }

    /** Moves the entity into another world (used by teleports). */
    public void setWorld(class_1937 world) {
        this.world = world;
    }

    public MinecraftServer method_5682() {
        return world == null ? null : world.method_8503();
    }

    public class_7225.class_7874 method_56673() {
        return world.method_30349();
    }

    public class_5819 method_59922() {
        return world.field_9229;
    }

    public UUID method_5667() {
        return uuid;
    }

    public void method_5826(UUID uuid) {
        this.uuid = uuid;
    }

    public double method_23317() {
        return x;
    }

    public double method_23318() {
        return y;
    }

    public double method_23321() {
        return z;
    }

    public int method_31477() {
        return (int) Math.floor(x);
    }

    public int method_31479() {
        return (int) Math.floor(z);
    }

    public class_243 method_19538() {
        return new class_243(x, y, z);
    }

    public class_2338 method_24515() {
        return class_2338.method_49637(x, y, z);
    }

    public class_243 method_33571() {
        return new class_243(x, y + method_5751(), z);
    }

    public float method_5751() {
        return type == null ? 0.0F : type.method_17686() * 0.85F;
    }

    public void method_5814(double x, double y, double z) {
        this.x = x;
        this.y = y;
        this.z = z;
        updateBox();
    }

    public void method_5808(double x, double y, double z, float yaw, float pitch) {
        method_5814(x, y, z);
        method_36456(yaw);
        method_36457(pitch);
    }

    public void method_5759(double x, double y, double z, float yaw, float pitch, int steps) {
        method_5808(x, y, z, yaw, pitch);
    }

    public float method_36454() {
        return yaw;
    }

    public float method_36455() {
        return pitch;
    }

    public void method_36456(float yaw) {
        this.yaw = yaw;
    }

    public void method_36457(float pitch) {
        this.pitch = pitch;
    }

    public void method_5636(float headYaw) {
    }

    public void method_5847(float bodyYaw) {
    }

    public class_243 method_18798() {
        return velocity;
    }

    public void method_18799(class_243 velocity) {
        this.velocity = velocity;
    }

    public void method_18800(double x, double y, double z) {
        this.velocity = new class_243(x, y, z);
    }

    public class_243 method_5720() {
        double p = Math.toRadians(pitch);
        double w = Math.toRadians(-yaw);
        double cp = Math.cos(p);
        return new class_243(Math.sin(w) * cp, -Math.sin(p), Math.cos(w) * cp);
    }

    public class_2350 method_5735() {
        int quarter = Math.floorMod(Math.round(yaw / 90.0F), 4);
        return switch (quarter) {
            case 0 -> class_2350.field_11035;
            case 1 -> class_2350.field_11039;
            case 2 -> class_2350.field_11043;
            default -> class_2350.field_11034;
        };
    }

    public double method_5649(double x, double y, double z) {
        double dx = this.x - x;
        double dy = this.y - y;
        double dz = this.z - z;
        return dx * dx + dy * dy + dz * dz;
    }

    public double method_5707(class_243 pos) {
        return method_5649(pos.field_1352, pos.field_1351, pos.field_1350);
    }

    public double method_5858(class_1297 other) {
        return method_5649(other.x, other.y, other.z);
    }

    public class_238 method_5829() {
        return box;
    }

    public void method_5857(class_238 box) {
        this.box = box;
    }

    private void updateBox() {
        float w = type == null ? 0.0F : type.method_17685() / 2.0F;
        float h = type == null ? 0.0F : type.method_17686();
        this.box = new class_238(x - w, y, z - w, x + w, y + h, z + w);
    }

    public float method_17681() {
        return type == null ? 0.0F : type.method_17685();
    }

    public float method_17682() {
        return type == null ? 0.0F : type.method_17686();
    }

    public boolean method_5740() {
        return noGravity;
    }

    public void method_5875(boolean noGravity) {
        this.noGravity = noGravity;
    }

    public boolean method_5655() {
        return invulnerable;
    }

    public void method_5684(boolean invulnerable) {
        this.invulnerable = invulnerable;
    }

    public boolean method_5701() {
        return silent;
    }

    public void method_5803(boolean silent) {
        this.silent = silent;
    }

    public boolean method_5807() {
        return customNameVisible;
    }

    public void method_5880(boolean visible) {
        this.customNameVisible = visible;
    }

    /** isOnGround: set, or (no physics here) the feet rest on top of a block with a collision shape. */
    public boolean method_24828() {
        if (onGround || world == null || y != Math.floor(y)) {
            return onGround;
        }
        class_2338 below = class_2338.method_49637(x, y - 1, z);
        return !world.method_8320(below).method_26220(world, below).method_1110();
    }

    public void method_24830(boolean onGround) {
        this.onGround = onGround;
    }

    public boolean method_5765() {
        // Riding does not exist here, so this is always false; Minecraft reports whether the
        // entity has a vehicle.
        return false;
    }

    public boolean method_5715() {
        return sneaking;
    }

    public void method_5660(boolean sneaking) {
        this.sneaking = sneaking;
    }

    public class_2561 method_5797() {
        return customName;
    }

    public void method_5665(class_2561 name) {
        this.customName = name;
    }

    public class_2561 method_5477() {
        if (customName != null) {
            return customName;
        }
        return class_2561.method_43470(type == null ? getClass().getSimpleName() : type.toString());
    }

    public class_2561 method_5476() {
        // Returns the bare name; Minecraft adds team formatting and a hover event to the display
        // name.
        return method_5477();
    }

    public String method_5820() {
        return uuid.toString();
    }

    public Set<String> method_5752() {
        return commandTags;
    }

    public boolean method_5780(String tag) {
        // No limit here; Minecraft refuses a new tag once the entity has 1024.
        return commandTags.add(tag);
    }

    public boolean method_5805() {
        return !removed;
    }

    public boolean method_31481() {
        return removed;
    }

    /** Marks the entity removed; worlds drop removed entities. */
    public void method_31472() {
        removed = true;
    }

    public void method_5768() {
        method_31472();
    }

    public void method_5773() {
        // Only the age advances here; Minecraft's Entity tick also runs the base tick for fire,
        // fluids and portals.
        field_6012++;
    }

    public boolean method_5643(class_1282 source, float amount) {
        return false;
    }

    public class_1269 method_5688(class_1657 player, class_1268 hand) {
        return class_1269.field_5811;
    }

    /**
     * Plays nothing here; Minecraft plays the sound at the entity unless it is silent.
     */
    public void method_5783(class_3414 sound, float volume, float pitch) {
    }

    public class_1542 method_5775(class_1799 stack) {
        // Only an empty stack or a missing world gives null here; Minecraft also returns null and
        // spawns nothing in a client world.
        if (stack.method_7960() || world == null) {
            return null;
        }
        class_1542 item = new class_1542(world, x, y, z, stack);
        item.method_6988();
        world.method_8649(item);
        return item;
    }

    public int method_5691() {
        return 0;
    }

    public boolean method_5687(int level) {
        return method_5691() >= level;
    }

    public void method_43496(class_2561 message) {
    }

    public class_2168 method_5671() {
        MinecraftServer server = method_5682();
        return new class_2168(server, world instanceof class_3218 sw ? sw : null, this, method_19538(),
                method_5691(), method_5477().getString(), method_5476());
    }

    public boolean method_48105(class_3218 world, double x, double y, double z, Set<class_2709> flags, float yaw, float pitch) {
        // The same object moves to the new world here; Minecraft replaces a non-player entity with
        // a copy created in the target world.
        setWorld(world);
        method_5808(x, y, z, yaw, pitch);
        return true;
    }

    /** Steps along the look vector and returns the first non-air block, hit on the face towards the eye. */
    public class_239 method_5745(double maxDistance, float tickDelta, boolean includeFluids) {
        // tickDelta and includeFluids are ignored, and a miss is not a class_3965, whereas
        // Minecraft's raycast returns a missed block hit result and uses the interpolated eye
        // position.
        class_243 start = method_33571();
        class_243 dir = method_5720();
        class_2338 previous = class_2338.method_49637(start.field_1352, start.field_1351, start.field_1350);
        for (double d = 0.0; d <= maxDistance; d += 0.05) {
            class_243 at = new class_243(start.field_1352 + dir.field_1352 * d, start.field_1351 + dir.field_1351 * d,
                    start.field_1350 + dir.field_1350 * d);
            class_2338 pos = class_2338.method_49637(at.field_1352, at.field_1351, at.field_1350);
            if (world != null && !pos.equals(previous) && !world.method_8320(pos).method_26215()) {
                return new class_3965(at, faceTowards(pos, previous), pos, false);
            }
            previous = pos;
        }
        class_243 end = new class_243(start.field_1352 + dir.field_1352 * maxDistance,
                start.field_1351 + dir.field_1351 * maxDistance, start.field_1350 + dir.field_1350 * maxDistance);
        return new class_239(end) {
            @Override
            public class_239.class_240 method_17783() {
                return class_239.class_240.field_1333;
            }
        };
    }

    private static class_2350 faceTowards(class_2338 hit, class_2338 from) {
        if (from.method_10264() != hit.method_10264()) {
            return from.method_10264() > hit.method_10264() ? class_2350.field_11036 : class_2350.field_11033;
        }
        if (from.method_10263() != hit.method_10263()) {
            return from.method_10263() > hit.method_10263() ? class_2350.field_11034 : class_2350.field_11039;
        }
        return from.method_10260() > hit.method_10260() ? class_2350.field_11035 : class_2350.field_11043;
    }

    public class_243 method_43390() {
        return method_19538();
    }

    public class_2596<class_2602> method_18002(class_3231 entry) {
        return new class_2604(this, 0, method_24515());
    }

    public void method_31471(class_2604 packet) {
        // Only the position is taken here; Minecraft also applies the packet's id, UUID, yaw and
        // pitch.
        method_5814(packet.method_11175(), packet.method_11174(), packet.method_11176());
    }
}
