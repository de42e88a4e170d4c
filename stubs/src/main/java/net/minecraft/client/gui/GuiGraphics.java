// Stand-in for the Minecraft/NeoForge host: GuiGraphics.
package net.minecraft.client.gui;

import java.util.ArrayList;
import java.util.List;

import com.mojang.blaze3d.vertex.PoseStack;
import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.FormattedCharSequence;
import net.minecraft.world.item.ItemStack;
import net.neoforged.neoforge.client.ItemDecoratorHandler;
import org.joml.Vector3f;

public class GuiGraphics {
    public final List<String> drawn = new ArrayList<>();
    public final List<int[]> at = new ArrayList<>();
    private final Minecraft minecraft;
    private final PoseStack pose = new PoseStack();
    private final MultiBufferSource.BufferSource bufferSource = new MultiBufferSource.BufferSource();

    public GuiGraphics(Minecraft minecraft, MultiBufferSource.BufferSource bufferSource) { this.minecraft = minecraft; }

    private int record(Font font, Object text, int x, int y) {
        String s = Font.text(text);
        drawn.add(s);
        Vector3f p = pose.last().pose().transformPosition(x, y, 0, new Vector3f());
        at.add(new int[] {Math.round(p.x), Math.round(p.y)});
        return x + font.width(s);
    }

    public int guiWidth() { return minecraft.getWindow().getGuiScaledWidth(); }
    public int guiHeight() { return minecraft.getWindow().getGuiScaledHeight(); }
    public PoseStack pose() { return pose; }
    public MultiBufferSource.BufferSource bufferSource() { return bufferSource; }

    public int drawString(Font font, String text, int x, int y, int color) { return record(font, text, x, y); }
    public int drawString(Font font, String text, int x, int y, int color, boolean shadow) { return record(font, text, x, y); }
    public int drawString(Font font, Component text, int x, int y, int color) { return record(font, text, x, y); }
    public int drawString(Font font, Component text, int x, int y, int color, boolean shadow) { return record(font, text, x, y); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color) { return record(font, text, x, y); }
    public int drawString(Font font, FormattedCharSequence text, int x, int y, int color, boolean shadow) { return record(font, text, x, y); }
    /**
     * Records the text at x, not shifted left by half its width as Minecraft centres it.
     */
    public void drawCenteredString(Font font, String text, int x, int y, int color) { record(font, text, x, y); }
    public void drawCenteredString(Font font, Component text, int x, int y, int color) { record(font, text, x, y); }
    public void drawCenteredString(Font font, FormattedCharSequence text, int x, int y, int color) { record(font, text, x, y); }

    public void renderTooltip(Font font, Component text, int x, int y) { record(font, text, x, y); }
    public void renderTooltip(Font font, ItemStack stack, int x, int y) { record(font, stack.getHoverName(), x, y); }
    /**
     * All lines land at the same x,y; Minecraft stacks them and offsets the box from the cursor.
     */
    public void renderComponentTooltip(Font font, List<Component> lines, int x, int y) {
        for (Component c : lines) record(font, c, x, y);
    }

    /**
     * Shape, colour, scissor and texture calls draw nothing, so text outside a scissor is still
     * recorded.
     */
    public void fill(int x0, int y0, int x1, int y1, int color) {}
    public void fillGradient(int x0, int y0, int x1, int y1, int colorFrom, int colorTo) {}
    public void enableScissor(int x0, int y0, int x1, int y1) {}
    public void disableScissor() {}
    public void setColor(float r, float g, float b, float a) {}
    public void blit(ResourceLocation texture, int x, int y, int width, int height, float u, float v, int uWidth, int vHeight, int texWidth, int texHeight) {}
    public void blitSprite(ResourceLocation sprite, int x, int y, int width, int height) {}
    public void renderItem(ItemStack stack, int x, int y) {}
    /**
     * Skips the stack count, durability bar and cooldown that Minecraft draws before running
     * decorators.
     */
    public void renderItemDecorations(Font font, ItemStack stack, int x, int y) { ItemDecoratorHandler.render(this, font, stack, x, y); }
}
