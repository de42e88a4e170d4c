package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.JabbaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/** Jabba the Hutt — a squat, slug-like bulk dragging a long tapering tail. */
public class JabbaRenderer extends EntityRenderer<JabbaEntity> {

  public JabbaRenderer(EntityRendererProvider.Context ctx) {
    super(ctx);
    // The wide shadow matches the torso, which spans 40 units across the body.
    shadowRadius = 1.6F;
  }

  // Olive skin, tan belly, orange eyes, darker folds.
  private static final int SKIN = 0xFF8C8A52;
  private static final int DARK = 0xFF6A6A3C;
  private static final int BELLY = 0xFFB7A878;
  private static final int EYE = 0xFFE88A1C;
  private static final int PUPIL = 0xFF1A1208;
  private static final int MOUTH = 0xFF3A2418;

  /**
   * The rig is built once per renderer and reset each frame, so the per-frame angles never
   * accumulate.
   */
  private final Rig rig = model();

  /** Builds the slug silhouette. */
  public static Rig model() {
    Rig rig = new Rig().material(Rig.Material.HIDE);
    Rig.Node body = rig.add("body", 0, 0, 0);
    body.cube(-20, 0, -14, 20, 16, 16, SKIN) // torso
        .cube(-17, 16, -12, 17, 24, 12, SKIN) // belly/chest
        .cube(-15, 2, -15, 15, 20, -13, BELLY) // belly face
        .cube(-12, 20, -13, 12, 26, -11, BELLY); // chest face
    // Each fold is one unit narrower on each side and two units higher, so six bands step inward
    // up the flank; for example, i = 5 spans -16 to 16 at heights 13 to 13.6.
    for (int i = 0; i < 6; i++) // dark skin folds
      body.cube(-21 + i, 3 + i * 2, -14.5F, 21 - i, 3.6F + i * 2, 16.5F, DARK);

    // Tail: rests on the ground, tapering backwards.
    Rig.Node tail = rig.add("tail", body, 0, 0, 16);
    float w = 16, h = 12;
    // Each tail segment is 8 deep but starts 7 further back, so neighbours overlap by one unit and
    // leave no gap. The width shrinks to 78% and the height to 80% per step, so the sixth segment
    // is about 16 × 0.78^5 ≈ 4.6 wide.
    for (int i = 0; i < 6; i++) {
      tail.cube(-w, 0, i * 7, w, h, i * 7 + 8, (i % 2 == 0) ? SKIN : DARK);
      w *= 0.78F;
      h *= 0.80F;
    }
    tail.cube(-9, 0, 42, -3, 3, 50, SKIN).cube(-12, 0, 48, -6, 2, 54, DARK); // fin

    // Head sunken into the folds — low, with a big flat mouth.
    Rig.Node head = rig.add("head", body, 0, 24, -2);
    head.cube(-14, 0, -12, 14, 12, 12, SKIN) // snout base
        .cube(-12, 12, -10, 12, 16, 10, SKIN) // head dome
        .cube(-13, 0, -12.5F, 13, 3, -11.5F, MOUTH) // mouth
        .cube(-15, -2, -12, 15, 1, 8, DARK); // lower jaw
    head.g(-8, 8, -12.3F, 4, 3, 0.6F, EYE).g(8, 8, -12.3F, 4, 3, 0.6F, EYE) // slit eyes
        .c(-8, 8, -12.7F, 1.2F, 2.4F, 0.4F, PUPIL)
        .c(8, 8, -12.7F, 1.2F, 2.4F, 0.4F, PUPIL)
        .cube(-10.5F, 9.6F, -12.8F, -5.5F, 10.6F, -11.5F, DARK) // brows
        .cube(5.5F, 9.6F, -12.8F, 10.5F, 10.6F, -11.5F, DARK) // brows
        .cube(-2, 4, -13, 2, 6, -12, DARK); // nostrils
    // Stubby arms gesturing from the torso.
    for (int side : new int[] {-1, 1}) {
      // The arms are mirrored by side: -1 puts armL at x = -17 and +1 puts armR at x = 17.
      Rig.Node arm = rig.add(side < 0 ? "armL" : "armR", body, 17 * side, 20, -8);
      arm.cube(-3, -8, -3, 3, 0, 3, SKIN).cube(-3.5F, -10, -5, 3.5F, -7, 1, DARK);
    }
    return rig;
  }

  @Override
  public void render(JabbaEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
    pose.pushPose();
    // The interpolated body yaw is flipped by 180 degrees so the rig, which is modelled facing -z,
    // turns toward the entity's front.
    pose.mulPose(Axis.YP.rotationDegrees(180F - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot)));
    RigAnim.body(pose, e, pt, true);

    float age = e.tickCount + pt;
    float breath = 1F + Mth.sin(age * 0.06F) * 0.025F;

    rig.reset();
    // The head yaw is taken relative to the body and clamped to ±35 degrees, so the head only
    // turns a limited amount within the folds.
    float headYaw = Mth.wrapDegrees(Mth.rotLerp(pt, e.yHeadRotO, e.yHeadRot) - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot));
    rig.get("head").ry = (float) Math.toRadians(Mth.clamp(-headYaw, -35, 35));
    rig.get("head").rx = Mth.sin(age * 0.05F) * 0.04F;
    rig.get("tail").ry = Mth.sin(age * 0.03F) * 0.12F; // slow lazy sway
    rig.get("armL").rx = -0.4F + Mth.sin(age * 0.08F) * 0.15F;
    rig.get("armR").rx = -0.6F + Mth.sin(age * 0.07F + 1F) * 0.2F;

    // Breathing: widen and flatten with each breath.
    pose.scale(breath, 1F / breath, breath);
    // The hurt tint is shown only while hurtTime is above zero.
    rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
    // The pose is popped before super.render so the name tag is drawn without the rotation and
    // breathing scale.
    pose.popPose();
    super.render(e, yaw, pt, pose, buf, light);
  }

  @Override
  public ResourceLocation getTextureLocation(JabbaEntity entity) {
    // A plain white texture is used because colour comes from the cube tints set on the rig.
    return Rig.WHITE;
  }
}
