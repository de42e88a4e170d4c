/*
 * Draws every lightsaber item as geometry built in code rather than from a baked model. register
 * attaches one shared renderer to each LightsaberItem in the item registry. renderByItem then
 * reads the stack's hilt finish, style, color, aura and extension, builds the handle from opaque
 * shaded boxes and builds the blades from nested translucent columns. Two vertex paths are used:
 * box and q write full entity vertices to the cutout buffer, while glowBox and gq write
 * position-and-color quads to the lightning buffer. renderByItem writes the static aura field
 * before any blade call reads it, so every blade in one render shares that stack's aura.
 */
package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.blaze3d.vertex.VertexConsumer;
import com.mojang.math.Axis;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.item.SaberParts;
import com.pelvinor.registry.ModItems;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.geom.EntityModelSet;
import net.minecraft.client.renderer.BlockEntityWithoutLevelRenderer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.RenderType;
import net.minecraft.client.renderer.blockentity.BlockEntityRenderDispatcher;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.extensions.common.IClientItemExtensions;
import net.neoforged.neoforge.client.extensions.common.RegisterClientExtensionsEvent;

import org.joml.Matrix4f;

/**
 * Renders any LightsaberItem from its SaberParts data: hilt finish, style
 * and glowing blades built from boxes.
 * Blade orientation matches vanilla sword geometry (local +Y).
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT, bus = EventBusSubscriber.Bus.MOD)
public class SaberRenderer extends BlockEntityWithoutLevelRenderer {

    /**
     * Texture bound for all opaque hilt geometry. q spans it with UVs 0 to 1 on every face, and
     * box sets the per-vertex color that tints it.
     */
    private static final ResourceLocation WHITE =
            ResourceLocation.fromNamespaceAndPath("pelvinor", "textures/entity/white.png");

    /**
     * Single renderer shared by every saber item, created lazily on the first getCustomRenderer
     * call.
     */
    private static SaberRenderer instance;

    public SaberRenderer(BlockEntityRenderDispatcher dispatcher, EntityModelSet models) {
        super(dispatcher, models);
    }

    @SubscribeEvent
    public static void register(RegisterClientExtensionsEvent event) {
        IClientItemExtensions ext = new IClientItemExtensions() {
            @Override
            public BlockEntityWithoutLevelRenderer getCustomRenderer() {
                // Built on first request rather than during registration, using the client's
                // current block entity dispatcher and entity models.
                if (instance == null) {
                    Minecraft mc = Minecraft.getInstance();
                    instance = new SaberRenderer(mc.getBlockEntityRenderDispatcher(), mc.getEntityModels());
                }
                return instance;
            }
        };
        // Registers the same extension for each registry entry whose item is a LightsaberItem, so
        // new saber items need no change here.
        for (var h : ModItems.ITEMS.getEntries()) {
            if (h.get() instanceof LightsaberItem) {
                event.registerItem(ext, h.get());
            }
        }
    }

    @Override
    public void renderByItem(ItemStack stack, ItemDisplayContext ctx, PoseStack pose,
                             MultiBufferSource buf, int light, int overlay) {
        // Nothing is drawn if the renderer is handed a stack that is not a saber.
        if (!(stack.getItem() instanceof LightsaberItem)) return;

        Minecraft mc = Minecraft.getInstance();
        float pt = mc.getTimer().getGameTimeDeltaPartialTick(false);
        // Animation time in ticks includes the fraction since the last tick, so flicker and spin
        // move smoothly between ticks. With no level loaded, time stays at 0 and the blade is
        // static.
        float now = mc.level != null ? mc.level.getGameTime() + pt : 0f;
        // ext multiplies every blade length below. Each blade helper skips drawing once its scaled
        // length drops under 0.01.
        float ext = LightsaberItem.extension(stack, now);

        pose.pushPose();
        // Moves the origin to the center of the unit item cube, so every hilt and blade is built
        // around local x = z = 0 with y running along the blade.
        pose.translate(0.5, 0.5, 0.5);

        VertexConsumer solid = buf.getBuffer(RenderType.entityCutoutNoCull(WHITE));
        Hilt h = Hilt.of(LightsaberItem.hiltOf(stack));
        LightsaberItem.Style style = LightsaberItem.styleOf(stack);
        int rgb = LightsaberItem.colorOf(stack).getColor();
        // Kept in the static field so blade can read it without a parameter. getInt yields 0 when
        // the tag has no Aura entry, which leaves the plain glow.
        aura = SaberParts.tag(stack).getInt("Aura");
        // Base brightness swings between 0.8 and 1.0 from two sine waves, and the stack's hash
        // code shifts the faster wave's phase per stack.
        float flicker = 0.9f + 0.06f * (float) Math.sin(now * 2.7f) + 0.04f * (float) Math.sin(now * 7.3f + stack.hashCode());
        // Negative aura adds a fast jitter of amplitude 0.03 per point, so aura -2 gives about
        // ±0.06. Positive aura pulls flicker toward 1, so aura 2 turns 0.8 into 1 - 0.2 * 0.7 =
        // 0.86.
        if (aura < 0) flicker += -aura * 0.03f * (float) Math.sin(now * 17.1f + stack.hashCode());
        else if (aura > 0) flicker = 1f - (1f - flicker) * (1f - aura * 0.15f);

        switch (style) {
            case DARKSABER -> {
                // Each style pairs a hilt span with a blade that starts exactly at the hilt's top
                // y, so the blade emerges from the emitter. The blade's base length is then scaled
                // by ext.
                hilt(solid, pose, h, -0.13f, 0.17f, 0.045f, light, overlay);
                darkBlade(buf, solid, pose, 0.17f, 0.95f * ext, light, overlay);
            }
            case STANDARD, JARKAI -> {
                hilt(solid, pose, h, -0.13f, 0.17f, 0.045f, light, overlay);
                blade(buf, pose, 0.17f, 1.0f * ext, rgb, flicker, false);
            }
            case SHOTO -> {
                hilt(solid, pose, h, -0.10f, 0.12f, 0.040f, light, overlay);
                blade(buf, pose, 0.12f, 0.55f * ext, rgb, flicker, false);
            }
            case PIKE -> {
                // The pike's long handle runs from -0.55 to 0.35, leaving a shorter blade above
                // it.
                hilt(solid, pose, h, -0.55f, 0.35f, 0.040f, light, overlay);
                blade(buf, pose, 0.35f, 0.60f * ext, rgb, flicker, false);
            }
            case CURVED -> {
                hilt(solid, pose, h, -0.13f, 0.05f, 0.045f, light, overlay);
                // The tilt sits on its own pushed pose, so the 18 degree bend about X affects only
                // the upper hilt section and the blade, both starting at the bend point y = 0.05.
                pose.pushPose();
                pose.translate(0, 0.05f, 0);
                pose.mulPose(Axis.XP.rotationDegrees(-18f));
                hilt(solid, pose, h, 0f, 0.12f, 0.042f, light, overlay);
                blade(buf, pose, 0.12f, 1.0f * ext, rgb, flicker, false);
                pose.popPose();
            }
            case CROSSGUARD -> {
                hilt(solid, pose, h, -0.14f, 0.18f, 0.05f, light, overlay);
                // crossguard bar
                box(solid, pose, -0.11f, 0.10f, -0.035f, 0.11f, 0.16f, 0.035f, h.dark, light, overlay);
                // The main blade is drawn unstable, with a stronger outer glow and an extra sine
                // wobble at 13 radians per tick multiplied into its flicker.
                blade(buf, pose, 0.18f, 1.0f * ext, rgb, flicker * (0.9f + 0.1f * (float) Math.sin(now * 13f)), true);
                // twin guard blades (perpendicular)
                for (int side : new int[] {-1, 1}) {
                    pose.pushPose();
                    pose.translate(side * 0.10f, 0.13f, 0);
                    // Rotating -side * 90 degrees about Z turns local +Y outward. Side -1 points
                    // its guard blade toward -X and side 1 toward +X, each starting near an end of
                    // the bar.
                    pose.mulPose(Axis.ZP.rotationDegrees(-side * 90));
                    blade(buf, pose, 0f, 0.16f * ext, rgb, flicker, true);
                    pose.popPose();
                }
            }
            case INQUISITOR -> {
                // ring instead of a handle; the blades spin once fully extended
                ring(solid, pose, 0.16f, 0.045f, h, light, overlay);
                pose.mulPose(Axis.YP.rotationDegrees(0));
                // Spin starts only once ext exceeds 0.99 and then advances 25 degrees per tick.
                float spin = ext > 0.99f ? (now * 25f) : 0f;
                pose.pushPose();
                pose.mulPose(Axis.ZP.rotationDegrees(spin));
                blade(buf, pose, 0.16f, 0.85f * ext, rgb, flicker, false);
                // A further 180 degrees about Z points the second blade the opposite way, so both
                // blades share the spin and leave the ring on opposite sides.
                pose.mulPose(Axis.ZP.rotationDegrees(180f));
                blade(buf, pose, 0.16f, 0.85f * ext, rgb, flicker, false);
                pose.popPose();
            }
            case DOUBLE -> {
                hilt(solid, pose, h, -0.25f, 0.25f, 0.045f, light, overlay);
                pose.pushPose();
                blade(buf, pose, 0.25f, 0.85f * ext, rgb, flicker, false);
                // Because the hilt spans -0.25 to 0.25 symmetrically, the blade flipped 180
                // degrees about Z starts at y = -0.25, the lower end of the handle.
                pose.mulPose(Axis.ZP.rotationDegrees(180f));
                blade(buf, pose, 0.25f, 0.85f * ext, rgb, flicker, false);
                pose.popPose();
            }
        }
        // Balances the push at the start. Every inner push in the cases has its own pop, so the
        // caller's pose stack is left as it was.
        pose.popPose();
    }

    // ---- hilt ----------------------------------------------------------

    /** Hilt colors per finish: body, dark trim and emitter accent. */
    private record Hilt(int body, int dark, int accent) {
        /**
         * Maps each hilt finish to its three packed ARGB colors. The switch expression has no
         * default, so every constant of the item's Hilt enum needs a case here to compile.
         */
        static Hilt of(com.pelvinor.item.LightsaberItem.Hilt h) {
            return switch (h) {
                case SILVER -> new Hilt(0xFFC4C8D0, 0xFF26282C, 0xFF8A8E96);
                case BLACK -> new Hilt(0xFF2A2B30, 0xFF121214, 0xFFB8BCC4);
                case BRONZE -> new Hilt(0xFFB08850, 0xFF3A2A18, 0xFFE0C080);
                case WHITE -> new Hilt(0xFFE8E8EC, 0xFF3A3A40, 0xFF9AA4B4);
                case WORN -> new Hilt(0xFF6E6860, 0xFF2A2624, 0xFFB04030);
            };
        }
    }

    /** Octagonal segment stack forming the handle. */
    private static void hilt(VertexConsumer vc, PoseStack pose, Hilt h,
                             float y0, float y1, float r, int light, int ov) {
        // All proportions are fractions of the span. For the standard span -0.13 to 0.17 (len
        // 0.30), the pommel covers -0.13 to -0.10 and the emitter starts at 0.104.
        float len = y1 - y0;
        // pommel
        oct(vc, pose, y0, y0 + len * 0.10f, r * 1.10f, h.dark, light, ov);
        oct(vc, pose, y0 + len * 0.10f, y1 - len * 0.22f, r, h.body, light, ov);
        // ribbing detail
        for (float y = y0 + len * 0.18f; y < y0 + len * 0.60f; y += len * 0.09f) {
            oct(vc, pose, y, y + len * 0.04f, r * 1.08f, h.dark, light, ov);
        }
        // emitter
        oct(vc, pose, y1 - len * 0.22f, y1, r * 1.18f, h.accent, light, ov);
        // A dark disc over the last 0.01 of the emitter marks the blade opening. The red
        // activation button then spans 62% to 72% of the handle and sticks out on the -Z side,
        // between 0.9r and 1.25r from the axis.
        oct(vc, pose, y1 - 0.01f, y1, r * 0.7f, 0xFF101010, light, ov);
        // activation button
        box(vc, pose, -r * 0.35f, y0 + len * 0.62f, -r * 1.25f,
                r * 0.35f, y0 + len * 0.72f, -r * 0.9f, 0xFFB02020, light, ov);
    }

    /** Round ring hilt with a center bar (Inquisitor). */
    private static void ring(VertexConsumer vc, PoseStack pose, float R, float t, Hilt h, int light, int ov) {
        // Twelve radial boxes, each rotated 30 degrees further about Z, approximate a circle of
        // outer radius R and thickness t. Every third one (k = 0, 3, 6, 9) uses the accent color.
        int segs = 12;
        for (int k = 0; k < segs; k++) {
            pose.pushPose();
            pose.mulPose(Axis.ZP.rotationDegrees(k * (360f / segs)));
            box(vc, pose, R - t, -0.04f, -t * 0.6f, R, 0.04f, t * 0.6f,
                    k % 3 == 0 ? h.accent : h.body, light, ov);
            pose.popPose();
        }
        // A bar along X across the full diameter joins the ring through its center.
        box(vc, pose, -R, -0.02f, -0.02f, R, 0.02f, 0.02f, h.dark, light, ov);
    }

    /** Octagon-like cross section made of two crossed boxes. */
    private static void oct(VertexConsumer vc, PoseStack pose, float y0, float y1, float r, int c, int light, int ov) {
        // 0.414 is about tan 22.5°, so each flat face of the two crossed boxes is as wide as a
        // side of a regular octagon of apothem r. The corners stay notched rather than bevelled.
        float a = r * 0.414f;
        box(vc, pose, -r, y0, -a, r, y1, a, c, light, ov);
        box(vc, pose, -a, y0, -r, a, y1, r, c, light, ov);
    }

    // ---- blade ---------------------------------------------------------

    /** One blade: nested additive glow boxes from radius 0.022 out to
     *  0.10 around a near-white core, plus an optional aura halo. */
    private static void blade(MultiBufferSource buf, PoseStack pose, float y0, float len,
                              int rgb, float flicker, boolean unstable) {
        // A blade shorter than 0.01 counts as retracted and draws nothing, aura included.
        if (len < 0.01f) return;
        VertexConsumer glow = buf.getBuffer(RenderType.lightning());
        float y1 = y0 + len;
        // Splits the packed color into channels. The layers below rebuild it without alpha, since
        // glowBox takes alpha from its own argument.
        int r = rgb >> 16 & 0xFF, g = rgb >> 8 & 0xFF, b = rgb & 0xFF;
        // core: near-white unsaturated core color
        glowBox(glow, pose, 0.022f, y0, y1 + 0.01f, core(r, g, b), 1.0f);
        glowBox(glow, pose, 0.040f, y0, y1 + 0.03f, r << 16 | g << 8 | b, 0.55f * flicker);
        glowBox(glow, pose, 0.065f, y0, y1 + 0.05f, r << 16 | g << 8 | b, 0.28f * flicker);
        float outer = unstable ? 0.20f : 0.12f;
        // Unstable blades get alpha 0.20 instead of 0.12 on the outermost layer, which also starts
        // 0.01 below y0.
        glowBox(glow, pose, 0.100f, y0 - 0.01f, y1 + 0.07f, r << 16 | g << 8 | b, outer * flicker);
        // aura layers: positive is a steady pale halo,
        // negative a flickering dark red one
        if (aura > 0) {
            // Positive aura adds 0.03 alpha per point (aura 3 gives 0.09), drawn in a column wider
            // than the outer glow.
            glowBox(glow, pose, 0.130f, y0 - 0.01f, y1 + 0.09f, 0xDDEEFF, 0.03f * aura);
        } else if (aura < 0) {
            // Negative aura widens the halo by up to 0.01 with the flicker, and its alpha is 0.04
            // per point times flicker, so aura -2 at flicker 0.9 gives 0.072.
            float wob = 0.01f * flicker;
            glowBox(glow, pose, 0.130f + wob, y0 - 0.01f, y1 + 0.09f, 0x801008, -0.04f * aura * flicker);
        }
    }

    /**
     * Aura of the stack being drawn, assigned in renderByItem before any blade call and never
     * reset. blade reads whatever value the last renderByItem stored.
     */
    private static int aura;

    private static int core(int r, int g, int b) {
        // Lifts each channel to at least 200 and adds a fifth of the blade color, so red 255, 0, 0
        // becomes 251, 200, 200, a pale core tinted toward the blade hue.
        int cr = Math.min(255, 200 + r / 5);
        int cg = Math.min(255, 200 + g / 5);
        int cb = Math.min(255, 200 + b / 5);
        return (cr << 16) | (cg << 8) | cb;
    }

    /** Darksaber: opaque near-black blade drawn fullbright on the solid
     *  buffer, with a faint pale glow around it. */
    private static void darkBlade(MultiBufferSource buf, VertexConsumer solid,
                                  PoseStack pose, float y0, float len, int light, int ov) {
        if (len < 0.01f) return;
        float y1 = y0 + len;
        // Two opaque near-black boxes with light 0xF000F0, the packed full-bright value, so world
        // lighting does not dim them. A flat body 0.07 wide stops 0.05 below the tip, then a
        // narrower point 0.04 wide finishes it.
        box(solid, pose, -0.035f, y0, -0.012f, 0.035f, y1 - 0.05f, 0.012f, 0xFF050506, 0xF000F0, ov);
        box(solid, pose, -0.020f, y1 - 0.05f, -0.012f, 0.020f, y1, 0.012f, 0xFF050506, 0xF000F0, ov);
        VertexConsumer glow = buf.getBuffer(RenderType.lightning());
        // The surrounding glow uses fixed colors and alphas and ignores the stack's color, flicker
        // and aura.
        glowBox(glow, pose, 0.055f, y0, y1 + 0.02f, 0xD8E4FF, 0.35f);
        glowBox(glow, pose, 0.085f, y0, y1 + 0.04f, 0xB0C0E0, 0.14f);
    }

    /** Square column of additive color, half-width r, from y0 to y1 (no bottom face). */
    private static void glowBox(VertexConsumer vc, PoseStack pose, float r,
                                float y0, float y1, int rgb, float alpha) {
        // Alpha is clamped to 0..1 and scaled to a byte, so 0.55 * 0.9 = 0.495 becomes 126. It
        // replaces any alpha bits in rgb.
        int c = ((int) (Math.max(0, Math.min(1, alpha)) * 255) << 24) | (rgb & 0xFFFFFF);
        Matrix4f m = pose.last().pose();
        float a = -r, b = r;
        // The four sides at z = -r, z = r, x = -r and x = r, each passed through the current pose
        // matrix.
        gq(vc, m, c, a, y0, a, a, y1, a, b, y1, a, b, y0, a);
        gq(vc, m, c, b, y0, b, b, y1, b, a, y1, b, a, y0, b);
        gq(vc, m, c, a, y0, b, a, y1, b, a, y1, a, a, y0, a);
        gq(vc, m, c, b, y0, a, b, y1, a, b, y1, b, b, y0, b);
        // Top cap at y1. There is no bottom face.
        gq(vc, m, c, a, y1, a, a, y1, b, b, y1, b, b, y1, a);
    }

    /** Double-sided colored quad. */
    private static void gq(VertexConsumer v, Matrix4f m, int c, float ax, float ay, float az,
                           float bx, float by, float bz, float cx, float cy, float cz,
                           float dx, float dy, float dz) {
        // Vertices carry only position and color. The quad is written twice, the second time in
        // reverse order, so it is visible from both sides whatever the face culling.
        v.addVertex(m, ax, ay, az).setColor(c);
        v.addVertex(m, bx, by, bz).setColor(c);
        v.addVertex(m, cx, cy, cz).setColor(c);
        v.addVertex(m, dx, dy, dz).setColor(c);
        v.addVertex(m, dx, dy, dz).setColor(c);
        v.addVertex(m, cx, cy, cz).setColor(c);
        v.addVertex(m, bx, by, bz).setColor(c);
        v.addVertex(m, ax, ay, az).setColor(c);
    }

    // ---- geometry ------------------------------------------------------

    private static void box(VertexConsumer v, PoseStack pose,
                            float x0, float y0, float z0, float x1, float y1, float z1,
                            int col, int light, int ov) {
        PoseStack.Pose p = pose.last();
        // Each face gets a fixed shade factor together with its outward normal: 1.0 on top, 0.90
        // at -Z, 0.82 on both X sides, 0.75 at +Z and 0.60 underneath.
        q(v, p, light, ov, shade(col, 0.90f), x0, y0, z0, x0, y1, z0, x1, y1, z0, x1, y0, z0, 0, 0, -1);
        q(v, p, light, ov, shade(col, 0.75f), x1, y0, z1, x1, y1, z1, x0, y1, z1, x0, y0, z1, 0, 0, 1);
        q(v, p, light, ov, shade(col, 0.82f), x0, y0, z1, x0, y1, z1, x0, y1, z0, x0, y0, z0, -1, 0, 0);
        q(v, p, light, ov, shade(col, 0.82f), x1, y0, z0, x1, y1, z0, x1, y1, z1, x1, y0, z1, 1, 0, 0);
        q(v, p, light, ov, shade(col, 1.00f), x0, y1, z0, x0, y1, z1, x1, y1, z1, x1, y1, z0, 0, 1, 0);
        q(v, p, light, ov, shade(col, 0.60f), x0, y0, z1, x0, y0, z0, x1, y0, z0, x1, y0, z1, 0, -1, 0);
    }

    /** Multiplies a color by a face shade factor and makes it opaque. */
    private static int shade(int c, float f) {
        // Each channel is scaled and truncated, so 200 at 0.75 gives 150. The input alpha is
        // dropped and the result is opaque.
        int r = Math.min(255, (int) ((c >> 16 & 0xFF) * f));
        int g = Math.min(255, (int) ((c >> 8 & 0xFF) * f));
        int b = Math.min(255, (int) ((c & 0xFF) * f));
        return 0xFF000000 | r << 16 | g << 8 | b;
    }

    private static void q(VertexConsumer v, PoseStack.Pose p, int light, int ov, int c,
                          float ax, float ay, float az, float bx, float by, float bz,
                          float cx, float cy, float cz, float dx, float dy, float dz,
                          float nx, float ny, float nz) {
        // Full entity-format vertex: the pose-transformed position and normal, the color, one UV
        // corner of the texture, the overlay, and the packed light passed down from the caller.
        v.addVertex(p, ax, ay, az).setColor(c).setUv(0, 1).setOverlay(ov).setLight(light).setNormal(p, nx, ny, nz);
        v.addVertex(p, bx, by, bz).setColor(c).setUv(0, 0).setOverlay(ov).setLight(light).setNormal(p, nx, ny, nz);
        v.addVertex(p, cx, cy, cz).setColor(c).setUv(1, 0).setOverlay(ov).setLight(light).setNormal(p, nx, ny, nz);
        v.addVertex(p, dx, dy, dz).setColor(c).setUv(1, 1).setOverlay(ov).setLight(light).setNormal(p, nx, ny, nz);
    }

}
