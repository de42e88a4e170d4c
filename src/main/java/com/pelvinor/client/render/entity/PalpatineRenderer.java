/*
 * Draws Palpatine on the player humanoid model with a black cape, a four-box hood and a robe
 * skirt. Before each draw, it sets both arm poses from whether he is aggressive and holding an
 * active lightsaber.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.PalpatineBossEntity;
import com.pelvinor.item.LightsaberItem;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Palpatine — a black hood and robes, with the right arm raised when he
 *  fights without an active lightsaber. */
public class PalpatineRenderer extends HumanoidMobRenderer<PalpatineBossEntity, HumanoidModel<PalpatineBossEntity>> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/palpatine.png");

  public PalpatineRenderer(EntityRendererProvider.Context context) {
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    // The hood's back panel and two side panels all reach from y -8 to 0.5, closing the head in
    // from behind and at both sides beneath the crown box.
    addLayer(new AccessoryLayer<PalpatineBossEntity, HumanoidModel<PalpatineBossEntity>>(this)
        // Black cloak + a hood drawn up over the head.
        .cape(0xFF101014, 22)
        .box(AccessoryLayer.Anchor.HEAD, -4.6F, -8.8F, -4.6F, 4.6F, -7.5F, 5.0F, 0xFF16141A) // hood crown
        .box(AccessoryLayer.Anchor.HEAD, -4.6F, -8.0F, 3.5F, 4.6F, 0.5F, 5.0F, 0xFF16141A)
        .box(AccessoryLayer.Anchor.HEAD, -4.8F, -8.0F, -4.6F, -3.8F, 0.5F, 5.0F, 0xFF16141A)
        .box(AccessoryLayer.Anchor.HEAD, 3.8F, -8.0F, -4.6F, 4.8F, 0.5F, 5.0F, 0xFF16141A)
        .box(AccessoryLayer.Anchor.BODY, -4.5F, 12.0F, -2.5F, 4.5F, 22.0F, 2.5F, 0xFF141218)); // robe skirt
  }

  @Override
  public void render(PalpatineBossEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    // True only when the entity is aggressive and LightsaberItem.isActive is false for its
    // main-hand item; while idle, or while fighting with an active saber, it stays false.
    boolean zapping = entity.isAggressive() && !LightsaberItem.isActive(entity.getMainHandItem());
    // One model instance is shared by every entity this renderer draws, so both arm poses are
    // written on each call and no pose from the previous entity lingers. HumanoidModel reads them
    // when super.render sets up the animation.
    getModel().rightArmPose = zapping ? HumanoidModel.ArmPose.BOW_AND_ARROW : HumanoidModel.ArmPose.ITEM;
    getModel().leftArmPose = HumanoidModel.ArmPose.EMPTY;
    super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
  }

  @Override
  public ResourceLocation getTextureLocation(PalpatineBossEntity entity) {
    return TEXTURE;
  }
}
