/*
 * Plays a timed opening crawl as a full-screen client screen that does not pause the game, then
 * closes itself and runs a callback. A tick counter drives everything. render adds the partial
 * tick for smooth motion and uses the result to pick the phase: first a five-second intro line,
 * then a shrinking title logo that overlaps the text lines as they scroll upward and shrink with
 * distance. The screen ends after 960 ticks (48 seconds at 20 ticks per second), or earlier on
 * space or escape, and both paths go through finish. Star seeds are made once per instance and
 * reused every frame.
 */
package com.pelvinor.client.cinematic;

import com.pelvinor.quest.FilmCampaign;

import java.util.stream.Stream;

import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.screens.Screen;
import net.minecraft.network.chat.Component;
import net.minecraft.util.RandomSource;

/** Opening text crawl: starfield, title logo, lines receding into the distance; space or escape skips. */
public class OpeningCrawlScreen extends Screen {

    /**
     * Default crawl. Index 1 is drawn in the brighter title colour, so the title must stay in
     * second place.
     */
    private static final String[] CRAWL = {
            "Episode ?",
            "THE BROKEN HOLOCRON",
            "",
            "It is a dark time for the galaxy.",
            "Nineteen years after the fall of the",
            "Jedi Order, the EMPIRE rules through",
            "fear, and the few survivors live in",
            "hiding across the Outer Rim.",
            "",
            "Before she died, Jedi Master SEYRA",
            "VAEL shattered her holocron and",
            "scattered its five shards among the",
            "stars. Within it lies the last map",
            "of every Force-sensitive the Empire",
            "has not yet found....",
            "",
            "Now the ruthless Inquisitor DRAVEN",
            "KEST hunts the shards for his master,",
            "while on a forgotten desert world, a",
            "nobody with no name hears the first",
            "shard begin to sing...."
    };

    /**
     * Callback run once the crawl closes, whether it timed out or was skipped.
     */
    private final Runnable after;
    private final String[] crawl;
    /**
     * Client ticks since the screen opened; the only clock for the whole sequence.
     */
    private int ticks;
    /**
     * Raw random bits for each star. render takes different bit ranges of each value for x, y,
     * brightness and twinkle phase.
     */
    private final long[] stars = new long[220];

    public OpeningCrawlScreen(Runnable after) {
        this(CRAWL, after);
    }

    /** Crawl built from a campaign's episode, title and text lines. */
    public OpeningCrawlScreen(FilmCampaign.Crawl crawl, Runnable after) {
        // Prepends the episode, the title and a blank spacer, so a campaign crawl has the same
        // layout as CRAWL with the title at index 1.
        this(Stream.concat(
                Stream.of(crawl.episode(), crawl.title(), ""),
                crawl.text().stream()).toArray(String[]::new), after);
    }

    private OpeningCrawlScreen(String[] crawl, Runnable after) {
        super(Component.literal("Opening Crawl"));
        this.after = after;
        this.crawl = crawl;
        // A fixed seed makes the starfield look the same on every showing.
        var rnd = RandomSource.create(1977L);
        for (int i = 0; i < stars.length; i++) stars[i] = rnd.nextLong();
    }

    @Override
    public void tick() {
        // Pre-increment, so finish runs on the tick the count first exceeds 960.
        if (++ticks > 20 * 48) finish();
    }

    private void finish() {
        // Closing before the callback means a screen opened by the callback is not replaced by
        // this setScreen(null). The null check covers a screen that was never shown.
        if (minecraft != null) minecraft.setScreen(null);
        after.run();
    }

    @Override
    public boolean keyPressed(int key, int scanCode, int modifiers) {
        // These are the GLFW key codes for space and escape. Returning true keeps escape from
        // taking the default close path, so it also runs the callback.
        if (key == 32 || key == 256) { finish(); return true; }
        return super.keyPressed(key, scanCode, modifiers);
    }

    @Override
    public boolean isPauseScreen() {
        // Keeps the game running in singleplayer while the crawl plays.
        return false;
    }

    @Override
    public void renderBackground(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        // nothing to blur/darken
    }

