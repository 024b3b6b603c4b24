/*
 * Renders a balloon entity from hand-built textured boxes and quads, with two floating text labels
 * and a dark quad on the ground below it. The main render method spins the balloon geometry by
 * world time and sends every face through drawBox, drawEmblemBox and drawCable into one buffer for
 * the balloon texture. Each helper reads the current top matrix, so it must run while the paired
 * stack calls that hold the spin are open. Labels and shadow are drawn after that level is closed,
 * so they do not turn with the balloon, and each opens and closes its own stack level.
 */
package com.renmerix.client.renderer;

import com.renmerix.rocket.RocketBalloonEntity;

import net.fabricmc.api.EnvType;
import net.fabricmc.api.Environment;
import net.minecraft.class_1921;
import net.minecraft.class_2902;
import net.minecraft.class_2960;
import net.minecraft.class_310;
import net.minecraft.class_327;
import net.minecraft.class_4184;
import net.minecraft.class_4587;
import net.minecraft.class_4588;
import net.minecraft.class_4597;
import net.minecraft.class_4608;
import net.minecraft.class_5617;
import net.minecraft.class_7833;
import net.minecraft.class_897;

import org.joml.Matrix4f;

/**
 * Renderizador dos balões da Equipe Rocket.
 * Desenha o balão girando lentamente, as etiquetas flutuantes e a sombra no chão.
 */
@Environment(EnvType.CLIENT)
public class RocketBalloonRenderer extends class_897<RocketBalloonEntity> {
    /**
     * One texture shared by every piece drawn here, with each piece taking a different rectangle
     * of it. The bulb uses u 0–0.5 and v 0.5–1. The emblem box uses the two upper quarters. The
     * shadow samples the upper-left quarter.
     */
    private static final class_2960 BALLOON_TEX = class_2960.method_60655("cobble_go_odyssey", "textures/entity/rocket_balloon.png");

    public RocketBalloonRenderer(class_5617.class_5618 context) {
        super(context);
    }

    /**
     * Returns the same texture for every entity, whatever its state.
     */
    @Override
    public class_2960 method_3931(RocketBalloonEntity entity) {
        return BALLOON_TEX;
    }

    /**
     * The order is fixed: the base pass, then the spun geometry, then the labels, then the shadow.
     * All offsets are relative to the entity origin set up by the caller, with y growing upward
     * from that origin.
     */
    @Override
    public void method_3936(RocketBalloonEntity entity, float entityYaw, float partialTick, class_4587 poseStack, class_4597 bufferSource, int packedLight) {
        super.method_3936(entity, entityYaw, partialTick, poseStack, bufferSource, packedLight);

        // Opens the level that carries the spin. It is closed before the labels, so only the boxes
        // and cables turn.
        poseStack.method_22903();

        // Rotação constante: uma volta completa a cada 1800 ticks
        long time = entity.method_37908().method_8510();
        // Steps advance 20 per tick, and one turn is 36000 steps, so one turn takes 1800 ticks.
        // The partial tick adds 0 to 19 steps, truncated by the cast. For example, time 900 with
        // partialTick 0.5 gives 18010 steps, 18010 / 36000 * 360 = 180.1 degrees. Time 1800 wraps
        // back to 0 degrees. The remainder is taken on the long value before the float division,
        // so large world times keep their precision.
        float rotAngle = (time * 20L + (long) (partialTick * 20.0f)) % 36000L / 36000.0f * 360.0f;
        // The rotation is applied only to the open level, so it affects every vertex the helpers
        // emit until the matching pop.
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(rotAngle));

        // A single consumer takes every balloon piece, so all of them must use this texture and
        // render type. The shadow asks for a different one.
        class_4588 consumer = bufferSource.getBuffer(class_1921.method_23578(BALLOON_TEX));

