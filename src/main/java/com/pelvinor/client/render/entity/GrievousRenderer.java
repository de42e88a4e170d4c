/*
 * Draws the four-armed Grievous entity with a hand-built rig of coloured cubes instead of a
 * texture-mapped model. model builds the node tree once: legs with shins, a body carrying neck,
 * head and four two-part arms. Each frame, render resets the shared rig, sets joint angles from
 * walk, head look, spin state and attack progress, and draws it. It then replays the same shoulder
 * and forearm transforms on the pose stack, so held items land on the matching hand. Rig units are
 * sixteenths of a block, so offsets in the item path are divided by 16.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.GrievousEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.entity.ItemRenderer;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.item.ItemDisplayContext;
import net.minecraft.world.item.ItemStack;

public class GrievousRenderer extends EntityRenderer<GrievousEntity> {
    private static final int BONE = 0xFFE8E2D2;  // endoframe
    private static final int BONE2 = 0xFFCFC7B4; // shaded bone
    private static final int METAL = 0xFF72757C; // cyber collars
    private static final int DARK = 0xFF26282C;  // joints
    private static final int GUT = 0xFF56603E;   // organs
    private static final int EYE = 0xFFF0C818;
    private static final int CAPE = 0xFF3C3834;
    private static final int SOCKET = 0xFF14100C;

    /**
     * Built once per renderer and mutated on every frame, so every angle must be rewritten after
     * reset before drawing.
     */
    private final Rig rig;
    private final ItemRenderer items;

    // arm idx 0-1 upper, 2-3 lower; lefts are 0 (upper) / 2 (lower)
    private static final String[] ARMS = {"armUL", "armUR", "armLL", "armLR"};
    /**
     * Pivot offsets of each arm from the body node, in rig units, in ARMS order: the upper pair at
     * ±6.5 wide and height 17, the lower pair narrower and lower at ±5 and 13.5.
     */
    private static final float[][] SHOULDERS = {{-6.5f, 17f}, {6.5f, 17f}, {-5f, 13.5f}, {5f, 13.5f}};
    /**
     * UPPER is both the upper-arm cube length and the forearm pivot offset; the item path at 329
     * reuses it, so changing it keeps held items aligned.
     */
    private static final float UPPER = 8f, FORE = 9f;

    public GrievousRenderer(EntityRendererProvider.Context ctx) {
        super(ctx);
        this.rig = model();
        this.items = ctx.getItemRenderer();
        this.shadowRadius = 0.6f;
    }

    /**
     * Static and free of entity state; a child is attached by passing its parent to add, so it
     * inherits the parent's rotation.
     */
    public static Rig model() {
        Rig rig = new Rig();
        // side -1 builds the left leg and +1 the right, with pivots at x = ∓3 and hip height 24.
        for (int side : new int[]{-1, 1}) {
            Rig.Node leg = rig.add(side < 0 ? "legL" : "legR", 3f * side, 24f, 0f);
            // leg: metal frame, bone plate and dark knee joint
            leg.cube(-1.1f, -12f, -1.1f, 1.1f, 0f, 1.1f, METAL)                 // frame
               .cube(-1.9f, -10f, -2.1f, 1.9f, -2f, 1.6f, BONE)                 // white plate
               .cube(-2.1f, -12.5f, -2.1f, 2.1f, -10.5f, 2.1f, DARK);           // knee joint
            // The shin pivots at the bottom of the leg cube (y -12), so it bends at the knee.
            Rig.Node shin = rig.add(side < 0 ? "shinL" : "shinR", leg, 0f, -12f, 0f);
            shin.cube(-0.9f, -12f, -0.9f, 0.9f, 0f, 0.9f, METAL)
                .cube(-1.5f, -9f, -1.8f, 1.5f, -1f, 1.2f, BONE2);
            // foot with three toe blades
            shin.cube(-2.2f, -13f, -4.8f, 2.2f, -11.5f, 1.8f, DARK);
            // Three blades centred at x -1.5, 0 and 1.5, each 0.7 wide, reaching forward to z
            // -6.2.
            for (int t = -1; t <= 1; t++) {
                shin.cube(t * 1.5f - 0.35f, -13f, -6.2f, t * 1.5f + 0.35f, -12f, -4.8f, BONE2);
            }
        }
        Rig.Node body = rig.add("body", 0f, 24f, 0f);
        body.cube(-4f, 0f, -2.5f, 4f, 3f, 2.5f, BONE)                 // lower torso
            .cube(-2.6f, 3f, -2.4f, 2.6f, 8f, 1.6f, GUT)              // organ core
            .cube(-2.2f, 3.5f, -2.7f, 2.2f, 7.5f, -2.3f, 0xFF6A7448)  // front plate
            .cube(-5f, 8f, -3f, 5f, 18f, 3f, BONE)                    // torso frame
            .cube(-4f, 8f, -3.3f, 4f, 12f, -3f, BONE2);               // abdomen plate
        // Three rib plates spaced 1.8 apart, starting at y 12.5, 14.3 and 16.1.
        for (int k = 0; k < 3; k++) {
            body.cube(-4.6f, 12.5f + k * 1.8f, -3.4f, 4.6f, 13.2f + k * 1.8f, -3.05f, BONE2);
        }
        body.cube(-6.5f, 16f, -3f, -4.5f, 19f, 3f, BONE)              // shoulder cyber collars
            .cube(4.5f, 16f, -3f, 6.5f, 19f, 3f, BONE);
        // the tapered cloak: shoulders -> hem
        body.cube(-6.5f, 18f, 2.4f, 6.5f, 24f, 3.4f, CAPE)
            .cube(-6.5f, 18f, -1.5f, -5.5f, 24f, 3.4f, CAPE)
            .cube(5.5f, 18f, -1.5f, 6.5f, 24f, 3.4f, CAPE)
            .cube(-6f, -18f, 3.2f, 6f, 18f, 4.1f, CAPE)               // hem skirt
            .cube(-6f, -20f, 3.4f, -2f, -18f, 4.1f, CAPE)             // hem points
            .cube(1f, -21f, 3.4f, 5f, -18f, 4.1f, CAPE);
        // The neck sits at the torso top (18), and the head sits on the neck's 2.5-unit collar
        // cube.
        Rig.Node neck = rig.add("neck", body, 0f, 18f, -0.5f);
        neck.cube(-1f, 0f, -1f, 1f, 2.5f, 1f, METAL);                 // collar lines
        Rig.Node head = rig.add("head", neck, 0f, 2.5f, -0.5f);
        // vertical skull slab; face at -z (the renderer spins -z to world +z / forward)
        head.cube(-2.4f, 0f, -2.9f, 2.4f, 9f, 2.6f, BONE)             // wide cranial plates
            .cube(-2f, 9f, -2.5f, 2f, 10.5f, 2.2f, BONE)              // dome
            .cube(-2.6f, 5f, -3.2f, 2.6f, 6f, -2.8f, BONE2)           // brow/cheek ring
            .cube(-2.1f, 5.9f, -3.1f, -0.5f, 7.6f, -2.85f, SOCKET)    // left eye socket
            .cube(0.5f, 5.9f, -3.1f, 2.1f, 7.6f, -2.85f, SOCKET)      // right eye socket
            .g(-1.3f, 6.7f, -3.15f, 0.7f, 0.6f, 0.15f, EYE)
            .g(1.3f, 6.7f, -3.15f, 0.7f, 0.6f, 0.15f, EYE)
            .cube(-1.7f, 0.5f, -3.3f, 1.7f, 5f, -2.85f, BONE2)        // jaw mass
            .cube(-1.2f, 1f, -3.4f, -0.8f, 4f, -3.25f, SOCKET)        // jaw gaps
            .cube(-0.2f, 1f, -3.4f, 0.2f, 4f, -3.25f, SOCKET)
            .cube(0.8f, 1f, -3.4f, 1.2f, 4f, -3.25f, SOCKET)
            .cube(-2.8f, 2f, -2f, -2.4f, 7f, 1.5f, BONE2)             // cheek plates
            .cube(2.4f, 2f, -2f, 2.8f, 7f, 1.5f, BONE2);
        // four arms: metal bone inside, bone-white plates out
        for (int i = 0; i < 4; i++) {
            // Arms hang off the body, so they follow its lean; each forearm pivots at the bottom
            // of its upper arm.
            Rig.Node upper = rig.add(ARMS[i], body, SHOULDERS[i][0], SHOULDERS[i][1], 0f);
            upper.cube(-0.9f, -8f, -0.9f, 0.9f, 0f, 0.9f, METAL)
                 .cube(-1.3f, -3f, -1.3f, 1.3f, 0.5f, 1.3f, BONE2);       // shoulder joint
            Rig.Node fore = rig.add(ARMS[i] + "f", upper, 0f, -UPPER, 0f);
            fore.cube(-0.75f, -9f, -0.75f, 0.75f, 0f, 0.75f, METAL)
                .cube(-1.2f, -6f, -1.2f, 1.2f, -2f, 1.2f, BONE)            // white forearm
                .cube(-1.1f, -10.8f, -1.1f, 1.1f, -9f, 1.1f, DARK);        // wrist joint
        }
        return rig;
    }

    @Override
    public void render(GrievousEntity g, float yaw, float pt, PoseStack pose, MultiBufferSource buffers, int light) {
        pose.pushPose();
        // Everything up to the matching pop, held items included, is drawn at 72% size.
        pose.scale(0.72f, 0.72f, 0.72f);
        // Interpolates body yaw between ticks with angle wrapping; subtracting it from 180 turns
        // the rig's -z face to the entity's facing.
        pose.mulPose(Axis.YP.rotationDegrees(180f - Mth.rotLerp(pt, g.yBodyRotO, g.yBodyRot)));
        RigAnim.body(pose, g, pt, true);

        float t = g.tickCount + pt;
        float swing = g.walkAnimation.position(pt);
        float amt = Math.min(1f, g.walkAnimation.speed(pt));
        // The stance branch never writes a.ry and the spin branch never writes a.rx, so those
        // angles depend on this reset to drop the previous frame's values.
        rig.reset();
        // walk cycle on the legs
        float step = Mth.cos(swing * 0.6f) * 0.7f * amt;
        rig.get("legL").rx = 0.12f + step;
        rig.get("legR").rx = 0.12f - step;
        rig.get("shinL").rx = -0.2f - Math.max(0f, step);
        rig.get("shinR").rx = -0.2f - Math.max(0f, -step);
        rig.get("body").rx = -0.15f; // forward lean
        rig.get("neck").rx = 0.1f;
        // head turns toward the look direction, up to 40° off the body axis
        float headYaw = Mth.rotLerp(pt, g.yHeadRotO, g.yHeadRot) - Mth.rotLerp(pt, g.yBodyRotO, g.yBodyRot);
        // Example: a head yaw 50° right of the body negates to -50, clamps to -40, and becomes
        // about -0.70 rad.
        rig.get("head").ry = (float) Math.toRadians(Mth.clamp(-headYaw, -40f, 40f));

        boolean spin = g.spinTicks() > 0;
        float atk = g.getAttackAnim(pt);
        for (int i = 0; i < 4; i++) {
            Rig.Node a = rig.get(ARMS[i]), f = rig.get(ARMS[i] + "f");
            int side = (i % 2 == 0) ? -1 : 1;
            if (spin) {
                // spin attack: arms held out sideways and whirling
                a.rz = side * 1.45f;
                // The whirl angle grows by 1.3 rad per tick, with no wrap; the upper pair spins
                // opposite to the lower pair.
                a.ry = (i < 2 ? 1 : -1) * t * 1.3f;
                f.rx = 0.2f;
            } else {
                // guarded stance; left arms swing harder on attack
                a.rx = 0.45f + (i < 2 ? 0.25f : 0f) + Mth.sin(t * 0.12f + i) * 0.12f
                       + atk * (i % 2 == 0 ? 1.3f : 0.7f);
                // The lower pair splays 0.2 rad wider than the upper pair.
                a.rz = side * (0.25f + (i >= 2 ? 0.2f : 0f));
                f.rx = 0.9f + Mth.sin(t * 0.1f + i * 1.7f) * 0.15f;
            }
        }
        // Uses the hurt overlay row 3 for the red damage tint while hurtTime is positive, and row
        // 10 for no tint.
        rig.render(pose, buffers, light, OverlayTexture.pack(0, g.hurtTime > 0 ? 3 : 10));

        // held items follow the shoulder and forearm rotations
        ItemStack[] held = {g.getOffhandItem(), g.getMainHandItem(), g.lowerLeft, g.lowerRight};
        for (int i = 0; i < 4; i++) {
            if (held[i].isEmpty()) continue;
            Rig.Node a = rig.get(ARMS[i]), f = rig.get(ARMS[i] + "f");
            pose.pushPose();
            // 1.5 blocks is the body pivot of 24 rig units divided by 16.
            pose.translate(0f, 1.5f, 0f); // match the body node's pivot and lean
            pose.mulPose(Axis.XP.rotation(-0.15f));
            pose.translate(SHOULDERS[i][0] / 16f, SHOULDERS[i][1] / 16f, 0f);
            // Rebuilds the arm chain: shoulder offset, upper-arm rotations, UPPER/16 = 0.5 block
            // down to the forearm pivot, then the forearm bend.
            pose.mulPose(Axis.ZP.rotation(a.rz));
            pose.mulPose(Axis.YP.rotation(a.ry));
            pose.mulPose(Axis.XP.rotation(a.rx));
            pose.translate(0f, -UPPER / 16f, 0f);
            pose.mulPose(Axis.XP.rotation(f.rx));
            // 0.625 block is 10 rig units along the forearm, inside the wrist joint cube that
            // spans -9 to -10.8.
            pose.translate(0f, -0.625f, 0f);
            // turn the item to point along the forearm
            pose.mulPose(Axis.XP.rotationDegrees(-90f));
            pose.scale(1.35f, 1.35f, 1.35f);
            // Adding i to the entity id gives each arm's item its own seed.
            items.renderStatic(held[i], ItemDisplayContext.NONE, light,
                    OverlayTexture.NO_OVERLAY, pose, buffers, g.level(), g.getId() + i);
            pose.popPose();
        }
        pose.popPose();
        // Called after the pop, so the base renderer draws with the unscaled, unrotated pose.
        super.render(g, yaw, pt, pose, buffers, light);
    }

    @Override
    public ResourceLocation getTextureLocation(GrievousEntity g) {
        // Part colours come from the ARGB value given to each cube; this only supplies the rig's
        // shared texture.
        return Rig.WHITE;
    }
}
