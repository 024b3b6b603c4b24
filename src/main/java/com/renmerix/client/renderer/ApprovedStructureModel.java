/*
 * Loads a bone-based structure model from a JSON description and a little-endian float vertex
 * file, and caches one instance per id. While loading, it corrects the winding of quads and
 * precomputes a render type for each material and the child lists for each bone. A caller gets a
 * pose array from sample, may adjust it with the offset and scale helpers, and then passes it to
 * render, renderAtAttachment, attachment or visibleTop. All of these walk the bone hierarchy with
 * the same transform order: translate by pivot plus offset, rotate about Z, then Y, then X, and
 * then scale. A load failure is logged, and an empty model is cached for that id in its place.
 */
package com.renmerix.client.renderer;

import com.renmerix.core.RenmeRix;
import com.renmerix.core.ModIds;
import com.renmerix.visual.LinearAnimationTrack;
import com.google.gson.Gson;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;
import java.nio.charset.StandardCharsets;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Set;
import java.util.function.Predicate;
import java.util.stream.IntStream;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_3300;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_7833;

import org.joml.Matrix4f;

@Environment(EnvType.CLIENT)
public final class ApprovedStructureModel {
    /**
     * Model coordinates are in pixels, and multiplying by 1/16 converts them to blocks.
     */
    public static final float UNIT = 0.0625f;
    /**
     * Failed loads are cached too, as empty models, so get does not retry them until clearCache
     * runs.
     */
    private static final Map<String, ApprovedStructureModel> CACHE = new HashMap<>();
    private static final Gson GSON = new Gson();

    private final Data data;
    private final float[] vertices;
    private final class_1921[] renderTypes;
    private final int[][] children;
    private final int[] roots;

    public static void clearCache() { CACHE.clear(); }
    public static ApprovedStructureModel get(String id) { return CACHE.computeIfAbsent(id, ApprovedStructureModel::load); }

    /**
     * Any exception from opening, parsing or checking the format falls through to the same logged
     * empty-model path.
     */
    private static ApprovedStructureModel load(String id) {
        class_3300 resources = class_310.method_1551().method_1478();
        try (InputStream jsonStream = resources.open(ModIds.of("models/structures/" + id + ".json"));
             InputStream binStream = resources.open(ModIds.of("models/structures/" + id + ".bin"))) {
            Data data = GSON.fromJson(new InputStreamReader(jsonStream, StandardCharsets.UTF_8), Data.class);
            if (data.format != 1) throw new IllegalArgumentException("Unsupported model format");
            // The bytes are read as little-endian floats; trailing bytes that do not fill a whole
            // float are dropped.
            FloatBuffer floats = ByteBuffer.wrap(binStream.readAllBytes()).order(ByteOrder.LITTLE_ENDIAN).asFloatBuffer();
            float[] values = new float[floats.remaining()];
            floats.get(values);
            return new ApprovedStructureModel(data, values);
        } catch (Exception e) {
            RenmeRix.LOGGER.error("Could not load approved structure {}", id, e);
            // An empty model yields zero-row poses, draws nothing, and makes the lookups report
            // NaN or not visible.
            return new ApprovedStructureModel(new Data(1, new Material[0], new Bone[0], Map.of()), new float[0]);
        }
    }

