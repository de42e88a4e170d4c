/*
 * Draws the mod's menu look through static helpers and small widget classes: a time-stepped
 * starfield over a drifting nebula image, a logo, framed panels, letter-spaced headings, and
 * sprite buttons and sliders. The starfield keeps shared static state (star positions, the eased
 * warp amount and the previous frame time), so it has to be called once per frame to advance
 * smoothly; two calls in the same frame would split one time step between them. Colored quads and
 * thick lines are written straight into the gui vertex buffer. button() picks the themed or
 * vanilla button from the config, and MirrorButton re-reads a wrapped button on every render,
 * click and key press.
 */
package com.pelvinor.client.gui;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.pelvinor.PelviNorConfig;

import java.util.Locale;
import java.util.Random;

import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.gui.components.AbstractSliderButton;
import net.minecraft.client.gui.components.AbstractWidget;
import net.minecraft.client.gui.components.Button;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

import org.joml.Matrix4f;

/**
 * Shared theme for the mod's menus: the animated starfield with hyperspace
 * warp-lines, the drifting nebula backdrop, the title logo, bordered panels,
 * and sprite-based buttons/sliders.
 */
public final class SWTheme {

    /**
     * Colors are packed ARGB, the form fill and drawString take, with a full alpha byte.
     */
    public static final int YELLOW = 0xFFFFE81F;
    public static final int CYAN   = 0xFF4FC3F7;
    public static final int DEEP   = 0xFF02040A;
    public static final int EDGE   = 0xFF2E5C88;
    public static final int TEXT   = 0xFFDDE8F4;

    /**
     * Only static members and nested classes, so instances are never created.
     */
    private SWTheme() {
    }

    /* -------------------------------------------------------------- */
    /* Textures (bundled PNGs + gui sprites)                           */
    /* -------------------------------------------------------------- */

    private static ResourceLocation rl(String p) {
        // Every id below is in the mod's own namespace; the textures/ paths are whole image files
        // for blit, the others are gui sprite names for blitSprite.
        return ResourceLocation.fromNamespaceAndPath("pelvinor", p);
    }

    private static final ResourceLocation BG = rl("textures/gui/title_bg.png");
    private static final ResourceLocation LOGO = rl("textures/gui/logo.png");
    private static final ResourceLocation BUTTON = rl("sw/button");
    private static final ResourceLocation BUTTON_HOT = rl("sw/button_hover");
    private static final ResourceLocation BUTTON_OFF = rl("sw/button_disabled");
    private static final ResourceLocation PANEL = rl("sw/panel");
    private static final ResourceLocation SLIDER = rl("sw/slider");
    private static final ResourceLocation HANDLE = rl("sw/slider_handle");
    private static final ResourceLocation HANDLE_HOT = rl("sw/slider_handle_hover");
    /**
     * Pixel size of the logo image; logo() keeps this aspect ratio and uses the whole image as its
     * source region.
     */
    private static final int LOGO_W = 1094;
    private static final int LOGO_H = 176;

    /* -------------------------------------------------------------- */
    /* Starfield + hyperspace warp                                     */
    /* -------------------------------------------------------------- */

    private static final int STARS = 220;

    /**
     * SX and SY are directions from the screen center in [-1, 1), SZ is a depth in [0, 1) that
     * shrinks each frame and wraps up by 1, so nearer stars sit further out and look brighter.
     */
    private static final float[] SX = new float[STARS];
    private static final float[] SY = new float[STARS];
    private static final float[] SZ = new float[STARS];
    /**
     * hyper is the eased warp amount that moves toward the warp argument; lastNanos is the time of
     * the previous starfield call, used for the frame delta.
     */
    private static float hyper;
    private static long lastNanos = System.nanoTime();

    static {
        // Fixed seed, so the star layout is the same on each launch.
        Random r = new Random(1977L);
        for (int i = 0; i < STARS; i++) {
            SX[i] = r.nextFloat() * 2 - 1;
            SY[i] = r.nextFloat() * 2 - 1;
            SZ[i] = r.nextFloat();
        }
    }

