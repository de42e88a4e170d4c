package com.pelvinor.client;

import com.mojang.blaze3d.platform.GlStateManager;
import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.pelvinor.client.gui.ForceHudOverlay;
import com.pelvinor.quest.Beacons;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import net.minecraft.client.DeltaTracker;
import net.minecraft.client.Minecraft;
import net.minecraft.client.gui.Font;
import net.minecraft.client.gui.GuiGraphics;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientTickEvent;
import net.neoforged.neoforge.client.event.RegisterGuiLayersEvent;
import net.neoforged.neoforge.client.event.RenderLevelStageEvent;
import net.neoforged.neoforge.client.gui.VanillaGuiLayers;

import org.joml.Matrix4f;
import org.joml.Matrix4fStack;
import org.joml.Vector3f;
import org.joml.Vector4f;

/**
 * Client-only renderer for streamed beacons and the tracked quest point: world-space rings and
 * beams, plus a screen-space marker for the nearest target.
 */
@EventBusSubscriber(value = Dist.CLIENT, modid = "pelvinor")
public final class BeaconRender {

    /** A source whose report hasn't arrived for this many ticks is forgotten. */
    private static final int STALE = 60;
    private static final float FAR = 320f;

    private BeaconRender() {}

    private record Channel(List<Beacons.Beacon> beacons, int seen) {}

    /**
     * Insertion-ordered, so the flattened list keeps a stable order across sources.
     */
    private static final Map<String, Channel> CHANNELS = new LinkedHashMap<>();
    /** The combined view rebuilt on every report — what the HUD/overlays read. */
    private static List<Beacons.Beacon> beacons = List.of();
    private static int ticks;

    // Latest frame's camera state — captured in the world pass, used by the screen-space HUD pass.
    private static final Matrix4f VIEW = new Matrix4f();
    private static final Matrix4f PROJ = new Matrix4f();
    private static Vec3 cam = Vec3.ZERO;
    private static boolean captured, onFoot;

    public static int active() { return beacons.size(); }

    /** Merge what one source reports: an empty list forgets that source's beacons. */
    public static void receive(String source, List<Beacons.Beacon> list) {
        // A non-empty report replaces that source's beacons and resets its age to the current
        // tick.
        if (list.isEmpty()) CHANNELS.remove(source);
        else CHANNELS.put(source, new Channel(List.copyOf(list), ticks));
        flatten();
    }

    private static void flatten() {
        List<Beacons.Beacon> all = new ArrayList<>();
        for (Channel c : CHANNELS.values()) all.addAll(c.beacons());
        // Rebuilt as an immutable copy so readers never see a list being changed.
        beacons = List.copyOf(all);
    }

    @SubscribeEvent
    public static void tick(ClientTickEvent.Post e) {
        ticks++;
        // Nothing to expire, so the flattened list is left alone.
        if (CHANNELS.isEmpty()) return;
        // Leaving the world drops every source at once, without waiting for them to go stale.
        if (Minecraft.getInstance().level == null) CHANNELS.clear();
        else CHANNELS.values().removeIf(c -> ticks - c.seen() > STALE);
        flatten();
    }

    /** The client's own tracked objective as a beacon. Null when no objective is being tracked. */
    private static Beacons.Beacon questPoint() {
        if (!ForceHudOverlay.trackerOn) return null;
        TrackerGuide.Current cur = TrackerGuide.current();
        if (cur == null || cur.target() == null) return null;
        // Falls back to the quest title when the target has no label of its own.
        String label = cur.targetLabel().isEmpty() ? cur.quest().title().getString() : cur.targetLabel();
        return Beacons.point(cur.target(), Beacons.CYAN, label);
    }

    /** Everything that should render: streamed beacons plus the client quest point
     *  (skipped when a streamed beacon already sits within 8 blocks of it). */
    private static List<Beacons.Beacon> visible() {
        List<Beacons.Beacon> out = new ArrayList<>(beacons);
        Beacons.Beacon q = questPoint();
        // 64 is 8 squared, comparing squared distances to avoid a square root.
        if (q != null && out.stream().noneMatch(b -> b.pos().distanceToSqr(q.pos()) < 64))
            out.add(q);
        return out;
    }

    // ================= world: rings + beams (AFTER_WEATHER — no depth write) =================