    /**
     * Each vertex is 8 floats: position 0-2, normal 3-5, UV 6-7. Each quad is 4 vertices, or 32
     * floats, and the constructor rewrites the given array in place.
     */
    private ApprovedStructureModel(Data data, float[] vertices) {
        this.data = data;
        this.vertices = vertices;
        // Swap the 2nd and 4th vertex of quads whose winding disagrees with their normal.
        for (int v = 0; v + 31 < vertices.length; v += 32) {
            float e1x = vertices[v + 8] - vertices[v], e1y = vertices[v + 9] - vertices[v + 1], e1z = vertices[v + 10] - vertices[v + 2];
            float e2x = vertices[v + 16] - vertices[v], e2y = vertices[v + 17] - vertices[v + 1], e2z = vertices[v + 18] - vertices[v + 2];
            float facing = (e1y * e2z - e1z * e2y) * vertices[v + 3]
                    + (e1z * e2x - e1x * e2z) * vertices[v + 4]
                    + (e1x * e2y - e1y * e2x) * vertices[v + 5];
            if (facing < 0f) {
                for (int c = 0; c < 8; c++) {
                    float swap = vertices[v + 8 + c];
                    vertices[v + 8 + c] = vertices[v + 24 + c];
                    vertices[v + 24 + c] = swap;
                }
            }
        }
        // Render types are index-aligned with materials, so a batch's material index selects both.
        this.renderTypes = new class_1921[data.materials.length];
        for (int i = 0; i < renderTypes.length; i++) {
            Material material = data.materials[i];
            class_2960 texture = ModIds.of(material.texture);
            renderTypes[i] = material.translucent ? class_1921.method_23580(texture) : class_1921.method_23576(texture);
        }
        // Root bones are those whose parent is -1.
        this.children = new int[data.bones.length][];
        for (int i = 0; i < children.length; i++) this.children[i] = childrenOf(i);
        this.roots = childrenOf(-1);
    }

    private int[] childrenOf(int parent) {
        return IntStream.range(0, data.bones.length).filter(i -> data.bones[i].parent == parent).toArray();
    }

    /**
     * Each pose row holds translation offsets in columns 0-2, rotation offsets in degrees in 3-5,
     * and scale in 6-8; scale starts at 1. An unknown clip leaves this rest pose.
     */
    public float[][] sample(String clip, double time) {
        float[][] pose = new float[data.bones.length][9];
        for (float[] row : pose) Arrays.fill(row, 6, 9, 1f);
        applyAnimation(pose, clip, time);
        return pose;
    }

    public void applyAnimation(float[][] pose, String name, double time) {
        applyAnimation(pose, name, time, bone -> true);
    }

    public void applyAnimation(float[][] pose, String name, double time, Predicate<String> bones) {
        Clip clip = data.animations.get(name);
        if (clip == null) return;
        // The clip length and loop flag are passed along to map the caller's seconds onto clip
        // time.
        float t = LinearAnimationTrack.time(time, clip.length, clip.loop);
        clip.tracks.forEach((boneIndex, tracks) -> {
            if (!bones.test(data.bones[boneIndex].name)) return;
            tracks.forEach((trackName, keyframes) -> LinearAnimationTrack.sample(keyframes, t,
                    pose[boneIndex], switch (trackName) {
                        case "rotation" -> 3;
                        case "scale" -> 6;
                        default -> 0;
                    }));
        });
    }

    public double animationLength(String name) {
        Clip clip = data.animations.get(name);
        return clip == null ? 0.0 : clip.length;
    }

    /**
     * The offset is added rather than set, so it belongs after sample. Every bone with that name
     * is shifted.
     */
    public void offsetY(float[][] pose, String boneName, float dy) {
        for (int i = 0; i < data.bones.length; i++) if (data.bones[i].name.equals(boneName)) {
            pose[i][1] += dy;
        }
    }

    /**
     * A scale of 0 on all axes hides the bone, and its subtree, in render and visibleTop.
     */
    public void setScale(float[][] pose, String boneName, float scale) {
        for (int i = 0; i < data.bones.length; i++) if (data.bones[i].name.equals(boneName)) {
            pose[i][6] = scale; pose[i][7] = scale; pose[i][8] = scale;
        }
    }

    public void setScaleMatching(float[][] pose, Predicate<String> names, float scale) {
        for (int i = 0; i < data.bones.length; i++) if (names.test(data.bones[i].name)) {
            pose[i][6] = scale; pose[i][7] = scale; pose[i][8] = scale;
        }
    }

    /**
     * y is in blocks.
     */
    @Environment(EnvType.CLIENT)
    public record Attachment(float y, boolean visible) {}

