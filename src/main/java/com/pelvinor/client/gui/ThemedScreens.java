package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.mixin.LevelLoadingScreenAccessor;

import java.util.ArrayList;
import java.util.List;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractButton;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.components.events.GuiEventListener;
import net.minecraft.client.gui.screens.ConnectScreen;
import net.minecraft.client.gui.screens.DeathScreen;
import net.minecraft.client.gui.screens.GenericMessageScreen;
import net.minecraft.client.gui.screens.GenericWaitingScreen;
import net.minecraft.client.gui.screens.LevelLoadingScreen;
import net.minecraft.client.gui.screens.PauseScreen;
import net.minecraft.client.gui.screens.ProgressScreen;
import net.minecraft.client.gui.screens.ReceivingLevelScreen;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.client.gui.screens.TitleScreen;
import net.minecraft.client.gui.screens.multiplayer.JoinMultiplayerScreen;
import net.minecraft.client.gui.screens.options.OptionsScreen;
import net.minecraft.client.gui.screens.options.OptionsSubScreen;
import net.minecraft.client.gui.screens.worldselection.CreateWorldScreen;
import net.minecraft.client.gui.screens.worldselection.SelectWorldScreen;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.ScreenEvent;

/**
 * Replaces vanilla menu backgrounds with the themed look and swaps plain buttons for flat
 * themed mirror copies of them.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ThemedScreens {

    private ThemedScreens() {}

    @SubscribeEvent
    public static void onOpen(ScreenEvent.Opening event) {
        // With custom screens turned off in the config, every screen opens unchanged.
        if (!PelviNorConfig.customScreens()) return;
        Screen screen = event.getNewScreen();
        if (screen instanceof TitleScreen) {
            // The flag is cleared as it is used, so exactly one title screen opens unreplaced and
            // the next one is themed again.
            if (bypassTitle) { bypassTitle = false; return; }
            event.setNewScreen(new StarWarsTitleScreen());
        } else if (screen instanceof CreateWorldScreen) {
            // Same one-shot rule as the title bypass; JourneyScreen is given the vanilla screen it
            // replaces.
            if (bypassCreate) { bypassCreate = false; return; }
            event.setNewScreen(new JourneyScreen(screen));
        }
    }

    /** When set, the next create-world screen opens unreplaced (the flag is then cleared). */
    public static boolean bypassCreate = false;
    /** When set, the next title screen opens unreplaced (the flag is then cleared). */
    public static boolean bypassTitle = false;

    /** Menu screens we theme. Inventory/creative/gameplay screens are left vanilla. */
    static boolean themed(Screen s) {
        return s instanceof PauseScreen
                || s instanceof OptionsScreen
                || s instanceof OptionsSubScreen
                || s instanceof SelectWorldScreen
                || s instanceof CreateWorldScreen
                || s instanceof JoinMultiplayerScreen
                || s instanceof DeathScreen
                || s instanceof CodexScreen;
    }

    /** Replace each plain vanilla button with a flat themed mirror of it. */
    @SubscribeEvent
    public static void onInit(ScreenEvent.Init.Post event) {
        if (!PelviNorConfig.customScreens() || !themed(event.getScreen())) return;
        List<GuiEventListener> toSwap = new ArrayList<>();
        for (GuiEventListener child : event.getListenersList()) {
            // Exact Button instances and Button$Plain subclasses get the flat skin.
            if (child.getClass() == Button.class
                    || (child instanceof Button b && b.getClass().getName()
                            .startsWith("net.minecraft.client.gui.components.Button$Plain"))) {
                toSwap.add(child);
            }
        }
        // Swaps happen after the scan because removing listeners while iterating the live list
        // would break the loop.
        for (GuiEventListener child : toSwap) {
            Button real = (Button) child;
            SWTheme.MirrorButton mirror = new SWTheme.MirrorButton(real);
            // The original is removed before the mirror is added, so the screen never holds both.
            event.removeListener(child);
            event.addListener(mirror);
        }
    }

    /** Draw our starfield/gradient over the background. */
    @SubscribeEvent
    public static void onBackground(ScreenEvent.BackgroundRendered event) {
        if (!PelviNorConfig.customScreens() || !themed(event.getScreen())) return;
        Screen s = event.getScreen();
        GuiGraphics g = event.getGuiGraphics();
        // CodexScreen counts as themed for the button swap but gets no extra backdrop.
        if (s instanceof CodexScreen) return; // it draws its own backdrop
        // With no level loaded (main menus) the starfield is drawn still at time 0; in game a
        // translucent gradient leaves the world visible behind.
        if (Minecraft.getInstance().level == null) {
            SWTheme.starfield(g, s.width, s.height, 0f);
            g.fill(0, 0, s.width, s.height, 0x50000000);
        } else {
            g.fillGradient(0, 0, s.width, s.height, 0xA002040A, 0xC8061020);
        }
    }

    /**
     * Re-skin the level loading, connecting, progress and waiting screens with the starfield,
     * a heading and a progress bar. Cancelled so the vanilla render never shows.
     */
    @SubscribeEvent
    public static void onRender(ScreenEvent.Render.Pre event) {
        if (!PelviNorConfig.customScreens()) return;
        Screen s = event.getScreen();
        boolean loading = s instanceof LevelLoadingScreen
                || s instanceof ReceivingLevelScreen
                || s instanceof GenericMessageScreen
                || s instanceof ProgressScreen
                || s instanceof ConnectScreen
                || s instanceof GenericWaitingScreen;
        if (!loading) return;

        GuiGraphics g = event.getGuiGraphics();
        SWTheme.starfield(g, s.width, s.height, 1f);

        Font f = Minecraft.getInstance().font;
        // Level loading always shows a fixed heading; other screens use their title, falling back
        // to "Please wait" when it is empty.
        String label = (s instanceof LevelLoadingScreen) ? "Jumping to hyperspace"
                : (s.getTitle().getString().isEmpty() ? "Please wait" : s.getTitle().getString());
        SWTheme.heading(g, f, label, s.width / 2, s.height / 2 - 26, SWTheme.YELLOW);

        // -1 means unknown progress; only LevelLoadingScreen exposes a real percentage.
        int pct = -1;
        if (s instanceof LevelLoadingScreen lls) {
            // Clamped to 0..100 so the bar fill never runs past the 200px track.
            pct = Mth.clamp(((LevelLoadingScreenAccessor) lls).pelvinor$progress().getProgress(), 0, 100);
        }
        // The bar is 200px wide and centred; with a 400px screen bx is 100 and by is half the
        // height.
        int bw = 200, bx = s.width / 2 - bw / 2, by = s.height / 2;
        g.fill(bx - 1, by - 1, bx + bw + 1, by + 5, 0xFF2E5C88);
        g.fill(bx, by, bx + bw, by + 4, 0xE002040A);
        if (pct >= 0) {
            g.fillGradient(bx, by, bx + bw * pct / 100, by + 4, 0xFF9FE4FF, 0xFF2A8CD0);
        } else {
            // No known progress: sweep a bar segment across the track.
            int gp = (int) ((System.currentTimeMillis() / 6) % (bw + 60)) - 60;
            g.fillGradient(bx + Math.max(0, gp), by, bx + Math.min(bw, gp + 60), by + 4, 0xFF9FE4FF, 0xFF2A8CD0);
        }
        if (pct >= 0) {
            g.drawCenteredString(f, "\u00a77" + pct + "%", s.width / 2, by + 10, 0xFFFFFFFF);
        }

        // The whole render is cancelled, so draw the screen's buttons ourselves.
        for (GuiEventListener child : s.children()) {
            if (child instanceof AbstractButton w) {
                w.render(g, event.getMouseX(), event.getMouseY(), event.getPartialTick());
            }
        }

        // Cancelled last, after our own drawing, so the vanilla render never runs for these
        // screens.
        event.setCanceled(true);
    }

    /** On world/server login, send the pending journey choices. */
    @SubscribeEvent
    public static void onLogin(ClientPlayerNetworkEvent.LoggingIn event) {
        // Runs on every login, world or server; sendPending decides whether anything is waiting.
        JourneyScreen.sendPending();
    }
}