    @SubscribeEvent
    public static void render(RenderLevelStageEvent e) {
        if (e.getStage() != RenderLevelStageEvent.Stage.AFTER_WEATHER) return;
        Minecraft mc = Minecraft.getInstance();
        if (mc.level == null || mc.player == null) return;

        // Capture the camera for the HUD pass whether or not we have anything to draw.
        VIEW.set(e.getModelViewMatrix());
        PROJ.set(e.getProjectionMatrix());
        cam = e.getCamera().getPosition();
        captured = true;
        List<Beacons.Beacon> list = visible();
        if (list.isEmpty()) return;
        // Not riding anything counts as on foot: marks are drawn thinner and dimmer.
        onFoot = mc.player.getVehicle() == null;

        // Game time wraps every 24000 ticks to keep the float small enough that sin() of it stays
        // smooth; the partial tick makes the pulse and spin advance between ticks.
        float time = (mc.level.getGameTime() % 24000) + e.getPartialTick().getGameTimeDeltaPartialTick(false);
        PoseStack ps = new PoseStack();
        ps.mulPose(e.getModelViewMatrix());
        Matrix4f m = ps.last().pose();

        RenderSystem.enableBlend();
        // Additive blending (SRC_ALPHA, ONE) brightens what is behind, so overlapping marks glow
        // instead of hiding each other.
        RenderSystem.blendFunc(GlStateManager.SourceFactor.SRC_ALPHA, GlStateManager.DestFactor.ONE);
        RenderSystem.disableCull();
        // No depth writes, so marks never hide terrain or one another; restored at the end of the
        // method.
        RenderSystem.depthMask(false);
        // View stack at identity — the coords already include the camera; stacking it would apply the view twice.
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        // The model-view stack is pushed and reset here and popped after drawing; every state
        // change below is undone in the same order before returning.
        Matrix4fStack mv = RenderSystem.getModelViewStack();
        mv.pushMatrix();
        mv.identity();
        RenderSystem.applyModelViewMatrix();

        // Two passes: a brighter one depth-tested, and a dim one through everything so a target
        // behind terrain still shows where it is.
        for (int pass = 0; pass < 2; pass++) {
            if (pass == 0) RenderSystem.enableDepthTest();
            else RenderSystem.disableDepthTest();
            // Pass 0 is the depth-tested bright pass and pass 1 the dim see-through pass; on foot
            // both are cut to about half and a quarter of the riding values.
            float alpha = (pass == 0) ? (onFoot ? 0.45f : 0.9f) : (onFoot ? 0.08f : 0.3f);
            // One tesselator batch per pass.
            BufferBuilder b = Tesselator.getInstance().begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
            for (Beacons.Beacon bc : list)
                draw(b, m, bc, alpha, time);
            MeshData mesh = b.build();
            // build() may return null when a pass added no vertices, for example when every beacon
            // is a ring skipped on foot.
            if (mesh != null) BufferUploader.drawWithShader(mesh);
        }

        mv.popMatrix();
        RenderSystem.applyModelViewMatrix();
        RenderSystem.enableDepthTest();
        RenderSystem.depthMask(true);
        RenderSystem.enableCull();
        RenderSystem.defaultBlendFunc();
        RenderSystem.disableBlend();
    }