    /** Highest vertex of the bone's visible subtree in blocks, or NaN if the bone or an ancestor is hidden. */
    public float visibleTop(float[][] pose, String boneName) {
        for (int i = 0; i < data.bones.length; i++) if (data.bones[i].name.equals(boneName)) {
            ArrayDeque<Integer> chain = new ArrayDeque<>();
            // The chain holds only the ancestors, root first. The bone's own transform is applied
            // inside subtreeTop.
            for (int b = data.bones[i].parent; b >= 0; b = data.bones[b].parent) chain.addFirst(b);
            Matrix4f matrix = new Matrix4f();
            for (int parent : chain) {
                if (!boundsVisible(parent, pose)) return Float.NaN;
                boundsTransform(matrix, parent, pose);
            }
            float top = subtreeTop(i, matrix, pose);
            // Negative infinity means no visible vertex was found.
            return Float.isFinite(top) ? top * UNIT : Float.NaN;
        }
        return Float.NaN;
    }

    private boolean boundsVisible(int boneIndex, float[][] pose) {
        Bone bone = data.bones[boneIndex];
        float[] p = pose[boneIndex];
        // A bone counts as hidden only when its flag is off or all three scales are within 0.0001
        // of zero. A single flattened axis still counts as visible.
        return bone.visible && !(Math.abs(p[6]) <= 0.0001f && Math.abs(p[7]) <= 0.0001f && Math.abs(p[8]) <= 0.0001f);
    }

    private void boundsTransform(Matrix4f matrix, int boneIndex, float[][] pose) {
        Bone bone = data.bones[boneIndex];
        float[] p = pose[boneIndex];
        matrix.translate(bone.pivot[0] + p[0], bone.pivot[1] + p[1], bone.pivot[2] + p[2]);
        matrix.rotateZYX((float) Math.toRadians(bone.rotation[2] + p[5]),
                (float) Math.toRadians(bone.rotation[1] + p[4]),
                (float) Math.toRadians(bone.rotation[0] + p[3]));
        // A scale of exactly zero is replaced by 0.00001.
        matrix.scale(nonzeroScale(p[6]), nonzeroScale(p[7]), nonzeroScale(p[8]));
    }

    private float subtreeTop(int boneIndex, Matrix4f matrix, float[][] pose) {
        if (!boundsVisible(boneIndex, pose)) return Float.NEGATIVE_INFINITY;
        Matrix4f local = new Matrix4f(matrix);
        boundsTransform(local, boneIndex, pose);
        float top = Float.NEGATIVE_INFINITY;
        for (Batch batch : data.bones[boneIndex].batches) {
            // The world Y of a vertex is row 1 of the matrix dotted with (x, y, z, 1), using the
            // JOML column-major getters.
            for (int v = batch.start * 8, end = (batch.start + batch.count) * 8; v < end; v += 8) {
                top = Math.max(top, local.m01() * vertices[v] + local.m11() * vertices[v + 1]
                        + local.m21() * vertices[v + 2] + local.m31());
            }
        }
        // Children receive this bone's matrix, so their transforms compose on top of it.
        for (int child : children[boneIndex]) top = Math.max(top, subtreeTop(child, local, pose));
        return top;
    }

    public void renderAtAttachment(class_4587 matrices, float[][] pose, String boneName, Runnable attached) {
        for (int i = 0; i < data.bones.length; i++) if (data.bones[i].name.equals(boneName)) {
            ArrayDeque<Integer> chain = new ArrayDeque<>();
            // Unlike visibleTop, this chain includes the target bone itself.
            for (int b = i; b >= 0; b = data.bones[b].parent) chain.addFirst(b);
            matrices.method_22903();
            matrices.method_22905(UNIT, UNIT, UNIT);
            for (int parent : chain) {
                Bone bone = data.bones[parent];
                float[] p = pose[parent];
                // This check is stricter than drawBone's: any single scale axis near zero skips
                // the callback. The pop before returning keeps the stack balanced.
                if (!bone.visible || Math.abs(p[6]) <= 0.0001f
                        || Math.abs(p[7]) <= 0.0001f || Math.abs(p[8]) <= 0.0001f) {
                    matrices.method_22909();
                    return;
                }
                matrices.method_46416(bone.pivot[0] + p[0], bone.pivot[1] + p[1], bone.pivot[2] + p[2]);
                matrices.method_22907(class_7833.field_40718.rotationDegrees(bone.rotation[2] + p[5]));
                matrices.method_22907(class_7833.field_40716.rotationDegrees(bone.rotation[1] + p[4]));
                matrices.method_22907(class_7833.field_40714.rotationDegrees(bone.rotation[0] + p[3]));
                matrices.method_22905(nonzeroScale(p[6]), nonzeroScale(p[7]), nonzeroScale(p[8]));
            }
            // Undo the pixel scale so attached content renders at block scale.
            matrices.method_22905(16f, 16f, 16f);
            // The callback runs at the bone's origin in block units. The pop that follows assumes
            // the callback undoes any pushes it makes.
            attached.run();
            matrices.method_22909();
            return;
        }
    }