        // 1. Bojo principal da lona
        drawBox(poseStack, consumer, -0.6f, -0.4f, -0.6f, 0.6f,  0.4f, 0.6f,  0.0f, 0.5f, 0.5f, 1.0f, packedLight);
        // The fixed light constant replaces packedLight here and on the band below, so these two
        // parts do not follow the light sampled at the entity.
        drawBox(poseStack, consumer, -0.15f, 0.5f, -0.15f, 0.15f, 0.8f, 0.15f, 0.5f, 0.5f, 0.7f, 0.7f, 15728880); // Rabicho superior

        // 2. Faixa central (brilho total)
        drawBox(poseStack, consumer, -0.08f, 0.6f, -0.08f, 0.08f, 0.75f, 0.08f, 0.55f, 0.65f, 0.65f, 0.75f, 15728880);

        // 3. Cordas / Rigging de Amarração
        drawCable(poseStack, consumer, -0.55f, 0.35f, -0.55f, -0.8f, 1.2f, -0.8f, packedLight);
        // This call and the next two repeat the first cable, mirrored through the signs of x and
        // z. Each runs from a bulb corner at (±0.55, 0.35, ±0.55) out to (±0.8, 1.2, ±0.8).
        drawCable(poseStack, consumer, 0.55f, 0.35f, -0.55f, 0.8f, 1.2f, -0.8f, packedLight);
        drawCable(poseStack, consumer, -0.55f, 0.35f, 0.55f, -0.8f, 1.2f, 0.8f, packedLight);
        drawCable(poseStack, consumer, 0.55f, 0.35f, 0.55f, 0.8f, 1.2f, 0.8f, packedLight);

        // 4. Gôndola da Equipe Rocket
        drawBox(poseStack, consumer, -0.9f, 1.1f, -0.9f, 0.9f, 1.7f, 0.9f, 0.0f, 0.0f, 0.5f, 0.5f, packedLight);

        // 5. Bloco com o emblema "R"
        drawEmblemBox(poseStack, consumer, -1.5f, 1.7f, -1.5f, 1.5f, 4.2f, 1.5f, packedLight);

        // Base rígida superior
        drawBox(poseStack, consumer, -1.1f, 4.2f, -1.1f, 1.1f, 4.7f, 1.1f, 0.0f, 0.0f, 0.5f, 0.5f, packedLight);

        // Closes the spin level. Everything after this is drawn in the unrotated entity frame.
        poseStack.method_22909();

        // 6. Etiquetas de Nome/Informação do Balão (Flutuando no Céu)
        String leaderTitle = "§c§l[ R ] " + entity.getLeaderName();
        // Both strings are rebuilt every frame from the entity's getters. Section-sign codes
        // inside them set colour and style, and the same strings are later measured for centring.
        String shadowInfo = "§5Shadow: §d" + entity.getShadowSpecies() + " §7(Nv. " + entity.getPokemonLevel() + ")";

        // The labels sit at 5.5 and 5.1 above the origin, above the top base that ends at 4.7.
        // Each gets its own background colour and the fixed light constant.
        renderFloatingBillboardText(poseStack, bufferSource, leaderTitle, 5.5f, 0xCC7F0000, 15728880);
        renderFloatingBillboardText(poseStack, bufferSource, shadowInfo, 5.1f, 0xCC2A0845, 15728880);

