/*
 * Builds and poses the block-model renderers for ten creature entities. Each nested renderer
 * builds one Rig in its constructor through its static model(). For every entity drawn, the shared
 * Base.render turns the pose stack to the interpolated body yaw and calls rig.reset(). It then
 * lets the subclass's pose write per-node values from tick time, walk position, capped walk speed
 * and entity flags, and finally draws the rig with a hurt-dependent overlay. Nodes are fetched by
 * the string names given in model(), so every name used in pose must match one added there. One
 * Rig is shared by all entities a renderer draws, so each draw depends on the reset-then-pose
 * order that comes just before it.
 */
package com.pelvinor.client.render.entity;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.client.render.rig.Rig;
import com.pelvinor.client.render.rig.RigAnim;
import com.pelvinor.entity.ArenaBeastEntity;
import com.pelvinor.entity.BanthaEntity;
import com.pelvinor.entity.DroidekaEntity;
import com.pelvinor.entity.FathierEntity;
import com.pelvinor.entity.RancorEntity;
import com.pelvinor.entity.TauntaunEntity;
import com.pelvinor.entity.VaractylEntity;
import com.pelvinor.entity.WampaEntity;

import net.minecraft.client.renderer.MultiBufferSource;
import net.minecraft.client.renderer.entity.EntityRenderer;
import net.minecraft.client.renderer.entity.EntityRendererProvider;
import net.minecraft.client.renderer.texture.OverlayTexture;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.util.Mth;
import net.minecraft.world.entity.Mob;

/**
 * Rigged renderers for the creature entities. Each animal is a {@link Rig}
 * tree (pivots at joints), posed every frame from entity state such as
 * walk cycle, attack animation and hurt time.
 */
public final class BeastRenderers {

    /**
     * Only a holder for the nested renderer classes; the private constructor keeps it from being
     * instantiated.
     */
    private BeastRenderers() {}

    /**
     * Common draw pipeline for every beast: the subclass supplies the shadow size and a built Rig,
     * and render runs reset, pose and draw in that order.
     */
    abstract static class Base<T extends Mob> extends EntityRenderer<T> {
        /**
         * One Rig per renderer instance, reused for every entity of that type. pose changes its
         * nodes in place each frame, so between draws it holds the values from the last entity
         * drawn.
         */
        final Rig rig;

        Base(EntityRendererProvider.Context ctx, float shadow, Rig rig) {
            super(ctx);
            // shadowRadius is the inherited EntityRenderer shadow size. Across this class the
            // values range from 0.6 for the droideka to 2.0 for the rancor.
            this.shadowRadius = shadow;
            this.rig = rig;
        }

        /**
         * t is tickCount plus the partial tick, so idle sine terms advance smoothly between ticks.
         * swing is the walk animation position, amt is walk speed capped at 1, and pt is passed on
         * to getAttackAnim. Implementations only write node values; drawing happens after they
         * return.
         */
        abstract void pose(T e, float t, float swing, float amt, float pt);

        @Override
        public void render(T e, float entityYaw, float pt, PoseStack pose,
                           MultiBufferSource buf, int light) {
            // The push here is matched by the pop before super.render, so the yaw and body
            // transforms stay off the name tag and off anything drawn after this entity.
            pose.pushPose();
            // rotLerp blends the previous and current body yaw, taking the short way across the
            // ±180 wrap. Subtracting from 180 turns the rig, whose heads are built toward −z, to
            // face the way the entity faces.
            pose.mulPose(Axis.YP.rotationDegrees(
                    180f - Mth.rotLerp(pt, e.yBodyRotO, e.yBodyRot)));
            // The last argument is false only for droidekas; every other beast passes true.
            RigAnim.body(pose, e, pt, !(e instanceof DroidekaEntity));
            // Must run before pose so the subclass writes onto a freshly reset rig rather than
            // onto the previous entity's values.
            rig.reset();
            // The speed cap keeps amt at or below 1, for example 1.4 becomes 1. At speed 0, every
            // term a pose multiplies by amt drops out, leaving only the idle and attack terms.
            pose(e, e.tickCount + pt, e.walkAnimation.position(pt),
                    Math.min(1f, e.walkAnimation.speed(pt)), pt);
            // The v coordinate of OverlayTexture.pack picks the overlay row. 3 while hurtTime is
            // counting down gives the red hurt flash, and 10 gives the untinted row, matching
            // vanilla mob renderers.
            rig.render(pose, buf, light, OverlayTexture.pack(
                    0, e.hurtTime > 0 ? 3 : 10));
            pose.popPose();
            // Runs after popPose, so vanilla extras such as the name tag are drawn in the
            // unrotated entity frame.
            super.render(e, entityYaw, pt, pose, buf, light);
        }

        @Override
        public ResourceLocation getTextureLocation(T e) {
            // Every beast returns the same texture; their colours come from the int constants
            // passed to each cube call.
            return Rig.WHITE;
        }
    }

    // ==================== RANCOR ====================

    public static class Rancor extends Base<RancorEntity> {

        /**
         * Colour constants passed to the cube and g calls in model(); each tone is reused on
         * several body parts.
         */
        static final int SKIN = 0xFF6E5C44, SKIN2 = 0xFF5E4E3A,
                DARK = 0xFF43372A, BELLY = 0xFF8C7A5E,
                WART = 0xFF3A2F24, CLAW = 0xFFDCD2B8, MOUTH = 0xFF4A1E18,
                TOOTH = 0xFFF0E8D0, EYE = 0xFFD8A020;

        public Rancor(EntityRendererProvider.Context ctx) { super(ctx, 2.0f, model()); }

