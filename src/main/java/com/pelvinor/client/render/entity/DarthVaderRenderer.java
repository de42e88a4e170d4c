/*
 * Draws the Darth Vader boss as a humanoid mob that uses the player model geometry and a fixed
 * skin texture. The constructor adds one accessory layer, built from a cape and a chain of
 * coloured boxes and glows anchored to the head and body. Each box is given as two opposite
 * corners, smaller coordinates first. The face is on the -z side, so lenses, grille plates and
 * studs sit at progressively lower z and stack outward. The scale hook enlarges the model and its
 * layers by one uniform factor on every frame.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.pelvinor.entity.DarthVaderBossEntity;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;

public class DarthVaderRenderer extends HumanoidMobRenderer<DarthVaderBossEntity, HumanoidModel<DarthVaderBossEntity>> {
    /**
     * The texture must exist at this path under the mod's resources, or the model draws with the
     * missing-texture pattern.
     */
    private static final ResourceLocation TEXTURE =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/darth_vader.png");

    public DarthVaderRenderer(EntityRendererProvider.Context context) {
        // Reuses the baked player layer as the body geometry; 0.6 is the shadow radius.
        super(context, new HumanoidModel<>(context.bakeLayer(ModelLayers.PLAYER)), 0.6F);

        // Colours are ARGB with alpha FF, so every piece is opaque; the near-black shades differ
        // only slightly so the gloss and matte parts of the helmet still read apart.
        final int BLACK = 0xFF121214;
        final int GLOSS = 0xFF1C1C20;
        final int LENS = 0xFF2A0C0C;
        final int METAL = 0xFF8C8C94;
        final int GREY = 0xFF36363E;

        // Short alias so the long run of head boxes below stays readable.
        var head = AccessoryLayer.Anchor.HEAD;
        // The whole costume lives in this single layer; each cape, box and glow call returns the
        // layer itself, which is why the finished chain can be handed straight to addLayer.
        addLayer(new AccessoryLayer<DarthVaderBossEntity, HumanoidModel<DarthVaderBossEntity>>(this)
                .cape(0xFF0C0C0E, 23f)
                // helmet
                .box(head, -4.6f, -8.8f, -4.6f, 4.6f, -5.0f, 4.6f, GLOSS)     // main dome
                .box(head, -3.8f, -9.3f, -3.8f, 3.8f, -8.8f, 3.8f, GLOSS)     // crown
                .box(head, -4.8f, -5.0f, -3.6f, 4.8f, 0.8f, 4.8f, BLACK)      // skull mass
                .box(head, -5.6f, -1.8f, -2.8f, 5.6f, 1.0f, 5.6f, BLACK)      // neck guard
                // brow strip + face plate
                .box(head, -4.9f, -5.9f, -4.8f, 4.9f, -5.0f, -3.6f, GLOSS)
                .box(head, -4.2f, -5.0f, -4.4f, 4.2f, 0.4f, -3.6f, GREY)
                // eye lenses
                .box(head, -3.6f, -4.9f, -4.7f, -0.8f, -3.3f, -4.4f, LENS)
                .box(head, 0.8f, -4.9f, -4.7f, 3.6f, -3.3f, -4.4f, LENS)
                .glow(head, -2.9f, -4.6f, -4.75f, -2.5f, -4.3f, -4.7f, 0xFF602020) // red glints
                .glow(head, 2.5f, -4.6f, -4.75f, 2.9f, -4.3f, -4.7f, 0xFF602020)
                // respirator + widening grille
                .box(head, -0.6f, -4.8f, -4.9f, 0.6f, -2.6f, -4.4f, BLACK)
                .box(head, -4.0f, -3.3f, -4.7f, -1.3f, -2.3f, -4.4f, BLACK)
                .box(head, 1.3f, -3.3f, -4.7f, 4.0f, -2.3f, -4.4f, BLACK)
                .box(head, -3.8f, -2.3f, -4.6f, -2.2f, -0.2f, -4.4f, GLOSS)
                .box(head, 2.2f, -2.3f, -4.6f, 3.8f, -0.2f, -4.4f, GLOSS)
                // mouth grille — three stepped plates
                .box(head, -2.0f, -2.6f, -5.2f, 2.0f, -1.6f, -4.4f, GREY)
                .box(head, -1.4f, -1.6f, -5.2f, 1.4f, -0.6f, -4.4f, GREY)
                .box(head, -0.8f, -0.6f, -5.2f, 0.8f, 0.2f, -4.4f, GREY)
                // grille studs
                .box(head, -1.5f, -2.5f, -5.3f, -1.2f, -1.7f, -5.2f, METAL)
                .box(head, -0.15f, -2.5f, -5.3f, 0.15f, -0.1f, -5.2f, METAL)
                .box(head, 1.2f, -2.5f, -5.3f, 1.5f, -1.7f, -5.2f, METAL)
                .box(head, -0.8f, -1.4f, -5.3f, -0.5f, -0.7f, -5.2f, METAL)
                .box(head, 0.5f, -1.4f, -5.3f, 0.8f, -0.7f, -5.2f, METAL)
                // chin
                .box(head, -1.0f, 0.2f, -4.9f, 1.0f, 1.0f, -4.4f, BLACK)
                // ---- the suit ----
                .box(AccessoryLayer.Anchor.BODY, -5.0f, -0.3f, -2.6f, 5.0f, 2.0f, 2.6f, GLOSS)
                // chest box + control-panel lights
                .box(AccessoryLayer.Anchor.BODY, -2.2f, 2.2f, -3.0f, 2.2f, 5.0f, -2.0f, GREY)
                .glow(AccessoryLayer.Anchor.BODY, -1.6f, 2.8f, -3.2f, -0.8f, 3.4f, -2.9f, 0xFFFF2020)
                .glow(AccessoryLayer.Anchor.BODY, 0.0f, 2.8f, -3.2f, 0.6f, 3.4f, -2.9f, 0xFF3080FF)
                .glow(AccessoryLayer.Anchor.BODY, 1.2f, 3.8f, -3.2f, 1.8f, 4.4f, -2.9f, 0xFF30FF60)
                // belt + buckle
                .box(AccessoryLayer.Anchor.BODY, -4.4f, 7.0f, -2.5f, 4.4f, 8.4f, 2.5f, 0xFF2A2A30)
                .box(AccessoryLayer.Anchor.BODY, -1.2f, 7.1f, -2.8f, 1.2f, 8.3f, -2.4f, 0xFFB0B0B8)
        );
    }

    @Override
    protected void scale(DarthVaderBossEntity entity, PoseStack poseStack, float partialTicks) {
        // A uniform 1.15 makes the model and every layer 15% larger on each axis; it is a
        // render-only transform, so the entity's hitbox keeps the size its type defines.
        poseStack.scale(1.15f, 1.15f, 1.15f);
    }

    @Override
    public ResourceLocation getTextureLocation(DarthVaderBossEntity entity) {
        // Every instance shares one texture, so the look never varies with entity state.
        return TEXTURE;
    }
}
