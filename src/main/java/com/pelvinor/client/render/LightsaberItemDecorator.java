/*
 * Overlays a small blade stripe, tinted with the stack's color, on the inventory icons of the
 * seven lightsaber items listed below. It draws only while the stack is active. The static
 * subscriber registers one shared decorator for all seven items. render then draws a single
 * textured quad on top of the slot.
 */
package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;

import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.IItemDecorator;
import net.neoforged.neoforge.client.event.RegisterItemDecorationsEvent;

import org.joml.Matrix4f;

@EventBusSubscriber(modid = "pelvinor", bus = EventBusSubscriber.Bus.MOD, value = Dist.CLIENT)
public class LightsaberItemDecorator implements IItemDecorator {

    private static final ResourceLocation BLADE_TEXTURE = ResourceLocation.fromNamespaceAndPath(
            "pelvinor", "textures/item/lightsaber_blade.png");

    /**
     * One instance serves all seven items; it has no instance fields, so each call works only from
     * its arguments.
     */
    @SubscribeEvent
    public static void onRegisterItemDecorations(RegisterItemDecorationsEvent event) {
        LightsaberItemDecorator decorator = new LightsaberItemDecorator();
        event.register(ModItems.BLUE_LIGHTSABER.get(), decorator);
        event.register(ModItems.GREEN_LIGHTSABER.get(), decorator);
        event.register(ModItems.RED_LIGHTSABER.get(), decorator);
        event.register(ModItems.PURPLE_LIGHTSABER.get(), decorator);
        event.register(ModItems.YELLOW_LIGHTSABER.get(), decorator);
        event.register(ModItems.WHITE_LIGHTSABER.get(), decorator);
        event.register(ModItems.DARKSABER.get(), decorator);
    }

    @Override
    public boolean render(GuiGraphics guiGraphics, Font font, ItemStack stack, int xOffset, int yOffset) {
        // A stack that is not a LightsaberItem, or one that isn't active, gets no overlay and
        // false is returned.
        if (!(stack.getItem() instanceof LightsaberItem lightsaber) ||
                !LightsaberItem.isActive(stack)) return false;

        PoseStack poseStack = guiGraphics.pose();
        poseStack.pushPose();
        // Moves to a point near the top middle of the slot and shrinks by 4. The quad's -1..1 by
        // -8..8 corners then land at x offset 7.75..8.25 and y offset 2..6, a half-pixel-wide,
        // four-pixel-tall stripe. The z lift of 200 is unchanged because z scale stays 1.
        poseStack.translate(xOffset + 8, yOffset + 4, 200);
        poseStack.scale(0.25f, 0.25f, 1.0f);

        VertexConsumer builder = guiGraphics.bufferSource()
                .getBuffer(RenderType.entityCutout(BLADE_TEXTURE));

        Matrix4f matrix = poseStack.last().pose();

        // The color is split into channels and rebuilt with alpha forced to 0xFF, so any high byte
        // from getColor is dropped; e.g. 0x3366FF gives r=0x33, g=0x66, b=0xFF and col=0xFF3366FF.
        int r = LightsaberItem.colorOf(stack).getColor() >> 16 & 0xFF;
        int g = LightsaberItem.colorOf(stack).getColor() >> 8 & 0xFF;
        int b = LightsaberItem.colorOf(stack).getColor() & 0xFF;
        int col = 0xFF000000 | (r << 16) | (g << 8) | b;

        // Draw blade quad
        builder.addVertex(matrix, -1, -8, 0)
                .setColor(col).setUv(0f, 0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(0, 0, 1);
        builder.addVertex(matrix, 1, -8, 0)
                .setColor(col).setUv(1f, 0f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(0, 0, 1);
        builder.addVertex(matrix, 1, 8, 0)
                .setColor(col).setUv(1f, 1f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(0, 0, 1);
        builder.addVertex(matrix, -1, 8, 0)
                .setColor(col).setUv(0f, 1f).setOverlay(OverlayTexture.NO_OVERLAY)
                .setLight(0xF000F0).setNormal(0, 0, 1);

        // Restores the pose so the translate and scale above don't leak into what the GUI draws
        // next.
        poseStack.popPose();
        return true;
    }
}
