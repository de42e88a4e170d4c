/*
 * Registers a sky for the "pelvinor:space" dimension effects id and draws it every frame as four
 * immediate-mode batches: nebula, stars, sun and planets, in that order. The constructor fills a
 * seeded star table once, and renderSky reads it while rebuilding all geometry each frame. The
 * streak field is the only state carried between frames, and it is smoothed from the viewer's
 * speed. The helpers place flat shapes at a fixed distance along a unit direction, using basis()
 * for two perpendicular axes. The colour helpers shade each vertex in packed ARGB ints.
 */
package com.pelvinor.client;

import com.mojang.blaze3d.systems.RenderSystem;
import com.mojang.blaze3d.vertex.BufferBuilder;
import com.mojang.blaze3d.vertex.BufferUploader;
import com.mojang.blaze3d.vertex.DefaultVertexFormat;
import com.mojang.blaze3d.vertex.MeshData;
import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.Tesselator;
import com.mojang.blaze3d.vertex.VertexFormat;
import com.pelvinor.space.SpaceMap;

import java.util.ArrayList;

import net.minecraft.client.Camera;
import net.minecraft.client.Minecraft;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.DimensionSpecialEffects;
import net.minecraft.client.renderer.GameRenderer;
import net.minecraft.client.renderer.LightTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.RandomSource;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RegisterDimensionSpecialEffectsEvent;

import org.joml.Matrix4f;
import org.joml.Vector3f;