    /**
     * Returns the bone origin's Y in blocks and whether the bone and every ancestor are visible.
     * For example, a root pivot at y 16 and a child pivot at y 8, both unrotated and unscaled,
     * give m31 = 24, which is 1.5 blocks. An unknown name gives (0, false).
     */
    public Attachment attachment(float[][] pose, String boneName) {
        for (int i = 0; i < data.bones.length; i++) if (data.bones[i].name.equals(boneName)) {
            ArrayDeque<Integer> chain = new ArrayDeque<>();
            for (int b = i; b >= 0; b = data.bones[b].parent) chain.addFirst(b);
            Matrix4f matrix = new Matrix4f();
            boolean visible = true;
            for (int b : chain) {
                Bone bone = data.bones[b];
                float[] p = pose[b];
                visible &= bone.visible && !(Math.abs(p[6]) <= 0.0001f && Math.abs(p[7]) <= 0.0001f && Math.abs(p[8]) <= 0.0001f);
                matrix.translate(bone.pivot[0] + p[0], bone.pivot[1] + p[1], bone.pivot[2] + p[2]);
                matrix.rotateZYX((float) Math.toRadians(bone.rotation[2] + p[5]),
                        (float) Math.toRadians(bone.rotation[1] + p[4]),
                        (float) Math.toRadians(bone.rotation[0] + p[3]));
                matrix.scale(nonzeroScale(p[6]), nonzeroScale(p[7]), nonzeroScale(p[8]));
            }
            return new Attachment(matrix.m31() * UNIT, visible);
        }
        return new Attachment(0f, false);
    }

    public void render(class_4587 matrices, class_4597 consumers, int light, float[][] pose) {
        render(matrices, consumers, light, pose, Set.of());
    }

    public void render(class_4587 matrices, class_4597 consumers, int light,
                       float[][] pose, Set<String> mirroredBones) {
        matrices.method_22903();
        matrices.method_22905(UNIT, UNIT, UNIT);
        // All opaque batches of every root are drawn first, and translucent ones only in the
        // second pass.
        for (int layer = 0; layer < 2; layer++) for (int root : roots) {
            drawBone(root, layer == 1, matrices, consumers, light, pose, mirroredBones, false);
        }
        matrices.method_22909();
    }

