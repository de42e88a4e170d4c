/*
 * Plays client-side combat animations for entities by id. receive() records which Anim each entity
 * started and at what tick count, or switches a looped guard flag on or off. pose() then blends
 * the humanoid model's arms, body and head toward keyframed targets, and onRenderHand() moves the
 * local player's first-person hand and draws a second blade for dual weapons. All three share the
 * two static collections below, which are keyed by entity id and emptied on logout.
 */
package com.pelvinor.client.anim;

import com.mojang.blaze3d.vertex.PoseStack;
import com.mojang.math.Axis;
import com.pelvinor.combat.Anim;
import com.pelvinor.item.DualLightsaberItem;
import com.pelvinor.item.LightsaberItem;

import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;

import net.minecraft.client.Minecraft;
import net.minecraft.client.model.HumanoidModel;
import net.minecraft.client.model.geom.ModelPart;
import net.minecraft.client.multiplayer.ClientLevel;
import net.minecraft.client.renderer.ItemInHandRenderer;
import net.minecraft.util.Mth;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.HumanoidArm;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.item.ItemDisplayContext;
import net.neoforged.api.distmarker.Dist;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.client.event.ClientPlayerNetworkEvent;
import net.neoforged.neoforge.client.event.RenderHandEvent;

/**
 * Client-side combat animation player. Animates the player model and first-person hand
 * while an Anim plays, and a guard pose while blocking.
 */
@EventBusSubscriber(modid = "pelvinor", value = Dist.CLIENT)
public final class ClientAnims {

    private ClientAnims() {}

    /**
     * start is the entity's tickCount when the animation arrived, and the playhead is measured
     * from it.
     */
    private record Playing(Anim anim, int start) {}

    /** entity id -> animation currently playing. */
    private static final Map<Integer, Playing> PLAYING = new HashMap<>();
    /** entity ids currently guarding (looped blocking pose). */
    private static final Set<Integer> GUARDING = new HashSet<>();

    /**
     * Guard on/off is recorded by id even if the entity is not loaded yet, but starting a clip
     * needs the entity so its tickCount can become the start. A new clip replaces and restarts
     * whatever that entity was playing, and nothing happens while no level is loaded.
     */
    public static void receive(int entityId, int animId) {
        Anim anim = Anim.byId(animId);
        ClientLevel level = Minecraft.getInstance().level;
        if (level == null) return;
        Entity e = level.getEntity(entityId);
        if (anim == Anim.GUARD_ON) {
            GUARDING.add(entityId);
        } else if (anim == Anim.GUARD_OFF) {
            GUARDING.remove(entityId);
        } else if (anim == Anim.NONE) {
            PLAYING.remove(entityId);
        } else if (e != null) {
            PLAYING.put(entityId, new Playing(anim, e.tickCount));
        }
    }

    /** Normalised playhead (0..1) for an active animation, or -1 if not playing / finished. */
    private static float progress(LivingEntity entity, float age, Playing p) {
        // Example: start 100, ticks 20, age 110.5 gives t = 10.5 / 20 = 0.525. An age before start
        // or past start + ticks yields -1.
        float t = (age - p.start) / p.anim.ticks;
        return (t < 0 || t > 1) ? -1 : t;
    }

    // -- shape helpers ---------------------------------------------------------------------

    /** smoothstep ease. */
    private static float ease(float t) { return t * t * (3 - 2 * t); }

    /** Piecewise-eased keyframes: pairs of (time, value). */
    private static float key(float t, float... pairs) {
        // pairs is a flat list of time,value with ascending times; a t before the first time
        // returns the first value. Example with (0,-2.5, .3,-2.6, .6,-.8, 1,-.9) at t = 0.45: the
        // segment is .3 to .6, q = 0.15 / 0.3 = 0.5, ease(0.5) = 0.5, so the result is lerp(0.5,
        // -2.6, -0.8) = -1.7.
        if (t <= pairs[0]) return pairs[1];
        for (int i = 2; i < pairs.length; i += 2) {
            if (t <= pairs[i]) {
                float q = (t - pairs[i - 2]) / (pairs[i] - pairs[i - 2]);
                return Mth.lerp(ease(q), pairs[i - 1], pairs[i + 1]);
            }
        }
        // A t past the last time holds the last value.
        return pairs[pairs.length - 1];
    }

    /** Blend limb rotations toward a target by weight. */
    private static void set(ModelPart part, float w, float x, float y, float z) {
        // w = 1 replaces the pose already set on the part, w = 0 keeps it, and values between mix
        // the two.
        part.xRot = Mth.lerp(w, part.xRot, x);
        part.yRot = Mth.lerp(w, part.yRot, y);
        part.zRot = Mth.lerp(w, part.zRot, z);
    }

    // -- third-person post-pose ------------------------------------------------------------