    /**
     * Warping starfield + drifting nebula backdrop. {@code warp} is the
     * target hyperspace amount (eased internally); while warping, the stars
     * are drawn as streaks and the screen gets a cyan flash.
     */
    public static void starfield(GuiGraphics g, int w, int h, float warp) {
        long now = System.nanoTime();
        // Seconds since the last frame, capped at 0.1 so a long pause, or the first call after the
        // class loads, does not make stars jump.
        float dt = Math.min(0.1f, (now - lastNanos) / 1e9f);
        lastNanos = now;
        // Exponential ease toward warp: at 60 fps dt is about 0.0167, so hyper covers about 3.7%
        // of the remaining gap each frame.
        hyper += (warp - hyper) * Math.min(1, dt * 2.2f);

        // The backdrop darkens as warp rises; at hyper 1 it is drawn at 40% brightness.
        backdrop(g, w, h, 1f - hyper * 0.6f);

        float cx = w / 2f;
        float cy = h / 2f;
        // Depth units per second: 0.04 when idle, 1.54 at full warp.
        float speed = 0.04f + hyper * 1.5f;

        for (int i = 0; i < STARS; i++) {
            SZ[i] -= dt * speed;
            // Wraps a star back to the far end once it nears the viewer, adding 1 so the leftover
            // distance is kept; without it 0.5/z below would grow without bound as z reaches 0.
            if (SZ[i] <= 0.02f) {
                SZ[i] += 1f;
            }
            float z = SZ[i];
            // Perspective projection: the offset is direction times 0.5/z, so a star with SX 1 at
            // z 0.5 lands on the right edge, and at z 0.25 twice as far, off screen.
            float x = cx + (SX[i] * (0.5f / z)) * w * 0.5f;
            float y = cy + (SY[i] * (0.5f / z)) * h * 0.5f;
            // The test is on the head only; the 20-pixel margin lets a streak whose head is just
            // off screen still draw its tail crossing into view.
            if (x < -20 || y < -20 || x > w + 20 || y > h + 20) {
                continue;
            }

            // Alpha from depth: z 0.5 gives 255 * 0.65 = 165, near stars clamp to 255 and far ones
            // floor at 30.
            int b = (int) Mth.clamp(255 * (1.15f - z), 30, 255);
            int col = (b << 24) | 0xE8F0FF;

            // Tail point is the same star projected from a little further back, more so with more
            // warp, so streaks lengthen with hyper; depth is capped at 1.
            float z2 = Math.min(1f, z + 0.02f + hyper * 0.25f);
            float tx = cx + (SX[i] * (0.5f / z2)) * w * 0.5f;
            float ty = cy + (SY[i] * (0.5f / z2)) * h * 0.5f;
            float len = Mth.sqrt((x - tx) * (x - tx) + (y - ty) * (y - ty));

            // Streaks only while warping and when the tail is longer than 1.5 pixels; otherwise a
            // small square dot, larger for near stars.
            if (hyper > 0.05f && len > 1.5f) {
                // Warp streak: bright head, faded tail.
                float thick = z < 0.3f ? 1.2f : 0.7f;
                // The tail end gets the color with alpha 0 and the head the full color, so each
                // streak fades toward the center.
                line(g, tx, ty, x, y, thick, col & 0xFFFFFF, col);
            } else {
                float s = z < 0.25f ? 1.3f : 0.75f;
                quad(g, x - s, y - s, x + s, y - s, x + s, y + s, x - s, y + s, col);
            }
        }

        // Warp flash.
        if (hyper > 0.05f) {
            // Flash alpha reaches 40 of 255 at full warp.
            int a = (int) (hyper * 40);
            g.fill(0, 0, w, h, (a << 24) | 0x4FC3F7);
        }
    }

