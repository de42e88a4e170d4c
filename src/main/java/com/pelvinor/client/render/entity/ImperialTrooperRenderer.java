/*
 * Draws one Imperial trooper variant per renderer instance on the player humanoid model. The
 * constructor picks the texture and the accessory pieces from the Kind. Each frame, the aim pose
 * is put on the model before the standard humanoid render draws it.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.ImperialTrooperEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Reuses the shared trooper armour, with per-variant plating colours and
 *  extra pieces for each kind. */
public class ImperialTrooperRenderer
    extends HumanoidMobRenderer<ImperialTrooperEntity, HumanoidModel<ImperialTrooperEntity>> {

  /**
   * Fixed at construction, so every entity drawn by this renderer shares one texture whatever its
   * own state.
   */
  private final ResourceLocation texture;

  public ImperialTrooperRenderer(EntityRendererProvider.Context context, ImperialTrooperEntity.Kind kind) {
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    // The switch expression must cover every Kind, so adding a constant fails to compile here;
    // DEATH, for example, yields pelvinor:textures/entity/death_trooper.png.
    texture = ResourceLocation.fromNamespaceAndPath("pelvinor",
        "textures/entity/" + switch (kind) {
          case DEATH -> "death_trooper";
          case COMMANDER -> "trooper_commander";
          case PURGE -> "purge_trooper";
          case INCINERATOR -> "incinerator_trooper";
        } + ".png");

    AccessoryLayer<ImperialTrooperEntity, HumanoidModel<ImperialTrooperEntity>> acc = new AccessoryLayer<>(this);
    // This statement switch has no default, so a Kind missing from it would get an empty accessory
    // layer; of the four kinds listed, only DEATH passes true as the last armour argument.
    switch (kind) {
      case DEATH -> StormtrooperRenderer.armour(acc,
          0xFF1E1E22, 0xFF2A2A30, 0xFF0A0A0C, 0xFF3A3A42, 0xFF101012, 0xFF30343A, true);
      case COMMANDER -> // gold armour and a gold pauldron
        StormtrooperRenderer.armour(acc,
          0xFFD4A838, 0xFFB08A2A, 0xFF0E0F12, 0xFF6A5420, 0xFF1C1D20, 0xFF8A6A20, false)
          .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.6F, -2.6F, -2.6F, 1.6F, 1.4F, 2.6F, 0xFFD4A838);
      // The baton runs along z from -12 to 10, and each red tip spans the two units just beyond
      // one end, -14 to -12 and 10 to 12, capping it.
      case PURGE -> // dark armour with red trim + a double-ended baton
        StormtrooperRenderer.armour(acc,
          0xFF1C1A1C, 0xFF2A2628, 0xFFB01818, 0xFF3A2A2A, 0xFF0C0A0A, 0xFF8A1A1A, false)
          .box(AccessoryLayer.Anchor.RIGHT_ARM, -1.6F, 9.0F, -12.0F, -0.6F, 10.0F, 10.0F, 0xFF2A2A2E) // baton body
          .glow(AccessoryLayer.Anchor.RIGHT_ARM, -2.1F, 8.5F, -14.0F, -0.1F, 10.5F, -12.0F, 0xFFFF3A2A) // red tip
          .glow(AccessoryLayer.Anchor.RIGHT_ARM, -2.1F, 8.5F, 10.0F, -0.1F, 10.5F, 12.0F, 0xFFFF3A2A); // red tip
      // The tank's back reaches z 4.5, where the two canisters begin; the canisters are mirrored
      // about x 0 with a 0.8-unit gap between them.
      case INCINERATOR -> // white armour with orange trim + a fuel tank
        StormtrooperRenderer.armour(acc,
          0xFFEEEEEA, 0xFFD06A1E, 0xFF0E0F12, 0xFF55595F, 0xFF1C1D20, 0xFFD06A1E, false)
          .box(AccessoryLayer.Anchor.BODY, -2.5F, 1.0F, 2.0F, 2.5F, 9.0F, 4.5F, 0xFF7A7A80) // tank
          .box(AccessoryLayer.Anchor.BODY, -2.2F, 1.2F, 4.5F, -0.4F, 8.0F, 5.5F, 0xFFD06A1E) // canisters
          .box(AccessoryLayer.Anchor.BODY, 0.4F, 1.2F, 4.5F, 2.2F, 8.0F, 5.5F, 0xFFD06A1E);
    }
    addLayer(acc);
  }

  @Override
  public void render(ImperialTrooperEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    // Runs before super.render, which draws the model, so whatever AimPose sets on the model is in
    // place for this entity's frame.
    AimPose.apply(getModel(), entity);
    super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
  }

  @Override
  public ResourceLocation getTextureLocation(ImperialTrooperEntity entity) {
    return texture;
  }
}
