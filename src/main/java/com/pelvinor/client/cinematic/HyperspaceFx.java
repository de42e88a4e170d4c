/*
 * Draws a 70-tick full-screen warp overlay of radial streaks. start() sets a tick counter to 0,
 * the client tick handler advances it and returns it to -1 once it passes LENGTH, and render
 * interpolates that counter with the partial tick to drive three ramps (stretch-in, tunnel, exit)
 * that shape every streak and the flashes. Streak placement comes from fixed per-index arrays
 * filled once, and the overlay layer is registered through the nested mod-bus class.
 */
package com.pelvinor.client.cinematic;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.util.RandomSource;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;

import org.joml.Matrix4f;

/**
 * Warp-jump visual: a radial star streak that stretches from a point and
 * explodes outward into a tunnel for the middle of the transit, then contracts
 * back to points and flashes out. Rendered as an overlay so the world
 * underneath is seen through the tunnel.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class HyperspaceFx {

    private static final int LENGTH = 70;
    /**
     * -1 means idle; start() sets 0 even mid-effect, which restarts the run from the beginning.
     */
    private static int ticks = -1;

    // 260 streaks: fixed per-streak random seeds
    private static final int N = 260;
    private static final float[] ANG = new float[N];
    private static final float[] DEPTH = new float[N];
    private static final float[] SPEED = new float[N];

    static {
        // A fixed seed gives the same streak pattern on every run and every client.
        RandomSource r = RandomSource.create(1977);
        for (int i = 0; i < N; i++) {
            ANG[i] = r.nextFloat() * Mth.TWO_PI;
            DEPTH[i] = r.nextFloat();
            // Speeds fall in 0.6 to 1.4, so streaks loop outward at different rates.
            SPEED[i] = 0.6f + r.nextFloat() * 0.8f;
        }
    }

    private HyperspaceFx() {
    }

    public static void start() {
        ticks = 0;
    }

    public static boolean active() {
        return ticks >= 0;
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        // The counter shows values 0 through 70; the tick that would make it 71 sets it back to -1
        // instead.
        if (ticks >= 0 && ++ticks > LENGTH) {
            ticks = -1;
        }
    }

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            HyperspaceFx.layers(e);
        }
    }

    public static void layers(RegisterGuiLayersEvent e) {
        e.registerAboveAll(LAYER, HyperspaceFx::render);
    }

    private static void render(GuiGraphics g, DeltaTracker dt) {
        if (ticks < 0) {
            return;
        }
        // Adding the partial tick makes the ramps move smoothly between ticks.
        float t = ticks + dt.getGameTimeDeltaPartialTick(false);
        int w = g.guiWidth();
        int h = g.guiHeight();
        float cx = w / 2f;
        float cy = h / 2f;
        // Half the screen diagonal, so streaks can reach the corners.
        float maxR = (float) Math.hypot(cx, cy);
        // stretch ramps 0 to 1 over t 0..14 and exit over t 56..70; the tunnel ramps over t 10..18
        // and is scaled down by exit, e.g. t=60 gives exit 4/14≈0.29 and tunnel ≈0.71.
        float stretch = Mth.clamp(t / 14f, 0f, 1f);
        float exit = Mth.clamp((t - (LENGTH - 14f)) / 14f, 0f, 1f);
        float tunnel = Mth.clamp((t - 10f) / 8f, 0f, 1f) * (1f - exit);

        // dim the view as streaks take over, tint it blue during the tunnel
        int bg = (int) (Math.min(1f, stretch * 1.3f) * (1f - exit) * 235f);
        // At full stretch the factor is clamped to 1, giving alpha 235 until exit fades it.
        g.fill(0, 0, w, h, (bg << 24) | 0x02040C);
        if (tunnel > 0) {
            g.fill(0, 0, w, h, ((int) (tunnel * 70) << 24) | 0x1A3A8A);
        }

        // the streaks: quads from the center, head+length by phase
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableCull();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Matrix4f m = g.pose().last().pose();
        BufferBuilder b = Tesselator.getInstance()
                .begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        for (int i = 0; i < N; i++) {
            // Only during the tunnel do angles turn, with even and odd streaks rotating in
            // opposite directions.
            float a = ANG[i] + (tunnel > 0 ? t * 0.004f * (i % 2 == 0 ? 1 : -1) : 0);
            // Phase wraps into [0,1) so each streak repeats its outward run; the rate factor rises
            // from 0.3 to 2.5 as the tunnel opens.
            float phase = (DEPTH[i] + t * 0.018f * SPEED[i]
                    * (0.3f + 2.2f * tunnel)) % 1f;
            // Radius grows with the square of phase, e.g. phase 0.5 gives 0.04+0.275 = 0.315 of
            // maxR, so streaks accelerate outward.
            float r0 = maxR * (0.04f + phase * phase * 1.1f);
            float len = maxR * (0.01f + stretch * 0.08f + tunnel * 0.35f * phase)
                    * (1f - exit * 0.95f);
            float r1 = r0 + len;
            float width = 0.6f + phase * 2.2f;
            // Streaks fade in near the centre and are fully opaque from phase 0.4.
            float alpha = Mth.clamp(phase * 2.5f, 0f, 1f) * (1f - exit * 0.8f);
            // blue-white streaks; every 7th head is tinted pale blue
            int tail = ((int) (alpha * 40) << 24)
                    | (tunnel > 0.5f ? 0x6FA8FF : 0xBFD8FF);
            int head = ((int) (alpha * 255) << 24)
                    | (i % 7 == 0 ? 0xDDE8FF : 0xFFFFFF);
            float dx = Mth.cos(a);
            float dy = Mth.sin(a);
            // The perpendicular offset of half the width turns each ray into a thin quad.
            float px = -dy * width / 2f;
            float py = dx * width / 2f;
            // The first two vertices form the dim tail edge at r0 and the last two the bright head
            // at r1; culling is off so winding direction does not hide the quad.
            b.addVertex(m, cx + dx * r0 - px, cy + dy * r0 - py, 0).setColor(tail);
            b.addVertex(m, cx + dx * r0 + px, cy + dy * r0 + py, 0).setColor(tail);
            b.addVertex(m, cx + dx * r1 + px, cy + dy * r1 + py, 0).setColor(head);
            b.addVertex(m, cx + dx * r1 - px, cy + dy * r1 - py, 0).setColor(head);
        }
        var mesh = b.build();
        if (mesh != null) {
            BufferUploader.drawWithShader(mesh);
        }
        // Restores the blend and cull state that was changed for the streaks.
        RenderSystem.disableBlend();
        RenderSystem.enableCull();

        // double flash: entry burst and a heavier exit snap
        float flash = Math.max(Mth.clamp(1f - Math.abs(t - 13f) / 4f, 0f, 1f) * 0.6f,
                Mth.clamp(1f - Math.abs(t - (LENGTH - 13f)) / 3f, 0f, 1f));
        // The entry flash peaks at t=13 with strength 0.6 over ±4 ticks; the exit flash peaks at
        // t=57 at full strength over ±3 ticks.
        if (flash > 0) {
            g.fill(0, 0, w, h, ((int) (flash * 230) << 24) | 0xF4F8FF);
        }
    }

    private static final ResourceLocation LAYER =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "hyperspace");
}
