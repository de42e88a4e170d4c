/*
 * Runs a scripted screenshot pass over the mod's menus when the SW_SHOTS environment variable is
 * set. Once the StarWarsTitleScreen is showing, a client-tick counter advances every tick, and
 * fixed tick values open a screen and then, some ticks later, save a screenshot into the game
 * directory. The gap between opening and grabbing gives each screen time to lay out and draw
 * before capture. The script ends by stopping the client at tick 310.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;

import net.minecraft.client.Minecraft;
import net.minecraft.client.Screenshot;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.network.chat.Component;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;

/**
 * Screenshot driver. Enabled by the SW_SHOTS environment variable so it
 * never runs in a normal game.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class DevShots {
    private DevShots() {}

    /**
     * Ticks since the title screen was first seen; zero means the script has not started.
     */
    private static int t;

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        if (System.getenv("SW_SHOTS") == null) return;
        Minecraft mc = Minecraft.getInstance();
        // This gate only applies while the counter is zero, so once started the script keeps
        // counting whatever screen it has opened.
        if (!(mc.screen instanceof StarWarsTitleScreen) && t == 0) return;
        t++;
        switch (t) {
            case 80 -> Screenshot.grab(mc.gameDirectory, "sw_title.png", mc.getMainRenderTarget(), m -> {});
            case 90 -> mc.setScreen(new JourneyScreen(new StarWarsTitleScreen()));
            case 130 -> Screenshot.grab(mc.gameDirectory, "sw_journey.png", mc.getMainRenderTarget(), m -> {});
            case 140 -> mc.setScreen(new OptionsScreen(new StarWarsTitleScreen(), mc.options));
            case 170 -> Screenshot.grab(mc.gameDirectory, "sw_options.png", mc.getMainRenderTarget(), m -> {});
            case 180 -> mc.setScreen(new SettingsScreen(new StarWarsTitleScreen()));
            case 210 -> Screenshot.grab(mc.gameDirectory, "sw_settings.png", mc.getMainRenderTarget(), m -> {});
            case 215 -> mc.setScreen(new CompassPositionScreen(new StarWarsTitleScreen()));
            case 225 -> Screenshot.grab(mc.gameDirectory, "sw_compass_move.png", mc.getMainRenderTarget(), m -> {});
            // Pushes the compass to the right edge so the second compass shot differs from the
            // first; tick 245 puts it back to 0.5 before the next screen.
            case 230 -> PelviNorConfig.setCompassPos(1.0f, 0.0f);
            case 240 -> Screenshot.grab(mc.gameDirectory, "sw_compass_moved.png", mc.getMainRenderTarget(), m -> {});
            case 245 -> {
                PelviNorConfig.setCompassPos(0.5f, 0.0f);
                mc.setScreen(new GenericMessageScreen(Component.literal("Saving world")));
            }
            case 260 -> Screenshot.grab(mc.gameDirectory, "sw_loading.png", mc.getMainRenderTarget(), m -> {});
            case 270 -> mc.setScreen(new CodexScreen());
            case 300 -> Screenshot.grab(mc.gameDirectory, "sw_codex.png", mc.getMainRenderTarget(), m -> {});
            case 310 -> mc.stop();
        }
    }
}
