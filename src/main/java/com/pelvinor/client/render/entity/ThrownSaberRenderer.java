package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.entity.ThrownSaberEntity;

import net.minecraft.client.renderer.LightTexture;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.client.renderer.texture.TextureAtlas;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;

/** Renders the thrown saber item spinning through the air. */
public class ThrownSaberRenderer extends EntityRenderer<ThrownSaberEntity> {
    private final ItemRenderer items;

    public ThrownSaberRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.items = ctx.getItemRenderer();
    }

    @Override
    public void render(ThrownSaberEntity e, float yaw, float pt, PoseStack ps, MultiBufferSource buf, int light) {
        // The pose stack is restored before super.render, so the lift, tilt, spin and scale stay
        // off the name tag and other base-class drawing.
        ps.pushPose();
        ps.translate(0, 0.2, 0); // lift slightly above the entity origin
        // Lay the item flat, then spin it continuously around its own axis
        // based on the entity's age.
        ps.mulPose(Axis.XP.rotationDegrees(90));
        // 48 degrees per tick is 960 degrees per second at 20 ticks, close to three turns; adding
        // the partial tick keeps the spin smooth between ticks.
        ps.mulPose(Axis.ZP.rotationDegrees((e.tickCount + pt) * 48.0f));
        ps.scale(1.6f, 1.6f, 1.6f);
        // Full brightness ignores the light value passed in, so the blade shows at the same
        // brightness in dark places; the entity id varies the item's render seed per saber.
        items.renderStatic(e.saber(), ItemDisplayContext.FIXED, LightTexture.FULL_BRIGHT,
                OverlayTexture.NO_OVERLAY, ps, buf, e.level(), e.getId());
        ps.popPose();
        super.render(e, yaw, pt, ps, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(ThrownSaberEntity e) {
        // Unused (renderStatic binds the item atlas itself), but the base
        // signature expects one; return the blocks atlas.
        return TextureAtlas.LOCATION_BLOCKS;
    }
}