    private void drawBone(int boneIndex, boolean translucentPass, class_4587 matrices,
                          class_4597 consumers, int light, float[][] pose,
                          Set<String> mirroredBones, boolean inheritedReflection) {
        Bone bone = data.bones[boneIndex];
        float[] p = pose[boneIndex];
        if (!bone.visible || (Math.abs(p[6]) <= 0.0001f && Math.abs(p[7]) <= 0.0001f && Math.abs(p[8]) <= 0.0001f)) return;
        matrices.method_22903();
        matrices.method_46416(bone.pivot[0] + p[0], bone.pivot[1] + p[1], bone.pivot[2] + p[2]);
        matrices.method_22907(class_7833.field_40718.rotationDegrees(bone.rotation[2] + p[5]));
        matrices.method_22907(class_7833.field_40716.rotationDegrees(bone.rotation[1] + p[4]));
        matrices.method_22907(class_7833.field_40714.rotationDegrees(bone.rotation[0] + p[3]));
        matrices.method_22905(nonzeroScale(p[6]), nonzeroScale(p[7]), nonzeroScale(p[8]));
        // The X flip comes after the bone's own scale, so it mirrors this bone and all of its
        // descendants.
        if (mirroredBones.contains(bone.name)) matrices.method_22905(-1f, 1f, 1f);
        // The parity of three flips is tracked: the inherited flip, the mirror-set flip and a
        // negative scale product. For example, a mirrored bone scaled (-1,1,1) gives true ^ true =
        // false, so its quads keep their order.
        boolean reflected = inheritedReflection ^ mirroredBones.contains(bone.name) ^ p[6] * p[7] * p[8] < 0f;
        for (Batch batch : bone.batches) {
            Material material = data.materials[batch.material];
            if (material.translucent != translucentPass) continue;
            class_4588 buffer = consumers.getBuffer(renderTypes[batch.material]);
            // An emissive material uses full packed light. A pulse material then overrides it with
            // a value recomputed from the incoming light.
            int effectiveLight = material.emissive ? 0xF000F0 : light;
            if (material.pulse) {
                double heartbeat = 0.5 + 0.5 * Math.sin((System.nanoTime() / 1_000_000_000.0) * Math.PI);
                // heartbeat runs from 0 to 1 with a 2-second period. Block light in the low 16
                // bits rises to at least 240 times heartbeat; at heartbeat 0.5 that is 120, while
                // sky light in the high bits is kept.
                int blockLight = Math.max(light & 0xFFFF, (int) (240 * heartbeat));
                effectiveLight = (light & ~0xFFFF) | blockLight;
            }
            int v = batch.start * 8;
            for (int end = (batch.start + batch.count) * 8; v < end; v += 8) {
                // Mirrored geometry emits each quad's vertices in reverse order to keep its facing.
                int source = reflected ? (v / 32) * 32 + (3 - (v % 32) / 8) * 8 : v;
                // The position is transformed by the current matrix, and the normal from floats
                // 3-5 by the current pose. The colour is opaque white and the UV comes from floats
                // 6-7.
                buffer.method_22918(matrices.method_23760().method_23761(),
                                vertices[source], vertices[source + 1], vertices[source + 2])
                        .method_1336(255, 255, 255, 255)
                        .method_22913(vertices[source + 6], vertices[source + 7])
                        .method_22922(class_4608.field_21444).method_60803(effectiveLight)
                        .method_60831(matrices.method_23760(), vertices[source + 3], vertices[source + 4],
                                vertices[source + 5]);
            }
        }
        // Children inherit this bone's reflection parity.
        for (int child : children[boneIndex]) drawBone(child, translucentPass, matrices,
                consumers, light, pose, mirroredBones, reflected);
        matrices.method_22909();
    }

    /**
     * Only exact zero is replaced; -0f also compares equal to 0f.
     */
    private static float nonzeroScale(float impulseComponent) {
        return impulseComponent == 0f ? 0.00001f : impulseComponent;
    }

    /**
     * Parsed from the JSON, with record component names serving as the keys.
     */
    @Environment(EnvType.CLIENT)
    private record Data(int format, Material[] materials, Bone[] bones,
                        Map<String, Clip> animations) {}
    @Environment(EnvType.CLIENT)
    private record Material(String texture, boolean translucent, boolean emissive, boolean pulse) {}
    /**
     * parent is a bone index, or -1 for a root.
     */
    @Environment(EnvType.CLIENT)
    private record Bone(String name, int parent, float[] pivot, float[] rotation,
                        boolean visible, Batch[] batches) {}
    /**
     * start and count are in vertices of 8 floats each, not in floats.
     */
    @Environment(EnvType.CLIENT)
    private record Batch(int material, int start, int count) {}
    /**
     * Tracks are keyed by bone index, then by track name, and each maps to keyframe rows.
     */
    @Environment(EnvType.CLIENT)
    private record Clip(float length, boolean loop, Map<Integer, Map<String, float[][]>> tracks) {}
}