    private static void draw(BufferBuilder b, Matrix4f m, Beacons.Beacon bc, float alpha, float time) {
        // Vertices relative to the camera; points beyond FAR are pulled in (preserves direction, just closer).
        float x = (float)(bc.x() - cam.x);
        float y = (float)(bc.y() - cam.y);
        float z = (float)(bc.z() - cam.z);
        float dist = Mth.sqrt(x * x + y * y + z * z);
        // Scale factor applied to every vertex about the camera, so a beacon 640 blocks away is
        // drawn at half its offset (k = 320/640 = 0.5); nearer ones keep k = 1.
        float k = dist > FAR ? FAR / dist : 1f;

        int col = bc.color();
        float r = ((col >> 16) & 0xFF) / 255f, g = ((col >> 8) & 0xFF) / 255f, blue = (col & 0xFF) / 255f;
        float pulse = 0.7f + 0.3f * Mth.sin(time * 0.3f);

        // Kind 2 is a vertical beam.
        if (bc.kind() == Beacons.POINT) {
            beam(b, m, x, y, z, dist, k, r, g, blue, alpha * pulse, time);
            return;
        }

        // On foot, kind 1 rings are not drawn.
        if (onFoot && bc.kind() == Beacons.NEXT) return;
        float a = alpha * (bc.kind() == Beacons.NEXT ? 0.3f : pulse);

        // Ring plane normal from the beacon's facing (falling back to toward-camera if it degenerates).
        Vector3f n = new Vector3f(bc.fx(), bc.fy(), bc.fz());
        // A zero facing falls back to facing the camera; if the beacon sits on the camera as well,
        // a fixed +z normal avoids normalizing a zero vector.
        if (n.lengthSquared() < 1e-4f) n.set(-x, -y, -z);
        if (n.lengthSquared() < 1e-4f) n.set(0, 0, 1);
        n.normalize();
        // The helper axis switches to +x when the normal is nearly vertical, because a cross
        // product with a near-parallel +y would degenerate.
        Vector3f u = (Math.abs(n.y) < 0.95f ? new Vector3f(0, 1, 0) : new Vector3f(1, 0, 0)).cross(n).normalize();
        Vector3f v = new Vector3f(n).cross(u).normalize();

        float R = bc.radius();
        // Riding, the ring's half-width grows with distance, for example 0.5 blocks at 100 blocks,
        // so far rings stay a few pixels wide.
        float w = onFoot ? 0.12f : Math.max(0.3f, dist * 0.005f);
        int seg = 48;
        for (int i = 0; i < seg; i++) {
            float t0 = (float)(Math.PI * 2) * i / seg, t1 = (float)(Math.PI * 2) * (i + 1) / seg;
            float c0 = Mth.cos(t0), s0 = Mth.sin(t0), c1 = Mth.cos(t1), s1 = Mth.sin(t1);
            float d0x = u.x * c0 + v.x * s0, d0y = u.y * c0 + v.y * s0, d0z = u.z * c0 + v.z * s0;
            float d1x = u.x * c1 + v.x * s1, d1y = u.y * c1 + v.y * s1, d1z = u.z * c1 + v.z * s1;

            // A flat annulus in the ring plane.
            quad(b, m, k, r, g, blue, a,
                x + d0x * (R - w), y + d0y * (R - w), z + d0z * (R - w),
                x + d0x * (R + w), y + d0y * (R + w), z + d0z * (R + w),
                x + d1x * (R + w), y + d1y * (R + w), z + d1z * (R + w),
                x + d1x * (R - w), y + d1y * (R - w), z + d1z * (R - w));

            // A fainter band across the perimeter, along the normal, so the ring reads edge-on too.
            quad(b, m, k, r, g, blue, a * 0.6f,
                x + d0x * R - n.x * w, y + d0y * R - n.y * w, z + d0z * R - n.z * w,
                x + d0x * R + n.x * w, y + d0y * R + n.y * w, z + d0z * R + n.z * w,
                x + d1x * R + n.x * w, y + d1y * R + n.y * w, z + d1z * R + n.z * w,
                x + d1x * R - n.x * w, y + d1y * R - n.y * w, z + d1z * R - n.z * w);
        }

        // A slowly spinning 4-blade fan inside the ring — kind 0 only, and not on foot.
        if (bc.kind() != Beacons.GATE || onFoot) return;
        float spin = time * 0.04f;
        // Blade centres sit at 72% of the radius; a blade's half-size is 12% of the radius but
        // never below 0.35 blocks.
        float cr = R * 0.72f, cs = Math.max(0.35f, R * 0.12f);
        for (int q = 0; q < 4; q++) {
            float t = spin + q * (float)(Math.PI * 0.5);
            float c = Mth.cos(t), s = Mth.sin(t);
            float ox = u.x * c + v.x * s, oy = u.y * c + v.y * s, oz = u.z * c + v.z * s;     // outward
            float px = -u.x * s + v.x * c, py = -u.y * s + v.y * c, pz = -u.z * s + v.z * c;  // tangent
            float tx = x + ox * (cr - cs), ty = y + oy * (cr - cs), tz = z + oz * (cr - cs);
            float bx = x + ox * (cr + cs), by = y + oy * (cr + cs), bz = z + oz * (cr + cs);
            quad(b, m, k, r, g, blue, a,
                tx, ty, tz,
                bx + px * cs, by + py * cs, bz + pz * cs,
                bx + ox * 0.15f, by + oy * 0.15f, bz + oz * 0.15f,
                bx - px * cs, by - py * cs, bz - pz * cs);
        }
    }