    @Override
    public void render(GuiGraphics graphics, int mouseX, int mouseY, float partialTick) {
        float t = ticks + partialTick;
        int w = width, h = height;

        graphics.fill(0, 0, w, h, 0xFF000000);

        // twinkling starfield
        for (long s : stars) {
            // Positions come from the screen size by modulo, so a resize rescatters the stars
            // without reseeding them.
            int x = Math.floorMod(s, w);
            int y = Math.floorMod(s >> 20, h);
            // Brightness is 120 plus up to 134, scaled by a sine factor between 0.6 and 1.0, so
            // each channel stays within 120 to 254. The low five bits offset each star's phase,
            // and 0.05 per tick gives a period of about 126 ticks.
            int b = 120 + (int) (Math.floorMod(s >> 40, 135)
                    * (0.6 + 0.4 * Math.sin(t * 0.05 + (s & 31))));
            graphics.fill(x, y, x + 1, y + 1, 0xFF000000 | b << 16 | b << 8 | b);
        }

        if (t < 20 * 5) {
            // "A long time ago..." fade in/out
            float a = t < 20 ? t / 20f : t > 20 * 4 ? (20 * 5 - t) / 20f : 1f;
            // Alpha is kept at 4 or more because the font renderer draws colours with alpha below
            // 4 as fully opaque.
            int col = Math.max(4, (int) (a * 255)) << 24 | 0x4BD5EE;
            graphics.drawCenteredString(font, "A long time ago in a galaxy far,", w / 2, h / 2 - 8, col);
            graphics.drawCenteredString(font, "far away....", w / 2, h / 2 + 4, col);
            // Returning early keeps the logo and the lines from drawing during the intro.
            return;
        }

        float tc = t - 20 * 5; // crawl time

        // logo: shrink and fade
        if (tc < 20 * 4.5f) {
            // Scale decays by 2.5% per tick from 8. At tc = 90, the last logo frame, it is about
            // 0.82.
            float s = 8.0f * (float) Math.pow(0.975, tc);
            // Fully opaque until tc = 60, then fades linearly to zero at tc = 90.
            float a = Math.min(1f, (20 * 4.5f - tc) / 30f);
            int col = Math.max(4, (int) (a * 255)) << 24 | 0xFFE81F;
            var ps = graphics.pose();
            ps.pushPose();
            ps.translate(w / 2f, h / 2f, 0);
            ps.scale(s, s, 1);
            graphics.drawCenteredString(font, "STAR WARS", 0, -4, col);
            ps.popPose();
        }

        // scrolling lines receding in depth
        float scroll = Math.max(0, tc - 20 * 1.5f) * 0.55f;
        for (int i = 0; i < crawl.length; i++) {
            // Each line starts 20 px below the bottom edge, 14 px after the line before it.
            float lineY = h + 20 + i * 14 - scroll;
            // Only lines between 15% of the height and their starting position are drawn.
            if (lineY < h * 0.15f || lineY > h + 20) continue;
            // Depth is 0 at the upper cutoff and 1 at the bottom edge. Scale grows with depth from
            // 0.45, and alpha is full once depth passes one third. For example, with h = 240 and
            // lineY = 138, depth is 0.5, scale is 1.125 and alpha is 1.
            float depth = (lineY - h * 0.15f) / (h * 0.85f);
            float s = 0.45f + 1.35f * depth;
            float a = Math.min(1f, depth * 3f);
            int col = Math.max(4, (int) (a * 255)) << 24 | (i == 1 ? 0xFFE81F : 0xE5C92A);
            var ps = graphics.pose();
            ps.pushPose();
            ps.translate(w / 2f, lineY, 0);
            ps.scale(s, s, 1);
            graphics.drawCenteredString(font, crawl[i], 0, 0, col);
            ps.popPose();
        }

        // §8 is the dark gray formatting code, so it overrides the white colour argument.
        graphics.drawString(font, "\u00a78[SPACE] skip", w - 70, h - 12, 0xFFFFFFFF, false);
    }
}
