/*
 * Draws the saber workbench container screen and previews the stats the three part slots would
 * give. The constructor fixes the panel height and the inventory label row. init adds a button
 * that sends button id 0 to the open menu. renderBg paints the backdrop and every slot frame by
 * hand. Each frame, renderLabels reads the menu's first three part stacks to build the stat line,
 * and the nested Register class binds this screen to the workbench menu type on the client.
 */
package com.pelvinor.client.gui;

import com.pelvinor.item.SaberParts;
import com.pelvinor.menu.SaberWorkbenchMenu;
import com.pelvinor.registry.ModMenus;

import java.util.Locale;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.inventory.AbstractContainerScreen;
import net.minecraft.network.chat.Component;
import net.minecraft.world.entity.player.Inventory;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterMenuScreensEvent;

/** The workbench GUI: three part slots, a live stat preview, an ASSEMBLE
 *  button, and a glossy dark backdrop. Vanilla slots are drawn by hand. */
public class SaberWorkbenchScreen extends AbstractContainerScreen<SaberWorkbenchMenu> {

    public SaberWorkbenchScreen(SaberWorkbenchMenu menu, Inventory inv, Component title) {
        super(menu, inv, title);
        // The hotbar frames end at y+159, so 166 leaves a small bottom margin, and label row 72
        // sits above the grid that starts at y+83.
        imageHeight = 166;
        inventoryLabelY = 72;
    }

    @Override
    protected void init() {
        super.init();
        // The click sends only the container id and button id 0, so id 0 is what tells the menu to
        // assemble.
        addRenderableWidget(Button.builder(Component.literal("§bASSEMBLE"), b ->
                        this.minecraft.gameMode.handleInventoryButtonClick(this.menu.containerId, 0))
                .bounds(this.leftPos + 104, this.topPos + 58, 62, 14).build());
    }

    @Override
    protected void renderBg(GuiGraphics g, float pt, int mx, int my) {
        int x = leftPos, y = topPos;
        // Backdrop.
        g.fillGradient(x, y, x + imageWidth, y + imageHeight, 0xF0181410, 0xF00C0A08);
        // Four one-pixel fills frame the panel edges over the gradient.
        int edge = 0xFFE0A040;
        g.fill(x, y, x + imageWidth, y + 1, edge);
        g.fill(x, y + imageHeight - 1, x + imageWidth, y + imageHeight, edge);
        g.fill(x, y, x + 1, y + imageHeight, edge);
        g.fill(x + imageWidth - 1, y, x + imageWidth, y + imageHeight, edge);

        // Part slots with glowing frames.
        slot(g, x + 25, y + 34, 0x50E0A040);   // hilt
        slot(g, x + 52, y + 34, 0x503AD8FF);   // kyber
        slot(g, x + 79, y + 34, 0x50C0C0C0);   // emitter
        slot(g, x + 137, y + 34, 0x70FFD040);  // result

        g.drawString(font, "§7Hilt", x + 24, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§7Kyber", x + 49, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§7Emitter", x + 74, y + 24, 0xFFFFFFFF, false);
        g.drawString(font, "§8→", x + 120, y + 39, 0xFFFFFFFF, false);

        // Three rows of nine at an 18-pixel pitch span y+83 to y+137, and the hotbar row at y+141
        // leaves a 4-pixel gap.
        for (int r = 0; r < 3; r++)
            for (int c = 0; c < 9; c++)
                slot(g, x + 7 + c * 18, y + 83 + r * 18, 0x30FFFFFF);
        for (int c = 0; c < 9; c++) slot(g, x + 7 + c * 18, y + 141, 0x30FFFFFF);
    }

    /**
     * Draws nested rectangles: a 20-pixel glow square one pixel outside the slot, then an 18-pixel
     * dark square and a 16-pixel lighter inset. With x=25 the glow covers 24 to 44.
     */
    private static void slot(GuiGraphics g, int x, int y, int glow) {
        g.fill(x - 1, y - 1, x + 19, y + 19, glow);
        g.fill(x, y, x + 18, y + 18, 0xFF221E1A);
        g.fill(x + 1, y + 1, x + 17, y + 17, 0xFF2E2A24);
    }

    @Override
    protected void renderLabels(GuiGraphics g, int mx, int my) {
        g.drawString(font, "§6§lSABER WORKBENCH", 8, 4, 0xFFFFFFFF, false);

        // Slots 0, 1 and 2 hold hilt, kyber and emitter, and a null from any lookup shows the hint
        // instead.
        SaberParts.HiltKind h = SaberParts.hilt(menu.part(0).getItem());
        SaberParts.Crystal c = SaberParts.crystal(menu.part(1).getItem());
        SaberParts.Emitter e = SaberParts.emitter(menu.part(2).getItem());
        String stats;
        if (h == null || c == null || e == null) {
            stats = "§8Add a hilt, a coloured kyber and an emitter";
        } else {
            float dmg = 11.0F + h.damage() + c.damage() + e.damage();
            float spd = 2.2F + h.speed() + c.speed() + e.speed();
            // Deflect starts at 0.55 for a staff hilt and 0.40 otherwise, adds the part bonuses,
            // and is capped at 1.0 before becoming a percent. A non-staff hilt with bonuses of
            // 0.30 gives 70%, and bonuses of 0.70 give 100%.
            int dfl = Math.round(Math.min(1.0F, (h == SaberParts.HiltKind.STAFF ? 0.55F : 0.40F)
                    + h.deflect() + c.deflect() + e.deflect()) * 100.0F);
            // Locale.ROOT keeps the decimal point as '.' whatever the client language.
            stats = String.format(Locale.ROOT,
                    "§fDmg §e%.1f §fSpeed §e%.2f §fDeflect §e%d%%", dmg, spd, dfl);
        }
        // Label coordinates are panel-relative, and the text is cut to imageWidth minus 12 so it
        // cannot run past the right edge.
        g.drawString(font, font.plainSubstrByWidth(stats, imageWidth - 12), 8, 14, 0xFFFFFFFF, false);
        g.drawString(font, playerInventoryTitle, inventoryLabelX, inventoryLabelY, 0xFFBEA88F, false);
    }

    @Override
    public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        // Tooltips are drawn after super.render so they sit above slots and labels.
        renderTooltip(g, mx, my);
    }

    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Register {
        @SubscribeEvent
        public static void screens(RegisterMenuScreensEvent e) {
            e.register(ModMenus.SABER_WORKBENCH.get(),
                    (SaberWorkbenchScreen::new));
        }
    }
}
