/*
 * Client screen for the Force anvil menu. It paints its own framed panel with kyber, hilt and
 * blade slot frames above the player's inventory grid, adds a Force-level requirement line and
 * offers an ATTUNE button that sends button id 0 for the open container to the menu. The nested
 * Register class binds this screen to the FORCE_ANVIL menu type during client startup.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;
import com.pelvinor.menu.ForceAnvilMenu;
import com.pelvinor.registry.ModMenus;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

public class ForceAnvilScreen extends AbstractContainerScreen<ForceAnvilMenu> {
    public ForceAnvilScreen(ForceAnvilMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        imageHeight = 166;
        inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // The button uses panel-relative coordinates, so it must be added after super.init() has
        // set leftPos and topPos. handleInventoryButtonClick passes id 0 for this container on to
        // the menu's button handling.
        addRenderableWidget(Button.builder(Component.literal("§bATTUNE"),
                        b -> minecraft.gameMode.handleInventoryButtonClick(menu.containerId, 0))
                .bounds(leftPos + 99, topPos + 58, 50, 14).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        g.fillGradient(x, y, x + imageWidth, y + imageHeight, 0xF0141218, 0xF00A0A0E);
        int cyan = 0xFF3AD8FF;
        g.fill(x, y, x + imageWidth, y + 1, cyan);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, cyan);
        g.fill(x, y, x + 1, y + imageHeight, cyan);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, cyan);
        // crystal / hilt / blade slots
        float pulse = 0.5f + 0.5f * Mth.sin(System.currentTimeMillis() / 350f);
        // pulse swings between 0 and 1 about every 2.2 seconds (2π × 350 ms), so the ring alpha
        // runs from 48 to 112. At pulse 1 the tint is 0x70 alpha over the cyan RGB.
        int glow = ((int) (48 + 64 * pulse) << 24) | 0x3AD8FF;
        slot(g, x + 43, y + 34, glow);   // kyber (pulsing)
        slot(g, x + 79, y + 34, glow);   // hilt (pulsing)
        slot(g, x + 133, y + 34, 0x60_FFD040); // blade
        g.drawString(font, "§7Kyber", x + 40, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§7Hilt", x + 78, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§7Blade", x + 128, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§8→", x + 116, y + 39, 0xFFFFFFFF, false);
        // The three inventory rows of nine 18-pixel cells start 83 pixels down. The hotbar row
        // sits at 141, which leaves a 4-pixel gap after 83 + 3×18 = 137.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++) slot(g, x + 7 + c * 18, y + 83 + r * 18, 0x30_FFFFFF);
        for (int c = 0; c < 9; c++) slot(g, x + 7 + c * 18, y + 141, 0x30_FFFFFF);
    }

    /**
     * Fills a 20-pixel tint square, then an 18-pixel dark square, then a 16-pixel lighter inner
     * square. Only a 1-pixel tinted ring stays visible around each cell.
     */
    private static void slot(GuiGraphics g, int sx, int sy, int tint) {
        g.fill(sx - 1, sy - 1, sx + 19, sy + 19, tint);
        g.fill(sx, sy, sx + 18, sy + 18, 0xFF1E1C24);
        g.fill(sx + 1, sy + 1, sx + 17, sy + 17, 0xFF2A2830);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, "§b§lFORCE ANVIL", 8, 4, 0xFFFFFFFF, false);
        // Label coordinates are relative to the panel corner. A missing player counts as level 0.
        // Level 5 and up shows the Knight line and 3–4 shows the Padawan line. Lower levels show
        // the shortfall, e.g. level 2 reads "Force level 3 needed (you: 2)". The text is then cut
        // to the panel width minus 12.
        int lvl = minecraft.player == null ? 0 : ForceData.get(minecraft.player).getLevel();
        String req = lvl >= 5 ? "§aKnight: paired blades unlocked"
                : lvl >= 3 ? "§ePadawan: single blades (Knight at Lv 5)"
                : "§cForce level 3 needed (you: " + lvl + ")";
        g.drawString(font, font.plainSubstrByWidth(req, imageWidth - 12), 8, 13, 0xFFFFFFFF, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFF8FA8BE, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        renderTooltip(g, mx, my);
    }

    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT,
            bus = EventBusSubscriber.Bus.MOD)
    public static final class Register {
        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent e) {
            e.register(ModMenus.FORCE_ANVIL.get(), ForceAnvilScreen::new);
        }
    }
}