        /** Walker pose: knees bend backward, heavy arms,
         *  enormous boxy head with a hinged lower jaw. */
        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.HIDE);
            // s is −1 for the left chain and 1 for the right. Only the pivot x is multiplied by s,
            // and the cube extents are symmetric about x 0, so the two legs mirror.
            for (int s : new int[]{-1, 1}) {
                // The thigh pivots at hip height 26, 9 units to the side and 4 back in z. Its
                // boxes hang from 0 down to −13.
                Rig.Node l = r.add(s < 0 ? "legL" : "legR", 9 * s, 26, 4);
                l.cube(-5.5f, -13, -5, 5.5f, 0, 6, SKIN)
                        .cube(-6, -9, -5.5f, 6, -3, 6.5f, SKIN2)
                        .cube(-4.5f, -13, -5.4f, 4.5f, -10, 5.4f, DARK);
                // The shin is a child of the thigh, pivoted at −13 (the bottom of the thigh box).
                // It turns about the knee and also carries the thigh's motion.
                Rig.Node shin = r.add(s < 0 ? "shinL" : "shinR", l, 0, -13, 0);
                shin.cube(-4.5f, -13, -4, 4.5f, 0, 4.5f, SKIN)
                        .cube(-5, -13, -8, 5, -10, 5, SKIN2);
                // t from −1 to 1 gives three claws centred at x −3, 0 and 3, each 2 wide, reaching
                // forward to z −11.
                for (int t = -1; t <= 1; t++) {
                    shin.cube(t * 3 - 1, -13.5f, -11, t * 3 + 1, -11.5f, -7, CLAW);
                }
            }
            // The body is a root node at the same hip pivot, not the legs' parent, so changing
            // body rx in pose leaves the legs where they are.
            Rig.Node body = r.add("body", 0, 26, 4);
            body.cube(-13, 0, -9, 13, 14, 11, SKIN)
                    .cube(-11, 1, -10, 11, 13, -9, BELLY)
                    .cube(-15, 12, -12, 15, 30, 10, SKIN)          // barrel
                    .cube(-12, 12, -13, 12, 26, -12, BELLY)
                    .cube(-13, 28, -14, 13, 40, 6, SKIN)           // chest bulk
                    .cube(-11, 38, -12, 11, 44, 4, SKIN2);
            // The bands repeat every 3.3 units: i=0 spans y 3.0–3.8 and i=3 spans y 12.9–13.7,
            // each a thin slab just in front of the belly.
            for (int i = 0; i < 4; i++) {                          // belly bands
                body.cube(-12.5f, 3 + i * 3.3f, -10.3f, 12.5f, 3.8f + i * 3.3f, -9.8f, DARK);
            }
            // Each ridge block rises 2 and shifts 2.2 toward −z. i=0 spans z 4..6 and i=6 spans z
            // −9.2..−7.2, so the ridge arcs forward over the chest.
            for (int i = 0; i < 7; i++) {                          // spine ridge
                body.cube(-1, 30 + i * 2, 4 - i * 2.2f, 1, 33 + i * 2, 6 - i * 2.2f, WART);
            }
            // Each row is a wart's centre x, centre y and front z.
            int[][] w = {{-9, 20, 10}, {7, 24, 10}, {-5, 34, 6}, {10, 33, 5},
                    {-12, 16, 6}, {3, 8, 11}, {-7, 5, 11}, {11, 10, 9}};
            for (int[] v : w) {
                // Each wart is a 2.4-unit square 0.8 deep. For example, {-9, 20, 10} gives x
                // −10.2..−7.8, y 18.8..21.2 and z 10..10.8.
                body.cube(v[0] - 1.2f, v[1] - 1.2f, v[2], v[0] + 1.2f, v[1] + 1.2f, v[2] + 0.8f, WART);
            }
            // Head hangs below the shoulders
            Rig.Node head = r.add("head", body, 0, 38, -14);
            // The head is a child of the body at y 38, z −14, so the body's rx carries the head
            // and jaw with it.
            head.cube(-8, -3, -12, 8, 7, 2, SKIN)
                    .cube(-9, 5, -11, 9, 8, 0, SKIN2)     // heavy brow
                    .cube(-7, 7, -9, 7, 9, -2, DARK)
                    .cube(-6, -2, -13, 6, 3, -11.5f, SKIN2) // snout
                    .cube(-5.5f, 3.8f, -12.2f, -2.5f, 5.6f, -11.8f, WART)
                    .cube(2.5f, 3.8f, -12.2f, 5.5f, 5.6f, -11.8f, WART)
                    .g(-4, 4.7f, -12.4f, 1.4f, 1, 0.3f, EYE)
                    .g(4, 4.7f, -12.4f, 1.4f, 1, 0.3f, EYE)
                    .cube(-2, 1, -13.3f, -1, 2, -12.9f, WART)    // nostrils
                    .cube(1, 1, -13.3f, 2, 2, -12.9f, WART)
                    .cube(-8.5f, -4, -12.5f, -6.5f, 2, -10.5f, CLAW)  // ears
                    .cube(6.5f, -4, -12.5f, 8.5f, 2, -10.5f, CLAW);
            // t from −3 to 3 gives seven teeth 0.8 wide, with centres spaced 1.6 apart from −4.8
            // to 4.8. The lower jaw loop below repeats the same spacing.
            for (int t = -3; t <= 3; t++) {                        // upper teeth
                head.cube(t * 1.6f - 0.4f, -3, -12.6f, t * 1.6f + 0.4f, -1.2f, -11.6f, TOOTH);
            }
            // The jaw pivots off the head at y −3, z −2, the back of the mouth. Its rx is what
            // opens the maw in pose.
            Rig.Node jaw = r.add("jaw", head, 0, -3, -2);
            jaw.cube(-7, -4, -10, 7, 0, 0, SKIN2)
                    .cube(-6, -0.5f, -9.5f, 6, 0.2f, -1, MOUTH);   // yawning maw
            for (int t = -3; t <= 3; t++) {
                jaw.cube(t * 1.6f - 0.4f, 0, -9.8f, t * 1.6f + 0.4f, 1.8f, -8.8f, TOOTH);
            }
            // The arms are children of the body at the shoulders (±16, 36, −6), so they follow the
            // body's rx as well as their own.
            for (int s : new int[]{-1, 1}) {
                Rig.Node arm = r.add(s < 0 ? "armL" : "armR", body, 16 * s, 36, -6);
                arm.cube(-5.5f, -22, -5.5f, 5.5f, 3, 5.5f, SKIN)
                        .cube(-6, -12, -6, 6, -4, 6, SKIN2)
                        .cube(-6.5f, 0, -6, 6.5f, 4, 6, DARK); // shoulder mass
                // The forearm pivots at −22, the bottom of the upper arm box, acting as the elbow.
                Rig.Node f = r.add(s < 0 ? "foreL" : "foreR", arm, 0, -22, 0);
                f.cube(-4.5f, -20, -4.5f, 4.5f, 0, 4.5f, SKIN)
                        .cube(-5, -8, -5, 5, -3, 5, SKIN2)
                        .cube(-5.5f, -24, -6, 5.5f, -19, 5, SKIN); // fist
                // Three claws per fist, centred 3.2 apart, hanging from y −24 to −32 below the
                // fist box.
                for (int claw = -1; claw <= 1; claw++) {            // claws
                    f.cube(claw * 3.2f - 0.9f, -32, -5, claw * 3.2f + 0.9f, -24, -2.5f, CLAW);
                }
            }
            return r;
        }

        @Override
        void pose(RancorEntity e, float t, float swing, float amt, float pt) {
            // At full speed with swing 0, cos gives 1, so cyc = 0.45. The thighs then get +0.45
            // and −0.45.
            float cyc = Mth.cos(swing * 0.4f) * 0.45f * amt;
            rig.get("legL").rx = cyc;
            rig.get("legR").rx = -cyc;
            // Only the leg with positive cyc bends. For cyc = 0.45, shinL gets −0.36 and shinR
            // gets −max(0, −0.45)·0.8 = 0; half a cycle later the roles swap.
            rig.get("shinL").rx = -Math.max(0f, cyc) * 0.8f;   // knees bend back
            rig.get("shinR").rx = -Math.max(0f, -cyc) * 0.8f;
            // Base −0.28 plus a ±0.03 idle sway with a period of about 126 ticks (2π/0.05).
            rig.get("body").rx = -0.28f + Mth.sin(t * 0.05f) * 0.03f;
            // getAttackAnim is the vanilla interpolated swing progress, from 0 to 1. At atk 1 with
            // cyc 0 and holding() false, armL gets 1.6 and armR 1.1.
            float atk = e.getAttackAnim(pt);
            // While holding() is true, the same 1.5 is added to both upper arms, 0.6 (hand·0.4) to
            // each forearm, and a separate 0.6 to the jaw.
            float hand = e.holding() ? 1.5f : 0f;            // reaching for a snack
            rig.get("armL").rx = -cyc * 0.8f + atk * 1.6f + hand; // left smashes
            rig.get("armR").rx = cyc * 0.8f + atk * 1.1f + hand;
            // Fixed mirrored rz values of −0.18 and 0.18, written every frame after the reset.
            rig.get("armL").rz = -0.18f;
            rig.get("armR").rz = 0.18f;
            rig.get("foreL").rx = 0.35f + atk * 0.6f + hand * 0.4f;
            rig.get("foreR").rx = 0.35f + atk * 0.4f + hand * 0.4f;
            rig.get("head").rx = -0.15f + Mth.sin(t * 0.07f) * 0.06f;
            // max clips the negative half of the slow sine, so the idle term only opens the jaw
            // further. It is 0.12 at rest and peaks at 0.22; at full attack while holding, it
            // reaches 1.52 plus that idle term.
            rig.get("jaw").rx = 0.12f + atk * 0.8f + (e.holding() ? 0.6f : 0f)
                    + Math.max(0, Mth.sin(t * 0.02f)) * 0.1f;
        }
    }

    // ==================== DROIDEKA ====================

    public static class Droideka extends Base<DroidekaEntity> {

        static final int BRONZE = 0xFF8C6C42, DARK = 0xFF4A3A26,
                GUN = 0xFF2A2A2E, EYE = 0xFFFF3A2A;

        public Droideka(EntityRendererProvider.Context ctx) { super(ctx, 0.6f, model()); }

        /** One tree, both forms: "ball" (rolled up) and "deployed"
         *  (two gun arms, legs + spine with head) are the same rig with
         *  visibility toggled. */
        public static Rig model() {
            // No material call here, unlike the hide and fur beasts.
            Rig r = new Rig();
            // The ball pivots at y 10, so its rx in pose turns the shell about that point.
            Rig.Node ball = r.add("ball", 0, 10, 0);
            for (int i = 0; i < 4; i++) {                  // shell rings
                // The rings are unnamed children of the ball with fixed rx values 0, π/4, π/2 and
                // 3π/4, alternating BRONZE and DARK by i%2. Being children, they turn with the
                // ball.
                Rig.Node ring = r.add(null, ball, 0, 0, 0);
                ring.rx = i * (float) Math.PI / 4f;
                ring.cyl(0, -1.2f, 0, 10, 2.4f, i % 2 == 0 ? BRONZE : DARK);
            }
            ball.cube(-9.5f, -9.5f, -1, 9.5f, 9.5f, 1, BRONZE); // core plate

            // The deployed form is a separate root node at the origin; pose only switches which of
            // the two trees is visible.
            Rig.Node deployed = r.add("deployed", 0, 0, 0);
            // Only the second and third entries of each row are read, as the segment's centre y
            // and centre z.
            float[][] spine = {{0, 12, 9}, {0, 15, 7}, {0, 18, 4.5f},
                    {0, 19.5f, 1.5f}, {0, 19, -1.5f}, {0, 17, -4}};
            for (int i = 0; i < spine.length; i++) {
                // The width peaks at the fourth segment: i=0 gives 3.3, i=3 gives 4.5 and i=5
                // gives 3.7.
                float w = 4.5f - Math.abs(i - 3) * 0.4f;
                deployed.cube(-w, spine[i][1] - 2, spine[i][2] - 1.8f,
                        w, spine[i][1] + 2, spine[i][2] + 1.8f, i % 2 == 0 ? BRONZE : DARK);
            }
            deployed.cube(-3, 12, -2, 3, 16, 5, DARK);           // waist
            deployed.cube(-4.5f, 14, -9, 4.5f, 17, -5, BRONZE)    // head
                    .cube(-2, 13, -7.5f, 2, 14, -4.5f, DARK)
                    .g(-2.6f, 15, -9.3f, 1.2f, 0.9f, 0.4f, EYE)
                    .g(2.6f, 15, -9.3f, 1.2f, 0.9f, 0.4f, EYE);
            // For s = −1 and 1, each side gets a strut, a three-box gun and a two-box leg ending
            // in a foot, with the pivot-free x offsets multiplied by s.
            for (int s : new int[]{-1, 1}) {                       // blaster arms
                deployed.cube(4 * s - 0.8f, 12, -4, 4 * s + 0.8f, 14, 0, DARK);
                deployed.cube(5.5f * s - 1.0f, 11, -13, 5.5f * s + 1, 13, -4, GUN)
                        .cube(5.5f * s - 1.0f, 13.2f, -12, 5.5f * s + 1, 14.4f, -5, GUN)
                        .cube(5.5f * s - 1.4f, 10.6f, -14, 5.5f * s + 1.4f, 14.8f, -13, GUN);
                deployed.cube(5 * s - 0.8f, 7, -3, 5 * s + 0.8f, 13, -1, BRONZE) // leg
                        .cube(6.5f * s - 0.8f, 2, -5, 6.5f * s + 0.8f, 7.5f, -3, BRONZE)
                        .cube(7.5f * s - 2, 0, -8, 7.5f * s + 2, 1, -3, DARK); // foot
            }
            deployed.cube(-0.8f, 5, 9, 0.8f, 12, 11, BRONZE)       // tail
                    .cube(-0.8f, 1, 11, 0.8f, 5.5f, 13, BRONZE)
                    .cube(-2, 0, 11, 2, 1, 15, DARK);
            return r;
        }

        @Override
        void pose(DroidekaEntity e, float t, float swing, float amt, float pt) {
            // rolled() is read once so the two visibility flags always disagree and exactly one
            // form is drawn.
            boolean rolled = e.rolled();
            rig.get("ball").visible = rolled;
            rig.get("deployed").visible = !rolled;
            // This follows the walk position rather than amt, so when walking stops the shell
            // holds its last angle. Each unit of position adds −0.9.
            rig.get("ball").rx = -swing * 0.9f;          // actually rolls
        }
    }

    // ==================== WAMPA ====================

    public static class Wampa extends Base<WampaEntity> {

        static final int FUR = 0xFFEEF2F6, SHADE = 0xFFC8D0D8,
                FACE = 0xFF6A5048, HORN = 0xFFB8A888, CLAW = 0xFF202024,
                EYE = 0xFFD8C040;

        public Wampa(EntityRendererProvider.Context ctx) { super(ctx, 1.0f, model()); }

        public static Rig model() {
            // The fur material applies to the whole wampa rig.
            Rig r = new Rig().material(Rig.Material.FUR);
            for (int s : new int[]{-1, 1}) {
                // Legs are root nodes pivoting at hip height 14, with boxes hanging down 14 units
                // to the claws.
                r.add(s < 0 ? "legL" : "legR", 5 * s, 14, 1)
                        .cube(-3.5f, -14, -3.5f, 3.5f, 0, 3.5f, FUR)
                        .cube(-4, -14, -5, 4, -12, 3.5f, SHADE)
                        .cube(-3.6f, -14.2f, -6, -1.2f, -13, -5, CLAW) // foot + claws
                        .cube(1.2f, -14.2f, -6, 3.6f, -13, -5, CLAW);
            }
            Rig.Node body = r.add("body", 0, 14, 1);
            body.cube(-8, 0, -6, 8, 18, 7, FUR)
                    .cube(-7, 15, -7, 7, 22, 5, FUR)      // shoulder hump
                    .cube(-8.4f, 2, -6.4f, 8.4f, 6, 7.4f, SHADE)
                    .cube(-6, 18, 5, 6, 21, 8, SHADE);
            for (int s : new int[]{-1, 1}) {              // long arms
                // Arms are children of the body at (±9, 19, 0); the boxes hang to −20 and the
                // claws to −23, well below the hips.
                Rig.Node arm = r.add(s < 0 ? "armL" : "armR", body, 9 * s, 19, 0);
                arm.cube(-2.8f, -20, -2.8f, 2.8f, 2, 2.8f, FUR)
                        .cube(-3.2f, -14, -3.2f, 3.2f, -10, 3.2f, SHADE);
                for (int c = -1; c <= 1; c++) {            // claws
                    arm.cube(c * 1.6f - 0.5f, -23, -2.5f, c * 1.6f + 0.5f, -20, -1.2f, CLAW);
                }
            }
            Rig.Node head = r.add("head", body, 0, 22, -4);
            head.cube(-4.5f, -2, -7, 4.5f, 6, 2, FUR)
                    .cube(-3, -2.5f, -9, 3, 2.5f, -6.5f, FACE)
                    .g(-2.2f, 3, -7.2f, 1, 0.8f, 0.4f, EYE)
                    .g(2.2f, 3, -7.2f, 1, 0.8f, 0.4f, EYE)
                    .cube(-2.5f, -2.8f, -9.2f, 2.5f, -2, -8, 0xFFF0E8D8); // maw teeth
            // Three horn boxes per side step outward, then down and forward, curling around the
            // face.
            for (int s : new int[]{-1, 1}) {               // horns
                head.cube(4 * s - 1.2f, 4, -4, 4 * s + 1.2f, 7, -1, HORN)
                        .cube(5.5f * s - 1.0f, 1, -5, 5.5f * s + 1.0f, 5, -3, HORN)
                        .cube(5 * s - 0.8f, -1, -7, 5 * s + 0.8f, 2, -5, HORN);
            }
            return r;
        }

        @Override
        void pose(WampaEntity e, float t, float swing, float amt, float pt) {
            // At full speed, cyc swings between −0.6 and 0.6.
            float cyc = Mth.cos(swing * 0.45f) * 0.6f * amt;
            rig.get("legL").rx = cyc;
            rig.get("legR").rx = -cyc;
            // sin against the legs' cos puts this sway a quarter cycle out of phase. At swing 0
            // the legs are at ±0.6 while body rz is 0.
            rig.get("body").rz = Mth.sin(swing * 0.45f) * 0.06f * amt;  // hunched rolling gait
            float strike = e.getAttackAnim(pt);
            // At strike 1 with cyc 0, armL gets −2.4 and armR −2.0, so the left arm leads the
            // swipe.
            rig.get("armL").rx = -cyc * 0.7f - strike * 2.4f;   // swipes
            rig.get("armR").rx = cyc * 0.7f - strike * 2.0f;
            // A ±0.05 idle term, minus up to 0.3 at the peak of a strike.
            rig.get("head").rx = Mth.sin(t * 0.05f) * 0.05f - strike * 0.3f;
        }
    }

    // ==================== REEK ====================

    public static class Reek extends Base<ArenaBeastEntity.Reek> {
        static final int HIDE = 0xFFA0703E, BAND = 0xFF6E4A2A,
                BELLY = 0xFFC8A070, PLATE = 0xFFD8C8A0,
                HORN = 0xFFEDE4CC, EYE = 0xFF1A1410;

        public Reek(EntityRendererProvider.Context ctx) { super(ctx, 1.3f, model()); }

        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.HIDE);
            // The index order matters: an even i is a left leg (s −1) and i < 2 is a front leg (z
            // −9), so the names must stay in this order.
            String[] names = {"legFL", "legFR", "legBL", "legBR"};
            for (int i = 0; i < 4; i++) {
                int s = i % 2 == 0 ? -1 : 1;
                float z = i < 2 ? -9 : 9;
                r.add(names[i], 8 * s, 13, z)
                        .cube(-3, -13, -3, 3, 0, 3, HIDE)
                        .cube(-3.4f, -13, -3.6f, 3.4f, -11, 3.4f, BAND);
            }
            Rig.Node body = r.add("body", 0, 13, 0);
            body.cube(-11, 0, -14, 11, 16, 14, HIDE)
                    .cube(-10, -0.5f, -12, 10, 2, 12, BELLY)
                    .cube(-11.4f, 2, -14.4f, 11.4f, 15, -11, BAND)   // flank bands
                    .cube(-11.4f, 10, -5, 11.4f, 16.4f, -2, BAND)
                    .cube(-11.4f, 10, 4, 11.4f, 16.4f, 7, BAND)
                    .cube(-2, 14, 13, 2, 16, 20, HIDE);              // little tail
            // The head is a child of the body at its front face, z −14.
            Rig.Node head = r.add("head", body, 0, 10, -14);
            head.cube(-6, -6, -9, 6, 5, 1, HIDE)
                    .cube(-6.5f, -2, -10, 6.5f, 6, -7, PLATE)        // frill
                    .cube(-4, -7, -11, 4, -2, -8, HIDE)
                    .g(-4.6f, 1, -10.2f, 0.8f, 0.8f, 0.3f, EYE)
                    .g(4.6f, 1, -10.2f, 0.8f, 0.8f, 0.3f, EYE)
                    .cube(-1, 4, -13, 1, 6, -9, HORN)                // nose horn
                    .cube(-1.4f, 4.5f, -16, 1.4f, 5.5f, -13, HORN);
            for (int s : new int[]{-1, 1}) {                         // brow horns
                head.cube(6 * s - 1.2f, 1, -9, 6 * s + 1.2f, 3.4f, -4, HORN)
                        .cube(8.5f * s - 1.0f, 2, -13, 8.5f * s + 1.0f, 4, -8, HORN);
            }
            return r;
        }

        @Override
        void pose(ArenaBeastEntity.Reek e, float t, float swing, float amt, float pt) {
            float cyc = Mth.cos(swing * 0.5f) * 0.55f * amt;
            // Diagonal pairs share a value (FL with BR, FR with BL), giving a trot.
            rig.get("legFL").rx = cyc; rig.get("legBR").rx = cyc;
            rig.get("legFR").rx = -cyc; rig.get("legBL").rx = -cyc;
            // Charging lifts the base from 0.05 to 0.45. With a full attack while charging the
            // head reaches about 0.95, plus or minus 0.04 of idle.
            rig.get("head").rx = (e.charging() ? 0.45f : 0.05f)
                    + Mth.sin(t * 0.06f) * 0.04f + e.getAttackAnim(pt) * 0.5f;
        }
    }

    // ==================== ACKLAY ====================

    public static class Acklay extends Base<ArenaBeastEntity.Acklay> {
        static final int SHELL = 0xFF7E9A6A, SHELL2 = 0xFF5E7A4E,
                BELLY = 0xFFD8D4B0, SCYTHE = 0xFFE8E0C0,
                MOUTH = 0xFF3A2020, EYE = 0xFF101010;

        public Acklay(EntityRendererProvider.Context ctx) { super(ctx, 1.6f, model()); }

        public static Rig model() {
            // This rig uses the PLATE_WORN material rather than hide or fur.
            Rig r = new Rig().material(Rig.Material.PLATE_WORN);
            // The body is a root node at y 30; the four walking legs are also root nodes, so the
            // body's rx in pose does not move them.
            Rig.Node body = r.add("body", 0, 30, 4);
            body.cube(-7, -4, -10, 7, 6, 14, SHELL)
                    .cube(-6, -5, -8, 6, -4, 12, BELLY)
                    .cube(-5, 6, -8, 5, 9, 10, SHELL2)
                    .cube(-5, -2, 14, 5, 4, 24, SHELL)
                    .cube(-3, -1, 24, 3, 2, 30, SHELL2);
            // The plates are 1 unit thick and spaced 5 apart, from z −6..−5 to z 9..10.
            for (int i = 0; i < 4; i++) {                   // shell plates
                body.cube(-7.3f, -3, -6 + i * 5, 7.3f, 6.3f, -5 + i * 5, SHELL2);
            }
            // Two pairs of walking legs: a middle pair and a rear pair.
            for (int i = 0; i < 2; i++) {
                // The name is built from the pair ("mid" for i=0, "back" for i=1) and the side,
                // giving midL, midR, backL and backR, with z 2 for the middle pair and 14 for the
                // back pair.
                for (int s : new int[]{-1, 1}) {
                    Rig.Node leg = r.add((i == 0 ? "mid" : "back") + (s < 0 ? "L" : "R"),
                            6 * s, 30, i == 0 ? 2 : 14);
                    // For s = −1, reach is −10 and foot is −13. The min and max calls below keep
                    // each cube's first x corner the smaller one on both sides.
                    float reach = 10 * s, foot = 13 * s;
                    // Upper segment out to reach, a knee block, a long shin down to −26 at foot, a
                    // bar joining knee and shin, and a SCYTHE tip down to −30.
                    leg.cube(Math.min(0, reach), 2, -1.5f, Math.max(0, reach), 5, 1.5f, SHELL)
                            .cube(reach - 1.8f, 2, -1.8f, reach + 1.8f, 9, 1.8f, SHELL2)
                            .cube(foot - 1.3f, -26, -1.3f, foot + 1.3f, 6, 1.3f, SHELL2)
                            .cube(Math.min(reach, foot), 5, -1.2f, Math.max(reach, foot), 7, 1.2f, SHELL2)
                            .cube(foot - 0.6f, -30, -0.6f, foot + 0.6f, -26, 0.6f, SCYTHE);
                }
            }
            // The head is a child of the body, so the strike term on the body's rx dips it too.
            Rig.Node head = r.add("head", body, 0, 4, -10);
            head.cube(-3.5f, -3, -14, 3.5f, 3, 0, SHELL)
                    .cube(-3, 2, -12, 3, 4, -2, SHELL2)
                    .g(-2.6f, 1.5f, -12, 0.6f, 0.8f, 0.8f, EYE)
                    .g(2.6f, 1.5f, -12, 0.6f, 0.8f, 0.8f, EYE)
                    .cube(-2.5f, -6, -13, 2.5f, -3, -6, MOUTH);
            // f takes only −1 and 1, so there are two fangs at x ±2.
            for (int f = -1; f <= 1; f += 2) {              // mandible fangs
                head.cube(f * 2 - 0.5f, -8, -13.5f, f * 2 + 0.5f, -5, -12.5f, SCYTHE);
            }
            for (int s : new int[]{-1, 1}) {               // front arms → scythes
                // The arms are children of the body at (±7, 2, −6); the long SCYTHE boxes run out
                // to z −20.
                Rig.Node arm = r.add(s < 0 ? "armL" : "armR", body, 7 * s, 2, -6);
                arm.cube(-1.8f, 0, -1.8f, 1.8f, 16, 1.8f, SHELL)
                        .cube(-2.2f, 14, -2.2f, 2.2f, 18, 2.2f, SHELL2)
                        .cube(-1.4f, 14.5f, -18, 1.4f, 17.5f, 0, SHELL)
                        .cube(-0.6f, -6, -20, 0.6f, 17, -16.5f, SCYTHE) // the scythe
                        .cube(-0.6f, -6, -16.5f, 0.6f, -3, -13, SCYTHE);
            }
            // The arm rz values are applied when the rig is built, and pose reapplies them every
            // frame after the reset.
            rest(r);
            return r;
        }

        @Override
        void pose(ArenaBeastEntity.Acklay e, float t, float swing, float amt, float pt) {
            // At full speed, cyc swings between −0.35 and 0.35.
            float cyc = Mth.cos(swing * 0.6f) * 0.35f * amt;
            float strike = e.getAttackAnim(pt);
            // Diagonal legs share a value, as in the other quadrupeds.
            rig.get("midL").rx = cyc; rig.get("backR").rx = cyc;
            rig.get("midR").rx = -cyc; rig.get("backL").rx = -cyc;
            // At strike 1 the body's rx reaches −0.5, plus or minus 0.02 of idle, and it carries
            // the head and both arms.
            rig.get("body").rx = -0.15f - strike * 0.35f + Mth.sin(t * 0.05f) * 0.02f;
            // At strike 1 with cyc 0, armL gets −1.1 and armR −0.8. The cyc terms have opposite
            // signs, so the arms swing against each other while walking.
            rig.get("armL").rx = strike * -1.1f + cyc * 0.2f; // scythes chop
            rig.get("armR").rx = strike * -0.8f - cyc * 0.2f;
            rig.get("head").rx = Mth.sin(t * 0.08f) * 0.08f;
            rest(rig);
        }

        /**
         * Fixed, mirrored rz values of 0.15 and −0.15 on the arms; shared by model() and pose so
         * both places set the same numbers.
         */
        static void rest(Rig r) {
            r.get("armL").rz = 0.15f; r.get("armR").rz = -0.15f;
        }
    }

    // ==================== NEXU ====================

    public static class Nexu extends Base<ArenaBeastEntity.Nexu> {
        static final int FUR = 0xFFD2B48C, STRIPE = 0xFF6A4E36,
                BELLY = 0xFFEADCC0, QUILL = 0xFF3A2E26,
                EYE = 0xFFE04020, MOUTH = 0xFF8A2A2A;

        public Nexu(EntityRendererProvider.Context ctx) { super(ctx, 0.7f, model()); }

        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.FUR);
            String[] names = {"legFL", "legFR", "legBL", "legBR"};
            // Same index convention as the reek: an even i is left and i < 2 is front.
            for (int i = 0; i < 4; i++) {
                int s = i % 2 == 0 ? -1 : 1;
                float z = i < 2 ? -6 : 7;
                r.add(names[i], 3.5f * s, 9, z)
                        .cube(-1.5f, -9, -1.5f, 1.5f, 0, 1.5f, FUR)
                        .cube(-1.8f, -9, -3, 1.8f, -8, 1.5f, STRIPE);
            }
            Rig.Node body = r.add("body", 0, 9, 0);
            body.cube(-4.5f, 0, -9, 4.5f, 8, 10, FUR)
                    .cube(-4, -0.4f, -8, 4, 1, 9, BELLY);
            // The stripes are 1 unit deep in z and spaced 4.5 apart, from z −6..−5 to 7.5..8.5.
            for (int i = 0; i < 4; i++) {                 // dark stripes
                body.cube(-4.8f, 3, -6 + i * 4.5f, 4.8f, 8.2f, -5 + i * 4.5f, STRIPE);
            }
            for (int i = 0; i < 6; i++) {                 // back quills
                // Each quill steps 3 toward +z and shortens by 0.3: the first tops out at 11.5,
                // the sixth at 10.0.
                body.cube(-0.6f, 8, -8 + i * 3, 0.6f, 11.5f - i * 0.3f, -6.5f + i * 3, QUILL);
            }
            // The tail is a child of the body at its rear, z 10, so it follows the body.
            Rig.Node tail = r.add("tail", body, 0, 6, 10);
            tail.cube(-1, -1, 0, 1, 1, 10, FUR)
                    .cube(-0.6f, -0.6f, 10, 0.6f, 0.6f, 18, STRIPE);
            Rig.Node head = r.add("head", body, 0, 7, -9);
            head.cube(-3.5f, -2, -7, 3.5f, 4, 1, FUR)
                    .cube(-2.5f, -1.5f, -9, 2.5f, 2, -7, FUR)
                    .g(-2.2f, 2.6f, -7.3f, 0.6f, 0.5f, 0.3f, EYE)
                    .g(2.2f, 2.6f, -7.3f, 0.6f, 0.5f, 0.3f, EYE)
                    .g(-2.6f, 1.2f, -7.3f, 0.5f, 0.4f, 0.3f, EYE)   // lower eye pair
                    .g(2.6f, 1.2f, -7.3f, 0.5f, 0.4f, 0.3f, EYE)
                    .cube(-3.6f, 3.6f, -3, -2, 6, -1, FUR)         // pointed ears
                    .cube(2, 3.6f, -3, 3.6f, 6, -1, FUR);
            // The jaw is a child of the head, pivoting at y −1.5 near the back of the skull.
            Rig.Node jaw = r.add("jaw", head, 0, -1.5f, -1);
            jaw.cube(-2.5f, -2, -8, 2.5f, 0, 0, BELLY)
                    .cube(-2, -0.2f, -7.5f, 2, 0.4f, -1, MOUTH);
            return r;
        }

        @Override
        void pose(ArenaBeastEntity.Nexu e, float t, float swing, float amt, float pt) {
            // At full speed, cyc swings between −0.8 and 0.8.
            float cyc = Mth.cos(swing * 0.8f) * 0.8f * amt;  // fast loping trot
            // The front legs move together and the back legs opposite them, with the right side at
            // 80%. At cyc 0.8, FL gets 0.8, FR 0.64, BL −0.8 and BR −0.64.
            rig.get("legFL").rx = cyc; rig.get("legFR").rx = cyc * 0.8f;
            rig.get("legBL").rx = -cyc; rig.get("legBR").rx = -cyc * 0.8f;
            // rx and ry use different frequencies (0.1 and 0.07), so the two tail motions drift in
            // and out of step instead of repeating together.
            rig.get("tail").rx = 0.4f + Mth.sin(t * 0.1f) * 0.15f;
            rig.get("tail").ry = Mth.sin(t * 0.07f) * 0.3f;
            // Resting at 0.15, the jaw opens to 1.25 at full attack.
            rig.get("jaw").rx = 0.15f + e.getAttackAnim(pt) * 1.1f;
        }
    }

    // ==================== VARACTYL ====================

    public static class Varactyl extends Base<VaractylEntity> {
        static final int SCALE = 0xFF4E7A6E, SCALE2 = 0xFF3A5E54,
                BELLY = 0xFFB8C8A0, CREST = 0xFFE09030, CREST2 = 0xFFC86A20,
                BEAK = 0xFFD8C890, SADDLE = 0xFF6A4A30, EYE = 0xFF101010;

        public Varactyl(EntityRendererProvider.Context ctx) { super(ctx, 1.0f, model()); }

        public static Rig model() {
            Rig r = new Rig();
            // The hind legs pivot at y 18, z 5 and are 18 long; the fore legs pivot at y 17, z −9
            // and are 17 long. Both reach y 0.
            for (int s : new int[]{-1, 1}) {                // powerful hind legs
                r.add(s < 0 ? "hindL" : "hindR", 5 * s, 18, 5)
                        .cube(-2.5f, -18, -2.5f, 2.5f, 0, 3.5f, SCALE)
                        .cube(-3, -18, -6, 3, -16, 3, SCALE2);
                r.add(s < 0 ? "foreL" : "foreR", 4.5f * s, 17, -9)  // walking legs
                        .cube(-1.8f, -17, -1.8f, 1.8f, 0, 1.8f, SCALE)
                        .cube(-2.2f, -17, -4, 2.2f, -15.5f, 1.8f, SCALE2);
            }
            // The body is a root node at y 17, separate from all four legs.
            Rig.Node body = r.add("body", 0, 17, 0);
            body.cube(-6, 0, -12, 6, 11, 10, SCALE)
                    .cube(-5.5f, -0.5f, -11, 5.5f, 1, 9, BELLY)
                    .cube(-6.3f, 9, -6, 6.3f, 12.5f, 2, SADDLE);   // saddle rigging
            // Tail: long counter-balance
            Rig.Node tail = r.add("tail", body, 0, 6, 10);
            tail.cube(-3.5f, -3, 0, 3.5f, 3, 12, SCALE)
                    .cube(-2.2f, -2, 12, 2.2f, 2, 24, SCALE2)
                    .cube(-1, -1, 24, 1, 1, 34, SCALE);
            // Neck leans forward; the head is tilted back by the same angle
            // so it stays level.
            Rig.Node neck = r.add("neck", body, 0, 8, -11);
            neck.rx = -0.75f;
            neck.cube(-2.8f, -2, -2.8f, 2.8f, 20, 2.8f, SCALE)
                    .cube(-2.4f, -1, -3.2f, 2.4f, 19, -2.8f, BELLY);
            for (int i = 0; i < 7; i++) {                     // crest feathers
                // The seven feathers climb the neck in steps of 3. Each reaches back to 6 − 0.3·i,
                // so the crest narrows toward the head, and the colours alternate by i%2.
                neck.cube(-0.8f, i * 3, 2.8f, 0.8f, i * 3 + 2.5f, 6 - i * 0.3f,
                        i % 2 == 0 ? CREST : CREST2);
            }
            // The head is a child of the neck at its top end, y 20.
            Rig.Node head = r.add("head", neck, 0, 20, 0);
            head.rx = 0.75f;
            head.cube(-2.8f, -2, -7, 2.8f, 3, 2, SCALE)
                    .cube(-1.8f, -1.6f, -11, 1.8f, 1.4f, -7, BEAK)   // beak
                    .g(-2.9f, 1.4f, -4, 0.4f, 0.7f, 0.7f, EYE)
                    .g(2.9f, 1.4f, -4, 0.4f, 0.7f, 0.7f, EYE)
                    .cube(-0.8f, 3, -4, 0.8f, 7, 2, CREST); // head crest
            return r;
        }

        @Override
        void pose(VaractylEntity e, float t, float swing, float amt, float pt) {
            // At full speed, cyc swings between −0.8 and 0.8.
            float cyc = Mth.cos(swing * 0.6f) * 0.8f * amt;  // powerful run cycle
            // On each side the fore leg swings against the hind leg at 80%; at cyc 0.8, hindL gets
            // 0.8 and foreL −0.64.
            rig.get("hindL").rx = cyc; rig.get("hindR").rx = -cyc;
            rig.get("foreL").rx = -cyc * 0.8f; rig.get("foreR").rx = cyc * 0.8f;
            // A stride term scaled by amt plus a ±0.05 idle term, so the tail keeps moving at
            // rest.
            rig.get("tail").ry = Mth.sin(swing * 0.6f) * 0.2f * amt + Mth.sin(t * 0.05f) * 0.05f;
            // The model's −0.75 neck value is rewritten here, plus a bob of up to ±0.06 at full
            // speed.
            rig.get("neck").rx = -0.75f + Mth.sin(swing * 0.6f) * 0.06f * amt;
            // The head stays at 0.75 every frame, so it cancels only the neck's base value and
            // still follows the stride bob.
            rig.get("head").rx = 0.75f;
        }
    }

    // ==================== FATHIER ====================

    public static class Fathier extends Base<FathierEntity> {
        static final int COAT = 0xFFC8B89A, DARK = 0xFF7A6A58,
                MANE = 0xFF5A4A3A, HOOF = 0xFF2A2420,
                EYE = 0xFF101010, NOSE = 0xFF8A7464;

        public Fathier(EntityRendererProvider.Context ctx) { super(ctx, 1.0f, model()); }

        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.FUR);
            String[] names = {"legFL", "legFR", "legBL", "legBR"};
            for (int i = 0; i < 4; i++) {
                int s = i % 2 == 0 ? -1 : 1;
                // Front legs sit at z −10 and back legs at z 11.
                float z = i < 2 ? -10 : 11;
                // Legs pivot at y 30 and reach the ground: coat from 0 to −16, the DARK lower leg
                // to −30, and the hoof from −28 to −30.
                r.add(names[i], 5 * s, 30, z)
                        .cube(-2, -16, -2, 2, 0, 2.5f, COAT)
                        .cube(-1.5f, -30, -1.5f, 1.5f, -16, 1.5f, DARK)
                        .cube(-2, -30, -2.5f, 2, -28, 2, HOOF);
            }
            Rig.Node body = r.add("body", 0, 30, 0);
            body.cube(-6.5f, 0, -14, 6.5f, 13, 14, COAT)
                    .cube(-6, -1, -13, 6, 1, 6, DARK)
                    .cube(-1.5f, 8, 14, 1.5f, 11, 20, MANE); // tail
            // The neck is a child of the body at its front; the head below is a child of the neck,
            // so both values stack.
            Rig.Node neck = r.add("neck", body, 0, 9, -13);
            neck.rx = -0.5f;
            neck.cube(-3, 0, -3, 3, 16, 3.5f, COAT)
                    .cube(-1, 2, 3, 1, 16, 5, MANE);        // crest
            Rig.Node head = r.add("head", neck, 0, 16, 0);
            head.rx = 0.35f;
            head.cube(-3, -3, -3, 3, 3, 3, COAT)
                    .cube(-2.2f, -2.5f, -12, 2.2f, 1.5f, -3, COAT)
                    .cube(-2.4f, -2.8f, -12.6f, 2.4f, -0.5f, -11, NOSE)
                    .g(-3.1f, 1, -2, 0.4f, 0.9f, 0.9f, EYE)
                    .g(3.1f, 1, -2, 0.4f, 0.9f, 0.9f, EYE);
            // Two mirrored DARK pieces at x ±2.5, spanning y −6 to 3 behind the head box.
            for (int s : new int[]{-1, 1}) {
                head.cube(2.5f * s - 0.8f, -6, 0, 2.5f * s + 0.8f, 3, 2, DARK);
            }
            return r;
        }

        @Override
        void pose(FathierEntity e, float t, float swing, float amt, float pt) {
            // At full speed, cyc swings between −0.7 and 0.7.
            float cyc = Mth.cos(swing * 0.55f) * 0.7f * amt;
            rig.get("legFL").rx = cyc; rig.get("legBR").rx = cyc;
            rig.get("legFR").rx = -cyc; rig.get("legBL").rx = -cyc;
            // At amt 1 the neck's base becomes −0.65 with a ±0.08 stride bob, and the head's
            // becomes 0.45. At rest they return to the model's −0.5 and 0.35.
            rig.get("neck").rx = -0.5f - 0.15f * amt + Mth.sin(swing * 0.55f) * 0.08f * amt;
            rig.get("head").rx = 0.35f + 0.1f * amt;
        }
    }

    // ==================== TAUNTAUN ====================

    public static class Tauntaun extends Base<TauntaunEntity> {
        static final int FUR = 0xFFD8D2C6, DARK = 0xFFA89E90,
                HORN = 0xFF8A7A60, SADDLE = 0xFF6A4A30;

        public Tauntaun(EntityRendererProvider.Context ctx) { super(ctx, 0.8f, model()); }

        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.FUR);
            for (int s : new int[]{-1, 1}) {
                r.add(s < 0 ? "legL" : "legR", 3.5f * s, 16, 2)
                        .cube(-2, -16, -2, 2, 0, 3, FUR)
                        .cube(-2.5f, -16, -5, 2.5f, -14, 3, DARK);
            }
            Rig.Node body = r.add("body", 0, 16, 2);
            body.cube(-5, 0, -8, 5, 12, 10, FUR)
                    .cube(-5.2f, 10, -4, 5.2f, 12.5f, 6, SADDLE)
                    .cube(-3, 2, 10, 3, 8, 18, FUR)         // thick tail
                    .cube(-2, 2, 18, 2, 6, 26, DARK)
                    .cube(-1, 2, 26, 1, 4, 32, DARK);
            // There is no separate head node: the skull, snout and eyes are boxes on the neck
            // itself, so the head moves only with the neck.
            Rig.Node neck = r.add("neck", body, 0, 8, -8);
            neck.cube(-2.5f, 0, -4, 2.5f, 14, 2, FUR)
                    .cube(-3, 12, -10, 3, 18, 1, FUR)
                    .cube(-2, 12, -13, 2, 15, -10, DARK)    // long snout
                    .g(-2.2f, 16, -8, 0.6f, 0.8f, 0.8f, 0xFF101010)
                    .g(2.2f, 16, -8, 0.6f, 0.8f, 0.8f, 0xFF101010);
            for (int s : new int[]{-1, 1}) {               // horns
                // The side-dependent offset makes each horn box grow outward. For s = −1 it spans
                // x −5..−3, and for s = 1 it spans 3..5.
                neck.cube(3 * s - (s > 0 ? 0 : 2), 15, -4, 3 * s + (s > 0 ? 2 : 0), 19, -1, HORN)
                        .cube(4 * s - 1, 13, -1, 4 * s + 1, 16, 1, HORN);
            }
            for (int s : new int[]{-1, 1}) {               // small arms
                // The arms are added with a null name, so pose has no name to look them up by and
                // they stay as built.
                r.add(null, body, 5.5f * s, 8, -6)
                        .cube(-0.8f, -6, -0.8f, 0.8f, 0, 0.8f, FUR);
            }
            return r;
        }

        @Override
        void pose(TauntaunEntity e, float t, float swing, float amt, float pt) {
            // At full speed the legs mirror between ±0.9, with no shin or knee chain.
            rig.get("legL").rx = Mth.cos(swing * 0.7f) * 0.9f * amt;
            rig.get("legR").rx = -Mth.cos(swing * 0.7f) * 0.9f * amt;
            // At full speed the body's rx goes to −0.1, and it is 0 at rest.
            rig.get("body").rx = -0.1f * amt;
            // A −0.1 base with a ±0.1 stride bob scaled by amt.
            rig.get("neck").rx = -0.1f + Mth.sin(swing * 0.7f) * 0.1f * amt;
        }
    }

    // ==================== BANTHA ====================

    public static class Bantha extends Base<BanthaEntity> {
        static final int FUR = 0xFF5A4030, DARK = 0xFF3E2C20,
                HORN = 0xFFC8B89A, SKIN = 0xFF7A6050;

        public Bantha(EntityRendererProvider.Context ctx) { super(ctx, 1.6f, model()); }

        public static Rig model() {
            Rig r = new Rig().material(Rig.Material.FUR);
            // Rows are leg pivot x and z, in the same order as names below.
            float[][] legs = {{-9, -12}, {9, -12}, {-9, 12}, {9, 12}};
            String[] names = {"legFL", "legFR", "legBL", "legBR"};
            for (int i = 0; i < 4; i++) {
                r.add(names[i], legs[i][0], 16, legs[i][1])
                        .cube(-3.5f, -16, -3.5f, 3.5f, 0, 3.5f, FUR)
                        .cube(-4, -16, -4, 4, -14, 4, DARK);
            }
            Rig.Node body = r.add("body", 0, 14, 0);
            body.cylZ(0, 13, -18, 13, 36, FUR)
                    .cylZ(0, 18, -16, 10, 16, FUR)         // shag skirt
                    .cylZ(0, 21, -14, 6, 10, DARK);
            // seg from −12 to 12 in steps of 2 gives 13 tufts along x, each placed at z ±16 for zs
            // −1 and 1.
            for (int seg = -12; seg <= 12; seg += 2) {     // hair-curtain tufts
                for (int zs : new int[]{-1, 1}) {
                    // Java % keeps the sign of the dividend, hence the abs. seg −12: −84 % 5 = −4,
                    // giving 4 + 4 = 8. seg 2: 14 % 5 = 4, plus 2 because |seg| < 8, giving 10.
                    // seg 0 gives 6.
                    float len = 4 + Math.abs(seg * 7 % 5) + (Math.abs(seg) < 8 ? 2 : 0);
                    // Each tuft spans y 3 down to 1 − len, so a longer len hangs lower. It is DARK
                    // when seg % 4 is 0.
                    body.cube(seg - 1, 1 - len, zs * 16 - 1, seg + 1, 3, zs * 16 + 1,
                            seg % 4 == 0 ? DARK : FUR);
                }
            }
            for (int zseg = -16; zseg <= 16; zseg += 2) {  // flank skirt
                for (int xs : new int[]{-1, 1}) {
                    // zseg is even, so zseg·5 % 4 is 0 or ±2 and len is only 4 or 6. For example,
                    // zseg −14 gives −70 % 4 = −2, so len is 6.
                    float len = 4 + Math.abs(zseg * 5 % 4);
                    body.cube(xs * 12.5f - 1, 1 - len, zseg - 1, xs * 12.5f + 1, 4, zseg + 1,
                            zseg % 4 == 0 ? DARK : FUR);
                }
            }
            // The head is a child of the body at the front, z −19.
            Rig.Node head = r.add("head", body, 0, 12, -19);
            head.cube(-6, -6, -11, 6, 8, 2, FUR)           // head under the roof of fur
                    .cube(-4.5f, -10, -12.5f, 4.5f, -2, -8, SKIN)
                    .cube(-4, -13, -11, 4, -6, -6, DARK)
                    .g(-3.5f, 3, -11.2f, 1, 1, 0.3f, 0xFF101010)
                    .g(3.5f, 3, -11.2f, 1, 1, 0.3f, 0xFF101010);
            // Five boxes per side run back, down and forward again to form a curled horn.
            for (int s : new int[]{-1, 1}) {               // sweeping horns
                head.cube(6 * s - 1.5f, 4, -6, 6 * s + 1.5f, 8, -2, HORN)
                        .cube(8.5f * s - 1.5f, 5, -2, 8.5f * s + 1.5f, 8, 1, HORN)
                        .cube(10 * s - 1.5f, 0, -1, 10 * s + 1.5f, 5, 2, HORN)
                        .cube(10 * s - 1.5f, -3, -5, 10 * s + 1.5f, 0, -1, HORN)
                        .cube(9 * s - 1.2f, -2, -8, 9 * s + 1.2f, 1, -5, HORN);
            }
            return r;
        }

        @Override
        void pose(BanthaEntity e, float t, float swing, float amt, float pt) {
            // Diagonal pairs share cyc, which peaks at ±0.5 at full speed.
            float cyc = Mth.cos(swing * 0.5f) * 0.5f * amt;
            rig.get("legFL").rx = cyc; rig.get("legBR").rx = cyc;
            rig.get("legFR").rx = -cyc; rig.get("legBL").rx = -cyc;
            // Only a slow ±0.05 idle nod around 0.15; the head ignores walking and attacks.
            rig.get("head").rx = 0.15f + Mth.sin(t * 0.04f) * 0.05f;
        }
    }
}