    /** Slowly drifting nebula image, scaled to cover the screen and dimmed by {@code brightness}. */
    public static void backdrop(GuiGraphics g, int w, int h, float brightness) {
        // Seconds within a 10-minute cycle; the value drops back to 0 when it wraps.
        float t = (System.currentTimeMillis() % 600000L) / 1000f;
        // Cover scale: the larger ratio makes the 1024x576 image fill both axes, and 8% extra
        // leaves room to drift; an 854x480 screen gives about 0.90, an image of 922x518.
        float scale = Math.max(w / 1024f, h / 576f) * 1.08f;
        int bw = (int) (1024 * scale);
        int bh = (int) (576 * scale);
        // Centers the oversized image and sways it by up to 45% of the overhang each way; with the
        // 68-pixel overhang above it starts at -34 and moves about 30 pixels either side, so no
        // edge shows.
        int ox = (int) ((w - bw) / 2f + Math.sin(t * 0.03) * (bw - w) * 0.45f);
        int oy = (int) ((h - bh) / 2f + Math.cos(t * 0.021) * (bh - h) * 0.45f);
        // setColor changes the shared shader color, so it is reset to white after the blit or
        // later draws would be dimmed as well.
        g.setColor(brightness, brightness, brightness, 1f);
        g.blit(BG, ox, oy, bw, bh, 0, 0, 1024, 576, 1024, 576);
        g.setColor(1f, 1f, 1f, 1f);
    }

    /* -------------------------------------------------------------- */
    /* Title logo                                                      */
    /* -------------------------------------------------------------- */

    /** Draws the title logo centered on {@code cx}, {@code width}px wide, at alpha {@code fade}. Returns its rendered height. */
    public static int logo(GuiGraphics g, int cx, int y, int width, float fade) {
        // Height keeps the image's aspect ratio with integer division: width 300 gives 300 * 176 /
        // 1094 = 48.
        int h = width * LOGO_H / LOGO_W;
        // Blending makes the fade alpha and the logo's own transparency take effect; the color is
        // reset afterwards for later draws.
        RenderSystem.enableBlend();
        g.setColor(1f, 1f, 1f, Mth.clamp(fade, 0, 1));
        g.blit(LOGO, cx - width / 2, y, width, h, 0, 0, LOGO_W, LOGO_H, LOGO_W, LOGO_H);
        g.setColor(1f, 1f, 1f, 1f);
        return h;
    }

    /* -------------------------------------------------------------- */
    /* Panels + headings                                               */
    /* -------------------------------------------------------------- */

    /** The panel sprite stretched over the box, plus two yellow corner ticks. */
    public static void panel(GuiGraphics g, int x0, int y0, int x1, int y1) {
        RenderSystem.enableBlend();
        // The box size is x1 - x0 by y1 - y0, so x1 and y1 are exclusive.
        g.blitSprite(PANEL, x0, y0, x1 - x0, y1 - y0);
        // Corner accents (upper-left tick, lower-right tick).
        g.fill(x0 + 10, y0, x0 + 34, y0 + 2, YELLOW);
        g.fill(x1 - 34, y1 - 2, x1 - 10, y1, YELLOW);
    }

    /**
     * Width of s drawn one character at a time with gap pixels between characters and no trailing
     * gap; "AB" with gap 2 is width(A) + width(B) + 2.
     */
    private static int spaced(Font f, String s, int gap) {
        int w = 0;
        for (char c : s.toCharArray()) {
            w += f.width(String.valueOf(c)) + gap;
        }
        return w - gap;
    }

    /**
     * Draws at exactly the spacing spaced() measures, so callers center correctly only when both
     * get the same gap.
     */
    private static void drawSpaced(GuiGraphics g, Font f, String s, int x, int y,
                                   int gap, int col, boolean shadow) {
        for (char c : s.toCharArray()) {
            String ch = String.valueOf(c);
            g.drawString(f, ch, x, y, col, shadow);
            x += f.width(ch) + gap;
        }
    }

    /** Letter-spaced uppercase heading with a two-tone rule under it. */
    public static void heading(GuiGraphics g, Font f, String s, int cx, int y, int col) {
        // Measures and draws the same uppercased string so the centering matches what is drawn.
        s = s.toUpperCase(Locale.ROOT);
        int w = spaced(f, s, 2);
        drawSpaced(g, f, s, cx - w / 2, y, 2, col, true);
        // A faint yellow rule 12 pixels wider than the text on each side, then the middle half
        // overdrawn in the heading color.
        g.fill(cx - w / 2 - 12, y + 11, cx + w / 2 + 12, y + 12, 0x60FFE81F);
        g.fill(cx - w / 4, y + 11, cx + w / 4, y + 12, col);
    }

    /* -------------------------------------------------------------- */
    /* Quads                                                           */
    /* -------------------------------------------------------------- */

