/*
 * Draws a HUD layer registered above the hotbar. When custom screens are off it shows a credit
 * readout at the top right. For non-creative players it also draws a thirst row, a
 * body-temperature gauge with a label at the bottom left, and top and bottom edge tints at extreme
 * temperatures. Every value is read from the player's ForceData each frame, and nothing is kept
 * between frames.
 */
package com.pelvinor.client.gui;

import com.pelvinor.force.ForceData;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;

/** Survival HUD: credits plus thirst + body-temperature bars. */
@net.neoforged.fml.common.EventBusSubscriber(modid = "pelvinor", value = net.neoforged.api.distmarker.Dist.CLIENT)
public class SurvivalHudOverlay implements net.minecraft.client.gui.LayeredDraw.Layer {

    @net.neoforged.bus.api.SubscribeEvent
    public static void onLayers(net.neoforged.neoforge.client.event.RegisterGuiLayersEvent e) {
        e.registerAbove(net.neoforged.neoforge.client.gui.VanillaGuiLayers.HOTBAR,
                net.minecraft.resources.ResourceLocation.fromNamespaceAndPath("pelvinor", "survival_hud"),
                new SurvivalHudOverlay());
    }

    @Override
    public void render(GuiGraphics g, net.minecraft.client.DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn with no player, with the GUI hidden, or in spectator mode.
        if (mc.player == null || mc.options.hideGui || mc.player.isSpectator()) return;
        ForceData d = ForceData.get(mc.player);
        int w = g.guiWidth(), h = g.guiHeight();

        // Credit wallet, only when the custom screens are turned off
        if (!com.pelvinor.PelviNorConfig.customScreens()) {
            String cr = com.pelvinor.economy.Credits.fmt(d.getCredits());
            // The box width is the text width plus 16 pixels for the symbol and padding. The box
            // is right-aligned with a gold underline.
            int cw = mc.font.width(cr) + 16;
            g.fill(w - cw - 6, 4, w - 4, 17, 0x99080E18);
            g.fill(w - cw - 6, 17, w - 4, 18, 0xFFE0B040);
            g.drawString(mc.font, "§6◈ §f" + cr, w - cw - 2, 7, 0xFFFFFFFF, true);
        }

        // Credits still show in creative mode, but the survival bars do not.
        if (mc.player.isCreative()) return;
        float temp = d.getBodyTemp();
        float water = d.getHydration();

        // Edge warning vignette when in crippling temperatures
        if (temp > 55 || temp < -55) {
            // Alpha grows 2.4 per degree past ±55, capped at 110, so 80 gives 60. The gradients
            // fade to rgb, which has zero alpha, towards the centre of the screen.
            int a = (int) Math.min(110, (Math.abs(temp) - 55) * 2.4f);
            int rgb = temp > 0 ? 0xFF5A10 : 0x7FD0FF;
            int c = (a << 24) | rgb;
            g.fillGradient(0, 0, w, 24, c, rgb);
            g.fillGradient(0, h - 24, w, h, rgb, c);
        }

        // Bars (bottom left)
        int x = 8, y = h - 34;
        g.fill(x - 4, y - 4, x + 92, y + 26, 0x99080E18);
        // Thirst: 10 droplets
        g.fill(x - 4, y - 5, x + 92, y - 4, 0xFF3AA8FF);
        for (int i = 0; i < 10; i++) {
            // Each droplet holds 2 hydration points. Water 7 fills droplets 0 to 2, draws droplet
            // 3 half full in the dimmer colour, and leaves the rest empty. All ten fill at 20.
            float fill = Math.max(0, Math.min(1, (water - i * 2) / 2f));
            int dx = x + i * 9;
            drop(g, dx, y, 0xFF1A2733);           // empty
            if (fill > 0) drop(g, dx, y, fill >= 1 ? 0xFF3AA8FF : 0xFF2A6EA8); // filled
        }
        // Temperature gauge: blue ---- green ---- red with a marker
        int gy = y + 12, gw = 88;
        g.fillGradient(x, gy, x + gw / 2, gy + 5, 0xFF3A7BFF, 0xFF3A7BFF);
        g.fill(x, gy, x + gw / 3, gy + 5, 0xFF2F6BFF);
        g.fill(x + gw / 3, gy, x + gw * 2 / 3, gy + 5, 0xFF3FBF6A);
        g.fill(x + gw * 2 / 3, gy, x + gw, gy + 5, 0xFFFF5A2A);
        // Maps -100 to 100 across the 88-pixel gauge, putting 0 at x+44. Values outside that range
        // place the marker beyond the gauge.
        int mx = x + (int) (((temp + 100) / 200f) * gw);
        g.fill(mx - 1, gy - 2, mx + 2, gy + 7, 0xFFFFFFFF);
        // Label thresholds: above 55, above 30, below -55 and below -30, checked in that order.
        String label = temp > 55 ? "§6HEATSTROKE" : temp > 30 ? "§eHot"
                : temp < -55 ? "§bFREEZING" : temp < -30 ? "§3Cold" : "§aComfortable";
        g.drawString(mc.font, label, x, gy + 8, 0xFFFFFFFF, true);
    }

    /** Tiny water droplet. */
    private static void drop(GuiGraphics g, int x, int y, int c) {
        g.fill(x + 3, y, x + 4, y + 1, c);
        g.fill(x + 2, y + 1, x + 5, y + 3, c);
        g.fill(x + 1, y + 3, x + 6, y + 6, c);
        g.fill(x + 2, y + 6, x + 5, y + 7, c);
    }
}
