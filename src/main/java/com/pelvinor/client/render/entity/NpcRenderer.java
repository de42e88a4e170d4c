/*
 * Draws every named ally through one renderer class built once per Kind. The kind chooses the slim
 * or standard player model, the texture file, a uniform scale and the accessories. Each frame, the
 * aim pose goes onto the model before drawing, and the scale override applies the per-kind size to
 * the pose stack.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.AllyNpcEntity;

import java.util.Locale;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.PlayerModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Shared renderer for the named allies: a player-model humanoid on its own
 *  texture sheet, scaled per character. */
public class NpcRenderer extends HumanoidMobRenderer<AllyNpcEntity, PlayerModel<AllyNpcEntity>> {

  private final ResourceLocation texture;
  private final float scale;

  public NpcRenderer(EntityRendererProvider.Context context, AllyNpcEntity.Kind kind) {
    // Only PADME gets the slim layer, and the same test passes true as the PlayerModel slim flag,
    // so the model's slim setting agrees with the layer it is baked from.
    super(context,
        new PlayerModel<>(context.bakeLayer(kind == AllyNpcEntity.Kind.PADME
            ? ModelLayers.PLAYER_SLIM : ModelLayers.PLAYER), kind == AllyNpcEntity.Kind.PADME),
        0.5F);
    // The file name is the enum constant lowercased with Locale.ROOT, so BOUNTY_BROKER reads
    // textures/entity/bounty_broker.png and the default locale cannot change the letters.
    texture = ResourceLocation.fromNamespaceAndPath("pelvinor",
        "textures/entity/" + kind.name().toLowerCase(Locale.ROOT) + ".png");
    // Kinds without a case keep 1.0; a YOUNGLING at 0.58 is drawn a little over half size.
    scale = switch (kind) {
      case CHEWBACCA -> 1.30F;
      case WOOKIEE -> 1.26F;
      case YOUNGLING -> 0.58F; // a child-size jedi
      default -> 1.0F;
    };
    // Scales the inherited 0.5 shadow by the same factor, so a CHEWBACCA's becomes 0.5 × 1.30 =
    // 0.65 and a YOUNGLING's 0.29.
    shadowRadius *= scale;
    // Per-character accessories.
    AccessoryLayer<AllyNpcEntity, PlayerModel<AllyNpcEntity>> acc = new AccessoryLayer<>(this);
    // There is no default case, so kinds not listed here, such as WOOKIEE, get an accessory layer
    // with nothing added.
    switch (kind) {
      // LUKE's cape takes the darker colour and MACE_WINDU's the brown one; both pass the same 20.
      case MACE_WINDU, LUKE -> acc.cape(kind == AllyNpcEntity.Kind.LUKE ? 0xFF1A1A1E : 0xFF5A3A20, 20);
      case YOUNGLING -> acc.cape(0xFF8A6A48, 12); // shortened brown robe
      case CHEWBACCA -> acc.box(AccessoryLayer.Anchor.BODY, 3.0F, 9.0F, 1.8F, 5.0F, 12.0F, 3.5F, 0xFF4A3420); // bandolier
      case C3PO -> acc.box(AccessoryLayer.Anchor.BODY, -4.3F, 5.5F, -2.4F, 4.3F, 7.0F, 2.4F, 0xFF3A2E1A) // waist band
          .glow(AccessoryLayer.Anchor.HEAD, -2.6F, -4.9F, -4.25F, -1.2F, -4.2F, -4.1F, 0xFFFFF0A0) // yellow eye
          .glow(AccessoryLayer.Anchor.HEAD, 1.2F, -4.9F, -4.25F, 2.6F, -4.2F, -4.1F, 0xFFFFF0A0);
      case BOUNTY_BROKER -> acc.box(AccessoryLayer.Anchor.HEAD, -1.2F, -4.0F, -6.0F, 1.2F, -2.0F, -4.0F, 0xFF3E7A38) // tusks
          .box(AccessoryLayer.Anchor.HEAD, -3.2F, -11.0F, -0.5F, -2.4F, -8.0F, 0.3F, 0xFF3E7A38) // horns
          .box(AccessoryLayer.Anchor.HEAD, 2.4F, -11.0F, -0.5F, 3.2F, -8.0F, 0.3F, 0xFF3E7A38)
          .box(AccessoryLayer.Anchor.HEAD, -5.0F, -7.0F, -1.0F, -4.0F, -4.0F, 1.0F, 0xFF4E9A48) // ears
          .box(AccessoryLayer.Anchor.HEAD, 4.0F, -7.0F, -1.0F, 5.0F, -4.0F, 1.0F, 0xFF4E9A48);
      case LEIA -> acc.box(AccessoryLayer.Anchor.HEAD, -5.8F, -6.5F, -1.8F, -4.2F, -3.0F, 1.8F, 0xFF5C3A22) // side buns
          .box(AccessoryLayer.Anchor.HEAD, 4.2F, -6.5F, -1.8F, 5.8F, -3.0F, 1.8F, 0xFF5C3A22)
          .box(AccessoryLayer.Anchor.BODY, -4.4F, 10.0F, -2.4F, 4.4F, 23.0F, 2.4F, 0xFFF0EEE8) // dress
          .box(AccessoryLayer.Anchor.BODY, -4.5F, 8.5F, -2.5F, 4.5F, 9.5F, 2.5F, 0xFFC8C8C4); // belt
      // The gold hem overlaps the skirt's lower edge, y 22.5 to 23.6 against 23.5. It sits a tenth
      // wider in x and z, so it shows around the skirt.
      case PADME -> acc.box(AccessoryLayer.Anchor.HEAD, -3.0F, -12.0F, -1.0F, 3.0F, -8.0F, 3.5F, 0xFF3E2418) // bun
          .box(AccessoryLayer.Anchor.HEAD, -3.5F, -9.0F, -4.3F, 3.5F, -8.3F, -3.9F, 0xFFE0B040) // jewel
          .box(AccessoryLayer.Anchor.BODY, -4.6F, 10.0F, -2.8F, 4.6F, 23.5F, 2.8F, 0xFF4A3478) // robe skirt
          .box(AccessoryLayer.Anchor.BODY, -4.7F, 22.5F, -2.9F, 4.7F, 23.6F, 2.9F, 0xFFE0B040) // gold hem
          .cape(0xFF2E2050, 22); // overskirt, left open at the front
    }
    addLayer(acc);
  }

  @Override
  public void render(AllyNpcEntity entity, float entityYaw, float partialTick, PoseStack poseStack,
      MultiBufferSource buffer, int packedLight) {
    // Pose the arms for aiming before the model is drawn.
    AimPose.apply(getModel(), entity);
    super.render(entity, entityYaw, partialTick, poseStack, buffer, packedLight);
  }

  @Override
  protected void scale(AllyNpcEntity entity, PoseStack poseStack, float partialTick) {
    // LivingEntityRenderer calls this hook while setting up the pose, so the model and its layers
    // draw at the kind's size; the shadow was scaled once in the constructor instead.
    poseStack.scale(scale, scale, scale);
  }

  @Override
  public ResourceLocation getTextureLocation(AllyNpcEntity entity) {
    return texture;
  }
}
