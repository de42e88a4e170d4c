package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.R2D2Entity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * R2-D2: a cylinder body with a dome on top and two side legs. The body
 * tilts with walk speed and the dome turns with the head.
 */
public class R2D2Renderer extends EntityRenderer<R2D2Entity> {

    /**
     * Colours are packed ARGB with a full alpha byte, so every part draws opaque.
     */
    private static final int WHITE = 0xFFEDEFF2, BLUE = 0xFF1E54C8, SILVER = 0xFFC4C8CE,
            GREY = 0xFF6A6E76, DARK = 0xFF2A2C30;

    private final Rig rig;

    public R2D2Renderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.45f;
        // The rig is built once per renderer and reused every frame; render only resets and poses
        // it.
        this.rig = model();
    }

    /**
     * Node offsets are relative to the parent node, so the dome, eye and holo points move with the
     * body tilt while the side legs, added without a parent, stay upright.
     */
    public static Rig model() {
        Rig r = new Rig();

        // --- body + feet ---
        Rig.Node body = r.add("body", 0, 7, 0);
        body.cyl(0, 0, 0, 5f, 9f, WHITE)
                .cube(-2.5f, 1, -5.1f, -0.5f, 7, -4.9f, BLUE)        // upper vertical stripes
                .cube(0.5f, 1, -5.1f, 2.5f, 7, -4.9f, BLUE)
                .cube(-1.2f, 7.4f, -5.2f, 1.2f, 8.4f, -4.8f, SILVER) // front panel
                .cube(-3.5f, 2, 4.9f, 3.5f, 6, 5.1f, BLUE)           // rear panel
                .cube(-4.2f, -1.5f, -2, 4.2f, 0, 2, GREY);           // foot ring
        // --- dome ---
        Rig.Node dome = r.add("dome", body, 0, 9f, 0);
        dome.dome(0, 0, 0, 5.1f, SILVER, 4)
                .cube(-4.6f, 0.5f, -1.5f, -4.4f, 2.5f, 1.5f, BLUE)   // side stripes
                .cube(4.4f, 0.5f, -1.5f, 4.6f, 2.5f, 1.5f, BLUE)
                .cube(-1.5f, 3.4f, -3.7f, 1.5f, 4.4f, -3.1f, BLUE)   // centre faceplate
                .cube(-2.5f, 0.6f, -5.0f, 2.5f, 1.6f, -4.7f, BLUE);  // front band
        dome.g(0, 2.4f, -4.95f, 1.6f, 1.6f, 0.6f, 0xFF101014);       // eye socket

        // --- animation points ---
        r.add("eye", dome, 0, 2.4f, -5.3f).g(0, 0, 0, 0.9f, 0.9f, 0.4f, 0xFFFF2A2A);
        r.add("holo", dome, 2.6f, 3.6f, -3.6f).g(0, 0, 0, 0.8f, 0.8f, 0.6f, 0xFF4AA0FF);

        // side legs
        for (int s : new int[]{-1, 1}) {
            // Left leg for s = -1 and right for s = 1; the hub sits 6.2 units out either side of
            // centre, just beyond the 5-unit body radius.
            Rig.Node wheel = r.add(s < 0 ? "legL" : "legR", 6.2f * s, 15f, 0);
            wheel.cube(-1f, -13f, -1.8f, 1f, 1f, 1.8f, WHITE)        // leg strut
                    .cube(-1.1f, -2f, -1.9f, 1.1f, 1.2f, 1.9f, SILVER) // shoulder hub
                    .cube(-1.1f, -10f, -1.9f, 1.1f, -5f, 1.9f, BLUE)  // leg stripe
                    .cube(-1.6f, -15f, -3.2f, 1.6f, -13f, 3.2f, DARK) // foot
                    .cube(-1.4f, -13f, -2.2f, 1.4f, -11.5f, 2.2f, GREY);
        }
        r.add("foot", body, 0, -1.5f, 0).cube(-1.5f, -6f, -1.5f, 1.5f, 0, 1.5f, GREY) // centre leg
                .cube(-2f, -7.5f, -2.5f, 2f, -6, 2.5f, DARK); // foot pad
        return r;
    }

    @Override
    public void render(R2D2Entity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.pushPose();
        // Turn to the interpolated body yaw; the 180 flips the model so its -Z front faces where
        // the entity looks.
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot)));
        RigAnim.body(pose, e, pt, false);
        // Walk speed is capped at 1 so the tilt and bob below never exceed their full-speed
        // amounts.
        float age = e.tickCount + pt, wa = e.walkAnimation.position(pt), sp = Math.min(1, e.walkAnimation.speed(pt));
        // Reset clears the previous frame's rotations and visibility, since the rig is shared
        // across all R2-D2s.
        rig.reset();
        // body pitches forward with walk speed and rocks slightly while moving
        rig.get("body").rx = -0.12f - 0.18f * sp + (float) Math.sin(wa * 0.8f) * 0.05f * sp;
        // dome turns with the head, plus a slow idle sweep
        float head = Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        // Head yaw is taken relative to the body, so the dome only turns when the head leads the
        // body; the sine adds up to about 0.5 rad of idle sweep.
        rig.get("dome").ry = (float) Math.toRadians(-head) + (float) Math.sin(age * 0.07f) * 0.5f;
        // One 6-tick step in every 7 hides the eye: a blink of about 6 ticks every 42.
        boolean blink = (int) (age / 6) % 7 == 0;
        rig.get("eye").visible = !blink;
        // The holo light is off for one 20-tick step in three, so it shows 40 ticks and hides 20.
        rig.get("holo").visible = ((int) (age / 20) % 3 != 0);
        // The bounce uses the absolute sine, so the body only lifts upward, by at most 0.03 blocks
        // at full speed.
        pose.translate(0, Math.abs(Math.sin(wa * 0.8f)) * 0.03f * sp, 0);
        // The overlay v of 3 shows the red hurt flash while hurtTime runs; 10 is the normal look.
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(R2D2Entity e) {
        return Rig.WHITE;
    }
}
