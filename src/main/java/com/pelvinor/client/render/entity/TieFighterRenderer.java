package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.CockpitRenderer;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.TieFighterEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Ball-cockpit fighter; yaws and pitches with the entity and switches to
 *  the cockpit view for its pilot. */
public class TieFighterRenderer extends EntityRenderer<TieFighterEntity> {
    // Build tints: hull/panels/frame/window.
    private static final int HULL = 0xFF8F949C;     // hull grey
    private static final int PANEL = 0xFF23262C;    // dark wing panels
    private static final int FRAME = 0xFF60656D;    // frame struts
    private static final int GLASS = 0xFF101216;    // cockpit window

    private final Rig rig = model();

    public TieFighterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0f; // hovers
    }

    /** Ball cockpit built from stacked discs, a front window with a cross
     *  frame, twin chin cannons, and a flat wing panel on each side joined
     *  to the ball by a pylon. */
    public static Rig model() {
        Rig r = new Rig();
        Rig.Node ball = r.add("ball", 0, 18, 0);
        // Sphere of radius 6 approximated by 1-thick discs along Z.
        for (int k = -5; k <= 5; k++) {
            // Each disc's radius follows a circle of radius 6: at k = 0 it is 6, at k = 3 about
            // 5.2, at k = ±5 about 3.3.
            float rr = (float) Math.sqrt(36.0 - k * k);
            ball.cylZ(0, 0, k - 0.5f, rr, 1.0f, HULL);
        }
        // Front window.
        ball.mat(Rig.Material.GLASS).cylZ(0, 0, -6.4f, 3.6f, 0.6f, GLASS);
        // Cross frame over the window (alternating horizontal/vertical bars).
        for (int i = 0; i < 4; i++) {
            // Even passes lay a 7.6-wide horizontal bar and odd passes a 7.6-tall vertical bar, so
            // the four passes draw each bar twice at the same spot.
            ball.c(0, 0, -6.6f, (i % 2 == 0) ? 7.6f : 0.6f, (i % 2 == 0) ? 0.6f : 7.6f, 0.3f, FRAME);
        }
        ball.cylZ(0, 0, -6.8f, 1.2f, 0.4f, FRAME); // centre hub of the window frame
        ball.cylZ(0, 0, -6.5f, 4.1f, 0.3f, FRAME); // window rim
        ball.g(-1.8f, -4.6f, -5.4f, 0.8f, 0.8f, 1.0f, 0xFF60FF60); // twin cannons
        ball.g(1.8f, -4.6f, -5.4f, 0.8f, 0.8f, 1.0f, 0xFF60FF60);

        final float wingY = 13.5f;
        for (float s : new float[] { -1f, 1f }) {
            ball.c(s * 8.5f, 0, 0, 6.0f, 2.6f, 2.6f, FRAME); // wing pylon
            ball.c(s * 11.8f, 0, 0, 1.4f, 5.0f, 5.0f, HULL); // pylon mount at the wing
            // Wing panel, row by row: full width up to |u| = 9, then tapering
            // to a point at |u| = 18, with a frame edge on both sides.
            for (int k = -18; k < 18; k++) {
                float u = k + 0.5f, au = Math.abs(u);
                // At |u| = 13.5 the half-width is 15 * 4.5 / 9 = 7.5; rows from |u| = 17.5 give
                // 0.83, so only half-widths under 0.6 are dropped.
                float half = au <= 9 ? 15.0f : 15.0f * (18 - au) / 9;
                if (half < 0.6f) {
                    continue;
                }
                ball.c(s * wingY, u, 0, 0.8f, 1f, half * 2, PANEL);
                // Edge strips are set 0.3 outward from the panel, and 0.4 in from each row end, so
                // they sit on the outer face of the panel.
                ball.c(s * wingY + s * 0.3f, u, -half + 0.4f, 1.2f, 1f, 0.8f, FRAME)
                   .c(s * wingY + s * 0.3f, u,  half - 0.4f, 1.2f, 1f, 0.8f, FRAME);
            }
            ball.c(s * wingY + s * 0.3f, 0, 0, 1.3f, 36f, 1f, FRAME); // vertical spine across the wing
            // Diagonal struts running out from the wing centre.
            for (int k = 0; k < 15; k++) {
                // Spread over 15 steps, fy climbs from 0 to 8.4 while z goes 0.5 to 14.5, so the
                // struts run out towards the four corners at a shallower vertical slope.
                float fy = k * 9 / 15f;
                for (int sy : new int[] { -1, 1 }) for (int sz : new int[] { -1, 1 }) {
                    ball.c(s * wingY + s * 0.3f, sy * fy, sz * (k + 0.5f), 1.3f, 1f, 1f, FRAME);
                }
            }
            ball.c(s * wingY + s * 0.4f, 0, 0, 1.5f, 5.0f, 5.0f, FRAME); // wing centre hub
        }
        return r;
    }

    @Override
    public void render(TieFighterEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // Pilot first-person: the cockpit, no exterior shell.
        if (CraftRenderer.pilotView(e)) {
            CockpitRenderer.render(e, pt, pose, buf, light);
            super.render(e, yaw, pt, pose, buf, light);
            return;
        }
        pose.pushPose();
        pose.translate(0, -0.3, 0);
        pose.scale(2.9f, 2.9f, 2.9f);
        // The 180-degree offset turns the model's front to the entity's facing; rotLerp blends
        // across the ±180 wrap so yaw does not spin the long way round.
        pose.mulPose(Axis.YP.rotationDegrees(180 - Mth.rotLerp(pt, e.yRotO, e.getYRot())));
        RigAnim.body(pose, e, pt, false);
        // Pitch about the centre of the ball cockpit.
        // The translate pair moves the pitch pivot to 1.125 blocks in scaled space, about the ball
        // centre, then back so the rest of the model keeps its place.
        pose.translate(0.0F, 1.125F, 0.0F);
        pose.mulPose(Axis.XP.rotationDegrees(-Mth.lerp(pt, e.xRotO, e.getXRot())));
        pose.translate(0.0F, -1.125F, 0.0F);
        // Rig.tint is static and shared, so it must go back to -1 after drawing, or the paint
        // would leak into the next rig drawn.
        Rig.tint = e.paint();
        // While hurtTime is above zero the overlay row drops from 10 to 3, showing the red hurt
        // flash.
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        Rig.tint = -1;
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(TieFighterEntity e) {
        return Rig.WHITE;
    }
}
