package com.pelvinor.client.render.rig;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;

import net.minecraft.util.Mth;
import net.minecraft.world.entity.LivingEntity;

/** Body-level motion shared by every rigged mob — a universal read so per-entity code only poses its limbs. */
public final class RigAnim {

    private RigAnim() {
    }

    /**
     * Transform the entity's body for one frame: a death topple while dying, else hurt-flinch,
     * attack-lunge and walk-lean, plus breathing for an organic body or a bare bob for a machine.
     */
    public static void body(PoseStack pose, LivingEntity e, float pt, boolean organic) {
        float age = e.tickCount + pt;
        if (e.deathTime > 0) { // keel over and settle
            // The topple reaches its end after about 13.5 ticks: (deathTime-1)/20*1.6 reaches 1 at
            // deathTime ≈ 13.5. The sqrt eases it, so the body falls fast at first and then
            // settles.
            float f = Mth.sqrt(Math.min(1f, (e.deathTime + pt - 1f) / 20f * 1.6f));
            if (organic) {
                pose.mulPose(Axis.ZP.rotationDegrees(f * 90f)); // all the way onto its side
            } else {
                pose.translate(0f, -f * 0.30f, 0f);
                pose.mulPose(Axis.ZP.rotationDegrees(f * 25f));
                pose.mulPose(Axis.XP.rotationDegrees(f * 12f));
            }
            // A dying body gets no flinch, lunge, lean or breathing.
            return;
        }
        if (e.hurtTime > 0) { // brief recoil on taking a hit
            // The max(1) keeps a zero hurtDuration from dividing by zero. The sine goes from 0 up
            // to 1 and back to 0 over the hurt window.
            float h = Mth.sin((e.hurtTime - pt) / Math.max(1, e.hurtDuration) * (float) Math.PI);
            pose.mulPose(Axis.XP.rotationDegrees(-h * (organic ? 7f : 3f)));
        }
        float atk = e.getAttackAnim(pt); // lean into a swing / fire
        // Organic bodies pitch forward into the swing; machines tip slightly back, since their
        // factor is negative.
        if (atk > 0f) pose.mulPose(Axis.XP.rotationDegrees(Mth.sin(atk * (float) Math.PI) * (organic ? 9f : -4f)));
        float speed = e.walkAnimation.speed(pt); // lean forward with movement
        // Lean starts only above speed 0.6; for example speed 1.0 on an organic body gives 4
        // degrees.
        if (speed > 0.6f) pose.mulPose(Axis.XP.rotationDegrees((speed - 0.6f) * (organic ? 10f : 4f)));
        if (organic) { // breathing — a slow build/deflate
            float b = 1f + Mth.sin(age * 0.09f) * 0.012f;
            // Stretching Y by b while scaling X and Z by 1/sqrt(b) keeps the volume roughly
            // constant, so the body swells without growing.
            pose.scale(1f / Mth.sqrt(b), b, 1f / Mth.sqrt(b));
        } else { // machines hum — no organic breathing
            pose.translate(0f, Mth.sin(age * 0.6f) * 0.004f, 0f);
        }
    }
}