    public static void pose(HumanoidModel<?> model, LivingEntity entity, float age) {
        // Skips every lookup when no entity is animating or guarding.
        if (PLAYING.isEmpty() && GUARDING.isEmpty()) return;
        boolean right = entity.getMainArm() == HumanoidArm.RIGHT;
        ModelPart main = right ? model.rightArm : model.leftArm;
        ModelPart off = right ? model.leftArm : model.rightArm;
        // s mirrors the y and z rotations so left-handed entities swing the same way on the other
        // side.
        float s = right ? 1f : -1f;

        Playing p = PLAYING.get(entity.getId());
        float t = p == null ? -1 : progress(entity, age, p);
        // A finished clip is dropped only once age has run past its end, not while age is still
        // before its start.
        if (p != null && t < 0 && age - p.start > p.anim.ticks) PLAYING.remove(entity.getId());

        // looped guard while blocking, unless an action other than a parry or stagger is playing
        if (GUARDING.contains(entity.getId()) && (t < 0 || p.anim == Anim.PARRY || p.anim == Anim.STAGGER)) {
            // A dead entity leaves the guard set and gets no guard pose.
            if (!entity.isAlive()) {
                GUARDING.remove(entity.getId());
                return;
            }
            set(main, 1f, -1.05f, -0.55f * s, 0.15f * s);
            set(off, 1f, -0.95f, 0.75f * s, 0f);
            model.body.yRot = -0.15f * s;
        }
        if (t < 0) return;

        // Example: t = 0.9 gives w = (1 - 0.9) / 0.2 = 0.5, and t = 1 gives 0, so the limbs return
        // to the underlying pose.
        float w = t > 0.8f ? (1f - t) / 0.2f : 1f; // fade out the last 20%
        // A small oscillation of about ±0.05 rad, used by the choke and lightning poses so held
        // arms tremble.
        float sway = Mth.sin(age * 2.3f) * 0.05f;

        // Anims with no case here leave the model as it is.
        switch (p.anim) {
            case SLASH_R -> {
                set(main, w, key(t, 0, -2.5f, .3f, -2.6f, .6f, -.8f, 1, -.9f), key(t, 0, -.7f, .3f, -.8f, .6f, .9f, 1, .8f) * s, .2f * s);
                model.body.yRot = Mth.lerp(w, model.body.yRot, key(t, 0, .3f, .3f, .35f, .6f, -.45f, 1, -.4f) * s);
            }
            case SLASH_L -> {
                set(main, w, key(t, 0, -2.2f, .3f, -2.3f, .6f, -.6f, 1, -.7f), key(t, 0, .8f, .3f, .9f, .6f, -.9f, 1, -.8f) * s, -.1f * s);
                model.body.yRot = Mth.lerp(w, model.body.yRot, key(t, 0, -.35f, .3f, -.4f, .6f, .45f, 1, .4f) * s);
            }
            case OVERHEAD, LEAP -> {
                // LEAP raises the arms and holds them overhead to the end, while OVERHEAD raises
                // them and then swings them down past 0.35.
                float pitch = p.anim == Anim.LEAP ? key(t, 0, -2.2f, .5f, -3.0f, 1, -3.0f) : key(t, 0, -2.9f, .35f, -3.1f, .6f, -.45f, 1, -.5f);
                set(main, w, pitch, -.3f * s, 0f);
                set(off, w, pitch, .3f * s, 0);
                model.body.xRot = Mth.lerp(w, model.body.xRot, key(t, 0, -.1f, .35f, -.12f, .6f, .3f, 1, .25f));
            }
            case THRUST -> set(main, w, key(t, 0, -1.2f, .4f, -1.5f, .6f, -1.6f, 1, -1.5f), -.1f * s, 0);
            case PARRY -> set(main, w, key(t, 0, -1.1f, .3f, -1.9f, 1, -1.2f), key(t, 0, -.5f, .3f, .1f, 1, -.4f) * s, 0);
            case STAGGER -> {
                set(main, w, .7f, .2f * s, .7f * s);
                set(off, w, .7f, -.2f * s, -.7f * s);
                model.body.xRot = Mth.lerp(w, model.body.xRot, -.25f);
                model.head.xRot = Mth.lerp(w, model.head.xRot, -.4f);
            }
            case FORCE_PUSH -> {
                set(off, w, key(t, 0, .3f, .3f, .4f, .45f, -1.65f, 1, -1.6f), 0, key(t, 0, -.3f, .45f, 0f, 1, 0f) * -s);
                model.body.xRot = Mth.lerp(w, model.body.xRot, key(t, 0, -.05f, .45f, .15f, 1, .1f));
            }
            case FORCE_PULL -> {
                set(off, w, key(t, 0, -1.6f, .35f, -1.65f, .65f, -.5f, 1, -.4f), .1f * s, key(t, 0, 0f, .65f, -.35f, 1, -.3f) * s);
            }
            case FORCE_CHOKE -> {
                set(off, w, -2.0f + sway, .1f * s, 0f);
                model.head.xRot = Mth.lerp(w, model.head.xRot, -.15f);
            }
            case FORCE_LIGHTNING -> {
                set(main, w, -1.45f + sway, .2f * s, 0f);
                set(off, w, -1.45f - sway, -.2f * s, 0f);
            }
            case FORCE_CHANNEL -> { // both hands out to the sides
                set(main, w, -.55f, 0f, .55f * s);
                set(off, w, -.55f, 0f, -.55f * s);
            }
            case SABER_THROW -> { // wind back, then throw (main arm sweeps across)
                set(main, w, key(t, 0, -2.4f, .35f, -2.9f, .6f, -1.1f, 1, -1.0f),
                        key(t, 0, -.3f, .6f, .4f, 1, .4f) * s, 0f);
                model.body.yRot = Mth.lerp(w, model.body.yRot, key(t, 0, .4f, .35f, .5f, .6f, -.35f, 1, -.3f) * s);
            }
            default -> {}
        }
    }

