/*
 * Renders any humanoid mob with the player model, a skin texture named by the caller, and one
 * uniform size scale that also widens the shadow. Accessories are filled in by a callback on a
 * fresh AccessoryLayer before that layer is registered, and on each frame the arm aim pose is set
 * on the model before the standard humanoid render runs.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;

import java.util.function.Consumer;

import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelLayers;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.HumanoidMobRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;

/**
 * A reusable humanoid renderer. The caller supplies the skin name, a size
 * scale and the {@link AccessoryLayer} accessories.
 */
public class SkinnedHumanoidRenderer<T extends Mob>
        extends HumanoidMobRenderer<T, HumanoidModel<T>> {

    private final ResourceLocation texture;
    private final float scale;

    public SkinnedHumanoidRenderer(EntityRendererProvider.Context ctx, String skin, float scale,
                                   Consumer<AccessoryLayer<T, HumanoidModel<T>>> accessories) {
        // Shadow radius follows the scale: a scale of 1.2 gives 0.5 × 1.2 = 0.6.
        super(ctx, new HumanoidModel<>(ctx.bakeLayer(ModelLayers.PLAYER)), 0.5f * scale);
        // A skin name s resolves to pelvinor:textures/entity/s.png.
        this.texture = ResourceLocation.fromNamespaceAndPath(
                "pelvinor", "textures/entity/" + skin + ".png");
        this.scale = scale;
        AccessoryLayer<T, HumanoidModel<T>> acc = new AccessoryLayer<>(this);
        // The callback runs before addLayer, so every accessory it adds is already on the layer
        // when the layer is registered.
        accessories.accept(acc);
        addLayer(acc);
    }

    @Override
    public void render(T e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        AimPose.apply(getModel(), e); // aiming arm pose
        super.render(e, yaw, pt, ps, buf, light);
    }

    @Override
    protected void scale(T entity, PoseStack poseStack, float partialTick) {
        // Called by the living-entity render pass before the model is drawn, so the body and its
        // accessory layer are scaled together.
        poseStack.scale(scale, scale, scale);
    }

    @Override
    public ResourceLocation getTextureLocation(T entity) {
        return texture;
    }
}