    private static void quad(GuiGraphics g, float ax, float ay, float bx, float by,
                             float cx, float cy, float dx, float dy, int c) {
        // Same color on all four corners.
        quad(g, ax, ay, bx, by, cx, cy, dx, dy, c, c, c, c);
    }

    /**
     * Adds four vertices to the gui render type buffer through the current pose matrix; area is
     * the cross product of AB and AC and only its sign is used.
     */
    private static void quad(GuiGraphics g, float ax, float ay, float bx, float by,
                             float cx, float cy, float dx, float dy,
                             int ca, int cb, int cc, int cd) {
        // Emit the vertices in a consistent winding regardless of the input order.
        float area = (bx - ax) * (cy - ay) - (cx - ax) * (by - ay);
        Matrix4f m = g.pose().last().pose();
        VertexConsumer vc = g.bufferSource().getBuffer(RenderType.gui());
        // A, B, C, D are taken to run around the quad in order; the positive case is reversed to
        // A, D, C, B so both orders end with one winding, and each color stays on its own vertex.
        if (area > 0) {
            vc.addVertex(m, ax, ay, 0).setColor(ca);
            vc.addVertex(m, dx, dy, 0).setColor(cd);
            vc.addVertex(m, cx, cy, 0).setColor(cc);
            vc.addVertex(m, bx, by, 0).setColor(cb);
        } else {
            vc.addVertex(m, ax, ay, 0).setColor(ca);
            vc.addVertex(m, bx, by, 0).setColor(cb);
            vc.addVertex(m, cx, cy, 0).setColor(cc);
            vc.addVertex(m, dx, dy, 0).setColor(cd);
        }
    }

    /** Line drawn as a quad of thickness {@code width}, with colors {@code c0} and {@code c1} at its ends. */
    public static void line(GuiGraphics g, float x0, float y0, float x1, float y1,
                            float width, int c0, int c1) {
        float dx = x1 - x0;
        float dy = y1 - y0;
        // A zero-length line is skipped because the normal below divides by len.
        float len = Mth.sqrt(dx * dx + dy * dy);
        if (len < 0.001f) {
            return;
        }
        // Normal scaled to half the width; a line from (0,0) to (10,0) with width 2 gives corners
        // (0,1), (10,1), (10,-1), (0,-1), with c0 on the x0 end and c1 on the x1 end.
        float nx = -dy / len * width / 2;
        float ny = dx / len * width / 2;
        quad(g, x0 + nx, y0 + ny, x1 + nx, y1 + ny, x1 - nx, y1 - ny, x0 - nx, y0 - ny,
                c0, c1, c1, c0);
    }

    /* -------------------------------------------------------------- */
    /* Buttons + sliders                                               */
    /* -------------------------------------------------------------- */

    // Label color of a disabled button.
    private static final int DISABLED = 0xFF6A7282;

    /** Button factory: the themed button when custom screens are enabled in the config, otherwise vanilla. */
    public static Button button(int x, int y, int w, int h,
                                Component msg,
                                Button.OnPress press) {
        // Read once when the button is built; a built button keeps its type.
        if (PelviNorConfig.customScreens()) {
            return new SWButton(x, y, w, h, msg, press);
        }
        return Button.builder(msg, press)
                .bounds(x, y, w, h).build();
    }

    /** Sprite-based themed button. */
    public static class SWButton extends Button {
        public SWButton(int x, int y, int w, int h, Component msg, OnPress press) {
            super(x, y, w, h, msg, press, DEFAULT_NARRATION);
        }

