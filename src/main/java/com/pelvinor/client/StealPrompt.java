/*
 * Draws a line of text under the crosshair when the local player sneaks empty-handed while aiming
 * at a mob that has a theft mark. The text says whether they can pick its pocket from where they
 * stand. The renderer is registered on the mod bus as a GUI layer above the vanilla crosshair and
 * runs every time the HUD is drawn.
 */
package com.pelvinor.client;

import com.pelvinor.economy.Theft;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.phys.EntityHitResult;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public final class StealPrompt {
    private StealPrompt() {
    }

    @SubscribeEvent
    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CROSSHAIR,
                ResourceLocation.fromNamespaceAndPath("pelvinor", "steal_prompt"), StealPrompt::prompt);
    }

    private static void prompt(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        LocalPlayer p = mc.player;
        // Nothing is drawn while the HUD is hidden or any screen is open.
        if (p == null || mc.options.hideGui || mc.screen != null) return;
        // Both sneaking and an empty main hand are required.
        if (!p.isShiftKeyDown() || !p.getMainHandItem().isEmpty()) return;
        if (!(mc.hitResult instanceof EntityHitResult hit)) return;
        // Mobs with their AI disabled get no prompt.
        if (!(hit.getEntity() instanceof Mob m) || m.isNoAi()) return;
        if (Theft.Mark.of(m) == null) return;
        // Theft.behind decides between the steal instruction and the hint to get behind the mob.
        String line = Theft.behind(m, p) ? "§f[Right-click] §7Pick their pocket" : "§7Get behind them to steal";
        // The text is centred horizontally, 12 pixels below the screen centre, just under the
        // crosshair.
        g.drawCenteredString(mc.font, line, g.guiWidth() / 2, g.guiHeight() / 2 + 12, 0xFFFFFFFF);
    }
}
