package com.pelvinor.client.render;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.PelviNorConfig;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.entity.CraftEntity;
import com.pelvinor.entity.RepublicStarfighterEntity;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.entity.TieFighterEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.player.LocalPlayer;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.util.Mth;
import net.minecraft.world.phys.Vec3;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * First-person cockpit for seated starship crew. An interior rig — canopy frame,
 * instrument panel, struts, blinking indicator lights — is drawn around the camera,
 * follows the ship's yaw (and pitch for the pilot) and shakes when the hull is struck,
 * while the player's view rotates freely within it.
 *
 * Interior convention: cabin center = rig-local origin (0,0,0); the front of the ship
 * lies toward local −Z, the seat and back wall toward +Z.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class CockpitRenderer {

    private CockpitRenderer() {}

    enum Pit {
        XWING, YWING, AWING, N1, TIE, INTERCEPTOR, FALCON, SLAVE,
        SNOWSPEEDER, BIKE, TURRET
    }

    private static final Map<Pit, Rig> RIGS = new EnumMap<>(Pit.class);

    private static final int WHITE = 0xFFE4E4E0;
    private static final int LGREY = 0xFFA8ACB0;
    private static final int GREY = 0xFF6E7277;
    private static final int DARK = 0xFF2C2F33;
    private static final int BLACK = 0xFF121416;
    private static final int RED = 0xFFB02A22;
    private static final int ORANGE = 0xFFE07A20;
    private static final int YELLOW = 0xFFE8C020;
    private static final int CHROME = 0xFFD8DCE0;
    private static final int BEIGE = 0xFFC8B89A;
    private static final int GREEN = 0xFF3A6A48;
    private static final int SCREEN_G = 0xFF5AFF8A;
    private static final int SCREEN_B = 0xFF4AB0FF;
    private static final int SCREEN_R = 0xFFFF4A3A;
    private static final int SCREEN_A = 0xFFFFB030;

    /** Pick the cockpit a seated player gets (non-pilot seats always see the gunner rig). */
    private static Pit pitFor(StarshipEntity s, boolean pilot) {
        // Gunner seats get the turret rig whatever the ship is. Only pilots and copilots get a
        // cockpit for their hull type.
        if (!pilot) return Pit.TURRET;
        if (s instanceof RepublicStarfighterEntity) return Pit.XWING;
        if (s instanceof TieFighterEntity) return Pit.TIE;
        // The switch covers every craft kind with no default, so adding a new kind means adding a
        // case here.
        if (s instanceof CraftEntity c) return switch (c.kind()) {
            case FALCON -> Pit.FALCON;
            case A_WING -> Pit.AWING;
            case Y_WING -> Pit.YWING;
            case TIE_INTERCEPTOR -> Pit.INTERCEPTOR;
            case NABOO_N1 -> Pit.N1;
            case SLAVE_ONE -> Pit.SLAVE;
            case SNOWSPEEDER -> Pit.SNOWSPEEDER;
            case SPEEDER_BIKE, PODRACER -> Pit.BIKE;
        };
        // Any other ship type falls back to the X-wing cockpit.
        return Pit.XWING;
    }

    /** Render the first-person cockpit for {@code ship}. */
    @SuppressWarnings("null")
    public static void render(StarshipEntity ship, float pt, PoseStack pose,
                              MultiBufferSource buf, int light) {
        Minecraft mc = Minecraft.getInstance();
        // Nothing is drawn when there is no local player or when the cockpit frame is turned off
        // in the config.
        if (mc.player == null || !PelviNorConfig.cockpitFrame()) return;

        // Copilots count as pilots here, so they get the ship's own cockpit and the pitch
        // tracking.
        boolean pilot = ship.isPilot(mc.player) || ship.isCopilot(mc.player);
        // A rig is built once for each cockpit type, on first use, and kept for the rest of the
        // session.
        Rig rig = RIGS.computeIfAbsent(pitFor(ship, pilot), CockpitRenderer::build);

        Vec3 cam = mc.gameRenderer.getMainCamera().getPosition();
        Vec3 at = new Vec3(
                Mth.lerp(pt, ship.xo, ship.getX()),
                Mth.lerp(pt, ship.yo, ship.getY()),
                Mth.lerp(pt, ship.zo, ship.getZ()));
        // Every push must be matched by the pop below. The early return above happens before the
        // push, so it leaves the stack balanced.
        pose.pushPose();
        // Moves the origin from the camera to the ship's interpolated position, so rig-local
        // coordinates are measured from the ship and the cabin stays put while the view rotates
        // freely.
        pose.translate(cam.x - at.x, cam.y - at.y, cam.z - at.z);
        // rotLerp takes the short way round the ±180° seam, so a ship turning past it does not
        // swing the cockpit the long way for one frame.
        float yaw = Mth.rotLerp(pt, ship.yRotO, ship.getYRot());
        float pitch = Mth.lerp(pt, ship.xRotO, ship.getXRot());
        // The 180° offset turns the ship's yaw into the rig's frame, where the front lies toward
        // local −Z.
        pose.mulPose(Axis.YP.rotationDegrees(180f - yaw));
        // The pilot's cockpit tracks the ship's pitch; the gunner rig only follows yaw.
        if (pilot) pose.mulPose(Axis.XP.rotationDegrees(-pitch));

        // Rigs are cached and shared by every ship of the same cockpit type, so any per-frame
        // animation state must be cleared before this frame's values are set.
        rig.reset();
        // Indicator lights blink; free-look turns the gunner's turret barrels.
        float t = ship.tickCount + pt;
        Rig.Node blink = rig.get("blink");
        // Time is counted in ticks plus partial tick. Each step lasts 8 ticks, and the lights are
        // off for one step in three. At t = 16..23 the lights are hidden, and at t = 24 they show
        // again.
        if (blink != null) blink.visible = ((int) (t / 8f)) % 3 != 0;
        Rig.Node guns = rig.get("guns");
        if (guns != null) {
            // The look angle is taken relative to the ship's yaw and wrapped to [−180, 180), so
            // the guns turn toward where the player faces inside the rig, not toward the world
            // heading.
            float look = Mth.wrapDegrees(mc.player.getViewYRot(pt) - yaw);
            guns.ry = (float) Math.toRadians(-look);
            guns.rx = (float) Math.toRadians(-mc.player.getViewXRot(pt));
        }
        // Hull-struck shudder (jitters the whole rig).
        if (ship.hurtTime > 0)
            pose.translate((ship.getRandom().nextFloat() - .5f) * .04f, (ship.getRandom().nextFloat() - .5f) * .04f, 0f);

        rig.render(pose, buf, light, OverlayTexture.NO_OVERLAY);
        pose.popPose();
    }

    /** Hide the player's hands while seated in a starship. */
    @SubscribeEvent
    public static void hideHands(RenderHandEvent e) {
        LocalPlayer p = Minecraft.getInstance().player;
        // Cancelling the event hides the hands for any starship seat, including gunner seats.
        if (p != null && p.getVehicle() instanceof StarshipEntity) e.setCanceled(true);
    }

    // ---- authoring helpers ----

    /** A square-section bar between two local points. */
    @SuppressWarnings("null")
    private static void strut(Rig rig, Rig.Node parent, float x0, float y0, float z0, float x1, float y1, float z1,
                              float th, int col) {
        // The bar starts at (x0,y0,z0) and runs along −Z for len. The pitch and yaw then aim that
        // −Z axis at the far end, so after rotation the bar's tip lies on (x1,y1,z1).
        float dx = x1 - x0, dy = y1 - y0, dz = z1 - z0;
        float len = (float) Math.sqrt(dx * dx + dy * dy + dz * dz);
        Rig.Node n = rig.add(null, parent, x0, y0, z0);
        // The two ends must differ, because a zero length makes dy/len NaN.
        n.rx = (float) Math.asin(dy / len);
        // atan2(−dx, −dz) gives yaw 0 for a bar pointing straight down −Z. A bar pointing toward
        // +X gives −90°.
        n.ry = (float) Math.atan2(-dx, -dz);
        n.cube(-th / 2, -th / 2, -len, th / 2, th / 2, 0, col);
    }

    /** A canopy frame opening forward (−Z): side arches up from {@code yLow} to the
     *  roof bar at {@code yTop}, with rails running back to {@code zBack}. {@code w} = half side-span. */
    private static void canopy(Rig rig, Rig.Node p, float w, float yLow, float yTop,
                               float zFront, float zBack, int col) {
        // Only the sill uses this thickness. The arches, roof and rails use 0.2.
        float t = .30f;
        // sill, side arches + roof bar
        strut(rig, p, -w, yLow, zFront, w, yLow, zFront, t, col);                    // sill
        strut(rig, p, -w, yLow, zFront, -w * .7f, yTop, zFront * .45f, .2f, col);    // L arch
        strut(rig, p, w, yLow, zFront, w * .7f, yTop, zFront * .45f, .2f, col);      // R arch
        // The roof sits at 45% of zFront, so with zFront = −12 it lies at z = −5.4, above and
        // slightly ahead of the cabin center.
        strut(rig, p, -w * .7f, yTop, zFront * .45f, w * .7f, yTop, zFront * .45f, .2f, col); // roof
        // rails running back over the seat
        strut(rig, p, -w * .7f, yTop, zFront * .45f, -w * .8f, yTop - 2f, zBack, .2f, col);
        strut(rig, p, w * .7f, yTop, zFront * .45f, w * .8f, yTop - 2f, zBack, .2f, col);
    }

    /** An instrument panel: panel + 2 screens + indicator strip + optional targeting scope + stick. */
    private static void dash(Rig rig, Rig.Node p, float w, float y, float z,
                             int body, int screen, boolean targeting) {
        // The y and z arguments are the panel's top front reference. Every part is placed relative
        // to them, so a dash can be moved by changing only y and z.
        p.cube(-w, y - 8, z - 4, w, y - 2, z + 3, body)                // dash slab
         .cube(-w, y - 18, z - 2, w, y - 8, z + 5, body);              // lower shelf
        // side pillars framing the panel
        p.cube(-w - 1, y - 32, z, -w, y - 4, z + 22, body)
         .cube(w, y - 32, z, w + 1, y - 4, z + 22, body);
        // two screens
        p.g(-w * .55f, y - 1.9f, z - 1, w * .5f, 0.3f, 3.5f, screen)
         .g(w * .55f, y - 1.9f, z - 1, w * .5f, 0.3f, 3.5f, screen);
        // indicator strip (blinks)
        Rig.Node lights = rig.add("blink", p, 0, 0, 0);
        // Seven lights run from i = −3 to 3 and are spaced w/4.5 apart. With w = 9 the spacing is
        // 2, so they span x = −6..6. In Java (−3 % 2) is −1, so odd negative i gives red as well.
        for (int i = -3; i <= 3; i++)
            lights.g(i * w / 4.5f, y - 1.9f, z + 1.5f, .8f, .3f, .8f, i % 2 == 0 ? SCREEN_A : SCREEN_R);
        if (targeting) {
            // targeting scope + reticle on the dash
            p.cube(-1.6f, y - 2, z - .6f, 1.6f, y + 1, z + .6f, DARK)
             .g(0, y - .5f, z - .7f, 2.6f, 2.4f, .2f, SCREEN_G);
        }
        // control stick anchored to the floor ahead of the seat
        p.cube(-1, y - 16, z - 12, 1, y - 7, z - 10, DARK)
         .cube(-2, y - 8, z - 12.5f, 2, y - 7, z - 9.5f, BLACK);
    }

    /** Build the interior rig for one cockpit type (front toward local −Z). */
    private static Rig build(Pit pit) {
        Rig rig = new Rig();
        // Every rig has a "root" node at the origin. The parts of each cockpit hang from it.
        Rig.Node r = rig.add("root", 0, 0, 0);
        switch (pit) {
            // ---------------- X-WING ----------------
            case XWING -> {
                dash(rig, r, 9f, -10f, -12f, LGREY, SCREEN_G, true);
                // nose ahead of the dash + red trim
                r.cube(-6, -10, -70, 6, -5, -12, WHITE)
                 .cube(-4, -9, -110, 4, -5, -70, WHITE)
                 .cube(-6.1f, -8, -60, 6.1f, -7, -20, RED)
                 .cube(-1, -4.9f, -60, 1, -4.5f, -14, RED);
                // upper wings with red stripes and tip rails, lower wings below
                for (int s : new int[]{-1, 1}) {
                    r.cube(s * 10, -14, 4, s * 70, -12, 26, WHITE)
                     .cube(s * 12, -13.9f, 10, s * 68, -12.8f, 14, RED)
                     .cube(s * 66, -15, -40, s * 69, -12, 26, GREY);
                    r.cube(s * 10, -26, 4, s * 64, -24, 24, LGREY); // lower wing
                }
                canopy(rig, r, 8f, -5, 8f, -12, 12f, GREY);
            }
            // ---------------- Y-WING ----------------
            case YWING -> {
                dash(rig, r, 8f, -10f, -12f, GREY, SCREEN_A, true);
                r.cube(-7, -11, -60, 7, -5, -12, LGREY)
                 .cube(-5, -10, -85, 5, -5, -60, YELLOW)
                 // overhead console + spars
                 .cube(-2, 3, -4, 2, 6, 6, DARK)
                 .cube(-3, 6, -3, -1, 7, -24, GREY)
                 .cube(1, 6, -3, 3, 7, -24, GREY);
                for (int s : new int[]{-1, 1}) {
                    // side pods running aft
                    r.cube(s * 20, -16, 10, s * 30, -8, 90, LGREY)
                     .cube(s * 21, -15, 10, s * 29, -9, 14, YELLOW);
                }
                canopy(rig, r, 8f, -5, 7f, -12, 10f, GREY);
            }
            // ---------------- A-WING ----------------
            case AWING -> {
                dash(rig, r, 8f, -10f, -11f, WHITE, SCREEN_B, true);
                r.cube(-14, -12, -46, 14, -6, -11, RED)       // nose
                 .cube(-10, -11.5f, -60, 10, -6, -46, RED)    // nose tip
                 .cube(-14.1f, -9, -44, 14.1f, -8, -12, WHITE); // trim stripe
                for (int s : new int[]{-1, 1})
                    r.cube(s * 16, -12, -30, s * 20, -6, 14, WHITE); // side plates
                canopy(rig, r, 9f, -6, 9f, -12, 10f, LGREY);
            }
            // ---------------- N-1 ----------------
            case N1 -> {
                dash(rig, r, 8f, -10f, -12f, CHROME, SCREEN_G, false);
                r.cube(-4, -9, -100, 4, -5, -12, YELLOW)         // long nose
                 .cube(-2, -8, -120, 2, -5, -100, CHROME)
                 .cube(-4.1f, -7, -90, 4.1f, -6, -14, CHROME);   // chrome trim
                for (int s : new int[]{-1, 1}) {                 // side wings + chrome rails
                    r.cube(s * 12, -14, 0, s * 34, -8, 60, YELLOW)
                     .cube(s * 34, -13, -20, s * 38, -9, 60, CHROME);
                }
                canopy(rig, r, 7f, -5, 7f, -12, 10f, CHROME);
            }
            // ---------------- TIE FIGHTER / INTERCEPTOR ----------------
            case TIE, INTERCEPTOR -> {
                // octagonal front window with spokes
                Rig.Node win = rig.add(null, r, 0, 0, -12);
                for (int i = 0; i < 8; i++) {
                    // The π/8 offset puts flat edges at the top, bottom and sides of the octagon
                    // instead of corners. The vertices lie on radius 12.
                    double a0 = i * Math.PI / 4 + Math.PI / 8, a1 = (i + 1) * Math.PI / 4 + Math.PI / 8;
                    strut(rig, win, (float) Math.cos(a0) * 12, (float) Math.sin(a0) * 12, 0,
                            (float) Math.cos(a1) * 12, (float) Math.sin(a1) * 12, 0, .5f, GREY);
                    // The spokes run from radius 5 to 12 and sit 0.5 behind the frame so they do
                    // not overlap it.
                    strut(rig, win, (float) Math.cos(a0) * 5, (float) Math.sin(a0) * 5, .5f,
                            (float) Math.cos(a0) * 12, (float) Math.sin(a0) * 12, .5f, .12f, GREY); // spokes
                }
                dash(rig, r, 7f, -12f, -9f, DARK, SCREEN_G, true);
                // The interceptor shares the TIE window and dash. It differs only in its wing
                // shape.
                boolean interceptor = pit == Pit.INTERCEPTOR;
                for (int s : new int[]{-1, 1}) {
                    r.cube(s * 14, -2, -2, s * 40, 2, 2, GREY); // wing pylon
                    if (interceptor) {
                        // interceptor: angled wing blades
                        strut(rig, r, s * 40, 0, 0, s * 44, 40, -30, .9f, BLACK);
                        strut(rig, r, s * 40, 0, 0, s * 44, -40, -30, .9f, BLACK);
                    } else {
                        r.cube(s * 40, -44, -28, s * 42, 44, 28, BLACK) // solar panel
                         .cube(s * 40.2f, -44, -1, s * 42.2f, 44, 1, GREY)
                         .cube(s * 40.2f, -1, -28, s * 42.2f, 1, 28, GREY);
                    }
                }
            }
            // ---------------- MILLENNIUM FALCON ----------------
            case FALCON -> {
                // console
                r.cube(-18, -20, -18, 18, -9, -8, BEIGE)
                 .cube(-18, -9, -10, 18, -7, -6, GREY);
                // The Falcon has its own "blink" node, because it uses no dash().
                Rig.Node lights = rig.add("blink", r, 0, 0, 0);
                // This makes 17 × 2 lights, 2 units apart on x = −16..16. The color cycles red,
                // amber, green by (i + k) mod 3. Java's % is negative for some negative sums, and
                // those sums take the green branch.
                for (int i = -8; i <= 8; i++) for (int k = 0; k < 2; k++)
                    lights.g(i * 2, -6.8f, -9 + k * 2, .9f, .3f, .9f,
                            (i + k) % 3 == 0 ? SCREEN_R : (i + k) % 3 == 1 ? SCREEN_A : SCREEN_G);
                // two screens + window frame struts
                r.g(-10, -6.7f, -7, 6, 0.3f, 3, SCREEN_B).g(10, -6.7f, -7, 6, 0.3f, 3, SCREEN_B);
                for (int i : new int[]{-3, -1, 1, 3})
                    strut(rig, r, i * 5.5f, -7, -18, i * 3.5f, 14, -4, .3f, LGREY);
                for (int j : new int[]{0, 3}) {
                    // The two cross struts sit at j = 0 and 3. That gives y = −6 and 9, z = −18
                    // and −7.2, and half-widths 18 and 10.8, which follow the slanted window
                    // frame.
                    float y = -6 + j * 5.0f, z = -18 + j * 3.6f, w = 18 - j * 2.4f;
                    strut(rig, r, -w, y, z, w, y, z, .3f, LGREY);
                }
                // side walls + ceiling
                r.cube(-22, -30, -18, -18, 14, 20, BEIGE)
                 .cube(18, -30, -18, 22, 14, 20, BEIGE)
                 .cube(-18, 14, -6, 18, 16, 20, BEIGE);
                // side panel
                r.cube(14, -20, 2, 24, -2, 12, 0xFF6A5040)
                 .cube(14, -2, 10, 24, 12, 12, 0xFF6A5040);
                // control column, hull plating ahead to the side
                r.cube(-3, -22, -20, 3, -12, -18, DARK);
                r.cube(-60, -26, -100, -14, -22, -30, LGREY)
                 .cube(-40, -25, -130, -24, -22, -100, LGREY);
            }
            // ---------------- SLAVE I ----------------
            case SLAVE -> {
                dash(rig, r, 9f, -11f, -11f, DARK, SCREEN_R, true);
                // window frame
                r.cube(-14, 9, -16, 14, 13, -14, 0xFF3A5A40)
                 .cube(-14, -13, -16, 14, -9, -14, 0xFF3A5A40)
                 .cube(-14, -9, -16, -11, 9, -14, 0xFF3A5A40)
                 .cube(11, -9, -16, 14, 9, -14, 0xFF3A5A40);
                canopy(rig, r, 9f, -6, 10f, -14, 10f, GREEN);
            }
            // ---------------- SNOWSPEEDER ----------------
            case SNOWSPEEDER -> {
                dash(rig, r, 8f, -10f, -12f, LGREY, SCREEN_A, true);
                r.cube(-18, -12, -50, 18, -6, -12, WHITE)       // nose
                 .cube(-14, -11.5f, -62, 14, -6, -50, WHITE)    // nose tip
                 .cube(-18.1f, -9, -48, 18.1f, -8, -14, ORANGE); // trim stripe
                for (int s : new int[]{-1, 1})                  // side pods
                    r.cube(s * 14, -12, -58, s * 18, -7, -40, GREY);
                canopy(rig, r, 8f, -5, 7f, -12, 12f, GREY);
            }
            // ---------------- SPEEDER BIKE ----------------
            case BIKE -> {
                r.cube(-3, -22, -28, 3, -16, -6, DARK)          // steering column
                 .cube(-12, -10, -18, 12, -8, -16, GREY)         // handlebar
                 .cube(-2, -18, -60, 2, -16, -28, GREY)          // forward boom
                 .cube(-16, -20, -64, -12, -12, -58, DARK)
                 .cube(12, -20, -64, 16, -12, -58, DARK);
                r.g(-2, -15.9f, -24, 4, 0.2f, 3, SCREEN_R);      // gauge
            }
            // ---------------- GUNNER TURRET ----------------
            case TURRET -> {
                Rig.Node ring = rig.add(null, r, 0, 0, 0);
                // Twelve 30° segments make a ring of radius 24 at y = 16, each with a post down to
                // y = −12.
                for (int i = 0; i < 12; i++) {
                    double a0 = i * Math.PI / 6, a1 = (i + 1) * Math.PI / 6;
                    strut(rig, ring, (float) Math.cos(a0) * 24, 16, (float) Math.sin(a0) * 24,
                            (float) Math.cos(a1) * 24, 16, (float) Math.sin(a1) * 24, .6f, GREY);
                    strut(rig, ring, (float) Math.cos(a0) * 24, -12, (float) Math.sin(a0) * 24,
                            (float) Math.cos(a0) * 24, 16, (float) Math.sin(a0) * 24, .2f, LGREY);
                }
                // This node is named "guns" so render() can aim it with free-look. It is placed 6
                // below center, so the barrels pivot there.
                Rig.Node guns = rig.add("guns", r, 0, -6, 0);
                for (int s : new int[]{-1, 1})
                    guns.cube(s * 5 - 1.2f, -1.2f, -40, s * 5 + 1.2f, 1.2f, -6, DARK)
                        .g(s * 5, 0, -40.2f, 1.4f, 1.4f, .4f, SCREEN_R);
                guns.cube(-7, -4, -8, 7, 2, 0, GREY)
                    .cube(-4, -10, -4, -2, -4, -2, BLACK)
                    .cube(2, -10, -4, 4, -4, -2, BLACK);
            }
        }
        return rig;
    }
}