    // -- first-person hand -----------------------------------------------------------------

    @SubscribeEvent
    public static void onRenderHand(RenderHandEvent event) {
        Minecraft mc = Minecraft.getInstance();
        // Only the main-hand pass with a lightsaber is changed; every other hand render goes ahead
        // untouched.
        if (mc.player == null || event.getHand() != InteractionHand.MAIN_HAND) return;
        if (!(event.getItemStack().getItem() instanceof LightsaberItem)) return;
        PoseStack pose = event.getPoseStack();
        // The partial tick is added so the first-person playhead moves smoothly between ticks,
        // matching the age used by pose().
        float age = mc.player.tickCount + event.getPartialTick();

        // dual weapon: draw the second blade at the off-hand position
        if (DualLightsaberItem.showsTwin(mc.player)) {
            boolean rightMain = mc.player.getMainArm() == HumanoidArm.RIGHT;
            pose.pushPose();
            pose.translate((rightMain ? -1 : 1) * 0.56f, -0.52f, -0.72f);
            ItemInHandRenderer ihr = mc.getEntityRenderDispatcher().getItemInHandRenderer();
            ihr.renderItem(mc.player, event.getItemStack(),
                    rightMain ? ItemDisplayContext.FIRST_PERSON_LEFT_HAND : ItemDisplayContext.FIRST_PERSON_RIGHT_HAND,
                    rightMain, pose, event.getMultiBufferSource(), event.getPackedLight());
            pose.popPose();
        }

        Playing p = PLAYING.get(mc.player.getId());
        float t = p == null ? -1 : progress(mc.player, age, p);
        float s = mc.player.getMainArm() == HumanoidArm.RIGHT ? 1f : -1f;

        // These translations and rotations are left on the event's stack without push/pop, so they
        // apply to the hand drawn with it.
        if (t >= 0) {
            switch (p.anim) {
                case SLASH_R -> {
                    pose.translate(key(t, 0, .2f, .6f, -.35f, 1, 0f) * s, key(t, 0, .25f, .6f, -.15f, 1, 0f), 0);
                    pose.mulPose(Axis.ZP.rotationDegrees(key(t, 0, -40f, .6f, 55f, 1, 0f) * s));
                }
                case SLASH_L -> {
                    pose.translate(key(t, 0, -.3f, .6f, .2f, 1, 0f) * s, key(t, 0, .25f, .6f, -.15f, 1, 0f), 0);
                    pose.mulPose(Axis.ZP.rotationDegrees(key(t, 0, 50f, .6f, -45f, 1, 0f) * s));
                }
                case OVERHEAD, LEAP -> {
                    pose.translate(-.15f * s, key(t, 0, .35f, .35f, .4f, .6f, -.2f, 1, 0f), 0);
                    pose.mulPose(Axis.XP.rotationDegrees(key(t, 0, 30f, .35f, 35f, .6f, -60f, 1, 0f)));
                }
                case PARRY -> {
                    pose.translate(-.3f * s, .15f, 0);
                    pose.mulPose(Axis.ZP.rotationDegrees(key(t, 0, 55f, .3f, 75f, 1, 55f) * s));
                }
                case SABER_THROW -> { // bring the saber up, then hurl it forward
                    // Z eases from 0.2 to -0.6 over the whole clip, pushing the saber away from
                    // the camera, while Y drops by t = 0.5 and holds.
                    pose.translate(0, key(t, 0, .2f, .5f, -.6f, 1, -.6f), key(t, 0, .2f, 1, -.6f));
                }
                default -> {}
            }
        } else if (GUARDING.contains(mc.player.getId())) {
            pose.translate(-.32f * s, .12f, 0);
            pose.mulPose(Axis.ZP.rotationDegrees(55f * s));
        }
    }

    /**
     * Drops all playing and guard state at once.
     */
    public static void clear() {
        PLAYING.clear();
        GUARDING.clear();
    }

    /** Entity ids are per session, so the animation state is dropped on logout. */
    @SubscribeEvent
    public static void loggedOut(ClientPlayerNetworkEvent.LoggingOut e) {
        clear();
    }
}
