/*
 * Draws the battle droid as a rigged box model and poses it each frame from its walking, aiming,
 * look direction and death state. model() builds one node tree rooted at the pelvis: leg chains,
 * and a torso that carries the neck, the head and two arm chains, with a rifle and a "flash" node
 * on the right forearm only. render turns the pose stack to the body yaw and tips it over while
 * dying. It then resets the rig, writes angles for either the walk or the aim pose, and draws the
 * rig with a hurt overlay.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.BattleDroidEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Rigged battle droid built from coloured cubes, with a rifle on the
 * right forearm.
 */
public class BattleDroidRenderer extends EntityRenderer<BattleDroidEntity> {

    private static final int TAN = 0xFFCDB487, TAN2 = 0xFFB39A6C, DARK = 0xFF6E5B3E, GUN = 0xFF2B2C30, METAL = 0xFF8C8C90;

    /**
     * One rig per renderer is shared by every droid, which is why render writes each animated
     * value on every call, including the flash visibility.
     */
    private final Rig rig;

    public BattleDroidRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 0.4f;
        this.rig = model();
    }

    /** Builds the droid's node tree. */
    public static Rig model() {
        Rig r = new Rig();
        Rig.Node pelvis = r.add("pelvis", 0, 15, 0);
        pelvis.c(0, 0, 0, 4, 1.6f, 2.2f, TAN2).c(0, 0.8f, -1.2f, 1.2f, 1.2f, 0.4f, DARK);

        for (int s : new int[] { -1, 1 }) {
            String sd = s < 0 ? "L" : "R";
            Rig.Node thigh = r.add("thigh" + sd, pelvis, s * 1.6f, -0.5f, 0);
            thigh.c(0, -3.6f, 0, 1.3f, 7.2f, 1.3f, TAN).c(0, -0.2f, 0, 1.8f, 1.2f, 1.8f, TAN2);
            Rig.Node shin = r.add("shin" + sd, thigh, 0, -7.2f, 0);
            shin.c(0, 0, 0, 1.6f, 1.4f, 1.6f, DARK).c(0, -3.8f, 0, 1.2f, 7.2f, 1.2f, TAN).c(0, -3, -0.4f, 1.5f, 3, 0.8f, TAN2);
            Rig.Node foot = r.add("foot" + sd, shin, 0, -7.5f, 0);
            foot.c(0, -0.4f, -0.8f, 1.8f, 0.9f, 3.2f, TAN2);
        }
        Rig.Node torso = r.add("torso", pelvis, 0, 0.8f, 0);
        torso.c(0, 2, 0, 0.9f, 4, 0.9f, METAL)
                .c(0, 6.5f, 0, 5.4f, 5, 2.6f, TAN)              // chest
                .c(0, 7, -1.35f, 3.6f, 3, 0.3f, TAN2)           // abdomen plate
                .c(0, 6.5f, 2.2f, 4.4f, 4.6f, 2.2f, TAN2)       // back
                .c(0, 8.4f, 3.4f, 3.2f, 0.8f, 0.4f, DARK);      // back vent
        Rig.Node neck = r.add("neck", torso, 0, 9, -0.3f);
        neck.c(0, 1.6f, 0, 0.8f, 3.2f, 0.8f, METAL);
        Rig.Node head = r.add("head", neck, 0, 3.2f, 0);
        head.c(0, 1.1f, 0.6f, 2.8f, 2.4f, 2.8f, TAN)
                .c(0, 0.7f, -2.4f, 1.8f, 1.5f, 3.8f, TAN)       // facemask jut
                .c(0, 1.6f, -1.6f, 1.6f, 0.4f, 2.4f, TAN2)      // mouth slot
                .c(-1.3f, 1.3f, 0.2f, 0.4f, 1.4f, 1.4f, DARK)   // sensors
                .c( 1.3f, 1.3f, 0.2f, 0.4f, 1.4f, 1.4f, DARK);

        for (int side : new int[] { -1, 1 }) {
            String sd = side < 0 ? "L" : "R";
            Rig.Node upper = r.add("arm" + sd, torso, side * 3.2f, 8.2f, 0);
            upper.c(side * 0.3f, 0, 0, 1.6f, 1.6f, 1.6f, TAN2)      // shoulder ball
                    .c(side * 0.3f, -2.8f, 0, 1, 5.6f, 1, TAN);     // upper arm
            Rig.Node fore = r.add("fore" + sd, upper, side * 0.3f, -5.6f, 0);
            fore.c(0, 0, 0, 1.3f, 1.2f, 1.3f, DARK)
                    .c(0, -2.9f, 0, 1, 5.6f, 1, TAN)
                    .c(0, -6.1f, 0, 1.2f, 1.1f, 1.2f, TAN2);        // wrist
            if (side > 0) {
                // Rifle hangs off the right forearm.
                Rig.Node gun = r.add("gun", fore, 0, -6.3f, 0);
                gun.c(0, 0, -1.2f, 0.9f, 1.3f, 5.2f, GUN)           // barrel
                        .c(0, -1, -0.2f, 0.7f, 1.4f, 0.8f, GUN)     // receiver
                        .c(0, 0.2f, -4.2f, 0.5f, 0.5f, 1.6f, METAL);// muzzle
                // Created only when side > 0, so exactly one "flash" node exists, and render looks
                // it up in both branches.
                r.add("flash", gun, 0, 0.2f, -5.3f).g(0, 0, 0, 1.2f, 1.2f, 0.6f, 0xFFFF5A3A);
            }
        }
        return r;
    }

    @Override
    public void render(BattleDroidEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        pose.pushPose();
        float body = Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot);
        pose.mulPose(Axis.YP.rotationDegrees(180 - body));
        RigAnim.body(pose, e, pt, false);

        // Death fall: tip over sideways.
        if (e.deathTime > 0) {
            // The tilt grows with the square root of the death time and caps at 90 degrees. At
            // deathTime 5 and pt 0, f = sqrt(4/20 * 1.6) ≈ 0.57, about 51 degrees; f reaches 1
            // once deathTime + pt - 1 is 12.5.
            float f = Math.min(1, Mth.sqrt((e.deathTime + pt - 1) / 20 * 1.6f));
            pose.mulPose(Axis.ZP.rotationDegrees(f * 90));
        }

        float w = e.walkAnimation.position(pt);
        // Clamped to 1 so that fast movement does not exaggerate the swing.
        float spd = Math.min(1, e.walkAnimation.speed(pt));
        // Aiming also sets the torso lean to a fixed -0.12; otherwise it is -0.05 plus the small
        // sine sway, which belongs only to the else operand of that ternary.
        boolean aim = e.isAggressive();
        float age = e.tickCount + pt;

        rig.reset();
        // The legs take opposite signs of g, and the feet counter it at 40%.
        float g = (float) Math.sin(w * 0.6662f) * 0.9f * spd;
        rig.get("thighL").rx = g;
        rig.get("thighR").rx = -g;
        // Each shin value is zero or negative and is nonzero only on its own half of the cycle
        // (left while the cosine is negative, right while it is positive), so the knees bend in
        // turn.
        rig.get("shinL").rx = -Math.max(0, -(float) Math.cos(w * 0.6662f)) * 0.9f * spd;
        rig.get("shinR").rx = -Math.max(0, (float) Math.cos(w * 0.6662f)) * 0.9f * spd;
        rig.get("footL").rx = -g * 0.4f;
        rig.get("footR").rx = g * 0.4f;
        // The pelvis roll follows the same sine, so the hips sway with the stride.
        rig.get("pelvis").rz = (float) Math.sin(w * 0.6662f) * 0.05f * spd;

        // Idle: shift weight and a sensor twitch every few seconds. `age`
        // is fractional so the idle animates smoothly between ticks.
        rig.get("torso").rx = aim ? -0.12f : -0.05f + (float) Math.sin(age * 0.07f) * 0.02f;
        // Head yaw relative to the body, wrapped to -180..180; only the head clamps it to ±60
        // degrees, while the aiming arm below uses the unclamped value.
        float headYaw = Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - body);
        float pitch = Mth.lerp(pt, e.xRotO, e.getXRot()); // smoothed
        rig.get("head").ry = (float) Math.toRadians(-Mth.clamp(headYaw, -60, 60));
        rig.get("head").rx = (float) Math.toRadians(-pitch);
        // Integer division splits time into 40-tick windows, and one window in five twitches,
        // shifted by entity id so droids do not twitch together; for example, id 3 twitches during
        // ticks 80 to 119.
        if (((e.tickCount / 40) + e.getId()) % 5 == 0) {
            rig.get("head").rz = (float) Math.sin(age * 0.6f) * 0.12f; // occasional head twitch
        }

        if (aim) {
            // Raise the rifle along the look direction; recoil kicks the
            // shoulder and elbow.
            float r = e.shotTicks(pt);
            // At pitch 0 this is 90 degrees, about 1.57 rad, plus a recoil term taken from
            // shotTicks.
            rig.get("armR").rx = (float) Math.toRadians(90 - pitch) + r * 0.35f;
            // The right arm turns through half the relative head yaw, offset inward by 0.1.
            rig.get("armR").ry = (float) Math.toRadians(-headYaw) * 0.5f - 0.1f;
            rig.get("foreR").rx = r * 0.3f; // the kick
            // The other hand supports the rifle.
            rig.get("armL").rx = (float) Math.toRadians(80 - pitch);
            rig.get("armL").ry = 0.55f;
            rig.get("foreL").rx = 0.3f;
            // Visible only while the shot value is above 0.55.
            rig.get("flash").visible = r > 0.55f; // a few frames, not a strobe
        } else {
            // Out of combat the arms swing at 80% of the leg swing; armL gets -g while thighL gets
            // g, so each arm moves against the leg on its own side.
            g *= 0.8f;
            rig.get("armL").rx = -g;
            rig.get("armR").rx = g - 0.2f;
            rig.get("foreL").rx = 0.25f;
            rig.get("foreR").rx = 0.45f;
            rig.get("armL").rz = 0.06f;
            rig.get("armR").rz = -0.06f;
            // Set in both branches so that visibility never depends on what an earlier droid left
            // in the shared rig.
            rig.get("flash").visible = false;
        }

        // Hurt flash and death darkening go through the overlay.
        int overlay = OverlayTexture.pack(0, e.hurtTime > 0 || e.deathTime > 0 ? 3 : 10);
        // Row 3 marks a hurt or dying droid; 10 is the untinted row.
        rig.render(pose, buf, light, overlay);
        pose.popPose();
        // Runs after popPose, so the base renderer's extras are not tilted or scaled.
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(BattleDroidEntity e) {
        return Rig.WHITE;
    }
}