    private static void beam(BufferBuilder b, Matrix4f m, float x, float y, float z, float dist, float k,
                             float r, float g, float blue, float a, float time) {
        // The beam runs from 1 block below the point to 96 above it, fading out toward the top.
        // On foot it is dimmer and thinner.
        if (onFoot) a *= 0.6f;
        float hw = onFoot ? 0.15f : Math.max(0.2f, dist * 0.004f);  // clamp grows so far beams stay visible
        float top = 96f;
        for (int side = 0; side < 2; side++) {          // two crossed curtains → visible from every angle
            // Side 0 spans x and side 1 spans z, giving two perpendicular curtains.
            float dx = side == 0 ? hw : 0f, dz = side == 0 ? 0f : hw;
            b.addVertex(m, (x - dx) * k, (y - 1f) * k, (z - dz) * k).setColor(r, g, blue, a * 0.8f);
            b.addVertex(m, (x + dx) * k, (y - 1f) * k, (z + dz) * k).setColor(r, g, blue, a * 0.8f);
            // The top vertices have zero alpha, so the beam fades linearly from 80% at the base to
            // nothing at 96 blocks up.
            b.addVertex(m, (x + dx) * k, (y + top) * k, (z + dz) * k).setColor(r, g, blue, 0f);
            b.addVertex(m, (x - dx) * k, (y + top) * k, (z - dz) * k).setColor(r, g, blue, 0f);
        }
        // Two crossed diamonds above the point. Size grows with distance when riding; on foot it
        // stays within a small clamped range.
        float s = onFoot ? Math.min(0.6f, Math.max(0.35f, dist * 0.006f)) : Math.max(0.5f, dist * 0.012f);
        float cy = y + 1.5f + s;
        // Slow spin.
        float t = time * 0.05f;
        for (int side = 0; side < 2; side++) {
            float ang = t + side * (float)(Math.PI * 0.5);
            float dx = Mth.cos(ang) * s, dz = Mth.sin(ang) * s;
            // Capped at 1 because the 1.2 boost could push alpha past full opacity.
            quad(b, m, k, r, g, blue, Math.min(1f, a * 1.2f),
                x, cy + s * 1.4f, z, x + dx, cy, z + dz,
                x, cy - s * 1.4f, z, x - dx, cy, z - dz);
        }
    }

    private static void quad(BufferBuilder b, Matrix4f m, float k, float r, float g, float blue, float a,
                             float x0, float y0, float z0, float x1, float y1, float z1,
                             float x2, float y2, float z2, float x3, float y3, float z3) {
        b.addVertex(m, x0 * k, y0 * k, z0 * k).setColor(r, g, blue, a);
        b.addVertex(m, x1 * k, y1 * k, z1 * k).setColor(r, g, blue, a);
        b.addVertex(m, x2 * k, y2 * k, z2 * k).setColor(r, g, blue, a);
        b.addVertex(m, x3 * k, y3 * k, z3 * k).setColor(r, g, blue, a);
    }

    // ================= screen: nearest-target marker =================

    /** The registration fires on the mod bus, while the other handlers here use the game bus. */
    @EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
    public static final class Layers {
        @SubscribeEvent
        public static void layers(RegisterGuiLayersEvent e) {
            onLayers(e);
        }
    }

    public static void onLayers(RegisterGuiLayersEvent e) {
        e.registerAbove(VanillaGuiLayers.CROSSHAIR, ResourceLocation.fromNamespaceAndPath("pelvinor", "beacon_hud"), BeaconRender::hud);
    }

    /** The nearest kind 0 beacon, else the nearest beam (kind 2); rings are ignored. With neither,
     *  falls back to the quest point while riding. */
    private static Beacons.Beacon hudTarget(boolean riding) {
        Vec3 me = Minecraft.getInstance().player.position();
        Beacons.Beacon best = null;
        // Kind 0 beats any beam; beams are searched only when no kind 0 beacon exists.
        for (byte kind : new byte[]{Beacons.GATE, Beacons.POINT}) {
            for (Beacons.Beacon b : beacons)
                if (b.kind() == kind && (best == null || b.pos().distanceToSqr(me) < best.pos().distanceToSqr(me)))
                    best = b;
            if (best != null) return best;
        }
        return riding ? questPoint() : null;
    }

