/*
 * Draws the Mandalorian on the player humanoid model with one fixed texture and an accessory layer
 * of head, body and arm pieces plus a cape, all set up once in the constructor.
 */
package com.pelvinor.client.render.entity;

import com.pelvinor.entity.MandalorianEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** The Mandalorian — a steel helmet with a side antenna and red light,
 *  a jetpack, pauldrons and a cape. */
public class MandalorianRenderer extends HumanoidMobRenderer<MandalorianEntity, HumanoidModel<MandalorianEntity>> {

  private static final ResourceLocation TEXTURE =
      ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/mandalorian.png");

  public MandalorianRenderer(EntityRendererProvider.Context context) {
    super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5F);
    // The red light sits within the antenna base's x range, 4.6 to 5.0 inside 4.0 to 5.2, and
    // rises above it from y -6.0 to -8.5. The thrusters start at y 8, where the jetpack ends. The
    // pauldrons mirror each other: right arm x -3.5 to 1.5, left arm -1.5 to 3.5.
    addLayer(new AccessoryLayer<MandalorianEntity, HumanoidModel<MandalorianEntity>>(this)
        .box(AccessoryLayer.Anchor.HEAD, -4.4F, -8.5F, -4.4F, 4.4F, -6.0F, 4.4F, 0xFFAAB0B8) // helmet dome
        .box(AccessoryLayer.Anchor.HEAD, 4.0F, -6.0F, -1.0F, 5.2F, -2.0F, 1.0F, 0xFF9098A0) // side antenna base
        .glow(AccessoryLayer.Anchor.HEAD, 4.6F, -8.5F, -0.3F, 5.0F, -6.0F, 0.3F, 0xFFFF3030) // red light
        .box(AccessoryLayer.Anchor.BODY, -3.5F, 0.0F, 2.0F, 3.5F, 8.0F, 4.5F, 0xFF9CA2AA) // jetpack
        .box(AccessoryLayer.Anchor.BODY, -3.0F, 8.0F, 2.5F, -1.0F, 9.5F, 4.0F, 0xFF333338) // thruster L
        .box(AccessoryLayer.Anchor.BODY, 1.0F, 8.0F, 2.5F, 3.0F, 9.5F, 4.0F, 0xFF333338) // thruster R
        .box(AccessoryLayer.Anchor.RIGHT_ARM, -3.5F, -2.5F, -2.5F, 1.5F, 1.0F, 2.5F, 0xFFA8AEB6) // pauldrons
        .box(AccessoryLayer.Anchor.LEFT_ARM, -1.5F, -2.5F, -2.5F, 3.5F, 1.0F, 2.5F, 0xFFA8AEB6) // pauldrons
        .cape(0xFF5A4A38, 16)); // cape
  }

  /**
   * Ignores the entity and returns the shared constant, so every Mandalorian uses the same sheet.
   */
  @Override
  public ResourceLocation getTextureLocation(MandalorianEntity entity) {
    return TEXTURE;
  }
}
