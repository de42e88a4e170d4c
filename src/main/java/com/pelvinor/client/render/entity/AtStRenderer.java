/*
 * Draws the walker as a rigged model built from coloured boxes, and animates its legs, cockpit and
 * head each frame from the entity's walk and rotation state. model() builds the node tree once per
 * renderer: a hip root with a head, and for each side a thigh, shin and foot chain whose names end
 * in L or R. render turns the pose stack to the interpolated body yaw, applies RigAnim.body and a
 * 1.4 scale, resets the rig, writes angles into the named nodes and draws it with a hurt overlay.
 * The node names that render looks up must match those added in model().
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.AtStEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rigged armoured walker. The legs are animated by swinging thigh, knee
 * and foot.
 */
public class AtStRenderer extends EntityRenderer<AtStEntity> {

    private static final int HULL = 0xFFA9ABAF, HULL2 = 0xFF8D9095, DARK = 0xFF3A3C40, MECH = 0xFF5A5D62;

    /**
     * Built once in the constructor and reused for every walker this renderer draws, so render
     * writes each animated value on every call.
     */
    private final Rig rig;

    public AtStRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 1.6F;
        this.rig = model();
    }

    public static Rig model() {
        Rig r = new Rig();
        Rig.Node hip = r.add("hip", 0, 30, 0);
        hip.cube(-5, -2, -4, 5, 2, 4, MECH).cube(-6, -1, -1.5f, 6, 1, 1.5f, DARK);

        Rig.Node head = r.add("head", hip, 0, 3, 0);
        head.cube(-8, 0, -9, 8, 11, 8, HULL)
                .cube(-7, 11, -8, 7, 13, 6, HULL2)
                .cube(-6, 2, -12, 6, 8, -9, HULL2)       // chin/nose
                .cube(-4, 8, -10, 4, 11, -9, HULL2)
                .cube(-5, 5, -9.4f, -1, 7, -9.1f, 0xFF15161A)  // viewport L
                .cube(1, 5, -9.4f, 5, 7, -9.1f, 0xFF15161A)    // viewport R
                .cube(-3, 13, 0, 3, 14.5f, 4, DARK)       // exhaust
                .cube(-2.5f, 1, -20, -1, 2.5f, -11, DARK) // cannons
                .cube(1, 1, -20, 2.5f, 2.5f, -11, DARK)
                .cube(-12, 4, -4, -8, 8, 4, MECH)         // gun arms
                .cube(-13, 5, -10, -11, 7, -4, DARK)
                .cube(8, 4, -3, 11, 7, 3, MECH)
                .cube(9, 5, -11, 10.5f, 6.5f, -3, DARK)
                .cube(-7.5f, 0.5f, 8, 7.5f, 9, 9, HULL2);       // armour skirt
        head.g(-1.8f, 1.8f, -20.2f, 1.0f, 1.0f, 0.3f, 0xFF60FF60)
                .g( 1.8f, 1.8f, -20.2f,  1.0f, 1.0f, 0.3f, 0xFF60FF60);

        // The loop runs with s = -1 (L) and then s = 1 (R), so the thighs sit 7.5 units to either
        // side of the hip; each shin and foot is attached at the bottom of its parent's long box
        // (-15, then -14).
        for (int s : new int[] { -1, 1 }) {
            String sd = s < 0 ? "L" : "R";
            Rig.Node thigh = r.add("thigh" + sd, hip, s * 7.5f, 0, 0);
            thigh.cube(-2, -3, -2.5f, 2, 3, 2.5f, MECH).cube(-1.6f, -15, -1.6f, 1.6f, 0, 1.6f, HULL);
            Rig.Node shin = r.add("shin" + sd, thigh, 0, -15, 0);
            shin.cube(-2.2f, -2.2f, -2.2f, 2.2f, 2.2f, 2.2f, DARK).cube(-1.4f, -14, -1.4f, 1.4f, 0, 1.4f, HULL2)
                    .cube(-1.8f, -9, -2, 1.8f, -5, 2, MECH);
            Rig.Node foot = r.add("foot" + sd, shin, 0, -14, 0);
            foot.cube(-3.5f, -1.5f, -5, 3.5f, 0, 5, DARK).cube(-3.5f, -1.5f, -9, -1.5f, -0.2f, -5, MECH)
                    .cube(1.5f, -1.5f, -9, 3.5f, -0.2f, -5, MECH).cube(-1, -1.5f, 5, 1, -0.3f, 8, MECH);
        }
        return r;
    }

    @Override
    public void render(AtStEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.pushPose();
        pose.mulPose(Axis.YP.rotationDegrees(180 - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot)));
        RigAnim.body(pose, e, pt, false);
        pose.scale(1.4f, 1.4f, 1.4f);

        // Halving the walk position slows the stride, and spd scales every swing; for example, a
        // walk speed of 0.4 gives min(1, 0.6) = 0.6.
        float w = e.walkAnimation.position(pt) * 0.5f;
        float spd = Math.min(1f, e.walkAnimation.speed(pt) * 1.5f);

        rig.reset();
        for (int s : new int[] { -1, 1 }) {
            String sd = s < 0 ? "L" : "R";
            // The right leg is offset by π, so the two legs run half a cycle apart.
            float ph = w + (s < 0 ? 0 : (float) Math.PI);
            // At full spd and ph = 0, g = 0 and lift = 0.6, so thigh rx = 0.35, shin rx = -1.3 and
            // foot rx = 0.95; lift stays at zero for the half cycle where cos(ph) is negative.
            float g = (float) Math.sin(ph) * 0.55f * spd;
            // The same lift bends the knee and levels the foot.
            float lift = Math.max(0, (float) Math.cos(ph)) * 0.6f * spd;
            rig.get("thigh" + sd).rx = 0.35f + g;
            rig.get("shin" + sd).rx = -0.7f - lift;
            // Subtracting g cancels the thigh swing further down the chain.
            rig.get("foot" + sd).rx = 0.35f - g + lift;
        }
        // Body bob follows the walk phase.
        float plant = Math.abs((float) Math.sin(w)) * spd;
        // Applied after the 1.4 scale; at spd 1 the offset runs from -0.1 where sin(w) = 0 up to
        // +0.02 at its peak.
        pose.translate(0, plant * 0.12f - 0.1f, 0);
        rig.get("head").rz = (float) Math.sin(w) * 0.05f * spd;   // cockpit swings
        // Head follows the head yaw, with a slow idle drift.
        float age = e.tickCount + pt;
        // Head yaw relative to the body, wrapped to the range -180..180 and clamped to ±40 degrees
        // before it is turned into radians.
        float hd = Mth.clamp(Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot)),
                -40, 40);
        rig.get("head").ry = (float) Math.toRadians(-hd) + (float) Math.sin(age * 0.02f) * 0.05f;

        // Overlay row 3 while hurtTime > 0 and 10 otherwise, the rows vanilla uses for the red
        // hurt tint and for no tint.
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        pose.popPose();
        // Called after popPose so that the base renderer's extras, such as the name tag, use the
        // untransformed pose.
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(AtStEntity e) {
        return Rig.WHITE;
    }
}
