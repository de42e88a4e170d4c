package com.pelvinor.client;

import com.mojang.blaze3d.vertex.PoseStack;

import net.minecraft.client.renderer.RenderType;
import net.minecraft.util.Mth;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderLivingEvent;

import org.joml.Matrix4f;

/** Lightning-shelled Force shield bubble around any living entity flagged as
 *  shielded — pulses over time and flares whenever the target is struck, so
 *  you can see your protection working. */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ForceShieldFx {
    private ForceShieldFx() {}

    // entity id -> expiry gameTime
    private static final java.util.Map<Integer, Long> UNTIL = new java.util.HashMap<>();

    /** Shows the shield on the given entity for the given number of ticks. */
    public static void shield(int entityId, int ticks) {
        var l = net.minecraft.client.Minecraft.getInstance().level;
        if (l == null) return;
        UNTIL.put(entityId, l.getGameTime() + ticks);
    }

    @SubscribeEvent
    public static void render(RenderLivingEvent.Post<?, ?> e) {
        var ent = e.getEntity();
        // Entries stay in the map until this entity is rendered again after expiry or death;
        // entities never rendered again leave theirs behind.
        var until = UNTIL.get(ent.getId());
        if (until == null) return;
        long now = ent.level().getGameTime();
        if (now > until || !ent.isAlive()) {
            UNTIL.remove(ent.getId());
            return;
        }
        float pt = e.getPartialTick();
        float t = now + pt;
        // fade out over the last second of the shield
        float fade = Math.min(1f, (until - now) / 20f);
        // flare while the hurt animation runs
        float flare = ent.hurtTime > 0 ? ent.hurtTime / 10f : 0f;
        // Base alpha pulses between 16 and 60; a fresh hit adds up to 112, peaking at 172 before
        // fade.
        int alpha = (int) ((38 + 22 * Mth.sin(t * 0.25f) + 112 * flare) * fade);

        PoseStack ps = e.getPoseStack();
        ps.pushPose();
        ps.translate(0, ent.getBbHeight() / 2f, 0);
        // Radius covers the larger bounding dimension with margin and breathes by 0.05 blocks.
        float r = Math.max(ent.getBbWidth(), ent.getBbHeight()) * 0.72f + 0.05f * Mth.sin(t * 0.3f);
        var vc = e.getMultiBufferSource().getBuffer(RenderType.lightning());
        Matrix4f m = ps.last().pose();
        // low-poly sphere of crackling arcs
        int rings = 10, segs = 18;
        for (int i = 0; i < rings; i++) {
            for (int j = 0; j < segs; j++) {
                // Latitude runs from minus half pi to plus half pi, pole to pole, over the rings.
                float a0 = Mth.PI * i / rings - Mth.HALF_PI;
                float a1 = Mth.PI * (i + 1) / rings - Mth.HALF_PI;
                // Longitude drifts with time so the shell slowly spins.
                float b0 = Mth.TWO_PI * j / segs + t * 0.02f;
                float b1 = Mth.TWO_PI * (j + 1) / segs + t * 0.02f;
                // every third cell is brighter and a lighter cyan than the blue base
                boolean hex = ((i + j) % 3 == 0);
                // Alpha goes in the top byte of an ARGB int; the bright cells clamp at 255 so the
                // shift never spills.
                int col = ((hex ? Math.min(255, alpha + 24) : alpha) << 24)
                        | (hex ? 0x7FD8FF : 0x3A8CFF);
                v(vc, m, r, a0, b0, col); v(vc, m, r, a0, b1, col);
                v(vc, m, r, a1, b1, col); v(vc, m, r, a1, b0, col);
            }
        }
        ps.popPose();
    }

    private static void v(com.mojang.blaze3d.vertex.VertexConsumer vc, Matrix4f m,
                          float r, float lat, float lon, int col) {
        vc.addVertex(m, r * Mth.cos(lat) * Mth.cos(lon), r * Mth.sin(lat),
                r * Mth.cos(lat) * Mth.sin(lon)).setColor(col);
    }
}
