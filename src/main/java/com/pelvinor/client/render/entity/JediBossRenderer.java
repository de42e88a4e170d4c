/*
 * Draws the Jedi boss on the player humanoid model with one fixed texture and an accessory layer
 * holding a cape and three head-anchored boxes.
 */
package com.pelvinor.client.render.entity;

import com.pelvinor.entity.JediBossEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Jedi boss — a robe cape and a layered head wrap. */
public class JediBossRenderer extends HumanoidMobRenderer<JediBossEntity, HumanoidModel<JediBossEntity>> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/jedi_boss.png");

  public JediBossRenderer(EntityRendererProvider.Context context) {
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.6F);
    // On the head anchor, the crown spans y -8.8 to -6.5, and the back panel continues straight
    // down from -6.5 to 0.5 at z 2.0 to 4.8. The face band sits at the front, at z -4.8 to -4.3.
    addLayer(new AccessoryLayer<JediBossEntity, HumanoidModel<JediBossEntity>>(this)
        // Robe cape.
        .cape(0xFF9A7A50, 20)
        // Head wrap.
        .box(AccessoryLayer.Anchor.HEAD, -4.6F, -8.8F, -4.6F, 4.6F, -6.5F, 4.6F, 0xFFC8B890)
        .box(AccessoryLayer.Anchor.HEAD, -4.6F, -6.5F, 2.0F, 4.6F, 0.5F, 4.8F, 0xFFB0A070) // back of the wrap
        .box(AccessoryLayer.Anchor.HEAD, -4.4F, -5.0F, -4.8F, 4.4F, -3.0F, -4.3F, 0xFFD4A830)); // face band
  }

  @Override
  public ResourceLocation getTextureLocation(JediBossEntity entity) {
    return TEXTURE;
  }
}
