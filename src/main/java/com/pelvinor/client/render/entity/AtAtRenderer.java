package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.AtAtEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

public class AtAtRenderer extends EntityRenderer<AtAtEntity> {

   private static final int HULL = 0xFFA4A7AC;
   private static final int HULL2 = 0xFF8A8D93;
   private static final int DARK = 0xFF3B3D42;
   private static final int MECH = 0xFF5E6167;

   /**
    * Built once per renderer; it is reset and re-posed every frame, so it holds no state between
    * entities.
    */
   private final Rig rig = model();
   /** Uniform scale applied to the whole rig. */
   private static final float SCALE = 2.4F;

   public AtAtRenderer(EntityRendererProvider.Context ctx) {
      super(ctx);
      this.shadowRadius = 5.5F;
   }

   public static Rig model() {
      Rig r = new Rig();

      // Body pivot is 62 pixels up, which at SCALE 2.4 puts it about 9.3 blocks above the ground.
      Rig.Node body = r.add("body", 0, 62, 0);
      body.cube(-12, -8, -24, 12, 10, 24, HULL)        // chest
            .cube(-11, 10, -22, 11, 13, 22, HULL2)     // lower band
            .cube(-12.5f, -4, -20, -12, 6, 20, HULL2)  // left side plate
            .cube(12, -4, -20, 12.5f, 6, 20, HULL2)    // right side plate
            .cube(-10, -10, -18, 10, -8, 18, MECH)     // belly plate
            .cube(-3, 13, -8, 3, 15, 8, DARK)          // hull ventilation
            .cube(-12.6f, 0, -10, -12.4f, 2, 10, DARK) // left side stripe
            .cube(12.4f, 0, -10, 12.6f, 2, 10, DARK);  // right side stripe

      Rig.Node neck = r.add("neck", body, 0, 2, -24);
      // Segmented neck: a chain of tapering plates in alternating colours.
      for (int k = 0; k < 4; k++) {
         // Each plate is 2.5 deep and shrinks by 0.4 per step, e.g. k=3 spans ±2.9 at z -10 to
         // -7.5, which meets the head's 10-pixel offset.
         neck.cube(-3.5f + k * 0.2f, -3.5f + k * 0.2f, -k * 2.5f - 2.5f, 3.5f - k * 0.2f, 3.5f - k * 0.2f, -k * 2.5f, k % 2 == 0 ? MECH : DARK);
      }

      Rig.Node head = r.add("head", neck, 0, -1, -10);
      head.cube(-6, -5, -16, 6, 6, 0, HULL)            // skull box
            .cube(-5, 6, -14, 5, 8, -1, HULL2)         // chin plate
            .cube(-4, -6, -20, 4, 3, -16, HULL2)       // snout hatch
            .cube(-2, -1, -20.3f, -0.5f, 1, -20, 0xFF15161A) // left sensor eye
            .cube(0.5f, -1, -20.3f, 2, 1, -20, 0xFF15161A)   // right sensor eye
            .cube(-5, -5, -22, -3.5f, -3.5f, -14, DARK)      // left ear cone
            .cube(3.5f, -5, -22, 5, -3.5f, -14, DARK)        // right ear cone
            .cube(-7.5f, -1, -12, -6, 1, -6, DARK)           // left dome lip
            .cube(-8, -0.5f, -18, -7, 0.5f, -12, DARK)       // left side window
            .cube(6, -1, -12, 7.5f, 1, -6, DARK)             // right dome lip
            .cube(7, -0.5f, -18, 8, 0.5f, -12, DARK);        // right side window
      // Glowing lights at the front of the ear cones.
      head.g(-4.25f, -4.25f, -22.2f, 1, 1, 0.3f, 0xFFFF5040);
      head.g(4.25f, -4.25f, -22.2f, 1, 1, 0.3f, 0xFFFF5040);

      // Four double-jointed legs: upper column, lower column, foot.
      float[][] hips = {{-10, -16}, {10, -16}, {-10, 16}, {10, 16}};
      String[] ids = {"FL", "FR", "BL", "BR"};
      for (int k = 0; k < 4; k++) {
         // Hips are spread 1.25 times wider in X, e.g. -10 becomes -12.5, just outside the chest's
         // ±12 sides.
         Rig.Node upper = r.add("up" + ids[k], body, hips[k][0] * 1.25f, -4, hips[k][1]);
         upper.cube(-3.5f, -3.5f, -3.5f, 3.5f, 3.5f, 3.5f, MECH)             // hip joint
               .cube(-2.5f, -26, -2.5f, 2.5f, 0, 2.5f, HULL)                  // upper leg column
               .cube(-3, -18, -3, 3, -10, 3, HULL2);                          // leg armor band
         // Child offsets of -26 and -28 equal the column lengths, so each joint sits at the far
         // end of its parent column.
         Rig.Node lower = r.add("lo" + ids[k], upper, 0, -26, 0);
         lower.cube(-3.2f, -3.2f, -3.2f, 3.2f, 3.2f, 3.2f, DARK)             // knee joint
               .cube(-2.3f, -28, -2.3f, 2.3f, 0, 2.3f, HULL2)                 // lower leg column
               .cube(-2.8f, -20, -2.8f, 2.8f, -12, 2.8f, MECH);               // piston detail
         Rig.Node foot = r.add("ft" + ids[k], lower, 0, -28, 0);
         foot.cube(-5, -3, -5, 5, 0, 5, DARK)              // foot plate
               .cube(-4, 0, -4, 4, 1.5f, 4, MECH);         // ankle collar
      }
      return r;
   }

