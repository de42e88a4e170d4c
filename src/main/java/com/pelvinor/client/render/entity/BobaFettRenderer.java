/*
 * Renders the bounty hunter with the stock humanoid model baked from the player layer and its own
 * texture, and adds helmet, antenna, jetpack, thruster and cape pieces through one AccessoryLayer.
 * The layer is built once in the constructor by chaining box, glow and cape calls, each box
 * anchored to the head or the body part.
 */
package com.pelvinor.client.render.entity;

import com.pelvinor.entity.BobaFettEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class BobaFettRenderer extends HumanoidMobRenderer<BobaFettEntity, HumanoidModel<BobaFettEntity>> {
    /**
     * Taken from the pelvinor namespace and returned for every entity, whatever its state.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/boba_fett.png");
    public BobaFettRenderer(EntityRendererProvider.Context context) {
        // 0.5f is the shadow radius. The box coordinates below are in the player model's part
        // space, so the 8.8-wide helmet crown overhangs the 8-unit head cube by 0.4 on each side,
        // and the jetpack, at z 2 to 5, sits behind the body.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.5f);
        // Armour pieces drawn as accessory boxes on the default humanoid model.
        this.addLayer(new AccessoryLayer<>(this)
                // Helmet crown
                .box(AccessoryLayer.Anchor.HEAD,
                        -4.4f, -8.5f, -4.4f, 4.4f, -6.0f, 4.4f, 0xFF4A6A48)
                // Side stalk
                .box(AccessoryLayer.Anchor.HEAD,
                        4.0f, -8.0f, -1.0f, 5.0f, -2.0f, 0.0f, 0xFF3A3A3A)
                // Antenna above the stalk
                .box(AccessoryLayer.Anchor.HEAD,
                        4.2f, -12.0f, -0.5f, 4.8f, -8.0f, 0.0f, 0xFF3A3A3A)
                // Jetpack
                .box(AccessoryLayer.Anchor.BODY,
                        -3.5f, 0.0f, 2.0f, 3.5f, 8.0f, 5.0f, 0xFF4E6E4C)
                // Jetpack top detail
                .box(AccessoryLayer.Anchor.BODY,
                        -1.0f, -2.0f, 3.0f, 1.0f, 1.0f, 4.5f, 0xFF6A6A6A)
                // Thruster glow – left nozzle
                .glow(AccessoryLayer.Anchor.BODY,
                        -3.0f, 8.0f, 3.0f, -1.0f, 9.0f, 4.5f, 0xFFFF9020)
                // Thruster glow – right nozzle
                .glow(AccessoryLayer.Anchor.BODY,
                        1.0f, 8.0f, 3.0f, 3.0f, 9.0f, 4.5f, 0xFFFF9020)
                .cape(0xFF6A5A40, 13f));
    }

    @Override
    public ResourceLocation getTextureLocation(BobaFettEntity e) {
        // The texture does not vary with the entity's state.
        return TEXTURE;
    }
}
