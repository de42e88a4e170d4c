package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.CockpitRenderer;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.CraftEntity;

import java.util.EnumMap;
import java.util.Map;

import net.minecraft.client.Minecraft;
import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Entity;

/** Renders craft as procedural rigs, one rig and one scale per craft kind. */
public class CraftRenderer extends EntityRenderer<CraftEntity> {

    private final Map<CraftEntity.Kind, Rig> rigs = new EnumMap<>(CraftEntity.Kind.class);
    private final Map<CraftEntity.Kind, Float> scales = new EnumMap<>(CraftEntity.Kind.class);

    public CraftRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        // The shadow radius is fixed and does not change with the per-kind scale.
        shadowRadius = 1.2F;
        rigs.put(CraftEntity.Kind.FALCON, falcon());            scales.put(CraftEntity.Kind.FALCON, 4.75F);
        rigs.put(CraftEntity.Kind.A_WING, aWing());             scales.put(CraftEntity.Kind.A_WING, 1.5F);
        rigs.put(CraftEntity.Kind.Y_WING, yWing());             scales.put(CraftEntity.Kind.Y_WING, 1.6F);
        rigs.put(CraftEntity.Kind.TIE_INTERCEPTOR, interceptor()); scales.put(CraftEntity.Kind.TIE_INTERCEPTOR, 2.9F);
        rigs.put(CraftEntity.Kind.NABOO_N1, n1());              scales.put(CraftEntity.Kind.NABOO_N1, 2.7F);
        rigs.put(CraftEntity.Kind.SLAVE_ONE, slaveOne());       scales.put(CraftEntity.Kind.SLAVE_ONE, 3.2F);
        rigs.put(CraftEntity.Kind.SNOWSPEEDER, snowspeeder());  scales.put(CraftEntity.Kind.SNOWSPEEDER, 1.4F);
        rigs.put(CraftEntity.Kind.SPEEDER_BIKE, speederBike()); scales.put(CraftEntity.Kind.SPEEDER_BIKE, 1.0F);
        rigs.put(CraftEntity.Kind.PODRACER, podracer());        scales.put(CraftEntity.Kind.PODRACER, 1.2F);
    }

    /** Pilots see their bucket: the cockpit instead of the outside hull. Other players still see the ship. */
    public static boolean pilotView(Entity ship) {
        // mc.player is null while no world is loaded, and in that case this returns false.
        Minecraft mc = Minecraft.getInstance();
        return mc.player != null && ship.hasPassenger(mc.player)
                && mc.options.getCameraType().isFirstPerson();
    }

    @Override
    public void render(CraftEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // The pilot sees only the cockpit and never the hull. super.render still runs so the base
        // renderer's extras, such as the name tag, are drawn the same way on both paths.
        if (pilotView(e)) {
            CockpitRenderer.render(e, pt, pose, buf, light);
            super.render(e, yaw, pt, pose, buf, light);
            return;
        }
        // Every Kind that reaches this point needs an entry in both rigs and scales, because the
        // scale lookup below is unboxed into a float.
        Rig rig = rigs.get(e.kind());

        pose.pushPose();
        // rotLerp is used for yaw so that interpolating across the ±180 seam takes the short way
        // instead of spinning the model.
        float y = Mth.rotLerp(pt, e.yRotO, e.getYRot());
        float p = Mth.lerp(pt, e.xRotO, e.getXRot());
        // The transforms are applied in this order: yaw, then body animation, then pitch, then
        // bank. Each later rotation happens in the frame left by the ones before it, so reordering
        // them changes how the ship tilts.
        pose.mulPose(Axis.YP.rotationDegrees(180F - y));
        RigAnim.body(pose, e, pt, false);
        pose.mulPose(Axis.XP.rotationDegrees(-p));
        // Bank into turns
        float bank = Mth.clamp(Mth.wrapDegrees(e.getYRot() - e.yRotO) * 3.0F, -40F, 40F);
        // The bank comes from the yaw change over the last tick times 3, clamped to ±40°. For
        // example, a 5° turn gives 15° of bank and a 20° turn is clamped to 40°. wrapDegrees keeps
        // a step from 359° to 1° counted as 2° rather than -358°.
        pose.mulPose(Axis.ZP.rotationDegrees(bank));

        float s = scales.get(e.kind());
        // Scaling comes after the rotations, so rotation pivots stay at the entity origin and the
        // per-kind scale does not move them.
        pose.scale(s, s, s);
        if (e.kind() == CraftEntity.Kind.SLAVE_ONE) {
            pose.translate(0, 1.2, 0);
            pose.mulPose(Axis.XP.rotationDegrees(e.onGround() ? 0F : 80F));
            pose.translate(0, -1.2, 0);
        }
        // Animated node fields are cleared every frame before glow and dish are set. Without this,
        // values from the previous frame would carry over.
        rig.reset();

        float t = e.tickCount + pt;
        Rig.Node glow = rig.get("glow");
        // The glow is hidden for one step in every seven. Steps are a third of a tick long, so at
        // t = 7/3 the value (int)7 % 7 is 0 and the glow blinks off. Below speed 0.2 the glow
        // stays on constantly.
        if (glow != null) glow.visible = ((int) (t * 3F) % 7) != 0 || e.getSpeed() < 0.2F;
        Rig.Node dish = rig.get("dish");
        // The dish angle grows without bound with tickCount plus partial tick, so the dish turns
        // at a steady rate.
        if (dish != null) dish.ry = t * 0.08F;

        // Rig.tint is static and shared by all renders. It is set to -1 again straight after this
        // draw so later rigs do not pick up this craft's paint.
        Rig.tint = e.paint();
        // An overlay v of 3 gives the red hurt flash while hurtTime > 0, and 10 gives no flash.
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        Rig.tint = -1;
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(CraftEntity e) { return Rig.WHITE; }

    // ---------- YT-1300 Falcon: saucer hull, forward mandibles, side cockpit tube, dish ----------
    public static Rig falcon() {
        int HULL = 0xFFB8B8B0, DARK = 0xFF5A5A5A, PLATE = 0xFF9C9C94, RED = 0xFF8A3A2A,
                GLOW = 0xFF7AC8FF, GLASS = 0xFF2C3E55;
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);
        // The body sits 10 units up. Child nodes such as dish and glow are added with b as parent
        // so they follow its transform.
        Rig.Node b = r.add("body", 0, 10, 0);
        // Saucer disc — thickness at the rim, recess to the hub
        b.disc(0, -2, 0, 24, 1, PLATE, 1.5F).disc(0, -3, 0, 21, 1, DARK, 1.5F);
        b.disc(0, -1, 0, 24.6F, 1.2F, DARK, 1.5F);         // rivet rim
        b.disc(0, 0.2F, 0, 24, 1, HULL, 1.5F).disc(0, 1.2F, 0, 22, 1, PLATE, 1.5F)
                .disc(0, 2.2F, 0, 18, 1, HULL, 1.5F);
        // Centre hub + top turret
        b.disc(0, 3.2F, 0, 7, 0.8F, DARK, 1.0F);
        b.mat(Rig.Material.GRILLE).cyl(0, 3.6F, 0, 2.8F, 1.4F, DARK)
          .c(-1, 5.4F, -2.6F, 0.5F, 0.5F, 4, DARK).c(1, 5.4F, -2.6F, 0.5F, 0.5F, 4, DARK);
        // Forward mandibles
        for (int side : new int[]{-1, 1}) {
            b.c(side * 8.5F, 0.6F, -29, 7, 3.4F, 14, HULL)
             .c(side * 8.5F, 2.4F, -29, 5, 0.6F, 12, PLATE)
             .c(side * 8.5F, 0.6F, -36.4F, 6, 2.4F, 1, DARK);
        }
        b.c(0, 0.6F, -23, 10, 2.4F, 4, DARK);                 // crossbar between the mandibles
        // Cockpit tube + connector + cockpit window
        b.cylZ(25, 1.2F, -14, 2.8F, 14, HULL).c(22, 1.2F, -2, 5, 3, 6, HULL);
        b.mat(Rig.Material.GLASS).cylZ(25, 1.2F, -16, 2.2F, 2, GLASS);
        // Hull panels and red markings
        b.c(0, 3.4F, 9, 6, 0.4F, 5, DARK).c(-10, 2.4F, 10, 6, 0.4F, 3, RED)
                .c(12, 2.4F, -8, 4, 0.4F, 6, RED).c(-6, 2.4F, -14, 3, 0.4F, 5, RED);
        // Comm dish on a stalk
        r.add("dish", b, -13, 3.4F, 4).c(0, 1, 0, 1, 2, 1, DARK).cyl(0, 2, 0, 3.2F, 0.5F, PLATE)
         .cyl(0, 2.5F, 0, 1, 0.6F, DARK);
        // Idle drive glow — rear arc
        Rig.Node glow = r.add("glow", b, 0, 0.6F, 0);
        // There are eleven glow segments from -45° to +45° in 9° steps. They lie on a 24.2 radius,
        // just outside the 24-wide rim disc. cos is positive over this range, so the arc sits on
        // the +Z side.
        for (int i = -5; i <= 5; i++) {
            double a = Math.toRadians(i * 9);
            glow.g((float) (Math.sin(a) * 24.2F), 0, (float) (Math.cos(a) * 24.2F), 4.4F, 1.8F, 0.8F, GLOW);
        }
        return r;
    }

    // ---------- A-wing: stepped wedge hull, cockpit dome, wingtip engines with fins, side cannons ----------
    public static Rig aWing() {
        int HULL = 0xFFE8E0D8, RED = 0xFFC02020, DARK = 0xFF34363B, GLASS = 0xFF2C3E55;
        Rig r = new Rig();
        Rig.Node b = r.add("body", 0, 6, 0);
        // There are eight slices from z -16 to 8.5. Width grows by 2.2 per slice, from 2 to 17.4,
        // and height shrinks by 0.1 per slice. Slices 0, 3 and 6 are red.
        for (int i = 0; i < 8; i++) {
            float w = 2 + i * 2.2F;
            b.c(0, 0, -16 + i * 3.5F, w, 3 - i * 0.1F, 3.5F, i % 3 == 0 ? RED : HULL);
        }
        // Forward cockpit dome
        b.c(0, 2.6F, -6, 4.4F, 1.6F, 7, HULL).mat(Rig.Material.GLASS)
         .c(0, 3.6F, -6.5F, 3.6F, 1.8F, 5, GLASS);
        // Engines AT the wingtips + swept winglets
        for (int side : new int[]{-1, 1}) {
            b.cylZ(side * 9, 0.4F, 4, 2.8F, 12, DARK).mat(Rig.Material.GRILLE)
             .cylZ(side * 9, 0.4F, 3.4F, 2.3F, 0.6F, DARK)
             .c(side * 9, 5.4F, 12, 0.7F, 7, 5, RED).c(side * 9, -4.2F, 12, 0.7F, 4, 4, RED)
             .c(side * 13.2F, 0, -2, 1.4F, 1.4F, 9, DARK).c(side * 13.2F, 0, -7, 0.8F, 0.8F, 2, DARK);
        }
        return r;
    }

    // ---------- Y-wing: cockpit pod, long neck, cross-bar, twin engine nacelles ----------
    public static Rig yWing() {
        int HULL = 0xFFD8D0B0, YEL = 0xFFC8A020, DARK = 0xFF4A4A48, GLASS = 0xFF2C3E55;
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);
        Rig.Node b = r.add("body", 0, 8, 0);
        b.c(0, 0, -18, 6, 5, 10, HULL).mat(Rig.Material.GLASS)
         .c(0, 3, -18, 4, 2, 6, GLASS).c(0, 0, -24, 4, 3, 3, YEL);            // nose
        b.c(0, 0, -6, 2, 2, 16, DARK);                                       // neck
        b.c(0, 0, 2, 22, 2, 3, HULL);                                        // cross-bar
        for (int side : new int[]{-1, 1}) {
            // Engine nacelles with front rings
            b.c(side * 11, 0, 8, 3.5F, 3.5F, 22, HULL).c(side * 11, 0, -3, 4, 4, 2, YEL);
        }
        // Engine glow
        r.add("glow", b, 0, 0, 19.2F).g(-11, 0, 0, 3, 3, 0.5F, 0xFFFF6A3A)
                .g(11, 0, 0, 3, 3, 0.5F, 0xFFFF6A3A);
        return r;
    }

    // ---------- TIE Interceptor: ball cockpit, side pylons, four angled wing panels ----------
    public static Rig interceptor() {
        int HULL = 0xFF8F949C, PANEL = 0xFF23262C, FRAME = 0xFF60656D;
        Rig r = new Rig();
        Rig.Node b = r.add("ball", 0, 18, 0);
        // Three overlapping boxes, each longer along a different axis, round off the silhouette of
        // the ball cockpit.
        b.c(0, 0, 0, 11, 9, 9, HULL).c(0, 0, 0, 9, 11, 9, HULL).c(0, 0, 0, 9, 9, 11, HULL);
        b.c(0, 0, -5.8F, 6, 6, 0.4F, 0xFF101216);               // cockpit lens
        for (int side : new int[]{-1, 1}) {
            b.c(side * 8, 0, 0, 6, 3, 3, FRAME);
            for (int up : new int[]{-1, 1}) {
                // Each wing panel has its own unnamed node so it can take its own roll. The
                // product side * up makes the four panels splay out symmetrically, at ±0.45 in
                // opposite directions.
                Rig.Node w = r.add(null, b, side * 11, 0, 0);
                w.rz = side * up * 0.45F;
                w.c(side * 1, up * 10, -3, 1, 20, 12, PANEL).c(side * 1.2F, up * 10, -3, 1.2F, 20, 1, FRAME);
            }
        }
        r.add("glow", b, 0, 0, 5.6F).g(0, 0, 0, 3, 3, 0.4F, 0xFFFF4040);
        return r;
    }

    // ---------- N-1 starfighter: sleek boxes, split foils, forward cockpit, dual engine nacelles ----------
    public static Rig n1() {
        int YEL = 0xFFF0C820, CHROME = 0xFFD0D8E0, DARK = 0xFF3A3A3A;
        Rig r = new Rig();
        Rig.Node b = r.add("body", 0, 6, 0);
        b.c(0, 0, -6, 5, 3, 20, YEL).c(0, 0, -19, 3, 2, 8, CHROME).c(0, 2, -6, 3, 2, 6, 0xFF2C3E55)  // canopy at top
                .c(0, 1.5F, 2, 3, 2, 3, 0xFF3060D0);
        for (int side : new int[]{-1, 1}) {
            b.c(side * 6, 0, 2, 3, 3, 18, YEL).c(side * 6, 0, 13, 1, 1, 10, CHROME)      // nacelles + tail spikes
             .c(side * 3.5F, 0, 2, 4, 0.8F, 6, YEL);                                    // split engine foils
        }
        r.add("glow", b, 0, 0, 11.2F).g(-6, 0, 0, 2.5F, 2.5F, 0.5F, 0xFF60A0FF)
                .g(6, 0, 0, 2.5F, 2.5F, 0.5F, 0xFF60A0FF);
        b.c(0, -2, -2, 1, 1, 4, DARK);
        return r;
    }

    // ---------- Slave I (Firespray-31): upright hull, cockpit window, side fins, twin engine glow ----------
    public static Rig slaveOne() {
        int GREEN = 0xFF4E6A3A, RED = 0xFF8A2A1E, DARK = 0xFF2E2E2A;
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);
        Rig.Node b = r.add("body", 0, 2, 0);
        // The two overlapping boxes step the hull edges in, so the hull reads as upright and
        // tapered.
        b.c(0, 12, 0, 14, 22, 8, GREEN).c(0, 12, 0, 10, 26, 8, GREEN)
                .c(0, 24, 0, 8, 4, 7, RED);
        b.c(0, 20, -4.5F, 6, 3, 1, 0xFF2C3E55);
        // Side fins
        for (int side : new int[]{-1, 1}) {
            b.c(side * 10, 8, 0, 6, 1, 14, RED).c(side * 12, 8, 0, 1, 5, 14, DARK);
        }
        // Twin aft engines + glow
        r.add("glow", b, 0, 1, 0).g(-3, 0, 0, 3, 1, 3, 0xFFFF9040).g(3, 0, 0, 3, 1, 3, 0xFFFF9040);
        return r;
    }

    // ---------- Snowspeeder: tapered hull, canopy, side engine pods with gun barrels, rear tube ----------
    public static Rig snowspeeder() {
        int HULL = 0xFFE8E8E0, ORANGE = 0xFFE06A1A, DARK = 0xFF4A4A48, GLASS = 0xFF2C3E55;
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);
        Rig.Node b = r.add("body", 0, 4, 0);
        // Fuselage: wide middle, stepped taper to the nose
        b.c(0, 0, 2, 12, 3.4F, 12, HULL).c(0, -0.2F, -7, 11, 2.6F, 6, HULL).c(0, -0.4F, -12.5F, 9, 1.8F, 5, HULL)
         .c(0, -0.6F, -15.5F, 6, 1.2F, 1.5F, DARK);
        b.c(0, 2.4F, -4, 6.4F, 1.6F, 7, HULL).mat(Rig.Material.GLASS)
         .c(0, 3.2F, -5, 5.6F, 2.0F, 5, GLASS);
        // Side engine pods, intakes, gun barrels and orange stripes
        for (int side : new int[]{-1, 1}) {
            b.cylZ(side * 7.6F, 0.6F, -6, 2.4F, 14, HULL).mat(Rig.Material.GRILLE)
             .cylZ(side * 7.6F, 0.6F, -6.6F, 1.9F, 0.6F, DARK).c(side * 5, 0, -10, 1.2F, 1.2F, 7, DARK)
             .c(side * 3, 1.8F, 4, 3, 0.4F, 6, ORANGE);
        }
        // Rear bar + rear tube
        b.c(0, 0, 8, 12, 2, 2, DARK).cylZ(0, 2.6F, 6, 1, 4, DARK)
         .c(0, 2.6F, 10.5F, 2.4F, 2.4F, 1.2F, DARK);
        // Rear engine glow
        r.add("glow", b, 0, 0, 9.2F).g(-7.6F, 0.6F, 0, 3.4F, 3.4F, 0.5F, 0xFFFF8040)
                .g(7.6F, 0.6F, 0, 3.4F, 3.4F, 0.5F, 0xFFFF8040);
        return r;
    }

    // ---------- Speeder bike: long body, rear engine block, handlebar, forward booms with vanes ----------
    public static Rig speederBike() {
        int HULL = 0xFF7A7A70, DARK = 0xFF26262A, OLIVE = 0xFF5E5E44, METAL = 0xFF9A9CA0;
        Rig r = new Rig();
        Rig.Node b = r.add("body", 0, 9, 0);
        b.c(0, 0, 4, 7, 5, 26, HULL).c(0, -1, 4, 5, 2, 24, OLIVE).c(0, 1.5F, 19, 10, 8, 9, OLIVE)
         .c(0, 1.5F, 19, 8, 6, 10, DARK);
        // Seat + backrest
        b.c(0, 3.5F, 9, 6, 2, 9, DARK).c(0, 5, 13.5F, 6, 3, 1.5F, DARK);
        // Front fairing + handlebar with grips
        b.c(0, 4, -4, 5, 3, 6, HULL).c(0, 5.8F, -6, 12, 1.2F, 1.2F, DARK)
         .c(-6, 5.8F, -6, 1.5F, 1.5F, 2.5F, METAL).c(6, 5.8F, -6, 1.5F, 1.5F, 2.5F, METAL);
        // Centre bottom keel
        b.c(0, -3.2F, -2, 2, 2, 16, DARK);
        // Lower side plates
        b.c(-5, -1.5F, 10.0F, 3.0F, 1.0F, 7.0F, METAL).c(5, -1.5F, 10.0F, 3.0F, 1.0F, 7.0F, METAL);
        // Forward booms ending in steering vanes
        for (int side : new int[]{-1, 1}) {
            // The booms are 32 long and centred at -24, so they run from z -40 to -8. The vanes at
            // z -42 sit just past their tips.
            b.c(side * 2.2F, 0.5F, -24, 1.2F, 1.2F, 32, METAL);
            b.c(side * 3.6F, 0.5F, -42, 1.2F, 9, 8, HULL).c(side * 3.6F, 0.5F, -45.5F, 1.3F, 9, 1, DARK);
        }
        b.c(0, -3.5F, -42, 8, 1.2F, 6, HULL).c(0, 4.5F, -42, 8, 1.2F, 6, HULL);
        r.add("glow", b, 0, 1.5F, 24.2F).g(0, 0, 0, 6, 4, 0.4F, 0xFFFF6A3A);
        return r;
    }

    // ---------- Podracer: twin engine pods joined by binders, cables, cockpit tub ----------
    public static Rig podracer() {
        int ENGINE = 0xFF8E9298, DARK = 0xFF2E3034, ORANGE = 0xFFD87A2A, CREAM = 0xFFE8DCC0,
                CABLE = 0xFF505458, BINDER = 0xFF9AD8FF, FLAME = 0xFFFF8A3A;
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);
        Rig.Node b = r.add("body", 0, 8, 0);
        // Engine pods — the podracer identity: banded cylinders, cooling trim, dark intakes, hot throats
        for (int side : new int[]{-1, 1}) {
            // Both pods, the cables and the flames are mirrored about x = 0 using side = ±1.
            float x = side * 9;
            b.cylZ(x, 0, -44, 4.2F, 30, ENGINE).cylZ(x, 0, -46, 4.8F, 3, DARK)
             .cylZ(x, 0, -40, 4.5F, 1.2F, CREAM).cylZ(x, 0, -24, 4.5F, 1.2F, CREAM)
             .c(x, 5.2F, -32, 1.2F, 2.5F, 12, DARK)
             .c(x + side * 3.5F, 0, -16, 1, 5, 4, ENGINE)
             .c(x - side * 3.5F, 0, -16, 1, 5, 4, ENGINE)   // fins at the rear of the pod
             .c(x, 0, -45.5F, 2.5F, 2.5F, 1, 0xFF151515);
            b.c(side * 5.5F, 0, -6, 0.6F, 0.6F, 20, CABLE);
        }
        // Energy binders between the pods + engine flames
        Rig.Node glow = r.add("glow", b, 0, 0, 0);
        // The binders are 14 wide and sit on the glow node, so they blink together with the engine
        // flames.
        glow.g(0, 3.5F, -38, 14, 0.8F, 0.8F, BINDER).g(0, -3.5F, -38, 14, 0.8F, 0.8F, BINDER);
        glow.g(-9, 0, -14, 3, 3, 0.4F, FLAME).g(9, 0, -14, 3, 3, 0.4F, FLAME);
        // Pilot cockpit: tub, windscreen, skirt, dash, side panels
        b.c(0, 0, 6, 7, 5, 10, ORANGE).c(0, 2.8F, 4, 5, 1.2F, 5, 0xFF2C3E55)
         .c(0, -1.5F, 6, 7.4F, 1.5F, 10.4F, DARK).c(0, 0, 11.5F, 5, 4, 1, CREAM)   // dash
         .c(-4, 0, 6, 1, 3, 6, CREAM).c(4, 0, 6, 1, 3, 6, CREAM);      // side panels
        return r;
    }
}