   @Override
   public void render(AtAtEntity entity, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffers, int light) {
      pose.pushPose();
      // The 180-degree turn flips the rig to face the entity's heading; rotLerp takes the short
      // way across the ±180 wrap.
      pose.mulPose(Axis.YP.rotationDegrees(180.0F - Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot)));
      RigAnim.body(pose, entity, partialTick, false);
      pose.scale(SCALE, SCALE, SCALE);

      float walkPos = entity.walkAnimation.position(partialTick) * 0.35F;
      // Doubling speed and capping at 1 makes the gait reach full amplitude at half the walk
      // speed.
      float walkSpeed = Math.min(1.0F, entity.walkAnimation.speed(partialTick) * 2.0F);
      float ageInTicks = entity.tickCount + partialTick;

      // Reset must come before posing, otherwise angles from the previous frame or another AT-AT
      // carry over.
      rig.reset();
      // Diagonal-pair gait: FL+BR and FR+BL step together, plus chassis sway.
      String[] ids = {"FL", "FR", "BL", "BR"};
      // Phase π on FR and BL puts each diagonal pair half a cycle apart.
      float[] phase = {0, (float) Math.PI, (float) Math.PI, 0};
      for (int k = 0; k < 4; k++) {
         float p = walkPos + phase[k];
         float swing = (float) Math.sin(p) * 0.32F * walkSpeed;
         // Lift uses only the positive half of the cosine, so the knees bend during one half of
         // each swing and stay straight otherwise.
         float lift = Math.max(0.0F, (float) Math.cos(p)) * 0.35F * walkSpeed;
         rig.get("up" + ids[k]).rx = swing;
         rig.get("lo" + ids[k]).rx = k < 2 ? lift : -lift;        // front and back knees bend opposite ways
         rig.get("ft" + ids[k]).rx = -swing - (k < 2 ? lift : -lift); // feet counter-rotate to stay level
      }
      rig.get("body").rx = (float) Math.sin(walkPos * 2) * 0.012F * walkSpeed;
      rig.get("body").rz = (float) Math.sin(walkPos) * 0.015F * walkSpeed;

      // Head and neck track the look direction.
      float headYaw = Mth.wrapDegrees(Mth.rotLerp(partialTick, entity.yHeadRotO, entity.yHeadRot)
            - Mth.rotLerp(partialTick, entity.yBodyRotO, entity.yBodyRot));
      // Clamped to ±30 degrees, split evenly so the neck and head each turn up to 15.
      headYaw = Mth.clamp(headYaw, -30.0F, 30.0F);
      rig.get("neck").ry = (float) Math.toRadians(-headYaw) * 0.5F;
      rig.get("head").ry = (float) Math.toRadians(-headYaw) * 0.5F;
      rig.get("head").rx = (float) Math.sin(ageInTicks * 0.015F) * 0.04F;

      // Body bob between footfalls.
      pose.translate(0, (float) Math.abs(Math.sin(walkPos)) * walkSpeed * 0.1F - 0.1F, 0);
      // The overlay's v of 3 tints the model red while hurt, and 10 leaves it untinted.
      rig.render(pose, buffers, light, OverlayTexture.pack(0, entity.hurtTime > 0 ? 3 : 10));
      pose.popPose();
      // The super call draws the name tag with the unrotated pose, which is why it comes after
      // popPose.
      super.render(entity, yaw, partialTick, pose, buffers, light);
   }

   @Override
   public ResourceLocation getTextureLocation(AtAtEntity entity) {
      return Rig.WHITE;
   }
}