    private static void hud(GuiGraphics g, DeltaTracker dt) {
        Minecraft mc = Minecraft.getInstance();
        // Skipped until the world pass has captured a camera at least once, and while a screen is
        // open or the GUI is hidden.
        if (mc.player == null || mc.options.hideGui || !captured || mc.screen != null) return;
        boolean riding = mc.player.getVehicle() != null;
        Beacons.Beacon t = hudTarget(riding);
        if (t == null) return;

        int col = t.color() | 0xFF000000;
        // World → camera space. Camera space is x right, y up, -z ahead.
        Vector4f v = new Vector4f((float)(t.x() - cam.x), (float)(t.y() - cam.y), (float)(t.z() - cam.z), 1f);
        VIEW.transform(v);
        float vx = v.x, vy = v.y;
        PROJ.transform(v);
        // A clip-space w near or below zero means the target is behind the camera, where dividing
        // by w would mirror it onto the screen.
        boolean ahead = v.w > 0.05f;

        int w = g.guiWidth(), h = g.guiHeight(), cx = w / 2, cy = h / 2;
        int dist = (int) Math.round(mc.player.position().distanceTo(t.pos()));
        int dy = (int) Math.round(t.y() - mc.player.getY());
        // Height hints appear only at 5 or more blocks above or below the player.
        String vert = dy >= 5 ? " §e▲" + dy : (dy <= -5 ? " §e▼" + -dy : "");
        String label = (t.label().isEmpty() ? "" : t.label() + " ") + "§7" + dist + "m" + vert;

        boolean on = ahead;
        float sx = 0f, sy = 0f;
        if (on) {
            sx = (v.x / v.w * 0.5f + 0.5f) * w;
            sy = (0.5f - v.y / v.w * 0.5f) * h;
            // A target within 16 pixels of any screen edge is shown with the edge arrow instead of
            // brackets.
            on = sx > 16 && sx < w - 16 && sy > 16 && sy < h - 16;
        }

        Font font = mc.font;
        if (on) {
            int px = (int) sx, py = (int) sy;
            int s = t.kind() == Beacons.GATE ? 9 : 6;
            // Corner brackets — two strokes per corner keeps them open and legible over the world.
            corner(g, px - s, py - s, 1, 1, col);
            corner(g, px + s, py - s, -1, 1, col);
            corner(g, px - s, py + s, 1, -1, col);
            corner(g, px + s, py + s, -1, -1, col);
            g.fill(px - 1, py - 1, px + 1, py + 1, col);

            int lw = font.width(label) + 6;
            g.fill(px - lw / 2, py + s + 3, px + lw / 2, py + s + 14, 0x90020408);
            g.drawCenteredString(font, label, px, py + s + 5, col);
        } else {
            // Off-screen edge arrow pointing the way to turn.
            float dx = vx, dyS = -vy;
            float len = Mth.sqrt(dx * dx + dyS * dyS);
            // With the target straight ahead or behind, the direction is undefined, so the arrow
            // points down.
            if (len < 1e-3f) { dx = 0; dyS = 1; len = 1; }
            dx /= len; dyS /= len;
            float rx = w * 0.4f, ry = h * 0.36f;
            int ax = (int)(cx + dx * rx), ay = (int)(cy + dyS * ry);
            arrow(g, ax, ay, dx, dyS, col);

            int lw = font.width(label) + 6;
            // The label is pushed back toward the centre from the arrow and clamped so it never
            // runs off screen.
            int lx = Mth.clamp(ax - (int)(dx * 22), lw / 2 + 2, w - lw / 2 - 2);
            int ly = Mth.clamp(ay - (int)(dyS * 18) - 5, 2, h - 13);
            g.fill(lx - lw / 2, ly - 2, lx + lw / 2, ly + 9, 0x90020408);
            g.drawCenteredString(font, label, lx, ly, col);
        }
    }

    private static void corner(GuiGraphics g, int x, int y, int sx, int sy, int col) {
        // Each stroke is 6 pixels long, running from the corner in direction sx or sy; min and max
        // keep the fill rectangle ordered for negative directions.
        g.fill(Math.min(x, x + sx * 5), y, Math.max(x, x + sx * 5) + 1, y + 1, col);
        g.fill(x, Math.min(y, y + sy * 5), x + 1, Math.max(y, y + sy * 5) + 1, col);
    }

    private static void arrow(GuiGraphics g, int x, int y, float dx, float dy, int col) {
        float px = -dy, py = dx;
        // Nine dot pairs step back along the direction and spread sideways by 0.8 pixels each
        // step, forming a chevron whose tip is at (x, y).
        for (int i = 0; i <= 8; i++) {
            float back = i;
            int ax = Math.round(x - dx * back + px * i * 0.8f), ay = Math.round(y - dy * back + py * i * 0.8f);
            int bx = Math.round(x - dx * back - px * i * 0.8f), by = Math.round(y - dy * back - py * i * 0.8f);
            g.fill(ax - 1, ay - 1, ax + 1, ay + 1, col);
            g.fill(bx - 1, by - 1, bx + 1, by + 1, col);
        }
    }
}