        @Override
        protected void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // A disabled button never shows hover; sprite and label color go by disabled first,
            // then hovered or focused, then normal.
            boolean hot = this.active && this.isHoveredOrFocused();
            RenderSystem.enableBlend();
            g.blitSprite(!this.active ? BUTTON_OFF : (hot ? BUTTON_HOT : BUTTON),
                    this.getX(), this.getY(), this.getWidth(), this.getHeight());
            label(g, this, !this.active ? DISABLED : (hot ? YELLOW : TEXT));
        }
    }

    /**
     * Themed button that mirrors another Button's state, position and label,
     * and routes its presses to that button.
     */
    public static class MirrorButton extends SWButton {
        private final Button source;

        /**
         * Presses run the source's own onPress, and the first sync copies its state before the
         * first frame.
         */
        public MirrorButton(Button source) {
            super(source.getX(), source.getY(), source.getWidth(), source.getHeight(),
                    source.getMessage(), b -> source.onPress());
            this.source = source;
            sync();
        }

        private void sync() {
            // The mirror itself stays visible so that render keeps calling renderWidget and this
            // sync keeps running; a hidden source is followed through active, the tooltip and
            // the render check instead.
            this.active = source.active && source.visible;
            this.visible = true;
            this.setMessage(source.getMessage());
            // The tooltip is cleared while the source is hidden so it does not show over empty
            // space.
            this.setTooltip(source.visible ? source.getTooltip() : null);
            this.setX(source.getX());
            this.setY(source.getY());
            // Height is not copied and stays as given to the constructor.
            this.setWidth(source.getWidth());
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            // Re-syncs every frame so label, position and enabled state follow the source; drawing
            // is skipped while the source is hidden.
            sync();
            if (source.visible) {
                super.renderWidget(g, mx, my, pt);
            }
        }

        @Override
        public boolean mouseClicked(double mx, double my, int button) {
            // Syncs before the base hit test so it uses the source's current position and active
            // flag; a hidden source leaves the mirror inactive, so the click is not handled.
            sync();
            return super.mouseClicked(mx, my, button);
        }

        @Override
        public boolean keyPressed(int key, int scan, int mods) {
            sync();
            return super.keyPressed(key, scan, mods);
        }
    }

    /** Centers a widget's label as letter-spaced uppercase text; labels containing
     *  formatting codes are drawn unchanged. */
    static void label(GuiGraphics g, AbstractWidget wd, int col) {
        // Centers the 8-pixel font vertically, 1 pixel lower: a 20-high widget puts the text at y
        // + 7.
        Font f = Minecraft.getInstance().font;
        String s = wd.getMessage().getString();
        int y = wd.getY() + (wd.getHeight() - 8) / 2 + 1;
        // A section sign marks formatting codes; such labels keep their styling and are drawn as
        // the Component, without uppercasing or spacing.
        if (s.indexOf('\u00a7') >= 0) {
            g.drawCenteredString(f, wd.getMessage(), wd.getX() + wd.getWidth() / 2, y, col);
            return;
        }
        s = s.toUpperCase(Locale.ROOT);
        int sw = spaced(f, s, 1);
        // When the spaced text is too wide, it is drawn unspaced and cut to the widget width minus
        // 8.
        if (sw > wd.getWidth() - 10) {
            g.drawCenteredString(f, f.plainSubstrByWidth(s, wd.getWidth() - 8),
                    wd.getX() + wd.getWidth() / 2, y, col);
        } else {
            drawSpaced(g, f, s, wd.getX() + (wd.getWidth() - sw) / 2, y, 1, col, true);
        }
    }

    /** Matching sprite-based slider. Labeled via its subclass's updateMessage(). */
    public static abstract class SWSlider extends AbstractSliderButton {
        protected SWSlider(int x, int y, int w, int h, double value) {
            super(x, y, w, h, Component.empty(), value);
        }

        @Override
        public void renderWidget(GuiGraphics g, int mx, int my, float pt) {
            RenderSystem.enableBlend();
            g.blitSprite(SLIDER, this.getX(), this.getY(), this.getWidth(), this.getHeight());
            // Handle left edge: value 0 puts the 8-pixel handle at the left, value 1 at width
            // minus 8; a 150-wide slider at 0.5 gives x + 71.
            int hx = this.getX() + (int) (this.value * (this.getWidth() - 8));
            // Yellow fill bar up to the handle.
            g.fillGradient(this.getX() + 3, this.getY() + this.getHeight() - 4,
                    hx + 4, this.getY() + this.getHeight() - 2, 0x90FFE81F, 0x40FFE81F);
            g.blitSprite(this.isHoveredOrFocused() ? HANDLE_HOT : HANDLE,
                    hx, this.getY(), 8, this.getHeight());
            label(g, this, this.isHoveredOrFocused() ? YELLOW : TEXT);
        }
    }
}
