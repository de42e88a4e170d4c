/*
 * Renders the small humanoid mob with the player humanoid model, shrunk uniformly by the scale
 * hook, under one fixed texture. The constructor adds a single accessory layer that places
 * two-part ears on each side of the head and a cape.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.YodaEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

/** Small humanoid with pointed ears and a cape. */
public class YodaRenderer extends HumanoidMobRenderer<YodaEntity, HumanoidModel<YodaEntity>> {
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/yoda.png");

    public YodaRenderer(EntityRendererProvider.Context context) {
        // The model is baked from the player layer, and 0.3 is the shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.3f);
        // Ears (inner part and tip on each side) plus a cape.
        this.addLayer(new AccessoryLayer<YodaEntity, HumanoidModel<YodaEntity>>(this)
                .box(AccessoryLayer.Anchor.HEAD, -9, -6, -1,  -4, -4,  1, 0xFF7EA85A)
                .box(AccessoryLayer.Anchor.HEAD,  4, -6, -1,   9, -4,  1, 0xFF7EA85A)
                .box(AccessoryLayer.Anchor.HEAD, -11, -5.5f, -0.5f, -9, -4.5f, 0.5f, 0xFF6E9850)
                .box(AccessoryLayer.Anchor.HEAD,  9, -5.5f, -0.5f, 11, -4.5f, 0.5f, 0xFF6E9850)
                // Brown cape.
                .cape(0xFF8C7048, 20f));
    }

    @Override
    protected void scale(YodaEntity entity, PoseStack poseStack, float partialTickTime) {
        // The scale is the same on all three axes, so proportions hold; a 32-pixel-tall player
        // model ends up about 17.6 pixels tall.
        poseStack.scale(0.55f, 0.55f, 0.55f);
    }

    @Override
    public ResourceLocation getTextureLocation(YodaEntity entity) {
        // Every instance shares the same texture.
        return TEXTURE;
    }
}
