/*
 * A settings screen with two groups of controls. The four upper sliders only change this screen's
 * fields, and the save button sends all four in one packet to the server. Each toggle and the
 * music slider writes its client config entry and saves the config spec at once. init(),
 * renderBackground() and render() each recompute the same column top, max(26, height/2 - 108), so
 * the panel, heading and footnote line up with the widgets. Controls and Move open child screens
 * with this screen as their parent, and Done returns to the screen given to the constructor.
 */
package com.pelvinor.client.gui;

import com.pelvinor.PelviNorConfig;
import com.pelvinor.network.StarWarsNetwork;

import java.util.Locale;
import java.util.function.Consumer;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.neoforged.neoforge.network.PacketDistributor;

public class SettingsScreen extends Screen {
    private final Screen back;
    /**
     * These fields are read from config once, when the screen is built. init() builds the sliders
     * from the fields, not from config, so unsaved slider edits survive a resize.
     */
    private float difficulty = PelviNorConfig.difficulty();
    private float spawn = PelviNorConfig.spawnRate();
    private float events = PelviNorConfig.eventRate();
    private float thirst = PelviNorConfig.thirstRate();

    public SettingsScreen(Screen back) {
        super(Component.literal("Star Wars Settings"));
        this.back = back;
    }

    /**
     * Only reorders the arguments for SWTheme.button, so each call site reads label and action
     * first.
     */
    private static Button btn(Component msg, Button.OnPress p, int x, int y, int w, int h) {
        return SWTheme.button(x, y, w, h, msg, p);
    }

    @Override public void renderBackground(GuiGraphics g, int mx, int my, float pt) {
        // With themed screens off, only the vanilla background is drawn and the panel is skipped.
        // The setting is read every frame, so flipping it takes effect on the next frame.
        if (!PelviNorConfig.customScreens()) { super.renderBackground(g, mx, my, pt); return; }
        // With no world loaded, a starfield is drawn. In game, a translucent gradient lets the
        // world show through.
        if (minecraft.level == null) SWTheme.starfield(g, width, height, 0);
        else g.fillGradient(0, 0, width, height, 0xB002040A, 0xD0061020);
        // derive the column top from the same height rule init() uses, and cover
        // every row down to Done
        int y = Math.max(26, height / 2 - 108);
        // The panel is 264 wide, leaving 12 px on each side of the 240-wide column. Its bottom at
        // y + 231 sits 6 px below the footer row, which spans y + 205 to y + 225.
        SWTheme.panel(g, width / 2 - 132, y - 10, width / 2 + 132, y + 189 + 42);
    }

    /**
     * Maps the base slider's 0..1 position onto the range [min, max] and shows the scaled value in
     * its label.
     */
    private final class Slider extends SWTheme.SWSlider {
        final String label; final float min, max; final Consumer<Float> set;
        Slider(int x, int y, String label, float min, float max, float val, Consumer<Float> set) {
            this(x, y, label, min, max, val, set, 240);
        }
        Slider(int x, int y, String label, float min, float max, float val, Consumer<Float> set, int w) {
            // Turns the starting value into a slider position. For example, difficulty 1.0 in
            // [0.5, 2.0] becomes 0.5 / 1.5 ≈ 0.333.
            super(x, y, w, 20, (val - min) / (max - min));
            this.label = label; this.min = min; this.max = max; this.set = set;
            // Called here so the label is correct before the user first moves the slider.
            updateMessage();
        }
        /**
         * The reverse of the constructor's mapping: position 0.333 gives 0.5 + 0.333 × 1.5 = 1.0.
         */
        float value() { return min + (float) value * (max - min); }
        @Override protected void updateMessage() {
            // The difficulty bands are below 0.8 Story, below 1.25 Normal, below 1.7 Hard, and
            // Jedi Master above that. Every other slider adds "(off)" only at exactly 0.
            float v = value(); String extra = label.equals("Difficulty")
                    ? (v < 0.8f ? " (Story)" : v < 1.25f ? " (Normal)" : v < 1.7f ? " (Hard)" : " (Jedi Master)") : (v == 0 ? " (off)" : "");
            // The music slider shows a percentage, so 0.75 reads "Volume: 75%". The others read
            // like "Difficulty: ×1.30 (Hard)". Locale.ROOT keeps a dot as the decimal mark in
            // every locale.
            setMessage(Component.literal(label.equals("Music volume") ? String.format(Locale.ROOT, "Volume: %d%%", Math.round(v * 100)) : String.format(Locale.ROOT, "%s: ×%.2f%s", label, v, extra)));
        }
        // rounds to steps of 0.05
        @Override protected void applyValue() { set.accept(Math.round(value() * 20) / 20f); }
    }

