/*
 * Draws the Sith boss as the player-shaped humanoid model with one fixed skin, and adds an
 * accessory layer, built in the constructor, that carries a cape, hood top, shoulder mantle, chest
 * panel and a glowing chest light.
 */
package com.pelvinor.client.render.entity;

import com.pelvinor.entity.SithBossEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class SithBossRenderer
        extends HumanoidMobRenderer<SithBossEntity, HumanoidModel<SithBossEntity>> {

    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pelvinor",
                    "textures/entity/sith_boss.png");

    public SithBossRenderer(EntityRendererProvider.Context context) {
        // The last argument, 0.6, is the shadow radius, a little wider than the 0.5 the trooper
        // renderer uses.
        super(context,
                new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.6f);
        // Each box takes an anchor part, a minimum corner, a maximum corner and a colour; the
        // chest light spans z -3.0 to -2.7, just in front of the panel's -2.8 face, so it is not
        // buried inside the panel.
        addLayer(new AccessoryLayer<SithBossEntity, HumanoidModel<SithBossEntity>>(this)
                .cape(0xFF1A1A1E, 18f)
                .box(AccessoryLayer.Anchor.HEAD, -4.4f, -8.5f, -4.4f, 4.4f, -7.0f, 4.4f, 0xFF28282E) // hood top
                .box(AccessoryLayer.Anchor.BODY, -5.0f, -0.3f, -2.6f, 5.0f, 2.0f, 2.6f, 0xFF2E2E36)  // shoulder mantle
                .box(AccessoryLayer.Anchor.BODY, -1.5f, 2.5f, -2.8f, 1.5f, 5.0f, -2.2f, 0xFF50505A)  // chest panel
                .glow(AccessoryLayer.Anchor.BODY, -0.6f, 3.2f, -3.0f, 0.6f, 4.2f, -2.7f, 0xFFFF2020)); // chest light
    }

    @Override
    public ResourceLocation getTextureLocation(SithBossEntity entity) {
        return TEXTURE;
    }
}
