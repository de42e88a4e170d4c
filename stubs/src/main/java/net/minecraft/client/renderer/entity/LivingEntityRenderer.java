// Stand-in for the Minecraft/NeoForge host: LivingEntityRenderer.
package net.minecraft.client.renderer.entity;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.model.EntityModel;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.entity.layers.RenderLayer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.world.entity.LivingEntity;
import net.neoforged.neoforge.client.ClientHooks;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

public abstract class LivingEntityRenderer<T extends LivingEntity, M extends EntityModel<T>> extends EntityRenderer<T> implements RenderLayerParent<T, M> {
    protected M model;
    protected final List<RenderLayer<T, M>> layers = new ArrayList<>();

    public LivingEntityRenderer(EntityRendererProvider.Context context, M model, float shadowRadius) {
        super(context);
        this.model = model;
        this.shadowRadius = shadowRadius;
    }

    public final boolean addLayer(RenderLayer<T, M> layer) { return layers.add(layer); }

    @Override
    public M getModel() { return model; }

    @Override
    public void render(T entity, float entityYaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        if (ClientHooks.post(new RenderLivingEvent.Pre<>(entity, this, partialTick, pose, buffer, packedLight)).isCanceled()) return;
        pose.pushPose();
        // Minecraft's body rotation, model flip and offset are skipped, and limb swing and head
        // yaw are passed as zero, so only pitch and age reach the model.
        scale(entity, pose, partialTick);
        float age = entity.tickCount + partialTick;
        model.setupAnim(entity, 0, 0, age, 0, entity.getXRot());
        // A cutout type is always used with no hurt overlay, unlike Minecraft's choice for each
        // entity.
        model.renderToBuffer(pose, buffer.getBuffer(RenderType.entityCutoutNoCull(getTextureLocation(entity))), packedLight, OverlayTexture.NO_OVERLAY, -1);
        for (RenderLayer<T, M> layer : layers) layer.render(pose, buffer, packedLight, entity, 0, 0, partialTick, age, 0, entity.getXRot());
        pose.popPose();
        super.render(entity, entityYaw, partialTick, pose, buffer, packedLight);
        ClientHooks.post(new RenderLivingEvent.Post<>(entity, this, partialTick, pose, buffer, packedLight));
    }

    protected void scale(T entity, PoseStack pose, float partialTick) {}
}
