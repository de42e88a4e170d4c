package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.CockpitRenderer;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.RepublicStarfighterEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;

/**
 * Republic starfighter: a long hull with canopy, four wings carrying engines
 * and wingtip cannons that spread apart in flight, and landing gear that is
 * hidden once the wings are open. The pilot's own view draws the cockpit instead.
 */
public class RepublicStarfighterRenderer extends EntityRenderer<RepublicStarfighterEntity> {

    private static final int HULL = 0xFFE6E8EB, HULL2 = 0xFFC9CCD1, RED = 0xFFC8342C,
            DARK = 0xFF34363B, GLASS = 0xFF2C3E55;
    /**
     * One rig is shared by every starfighter this renderer draws, so all per-frame state is set
     * again before rendering.
     */
    private final Rig rig;
    /**
     * Wing spread from 0 (closed) to 1 (open); it is a renderer field, so all starfighters share
     * one eased value.
     */
    private float foil;
    static final float SCALE = 1.7f;

    public RepublicStarfighterRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.shadowRadius = 2.6f;
        this.rig = model();
    }

    public static Rig model() {
        // The material set here applies to every part added afterwards until a later mat call
        // switches it.
        Rig r = new Rig().material(Rig.Material.PLATE_WORN);

        Rig.Node body = r.add("body", 0, 10, 0);
        // --- fuselage ---
        body.cube(-4f, -3f, -8f, 4f, 4f, 14f, HULL)                 // rear hull
                .cube(-3.4f, -2.6f, -20f, 3.4f, 3f, -8f, HULL)      // mid hull
                .cube(-2.6f, -2.2f, -30f, 2.6f, 2.2f, -20f, HULL2)  // forward hull
                .cube(-1.6f, -1.5f, -36f, 1.6f, 1.3f, -30f, HULL2)  // nose cone
                .cube(-2.7f, 1.6f, -30f, 2.7f, 2.3f, -27.5f, RED)   // red nose stripe
                .cube(-3.5f, -0.5f, -19f, 3.5f, 0.5f, -10f, DARK)   // panel seam
                .cube(-4.1f, 0f, -2f, 4.1f, 1.5f, 6f, RED)          // red stripe
                .cube(-2.8f, 4f, -11f, 2.8f, 6.6f, -3f, DARK)       // canopy frame
                .mat(Rig.Material.GLASS)
                .cube(-2.4f, 4.2f, -10.6f, 2.4f, 6.8f, -3.4f, GLASS) // canopy glass
                .cube(-3.2f, 4f, -3f, 3.2f, 7.2f, -1f, DARK)        // canopy rear frame
                .cube(-2.5f, 4f, 1f, 2.5f, 6f, 8f, HULL2);          // rear spine
        // droid dome behind the canopy
        body.dome(0, 6, 4.5f, 2.2f, 0xFFD0D4DA, 3).cube(-1.2f, 7.4f, 2.1f, 1.2f, 8.1f, 2.6f, 0xFF1E54C8);

        for (int i = 0; i < 4; i++) {                              // four wings
            // The four wings are i=0 upper left, 1 upper right, 2 lower left, 3 lower right.
            int side = (i % 2 == 0) ? -1 : 1, vert = (i < 2) ? 1 : -1;
            Rig.Node w = r.add("wing" + i, body, 3.5f * side, 0.5f * vert, 6f);
            // Each wing panel runs 26 units outward from its hinge, towards the side it belongs
            // to.
            float x0 = side < 0 ? -26f : 0f, x1 = side < 0 ? 0f : 26f;
            w.cube(x0, -0.6f, -6f, x1, 0.6f, 5f, HULL)              // wing panel
                    .cube(side < 0 ? -26f : 18f, -0.6f, 5f, side < 0 ? -18f : 26f, 0.6f, 6f, HULL2) // trailing edge
                    .cube(side < 0 ? -21f : 9f, -0.7f, -4f, side < 0 ? -9f : 21f, 0.7f, 1f, RED);  // stripe
            float gx = 5.5f * side, gy = 2.4f * vert;              // engine
            w.cylZ(gx, gy, -7f, 2.7f, 15f, HULL2)
                    .mat(Rig.Material.GRILLE).cylZ(gx, gy, -8f, 2.2f, 1f, DARK)
                    .cylZ(gx, gy, 8f, 2.1f, 0.6f, DARK);
            w.glowZ(gx, gy, 8.4f, 1.7f, 0.5f, 0xFFFF6A3A);          // exhaust glow
            float cx = 26.2f * side;                                // wingtip cannon
            w.cylZ(cx, 0f, -4f, 1.2f, 8f, HULL2)
                    .cylZ(cx, 0f, -25f, 0.55f, 21f, DARK)
                    .cylZ(cx, 0f, -28f, 0.95f, 3f, DARK);
            w.glowZ(cx, 0, -28.4f, 0.45f, 0.4f, 0xFFFF3030);        // muzzle glow
        }
        // --- landing gear: hidden once the wings open ---
        r.add("gearF", body, 0, -3, -18f).cube(-0.5f, -6, -0.5f, 0.5f, 0, 0.5f, DARK);
        r.add("gearL", body, -3, -3, 8f).cube(-0.5f, -6, -0.5f, 0.5f, 0, 0.5f, DARK);
        r.add("gearR", body, 3, -3, 8f).cube(-0.5f, -6, -0.5f, 0.5f, 0, 0.5f, DARK);
        return r;
    }

    @Override
    public void render(RepublicStarfighterEntity e, float yaw, float pt, PoseStack pose, MultiBufferSource buf, int light) {
        // In the pilot's own view only the cockpit draws; the outer hull is skipped so it does not
        // block the camera.
        if (CraftRenderer.pilotView(e)) {
            CockpitRenderer.render(e, pt, pose, buf, light);
            super.render(e, yaw, pt, pose, buf, light);
            return;
        }
        pose.pushPose();
        float y = Mth.rotLerp(pt, e.yRotO, e.getYRot()), p = Mth.lerp(pt, e.xRotO, e.getXRot());
        // face the hull along the entity's yaw, then pitch it
        pose.mulPose(Axis.YP.rotationDegrees(180f - y));
        RigAnim.body(pose, e, pt, false);
        // Pitch is applied after the yaw turn so the hull noses up or down about its own side
        // axis.
        pose.mulPose(Axis.XP.rotationDegrees(-p));
        pose.scale(SCALE, SCALE, SCALE);

        // ease the wing spread towards open while flying, closed otherwise
        boolean flying = e.getControllingPassenger() != null && !e.onGround();
        // Each frame closes 8% of the gap to the target, so the spread eases in and out without a
        // fixed duration; it depends on frame rate, not ticks.
        foil += (((flying ? 1f : 0f) - foil) * 0.08f);

        rig.reset();
        for (int i = 0; i < 4; i++) {
            int side = (i % 2 == 0) ? -1 : 1, vert = (i < 2) ? 1 : -1;
            // side*vert is -1 for upper left and lower right and +1 for the others, so diagonal
            // wings rotate oppositely and the wings open into an X, up to 0.22 rad each.
            rig.get("wing" + i).rz = (side * vert) * (-0.22f) * foil; // wings spread apart
        }
        // The gear disappears once the wings are past half open.
        for (String g : new String[]{"gearF", "gearL", "gearR"}) rig.get(g).visible = foil < 0.5f;
        // Bank follows the yaw change since the last tick, times 3, clamped to 35 degrees either
        // way; with no pilot the hull sits level.
        float bank = (e.getControllingPassenger() != null)
                ? Mth.clamp(Mth.wrapDegrees(e.getYRot() - e.yRotO) * 3f, -35f, 35f) : 0f;
        rig.get("body").rz = (float) Math.toRadians(bank);

        // Tint is static and shared by all rigs, so it is put back to -1 right after this draw to
        // keep other models untinted.
        Rig.tint = e.paint();
        rig.render(pose, buf, light, OverlayTexture.pack(0, e.hurtTime > 0 ? 3 : 10));
        Rig.tint = -1;
        pose.popPose();
        super.render(e, yaw, pt, pose, buf, light);
    }

    @Override
    public ResourceLocation getTextureLocation(RepublicStarfighterEntity e) {
        return Rig.WHITE;
    }
}
