package com.pelvinor.client.render.entity;

import com.pelvinor.entity.ObiWanEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Obi-Wan Kenobi — a brown cloak, a split robe, a belt and a saber hilt
 *  at his hip. */
public class ObiWanRenderer extends HumanoidMobRenderer<ObiWanEntity, HumanoidModel<ObiWanEntity>> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/obi_wan.png");

  public ObiWanRenderer(EntityRendererProvider.Context context) {
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    // The cape length of 20 matches MACE_WINDU and LUKE in the shared ally renderer.
    addLayer(new AccessoryLayer<ObiWanEntity, HumanoidModel<ObiWanEntity>>(this)
        .cape(0xFF6A4A2C, 20) // Jedi cloak
        .box(AccessoryLayer.Anchor.BODY, -4.3F, 0.0F, -2.3F, -1.5F, 12.0F, 2.3F, 0xFF7A5634) // split robe L
        .box(AccessoryLayer.Anchor.BODY, 1.5F, 0.0F, -2.3F, 4.3F, 12.0F, 2.3F, 0xFF7A5634) // split robe R
        .box(AccessoryLayer.Anchor.BODY, -4.4F, 7.0F, -2.5F, 4.4F, 8.5F, 2.5F, 0xFF5A3A20) // belt
        .box(AccessoryLayer.Anchor.BODY, 3.5F, 8.0F, -1.0F, 4.5F, 12.0F, 0.0F, 0xFFC0C0C8)); // saber hilt
  }

  @Override
  public ResourceLocation getTextureLocation(ObiWanEntity entity) {
    return TEXTURE;
  }
}
