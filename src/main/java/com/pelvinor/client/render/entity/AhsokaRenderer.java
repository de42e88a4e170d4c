package com.pelvinor.client.render.entity;

import com.pelvinor.entity.AhsokaEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class AhsokaRenderer extends HumanoidMobRenderer<AhsokaEntity, HumanoidModel<AhsokaEntity>> {

   private static final ResourceLocation TEXTURE = ResourceLocation.fromNamespaceAndPath(
         "pelvinor", "textures/entity/ahsoka.png");

   public AhsokaRenderer(EntityRendererProvider.Context context) {
      // The player model layer supplies the arm, head and body parts that the accessory boxes
      // anchor to; 0.5 is the shadow radius.
      super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
      // Montrals with blue tips, head-tails with blue stripes, and side tails,
      // all mounted on the head.
      this.addLayer(new AccessoryLayer<AhsokaEntity, HumanoidModel<AhsokaEntity>>(this)
            .box(AccessoryLayer.Anchor.HEAD, -4.0F, -12.0F, -1.0F, -2.0F, -7.5F, 1.0F, 0xFFF2F2F2) // left montral
            .box(AccessoryLayer.Anchor.HEAD, 2.0F, -12.0F, -1.0F, 4.0F, -7.5F, 1.0F, 0xFFF2F2F2)  // right montral
            .box(AccessoryLayer.Anchor.HEAD, -4.0F, -13.0F, -0.6F, -2.8F, -11.5F, 0.6F, 0xFF3060C0) // left tip
            .box(AccessoryLayer.Anchor.HEAD, 2.8F, -13.0F, -0.6F, 4.0F, -11.5F, 0.6F, 0xFF3060C0)  // right tip
            .box(AccessoryLayer.Anchor.HEAD, -3.5F, -3.0F, 4.0F, -1.0F, 5.0F, 5.5F, 0xFFF2F2F2)    // upper left tail band
            .box(AccessoryLayer.Anchor.HEAD, 1.0F, -3.0F, 4.0F, 3.5F, 5.0F, 5.5F, 0xFFF2F2F2)      // upper right tail band
            .box(AccessoryLayer.Anchor.HEAD, -3.0F, -1.0F, 4.6F, -1.5F, 3.0F, 5.6F, 0xFF3060C0)    // lower left tail band
            .box(AccessoryLayer.Anchor.HEAD, 1.5F, -1.0F, 4.6F, 3.0F, 3.0F, 5.6F, 0xFF3060C0)      // lower right tail band
            .box(AccessoryLayer.Anchor.HEAD, -4.2F, -1.0F, -3.0F, -2.5F, 6.0F, -1.5F, 0xFFF2F2F2) // left headdress tail
            .box(AccessoryLayer.Anchor.HEAD, 2.5F, -1.0F, -3.0F, 4.2F, 6.0F, -1.5F, 0xFFF2F2F2)); // right headdress tail
   }

   @Override
   public ResourceLocation getTextureLocation(AhsokaEntity entity) {
      return TEXTURE;
   }
}
