/*
 * Draws extra coloured boxes over a humanoid model, each fixed to one of the parent model's parts
 * so it follows that part's pose. The builder calls `box`, `glow` and `cape` add entries to one
 * list. On each render, every entry gets its own push/pop. Inside it, the part's transform is
 * applied, then `drawBox` converts pixel coordinates to blocks and writes six flat-shaded quads
 * into a single white-textured buffer.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.RenderLayerParent;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.LivingEntity;

import org.joml.Matrix4f;

/**
 * Generic accessory overlay mounted on a humanoid model's body parts. Entities
 * get distinct dress by registering box decorations that track the parent
 * model's pose.
 *
 * Boxes are specified in vanilla model pixel units (16 = one block).
 */
public class AccessoryLayer<T extends LivingEntity, M extends HumanoidModel<T>> extends RenderLayer<T, M> {

   /**
    * CAPE has no model part of its own; it reuses the body transform, then adds an offset and a
    * flap rotation.
    */
   public enum Anchor { HEAD, BODY, RIGHT_ARM, LEFT_ARM, CAPE }

   /**
    * Coordinates are in model pixels; only the RGB bits of `color` are used, because `darken`
    * forces full alpha. `glow` selects full-bright light instead of world light.
    */
   record Box(Anchor anchor, float x0, float y0, float z0, float x1, float y1, float z1, int color, boolean glow) {}

   /**
    * Filled by the builder calls and read on every render; boxes draw in the order they were
    * added.
    */
   private final List<Box> boxes = new ArrayList<>();

   public AccessoryLayer(RenderLayerParent<T, M> parent) {
      super(parent);
   }

   public AccessoryLayer<T, M> box(Anchor anchor, float x0, float y0, float z0, float x1, float y1, float z1, int color) {
      this.boxes.add(new Box(anchor, x0, y0, z0, x1, y1, z1, color, false));
      return this;
   }

   /**
    * Same as `box`, but the box is lit at 0xF000F0 whatever the world light is.
    */
   public AccessoryLayer<T, M> glow(Anchor anchor, float x0, float y0, float z0, float x1, float y1, float z1, int color) {
      this.boxes.add(new Box(anchor, x0, y0, z0, x1, y1, z1, color, true));
      return this;
   }

   /** A simple cloth cape hanging from the shoulders, flapping with movement. */
   public AccessoryLayer<T, M> cape(int color, float length) {
      // Ten pixels wide and one thick, hanging from the shoulder line down to `length` pixels,
      // since model Y points down; a length of 16 gives one block.
      return this.box(Anchor.CAPE, -5.0F, 0.0F, 0.0F, 5.0F, length, 1.0F, color);
   }

   private static final ResourceLocation WHITE =
         ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/white.png");

   @Override
   public void render(PoseStack pose, MultiBufferSource buffers, int light, T entity, float limbSwing,
         float limbSwingAmount, float partialTick, float ageInTicks, float netHeadYaw, float headPitch) {
      // Plain white texture; each box's colour comes from its vertex colours.
      VertexConsumer vc = buffers.getBuffer(RenderType.entityCutoutNoCull(WHITE));
      HumanoidModel<T> model = this.getParentModel();

      for (Box part : this.boxes) {
         pose.pushPose();
         switch (part.anchor) {
            case HEAD -> model.head.translateAndRotate(pose);
            case BODY -> model.body.translateAndRotate(pose);
            case RIGHT_ARM -> model.rightArm.translateAndRotate(pose);
            case LEFT_ARM -> model.leftArm.translateAndRotate(pose);
            case CAPE -> {
               model.body.translateAndRotate(pose);
               // 0.13125 blocks is 2.1 pixels, just behind the back face of the vanilla body box
               // at z = 2.
               pose.translate(0.0F, 0.0F, 0.13125F);
               // Flutters in a slow wave and swings out further when moving.
               float flap = 6.0F + Math.min(1.0F, limbSwingAmount) * 55.0F
                     + (float) Math.sin(ageInTicks * 0.09F) * 3.0F;
               pose.mulPose(Axis.XP.rotationDegrees(flap));
            }
         }
         drawBox(vc, pose.last().pose(), part, part.glow ? 0xF000F0 : light);
         // Popping undoes this box's anchor transform, so the next box starts from the layer's
         // base pose.
         pose.popPose();
      }
   }

   private static void drawBox(VertexConsumer consumer, org.joml.Matrix4f mat, Box part, int light) {
      // Dividing by 16 turns pixels into blocks; for example, 4 becomes 0.25.
      float x0 = part.x0 / 16.0F, y0 = part.y0 / 16.0F, z0 = part.z0 / 16.0F;
      float x1 = part.x1 / 16.0F, y1 = part.y1 / 16.0F, z1 = part.z1 / 16.0F;
      int c = part.color;
      // Fixed per-face factors fake directional shading: front 0.9, sides 0.78, back and bottom
      // 0.62, top unchanged.
      int keyLight = darken(c, 0.9F);
      int shade = darken(c, 0.78F);
      int deep = darken(c, 0.62F);
      int top = darken(c, 1.0F);

      // -Z (front, key-lit), +Z (back), -X, +X (sides), -Y (top), +Y (bottom)
      quad(consumer, mat, light, keyLight, x0, y1, z0, x1, y1, z0, x1, y0, z0, x0, y0, z0, 0, 0, -1);
      quad(consumer, mat, light, deep, x1, y1, z1, x0, y1, z1, x0, y0, z1, x1, y0, z1, 0, 0, 1);
      quad(consumer, mat, light, shade, x0, y1, z1, x0, y1, z0, x0, y0, z0, x0, y0, z1, -1, 0, 0);
      quad(consumer, mat, light, shade, x1, y1, z0, x1, y1, z1, x1, y0, z1, x1, y0, z0, 1, 0, 0);
      quad(consumer, mat, light, top, x0, y0, z0, x1, y0, z0, x1, y0, z1, x0, y0, z1, 0, -1, 0);
      quad(consumer, mat, light, deep, x0, y1, z1, x1, y1, z1, x1, y1, z0, x0, y1, z0, 0, 1, 0);
   }

   /**
    * Scales each RGB channel by `f`, truncating, and makes the result opaque; for example, channel
    * 0xF2 (242) at 0.9 becomes 217 (0xD9).
    */
   private static int darken(int color, float f) {
      int r = (int) (((color >> 16) & 0xFF) * f);
      int g = (int) (((color >> 8) & 0xFF) * f);
      int b = (int) ((color & 0xFF) * f);
      return 0xFF000000 | (r << 16) | (g << 8) | b;
   }

   /**
    * Emits the four corners in the given winding, mapping them onto the whole texture, with no
    * hurt overlay.
    */
   private static void quad(VertexConsumer consumer, org.joml.Matrix4f mat, int light, int color,
         float ax, float ay, float az, float bx, float by, float bz,
         float cx, float cy, float cz, float dx, float dy, float dz,
         float nx, float ny, float nz) {
      consumer.addVertex(mat, ax, ay, az).setColor(color).setUv(0, 1).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(nx, -ny, nz);
      consumer.addVertex(mat, bx, by, bz).setColor(color).setUv(1, 1).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(nx, -ny, nz);
      consumer.addVertex(mat, cx, cy, cz).setColor(color).setUv(1, 0).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(nx, -ny, nz);
      consumer.addVertex(mat, dx, dy, dz).setColor(color).setUv(0, 0).setOverlay(OverlayTexture.NO_OVERLAY)
            .setLight(light).setNormal(nx, -ny, nz);
   }
}