    @Override protected void init() {
        // r is the row pitch: a 20 px widget plus a 1 px gap.
        int x = width / 2 - 120, y = Math.max(26, height / 2 - 108), r = 21;

        // Top-level (server) settings — sent to the server via packet
        addRenderableWidget(new Slider(x, y, "Difficulty", 0.5f, 2.0f, difficulty, v -> difficulty = v));
        // Spawn and event rates range from 0 to 3, and thirst from 0 to 2. Each reads "(off)" at
        // 0.
        addRenderableWidget(new Slider(x, y + r, "Enemy spawn rate", 0f, 3f, spawn, v -> spawn = v));
        addRenderableWidget(new Slider(x, y + 2 * r, "World event rate", 0f, 3f, events, v -> events = v));
        addRenderableWidget(new Slider(x, y + 3 * r, "Thirst rate", 0f, 2f, thirst, v -> thirst = v));
        // Sends whatever the four fields hold at click time. Moving a slider without pressing this
        // changes nothing on the server.
        addRenderableWidget(btn(Component.literal("Save server settings"), b ->
                PacketDistributor.sendToServer(new StarWarsNetwork.SettingsPayload(difficulty, spawn, events, thirst)),
                x, y + 4 * r, 240, 20));

        // Client-side preferences — instantaneous, saved to CLIENT config
        addRenderableWidget(btn(toggle("Auto-skip cutscenes", PelviNorConfig.autoSkip()), b -> {
            // Flips the stored value rather than a local flag, so the relabel below reads back
            // what was actually saved.
            PelviNorConfig.CLIENT.autoSkipCutscenes.set(!PelviNorConfig.autoSkip());
            PelviNorConfig.CLIENT_SPEC.save(); b.setMessage(toggle("Auto-skip cutscenes", PelviNorConfig.autoSkip()));
        }, x, y + 5 * r + 8, 240, 20));
        // The tracker state lives in the static ForceHudOverlay.trackerOn and config only mirrors
        // it. Flipping the static first makes the HUD react immediately.
        addRenderableWidget(btn(toggle("Quest tracker", ForceHudOverlay.trackerOn), b -> {
            ForceHudOverlay.trackerOn = !ForceHudOverlay.trackerOn;
            PelviNorConfig.CLIENT.showTracker.set(ForceHudOverlay.trackerOn); PelviNorConfig.CLIENT_SPEC.save();
            b.setMessage(toggle("Quest tracker", ForceHudOverlay.trackerOn));
        }, x, y + 6 * r + 8, 118, 20));
        // Row 6 is split as 118 + 4 gap + 78 + 2 gap + 38, filling the 240 px column.
        addRenderableWidget(btn(toggle("Compass", PelviNorConfig.showCompass()), b -> {
            PelviNorConfig.CLIENT.showCompass.set(!PelviNorConfig.showCompass()); PelviNorConfig.CLIENT_SPEC.save();
            b.setMessage(toggle("Compass", PelviNorConfig.showCompass()));
        }, x + 122, y + 6 * r + 8, 78, 20));
        // The compass position screen gets this screen as its parent, so it can return here.
        addRenderableWidget(btn(Component.literal("Move"), b -> minecraft.setScreen(new CompassPositionScreen(this)),
                x + 202, y + 6 * r + 8, 38, 20));
        // Music prefs on their own row
        addRenderableWidget(btn(toggle("Star Wars music", PelviNorConfig.musicEnabled()), b -> {
            PelviNorConfig.CLIENT.musicEnabled.set(!PelviNorConfig.musicEnabled());
            PelviNorConfig.CLIENT_SPEC.save();
            b.setMessage(toggle("Star Wars music", PelviNorConfig.musicEnabled()));
        }, x, y + 7 * r + 8, 118, 20));
        // Each applied value is saved right away, widened to double for the config entry, and
        // already rounded to 0.05 steps by applyValue().
        addRenderableWidget(new Slider(x + 122, y + 7 * r + 8, "Music volume", 0f, 1f,
                PelviNorConfig.musicVolume(), v -> {
            PelviNorConfig.CLIENT.musicVolume.set((double) v); PelviNorConfig.CLIENT_SPEC.save();
        }, 118));
        // Its effect shows on this very screen, because renderBackground() checks the setting
        // every frame.
        addRenderableWidget(btn(toggle("Themed screens", PelviNorConfig.customScreens()), b -> {
            PelviNorConfig.CLIENT.customScreens.set(!PelviNorConfig.customScreens()); PelviNorConfig.CLIENT_SPEC.save();
            b.setMessage(toggle("Themed screens", PelviNorConfig.customScreens()));
        }, x, y + 8 * r + 8, 118, 20));
        addRenderableWidget(btn(toggle("Cockpit frame", PelviNorConfig.cockpitFrame()), b -> {
            PelviNorConfig.CLIENT.cockpitFrame.set(!PelviNorConfig.cockpitFrame()); PelviNorConfig.CLIENT_SPEC.save();
            b.setMessage(toggle("Cockpit frame", PelviNorConfig.cockpitFrame()));
        }, x + 122, y + 8 * r + 8, 118, 20));

        // footer row
        addRenderableWidget(btn(Component.literal("Controls"),
                b -> minecraft.setScreen(new ControlsScreen(this)), width / 2 - 120, y + 9 * r + 16, 118, 20));
        // Goes through onClose(), so Done and Escape both return to the screen passed to the
        // constructor.
        addRenderableWidget(btn(Component.literal("Done"), b -> onClose(), width / 2 + 2, y + 9 * r + 16, 118, 20));
    }

    /**
     * The § codes colour the state: §a (green) for ON, §7 (grey) for OFF.
     */
    private static Component toggle(String name, boolean on) {
        return Component.literal(name + ": " + (on ? "§aON" : "§7OFF"));
    }

    @Override public void render(GuiGraphics g, int mx, int my, float pt) {
        super.render(g, mx, my, pt);
        int y = Math.max(26, height / 2 - 108);
        // The heading sits 24 px above the column top, inside the panel's 10 px top margin and
        // above it.
        SWTheme.heading(g, font, "Star Wars Settings", width / 2, y - 24, SWTheme.YELLOW);
        // y + 104 is where the save button ends (y + 84 + 20). The note fills the 9 px gap before
        // the client row at y + 113.
        g.drawCenteredString(font, "§8Top settings need an operator in multiplayer", width / 2, y + 105 - 1, 0xFFFFFFFF);
    }

    @Override public void onClose() { minecraft.setScreen(back); }
    /**
     * Returning false keeps the game running while the screen is open.
     */
    @Override public boolean isPauseScreen() { return false; }
}