/**
 * Space sky: dark background, dense star field (warm + cool variants,
 * twinkling), faint nebula bands, a warm sun, and the planets rendered as
 * layered discs with shading + atmosphere halo + optional rings.
 *
 * <p>Fog colour is black and no clouds or weather are rendered.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class SpaceSky extends DimensionSpecialEffects {

    /**
     * Serves as both the sun's position on the sky and the light direction for planet shading, so
     * planets are lit on the side facing the drawn sun.
     */
    private static final Vec3 SUN_DIR = new Vec3(0.6, 0.35, -0.72).normalize();

    /** Five floats per star: direction x, y, z, size, and a random value used for tint and twinkle phase. */
    private final float[] stars;
    /** Smoothed warp amount: stars stretch into lines along the direction of travel. */
    private float streak;

    public SpaceSky() {
        // NaN cloud height and SkyType.NONE keep vanilla from drawing its own clouds and sky, so
        // renderSky supplies everything.
        super(Float.NaN, false, SkyType.NONE, false, false);
        // A fixed seed gives the same star layout in every session and every instance.
        RandomSource r = RandomSource.create(4077L);
        // Holds 2200 stars at five floats each, so the array size and loop count must change
        // together; renderSky takes the star count from stars.length / 5.
        stars = new float[11000];
        for (int i = 0; i < 2200; i++) {
            // Three Gaussian samples, once normalised, give a direction spread evenly over the
            // sphere.
            double x = r.nextGaussian();
            double y = r.nextGaussian();
            double z = r.nextGaussian();
            // Every third star is flattened towards a band around the horizon
            if (i % 3 == 0) {
                y *= 0.15;
            }
            // Length is taken after the flattening so the direction is unit length.
            double l = Math.sqrt(x * x + y * y + z * z);
            stars[i * 5] = (float) (x / l);
            stars[i * 5 + 1] = (float) (y / l);
            stars[i * 5 + 2] = (float) (z / l);
            // Multiplying two uniform values skews sizes toward small ones within 0.15..0.75; for
            // example 0.5 * 0.5 gives 0.15 + 0.15 = 0.30.
            stars[i * 5 + 3] = 0.15f + r.nextFloat() * r.nextFloat() * 0.6f;
            stars[i * 5 + 4] = r.nextFloat();
        }
    }

    @SubscribeEvent
    public static void register(RegisterDimensionSpecialEffectsEvent e) {
        // A dimension type picks up this sky only if it names this effects id.
        e.register(ResourceLocation.fromNamespaceAndPath("pelvinor", "space"), new SpaceSky());
    }

    /**
     * Keeps the fog black whatever the brightness.
     */
    @Override public Vec3 getBrightnessDependentFogColor(Vec3 c, float b) { return Vec3.ZERO; }
    @Override public boolean isFoggyAt(int x, int z) { return false; }
    /**
     * Returning true marks clouds as handled, so none are drawn; the weather hook below works the
     * same way.
     */
    @Override public boolean renderClouds(ClientLevel l, int t, float pt, PoseStack ps, double x, double y, double z, Matrix4f mv, Matrix4f proj) { return true; }
    @Override public boolean renderSnowAndRain(ClientLevel l, int t, float pt, LightTexture lt, double x, double y, double z) { return true; }

    @Override
    public boolean renderSky(ClientLevel level, int ticks, float pt, Matrix4f modelView, Camera camera, Matrix4f proj, boolean foggy, Runnable setupFog) {
        // Only modelView is applied, with no camera translation, so the sky stays centred on the
        // viewer and never gets closer.
        PoseStack ps = new PoseStack();
        ps.mulPose(modelView);
        var m = ps.last().pose();

        // Depth writes are off so the sky never hides world geometry, and blending is on for the
        // alpha fades; both are restored before returning.
        RenderSystem.depthMask(false);
        RenderSystem.enableBlend();
        RenderSystem.defaultBlendFunc();
        RenderSystem.setShader(GameRenderer::getPositionColorShader);
        Tesselator t = Tesselator.getInstance();

        // ---- Nebula ----
        BufferBuilder b = t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // The same seed each frame keeps the nebula still even though it is rebuilt every frame; a
        // fresh seed would make it flicker.
        RandomSource nr = RandomSource.create(99);
        for (int i = 0; i < 26; i++) {
            // The 26 bands are spaced evenly in azimuth, with a vertical jitter of at most ±0.125
            // before normalising.
            double a = i / 26.0 * Math.PI * 2.0;
            Vec3 d = new Vec3(Math.cos(a), (nr.nextDouble() - 0.5) * 0.25, Math.sin(a)).normalize();
            int col = i % 3 == 0 ? 0x2A3A6ABF : (i % 3 == 1 ? 0x224A2A7A : 0x1A6A3A5A);
            // Stripping the alpha for cOut makes alternate corners fully transparent, so each band
            // fades out; sizes range from 34 to 54.
            bb(b, m, d, 90f, 34 + nr.nextFloat() * 20f, col, col & 0xFFFFFF);
        }
        MeshData md = b.build();
        // build() can return null when nothing was added, and drawing is skipped then.
        if (md != null) BufferUploader.drawWithShader(md);

        // ---- Stars (twinkle, stretched into streaks at high speed) ----
        b = t.begin(VertexFormat.Mode.QUADS, DefaultVertexFormat.POSITION_COLOR);
        // Adding the partial tick keeps the twinkle smooth between game ticks.
        float time = ticks + pt;
        LocalPlayer viewer = Minecraft.getInstance().player;
        // While riding, the vehicle's motion is used, because that is what carries the viewer.
        Vec3 vel = viewer == null ? Vec3.ZERO
                : (viewer.getVehicle() != null ? viewer.getVehicle().getDeltaMovement() : viewer.getDeltaMovement());
        double spd = vel.length();
        // The target stays 0 below speed 0.35, then rises 0.22 per unit up to a cap of 0.55
        // (reached at speed 2.85). Each frame, streak moves a tenth of the remaining gap toward
        // it.
        streak += ((float) Math.min(0.55, Math.max(0, spd - 0.35) * 0.22) - streak) * 0.1F;
        // The fallback avoids normalising a zero vector while a streak is still fading out after
        // stopping.
        Vec3 fwd = spd > 1.0E-3 ? vel.normalize() : new Vec3(0, 0, 1);
        for (int i = 0; i < stars.length / 5; i++) {
            Vec3 d = new Vec3(stars[i * 5], stars[i * 5 + 1], stars[i * 5 + 2]);
            // The sine puts tw in 0.4..1.0, so alpha runs from 102 to 255, and the random value
            // offsets each star's phase.
            float tw = 0.7f + 0.3f * (float) Math.sin(time * 0.05f + stars[i * 5 + 4] * 40f);
            int a = (int) (255 * tw);
            float size = stars[i * 5 + 3];
            int tint = stars[i * 5 + 4] < 0.15f ? 0xFFD0A0 : (stars[i * 5 + 4] > 0.85f ? 0xA0C8FF : 0xFFFFFF);
            int c = (a << 24) | tint;
            // Below 0.01, streaks would be near-zero slivers, so stars go back to square
            // billboards.
            if (streak > 0.01f) {
                // Bright at the head fading transparent toward the tail
                streakQuad(b, m, d, d.add(fwd.scale(streak)).normalize(), 100f, size * 0.9f, c, tint & 0xFFFFFF);
            } else {
                // Passing the same colour for both corner sets gives an evenly coloured square.
                bb(b, m, d, 100f, size, c, c);
            }
        }
        md = b.build();
        if (md != null) BufferUploader.drawWithShader(md);

        // ---- Sun ----
        b = t.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        // The halo's centre and rim alpha are zero. Its rim points are perpendicular to SUN_DIR,
        // so shadeRim gets t = 0.5 and k = 0.35, giving a faint ring with alpha 0x38.
        disc(b, m, SUN_DIR, 100f, 14f, 0x00FFD890, 0x00FFD890, 0x70FFE0A0, SUN_DIR);
        // With light null, the core's rim is a fixed halfway mix of the rim and edge colours, and
        // its centre stays unshaded; it is drawn after the halo so it lies on top.
        disc(b, m, SUN_DIR, 100f, 5f, 0xFFFFFFF0, 0xFFFFF2C0, 0xFFFFFFFF, null);
        md = b.build();
        if (md != null) BufferUploader.drawWithShader(md);

        // ---- Planets: far to near, with a size cap so a close body can't take the whole screen ----
        Vec3 cam = camera.getPosition();
        // Sorting a copy leaves the order of SpaceMap.PLANETS untouched.
        ArrayList<SpaceMap.Planet> list = new ArrayList<>(SpaceMap.PLANETS);
        // Sorting by descending squared distance draws far planets first, so near ones paint over
        // them; with depth writes off, draw order is the only occlusion.
        list.sort((p1, p2) -> Double.compare(p2.pos().distanceToSqr(cam), p1.pos().distanceToSqr(cam)));
        b = t.begin(VertexFormat.Mode.TRIANGLES, DefaultVertexFormat.POSITION_COLOR);
        for (SpaceMap.Planet p : list) {
            Vec3 to = p.pos().subtract(cam);
            double dist = to.length();
            Vec3 d = to.normalize();
            // This is the planet's angular radius; max(1, dist) avoids dividing by zero or blowing
            // up when the camera is inside a planet.
            double ang = Math.atan(p.radius() / Math.max(1.0, dist));
            // The angle is projected onto distance 90 and capped at 1.3 rad (about 324 units). For
            // example, radius 10 at distance 900 gives about 0.011 rad, so rad is about 1.0.
            float rad = (float) (Math.tan(Math.min(ang, 1.3)) * 90.0);
            // Far planets keep at least this size, so they stay visible as dots.
            if (rad < 0.6f) rad = 0.6f;
            // The atmosphere halo is 8% wider and transparent at the centre, with rim alpha
            // round(0x55 * 0.5) = 43. It is drawn before the body, which then covers its middle.
            disc(b, m, d, 90f, rad * 1.08f, 0x00000000 | (p.color2() & 0xFFFFFF), 0x00000000, 0x55000000 | (p.color2() & 0xFFFFFF), null);
            // The body is shaded with SUN_DIR, so its rim brightens on the sun-facing side and its
            // centre dims when the planet lies toward the sun.
            disc(b, m, d, 90f, rad, p.color(), p.color2(), p.color(), SUN_DIR);
            // The ring is drawn after the body in the same batch, so the whole ellipse, back half
            // included, overlaps the disc.
            if (p.rings()) ring(b, m, d, 90f, rad * 1.5f, rad * 2.1f, 0x88C8B090);
        }
        md = b.build();
        if (md != null) BufferUploader.drawWithShader(md);

        RenderSystem.disableBlend();
        RenderSystem.depthMask(true);
        // Returning true tells the renderer the sky is handled, so no vanilla sky is drawn.
        return true;
    }

    // ---- geometry helpers ----

    /** A star-warp streak: a quad from head to tail, narrowing toward the tail. */
    private static void streakQuad(BufferBuilder b, Matrix4f m, Vec3 head, Vec3 tail, float dist, float width, int cHead, int cTail) {
        // along is zero when head and tail coincide, and a cross product with it would have no
        // length to normalise.
        Vec3 along = tail.subtract(head);
        Vec3 side;
        if (along.lengthSqr() < 1.0E-8) {
            side = basisVec(head);
        } else {
            // The side vector is perpendicular to both the view direction and the motion. It is
            // divided by dist because everything is scaled by dist next, leaving a world
            // half-width of width / 2.
            side = head.cross(along).normalize().scale(width / 2.0f / dist);
        }
        Vec3 h = head.scale(dist), t = tail.scale(dist), s = side.scale(dist);
        b.addVertex(m, (float) (h.x - s.x), (float) (h.y - s.y), (float) (h.z - s.z)).setColor(cHead);
        b.addVertex(m, (float) (h.x + s.x), (float) (h.y + s.y), (float) (h.z + s.z)).setColor(cHead);
        // The tail is 30% as wide and gets cTail, whose alpha is zero, so the streak narrows and
        // fades.
        b.addVertex(m, (float) (t.x + s.x * 0.3), (float) (t.y + s.y * 0.3), (float) (t.z + s.z * 0.3)).setColor(cTail);
        b.addVertex(m, (float) (t.x - s.x * 0.3), (float) (t.y - s.y * 0.3), (float) (t.z - s.z * 0.3)).setColor(cTail);
    }

    private static Vec3 basisVec(Vec3 d) {
        Vector3f u = basis(d)[0];
        // After the later scaling by 100, this gives a fixed half-width of 0.5 whatever the star's
        // size.
        return new Vec3(u.x, u.y, u.z).scale(0.005);
    }

    private static Vector3f[] basis(Vec3 d) {
        // The helper axis is switched near the poles, because crossing d with a nearly parallel up
        // vector gives a length close to zero.
        Vec3 up = Math.abs(d.y) > 0.95 ? new Vec3(1, 0, 0) : new Vec3(0, 1, 0);
        Vec3 u = d.cross(up).normalize();
        // u and v are unit length, perpendicular to each other and to d, so shapes built on them
        // face the viewer.
        Vec3 v = u.cross(d).normalize();
        return new Vector3f[]{new Vector3f((float) u.x, (float) u.y, (float) u.z), new Vector3f((float) v.x, (float) v.y, (float) v.z)};
    }

    private static void bb(BufferBuilder b, Matrix4f m, Vec3 d, float dist, float size, int cIn, int cOut) {
        Vector3f[] uv = basis(d);
        float cx = (float) d.x * dist, cy = (float) d.y * dist, cz = (float) d.z * dist;
        Vector3f u = uv[0].mul(size / 2f, new Vector3f());
        Vector3f v = uv[1].mul(size / 2f, new Vector3f());
        // Corners alternate cOut and cIn, so diagonal corners share a colour.
        b.addVertex(m, cx - u.x - v.x, cy - u.y - v.y, cz - u.z - v.z).setColor(cOut);
        b.addVertex(m, cx + u.x - v.x, cy + u.y - v.y, cz + u.z - v.z).setColor(cIn);
        b.addVertex(m, cx + u.x + v.x, cy + u.y + v.y, cz + u.z + v.z).setColor(cOut);
        b.addVertex(m, cx - u.x + v.x, cy - u.y + v.y, cz - u.z + v.z).setColor(cIn);
    }

    /** Filled disc; alpha in the rim colour fades it out (used for the sun, planets and atmosphere halos). */
    private static void disc(BufferBuilder b, Matrix4f m, Vec3 d, float dist, float r, int center, int rim, int edgeLit, Vec3 light) {
        Vector3f[] uv = basis(d);
        float cx = (float) d.x * dist, cy = (float) d.y * dist, cz = (float) d.z * dist;
        // Each of the 40 segments is one triangle from the centre to two rim points, matching the
        // TRIANGLES batch mode.
        int n = 40;
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            int c0 = shadeRim(uv, a0, rim, edgeLit, light, d);
            int c1 = shadeRim(uv, a1, rim, edgeLit, light, d);
            b.addVertex(m, cx, cy, cz).setColor(light != null ? shadeCenter(center, light, d) : center);
            // Each rim point is cos(a)·r along u plus sin(a)·r along v.
            b.addVertex(m, cx + (float) (Math.cos(a0) * r) * uv[0].x + (float) (Math.sin(a0) * r) * uv[1].x,
                    cy + (float) (Math.cos(a0) * r) * uv[0].y + (float) (Math.sin(a0) * r) * uv[1].y,
                    cz + (float) (Math.cos(a0) * r) * uv[0].z + (float) (Math.sin(a0) * r) * uv[1].z).setColor(c0);
            b.addVertex(m, cx + (float) (Math.cos(a1) * r) * uv[0].x + (float) (Math.sin(a1) * r) * uv[1].x,
                    cy + (float) (Math.cos(a1) * r) * uv[0].y + (float) (Math.sin(a1) * r) * uv[1].y,
                    cz + (float) (Math.cos(a1) * r) * uv[0].z + (float) (Math.sin(a1) * r) * uv[1].z).setColor(c1);
        }
    }

    /** Simple Lambert-ish shading for a planet disc given the light direction. */
    private static int shadeCenter(int c, Vec3 light, Vec3 d) {
        // k ranges from 0.55 to 1.0. It reaches 1.0 when the planet is opposite the sun (d =
        // -light) and the viewer sees its lit face, and 0.55 when the planet lies toward the sun.
        float k = (float) (0.55 + 0.45 * Math.max(0, (-d.dot(light)) * 0.5 + 0.5));
        return mul(c, k);
    }

    private static int shadeRim(Vector3f[] uv, double a, int rim, int lit, Vec3 light, Vec3 d) {
        if (light == null) return mix(rim, lit, 0.5f);
        // dir is the unit direction of this rim point within the disc plane.
        Vec3 dir = new Vec3(uv[0].x * Math.cos(a) + uv[1].x * Math.sin(a), uv[0].y * Math.cos(a) + uv[1].y * Math.sin(a), uv[0].z * Math.cos(a) + uv[1].z * Math.sin(a));
        // When dir·light = 1, k is 1.25 (capped to 1.1 below) and t is 1, giving the lit colour.
        // When dir·light = -1, k drops to the 0.08 floor and t is 0, giving the rim colour.
        float k = (float) Math.max(0.08, dir.dot(light) * 0.9 + 0.35);
        // Lit side of the rim is brightened slightly and leans toward the lit colour; the far side goes darker
        float t = (float) Math.max(0, Math.min(1, dir.dot(light) * 0.5 + 0.5));
        return mul(mix(rim, lit, t), Math.min(1.1f, k));
    }

    /** Blends every channel, alpha included, from a to b by t in 0..1. */
    private static int mix(int a, int b, float t) {
        int out = 0;
        for (int s = 0; s < 32; s += 8) {
            int ca = (a >>> s) & 0xFF, cb = (b >>> s) & 0xFF;
            // t must stay within 0..1, or a rounded channel could fall outside 0..255 and spill
            // into its neighbour.
            out |= Math.round(ca + (cb - ca) * t) << s;
        }
        return out;
    }

    private static int mul(int c, float k) {
        int r = Math.min(255, (int) (((c >> 16) & 0xFF) * k));
        int g = Math.min(255, (int) (((c >> 8) & 0xFF) * k));
        int bl = Math.min(255, (int) ((c & 0xFF) * k));
        // Alpha is kept unchanged, and each colour channel is clamped at 255 because k can reach
        // 1.1.
        return (c & 0xFF000000) | (r << 16) | (g << 8) | bl;
    }

    /** Flattened planetary ring band. */
    private static void ring(BufferBuilder b, Matrix4f m, Vec3 d, float dist, float r0, float r1, int c) {
        Vector3f[] uv = basis(d);
        float cx = (float) d.x * dist, cy = (float) d.y * dist, cz = (float) d.z * dist;
        int n = 48;
        // Shrinking the v axis to 0.3 turns the circular band into an ellipse, as if seen tilted.
        float squash = 0.3f;
        for (int i = 0; i < n; i++) {
            double a0 = i * Math.PI * 2 / n, a1 = (i + 1) * Math.PI * 2 / n;
            float[][] p = {
                {(float) Math.cos(a0) * r0, (float) Math.sin(a0) * r0 * squash},
                {(float) Math.cos(a1) * r0, (float) Math.sin(a1) * r0 * squash},
                {(float) Math.cos(a1) * r1, (float) Math.sin(a1) * r1 * squash},
                {(float) Math.cos(a0) * r1, (float) Math.sin(a0) * r1 * squash}};
            // Each segment of the band is split into two triangles so it can share the TRIANGLES
            // batch with the discs.
            int[][] tris = {{0, 1, 2}, {0, 2, 3}};
            for (int[] tri : tris) for (int k : tri) {
                b.addVertex(m, cx + p[k][0] * uv[0].x + p[k][1] * uv[1].x, cy + p[k][0] * uv[0].y + p[k][1] * uv[1].y, cz + p[k][0] * uv[0].z + p[k][1] * uv[1].z).setColor(c);
            }
        }
    }
}