        // 7. Sombra de Solo Dinâmica no Chão
        renderGroundShadow(entity, poseStack, bufferSource);
    }

    /**
     * Uses the same face and corner order as drawBox, but with fixed UVs. The +Z and −Z faces map
     * u 0.5–1.0 and v 0–0.5, and the other four faces map u 0–0.5 and v 0–0.5. As in drawBox, u
     * runs high-to-low along each face's first edge, so the image is mirrored horizontally.
     */
    private void drawEmblemBox(class_4587 poseStack, class_4588 consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, int light) {
        // The matrix is read once, so the box takes whatever transform is on the stack at call
        // time, here including the spin.
        Matrix4f m = poseStack.method_23760().method_23761();
        // A white vertex colour leaves the texture untinted.
        int r = 255, g = 255, b = 255, a = 255;

        // Front (+Z) - Faz metade da textura 3D
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(1.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(1.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);

        // Back (-Z) - Faz a outra metade da textura 3D
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(1.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        // On every face of both box helpers, the four corners go counter-clockwise when seen from
        // outside along the face normal. Keep that order when editing a face.
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(1.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);

        // Left (-X)
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(0.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);

        // Right (+X)
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(0.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);

        // Top (+Y)
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(0.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);

        // Bottom (-Y)
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(0.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
    }

    /**
     * Draws an axis-aligned box as six quads, applying the caller's UV rectangle whole to each
     * face. The first corner of a face gets (u1, v1) and the corner above the second gets (u0,
     * v0), so the lower edge takes v1 and the image is flipped left-to-right. The bounds are used
     * as given, so callers keep each min below its max. Swapping them turns the quads inside out.
     */
    private void drawBox(class_4587 poseStack, class_4588 consumer, float minX, float minY, float minZ, float maxX, float maxY, float maxZ, float u0, float v0, float u1, float v1, int light) {
        Matrix4f m = poseStack.method_23760().method_23761();
        int r = 255, g = 255, b = 255, a = 255;

        // Front (+Z)
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, 1f);

        // Back (-Z)
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 0, -1f);

        // Left (-X)
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(-1f, 0, 0);

        // Right (+X)
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(1f, 0, 0);

        // Top (+Y)
        consumer.method_22918(m, minX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, maxX, maxY, maxZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, maxX, maxY, minZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, minX, maxY, minZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);

        // Bottom (-Y)
        consumer.method_22918(m, minX, minY, minZ).method_1336(r, g, b, a).method_22913(u1, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, maxX, minY, minZ).method_1336(r, g, b, a).method_22913(u0, v1).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, maxX, minY, maxZ).method_1336(r, g, b, a).method_22913(u0, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
        consumer.method_22918(m, minX, minY, maxZ).method_1336(r, g, b, a).method_22913(u1, v0).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, -1f, 0);
    }

    /**
     * Emits one flat quad, widened by t only along x, with the same offset at both ends. Looking
     * along the x axis, the quad therefore collapses to a line. Every corner samples the single
     * texel point (0.5, 0.5), tinted grey by the colour 80, so the cable shows one flat colour.
     * The normal is fixed pointing up, whatever the cable's slope.
     */
    private void drawCable(class_4587 poseStack, class_4588 consumer, float x1, float y1, float z1, float x2, float y2, float z2, int light) {
        Matrix4f m = poseStack.method_23760().method_23761();
        int r = 80, g = 80, b = 80, a = 255;
        // Half-width, so each cable is 0.04 wide. The first one spans x −0.57 to −0.53 at its bulb
        // end.
        float t = 0.02f; // Cabo fino
        consumer.method_22918(m, x1 - t, y1, z1).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, x1 + t, y1, z1).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, x2 + t, y2, z2).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
        consumer.method_22918(m, x2 - t, y2, z2).method_1336(r, g, b, a).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(light).method_22914(0, 1f, 0);
    }

    private void renderGroundShadow(RocketBalloonEntity entity, class_4587 poseStack, class_4597 bufferSource) {
        // Acha a altura do chão na coluna abaixo do balão
        double groundY = entity.method_37908().method_8624(class_2902.class_2903.field_13202,
                (int) Math.floor(entity.method_23317()), (int) Math.floor(entity.method_23321()));

        // This is the ground height relative to the entity's y, lifted 0.05 so the quad does not
        // sit exactly in the surface. For example, an entity at y 100 over ground at 80 gives
        // −19.95 and is drawn. Ground at 65 gives −34.95 and is skipped. A result of 2 or more,
        // meaning ground level with or above the entity, is skipped too.
        double relY = groundY - entity.method_23318() + 0.05;

        // A sombra só é renderizada se o chão estiver até 30 blocos abaixo
        if (relY > -30.0 && relY < 2.0) {
            // The translation below moves the level's origin down to the ground height and leaves
            // x and z at the entity's exact position.
            poseStack.method_22903();
            poseStack.method_22904(0.0, relY, 0.0);

            Matrix4f m = poseStack.method_23760().method_23761();
            // Requests a buffer for another render type with the same texture, so the shadow quad
            // stays out of the balloon's consumer.
            class_4588 shadowConsumer = bufferSource.getBuffer(class_1921.method_23580(BALLOON_TEX));

            // The quad is 4.4 blocks square, centred on the entity's exact x and z. The height was
            // sampled only at the integer column containing that point, so on sloped ground the
            // quad can float above or sink into the terrain.
            float r = 2.2f; // Raio da sombra

            // Quadrilátero da sombra no solo
            shadowConsumer.method_22918(m, -r, 0.0f, -r).method_1336(0, 0, 0, 140).method_22913(0.0f, 0.0f).method_22922(class_4608.field_21444).method_60803(15728880).method_22914(0, 1f, 0);
            // Black at alpha 140 multiplies the upper-left quarter of the texture. With the fixed
            // light constant, the shadow keeps the same darkness regardless of local light.
            shadowConsumer.method_22918(m, -r, 0.0f,  r).method_1336(0, 0, 0, 140).method_22913(0.0f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_22914(0, 1f, 0);
            shadowConsumer.method_22918(m,  r, 0.0f,  r).method_1336(0, 0, 0, 140).method_22913(0.5f, 0.5f).method_22922(class_4608.field_21444).method_60803(15728880).method_22914(0, 1f, 0);
            shadowConsumer.method_22918(m,  r, 0.0f, -r).method_1336(0, 0, 0, 140).method_22913(0.5f, 0.0f).method_22922(class_4608.field_21444).method_60803(15728880).method_22914(0, 1f, 0);

            poseStack.method_22909();
        }
    }

    /**
     * Reads the font and camera from the client singleton on each call, and draws one centred line
     * in its own stack level at yOffset above the caller's origin. The caller's stack must be back
     * in the unrotated entity frame, or the label inherits the spin.
     */
    private static void renderFloatingBillboardText(class_4587 poseStack, class_4597 bufferSource, String text, float yOffset, int bgColor, int packedLight) {
        class_310 mc = class_310.method_1551();
        class_327 font = mc.field_1772;
        class_4184 camera = mc.field_1773.method_19418();

        poseStack.method_22903();
        poseStack.method_22904(0.0, yOffset, 0.0);

        // Roda o billboard dinamicamente para encarar a câmera do jogador
        poseStack.method_22907(class_7833.field_40716.rotationDegrees(-camera.method_19330()));
        // The first turn undoes the camera's yaw about the same axis the balloon spins around. The
        // second applies the pitch, so the text plane faces the viewer from any angle.
        poseStack.method_22907(class_7833.field_40714.rotationDegrees(camera.method_19329()));

        float scale = 0.035f;
        // Negating x and y flips the font's y-down layout upright and keeps it unmirrored. Each
        // font unit becomes 0.035 blocks, so a 100-unit line is 3.5 blocks wide.
        poseStack.method_22905(-scale, -scale, scale);

        float textW = font.method_1727(text);
        // Shifts the line left by half its measured width to centre it. A 100-unit line starts at
        // −50. The text is then drawn twice at the same spot: first in the see-through mode, with
        // the faint colour and the label background, then in the normal mode in opaque white with
        // no background, over the first pass.
        float x = -textW / 2.0f;

        // Passada visível através de blocos, com o fundo semitransparente da etiqueta
        font.method_27521(text, x, 0.0f, 0x20FFFFFF, false, poseStack.method_23760().method_23761(), bufferSource, class_327.class_6415.field_33994, bgColor, packedLight);
        // Fonte branco brilhante
        font.method_27521(text, x, 0.0f, 0xFFFFFFFF, false, poseStack.method_23760().method_23761(), bufferSource, class_327.class_6415.field_33993, 0, packedLight);

        poseStack.method_22909();
    }
}
