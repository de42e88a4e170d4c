// Stand-in for the Minecraft/NeoForge host: EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

import java.util.EnumMap;
import java.util.HashMap;
import java.util.Map;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.player.AbstractClientPlayer;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.player.PlayerRenderer;
import net.minecraft.client.resources.PlayerSkin;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;

public class EntityRenderDispatcher {
    public final Map<EntityType<?>, EntityRendererProvider<?>> providers = new HashMap<>();
    public final Map<EntityType<?>, EntityRenderer<?>> renderers = new HashMap<>();
    public final Map<PlayerSkin.Model, EntityRenderer<? extends AbstractClientPlayer>> playerRenderers = new EnumMap<>(PlayerSkin.Model.class);
    private final ItemInHandRenderer itemInHandRenderer = new ItemInHandRenderer();

    public EntityRendererProvider.Context context() {
        Minecraft mc = Minecraft.getInstance();
        return new EntityRendererProvider.Context(this, mc.getItemRenderer(), mc.getEntityModels(), mc.font);
    }

    public void hostCreateRenderers() {
        EntityRendererProvider.Context ctx = context();
        renderers.clear();
        providers.forEach((type, p) -> renderers.put(type, p.create(ctx)));
        playerRenderers.put(PlayerSkin.Model.WIDE, new PlayerRenderer(ctx, false));
        playerRenderers.put(PlayerSkin.Model.SLIM, new PlayerRenderer(ctx, true));
    }

    @SuppressWarnings("unchecked")
    public <T extends Entity> EntityRenderer<? super T> getRenderer(T entity) {
        if (entity instanceof AbstractClientPlayer p) return (EntityRenderer<? super T>) playerRenderers.get(p.getSkin().model());
        return (EntityRenderer<? super T>) renderers.get(entity.getType());
    }

    /**
     * This only translates and draws, unlike Minecraft, which also applies the renderer's offset
     * and draws shadow, fire and hitboxes.
     */
    public <E extends Entity> void render(E entity, double x, double y, double z, float yaw, float partialTick, PoseStack pose, MultiBufferSource buffer, int packedLight) {
        EntityRenderer<? super E> r = getRenderer(entity);
        if (r == null) return;
        pose.pushPose();
        pose.translate(x, y, z);
        r.render(entity, yaw, partialTick, pose, buffer, packedLight);
        pose.popPose();
    }

    public ItemInHandRenderer getItemInHandRenderer() { return itemInHandRenderer; }
    /**
     * This is ignored, so shadows are never toggled.
     */
    public void setRenderShadow(boolean renderShadow) {}
}
