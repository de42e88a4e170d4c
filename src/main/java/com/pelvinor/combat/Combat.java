package com.pelvinor.combat;

import com.pelvinor.entity.BlasterBolt;
import com.pelvinor.entity.ThrownSaberEntity;
import com.pelvinor.force.ForceFx;
import com.pelvinor.force.ForcePowers;
import com.pelvinor.force.Rank;
import com.pelvinor.force.Skill;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModSounds;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.WeakHashMap;

import net.minecraft.core.particles.DustParticleOptions;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;
import net.neoforged.neoforge.event.entity.player.AttackEntityEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/** Lightsaber combat core: guard blocking, parries & deflects, combos, staggers. */
@EventBusSubscriber(modid = "pelvinor")
public final class Combat {
    private Combat() {}

    public static final int PARRY_WINDOW = 7;   // ticks after raising guard to perfect-parry
    public static final int COMBO_WINDOW = 24;  // ticks between swings to keep combo going

    private static final ResourceLocation GUARD_SLOW = ResourceLocation.fromNamespaceAndPath("pelvinor", "saber_guard");

    public static final class State {
        public boolean guarding;
        long guardSince = -100;
        int blocks;
        public float parryChance;          // mob passive-guard skill
        int combo;
        long lastSwing = -100;

        long swingTick = -100;            // tick of the last counted swing
        int swingCombo;            // combo step of that swing
        public long staggerUntil;
        long pulledUntil;                  // drag-strike bonus window
        int pulledBy = -1;
        long finisherHitAt = -100;        // knockdown window
        long riposteUntil;                         // riposte bonus window after a parry or block
        long leapStart;                            // leapStart/leapUntil/leapDamage: airborne leap-strike
        long leapUntil;
        float leapDamage;
        public boolean channelBroken;
        long lastCast = -100;        // global force-power cast cooldown

        final java.util.EnumMap<ForcePowers, Long> ready = new java.util.EnumMap<>(ForcePowers.class);
        public long absorbUntil;                // tutaminis / force shield
        public int quickDraw;
        boolean guardFromSneak;             // guard raised by crouching
        public long dodgeUntil;                 // active force-roll i-frames
        public long dodgeReady;                 // combat-roll cooldown
        public long untouchableUntil;           // general untouchable shield
        public long lastForceSave = -1000;      // force-save emergency cooldown
    }

    /**
     * Weak keys let entities be garbage-collected without explicit cleanup; the map is not
     * synchronized, so it must only be touched from the server thread.
     */
    private static final Map<LivingEntity, State> STATES = new WeakHashMap<>();

    /**
     * Creates state on first access; read-only checks use STATES.get so that querying an entity
     * never allocates an entry for it.
     */
    public static State of(LivingEntity e) {
        return STATES.computeIfAbsent(e, k -> new State());
    }

    private static long now(Entity e) {
        return e.level().getGameTime();
    }

    /** Untouchable: damage resistance, regen, absorption + a visible shield dome. */
    public static void grantUntouchable(LivingEntity e, int ticks) {
        if (e.level().isClientSide) return;
        Combat.State s = Combat.of(e);
        s.untouchableUntil = Math.max(s.untouchableUntil, now(e) + ticks);
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                MobEffects.DAMAGE_RESISTANCE, ticks, 3, false, false));
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                MobEffects.REGENERATION, ticks, 2, false, false));
        e.addEffect(new net.minecraft.world.effect.MobEffectInstance(
                MobEffects.ABSORPTION, Math.max(ticks, 200), 1, false, false));
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                e, new com.pelvinor.network.StarWarsNetwork.ShieldFxPayload(e.getId(), Math.min(ticks, 120)));
    }

    /** The Force responding to mortal danger: repel + untouchable + heal + energy refill.
     *  Returns true if it triggered (so the caller can skip other damage bookkeeping). */
    private static boolean checkForceSave(net.minecraft.server.level.ServerPlayer sp,
                                          net.minecraft.server.level.ServerLevel level, Combat.State vs,
                                          long t, net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent e) {
        float incoming = e.getAmount();
        // Triggers only when the hit would leave 5 HP or less.
        if (sp.getHealth() - incoming > 5f) return false;   // not a near-death moment

        // inside a protected campaign scene the save recharges faster
        boolean inCampaignScene = com.pelvinor.quest.CampaignDirector.inProtectedScene(sp);

        long cooldown = inCampaignScene ? 60 : 180;          // 3s / 9s cooldown
        // If inside a protected scene and about to drop to 1 HP or below, ignore the cooldown.
        if (t - vs.lastForceSave < cooldown && (!inCampaignScene || (sp.getHealth() - incoming > 1f))) return false;

        // Canceling the event drops the whole hit, not just the lethal part.
        e.setCanceled(true);                            // negate the killing blow outright
        vs.lastForceSave = t;
        grantUntouchable(sp, 120);                      // short beat of untouchability — then it's gone
        // heal and refill energy
        sp.setHealth(Math.max(sp.getHealth() + 12f, sp.getMaxHealth() * 0.8f));
        com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(sp);
        d.setEnergy(d.getMaxEnergy());
        // repel everything around them + cleanse projectiles
        for (BlasterBolt b : level.getEntitiesOfClass(BlasterBolt.class, sp.getBoundingBox().inflate(10), b -> b.getOwner() != sp))
            b.discard();
        for (LivingEntity m : level.getEntitiesOfClass(LivingEntity.class, sp.getBoundingBox().inflate(9),
                m -> m != sp && m.isAlive() && !com.pelvinor.quest.CampaignDirector.isFriendlyAlly(m, sp))) {
            Vec3 away = m.position().subtract(sp.position());
            double dist = Math.max(0.5, away.length());
            Vec3 dir = away.normalize();
            // knockback pushes away from the given point, so the negated direction drives the
            // target away from the player.
            m.knockback(2.0, -dir.x, -dir.z);
            m.setDeltaMovement(m.getDeltaMovement().add(dir.x * 0.6, 0.42, dir.z * 0.6));
            m.hurtMarked = true;
            stagger(m, 80);
            // foes tagged unstoppable are repelled but not hurt
            if (!m.getTags().contains("swm_unstoppable"))
                m.hurt(sp.damageSources().playerAttack(sp), (float) (12.0 / Math.max(1.0, dist * 0.35)));
        }
        level.sendParticles(ParticleTypes.END_ROD, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                50, 1.8, 0.8, 1.8, 0.15);
        level.sendParticles(ParticleTypes.ENCHANT, sp.getX(), sp.getY() + 1.0, sp.getZ(),
                40, 1.2, 1.0, 1.2, 0.4);
        level.playSound(null, sp.blockPosition(), com.pelvinor.registry.ModSounds.FORCE_PUSH.get(),
                net.minecraft.sounds.SoundSource.PLAYERS, 1.2f, 0.9f);
        level.playSound(null, sp.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.4f);
        sp.displayClientMessage(Component.literal(
                "§b✦ The Force surges to protect you! §7(Enemies repulsed & 6s Untouchable)"), true);
        return true;
    }

    public static void anim(LivingEntity e, Anim a) {
        if (e.level().isClientSide) return;
        net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(
                e, new StarWarsNetwork.AnimPayload(e.getId(), a.ordinal()));
    }

    public static boolean hasLitSaber(LivingEntity e) {
        return e.getMainHandItem().getItem() instanceof LightsaberItem
                && LightsaberItem.isActive(e.getMainHandItem())
                || e.getOffhandItem().getItem() instanceof LightsaberItem
                && LightsaberItem.isActive(e.getOffhandItem());
    }

    public static boolean isGuarding(LivingEntity e) {
        State s = STATES.get(e);
        return s != null && s.guarding;
    }

    public static boolean isStaggered(LivingEntity e) {
        State s = STATES.get(e);
        return s != null && s.staggerUntil > now(e);
    }

    /** True if {@code other} is mostly in front of {@code e} (within ~78 degrees). */
    public static boolean facing(LivingEntity e, Vec3 other) {
        Vec3 to = other.subtract(e.position());
        to = new Vec3(to.x, 0, to.z);
        // A target at almost the same horizontal position counts as in front, which avoids
        // normalizing a near-zero vector.
        if (to.lengthSqr() < 1.0e-4) return true;
        return to.normalize().dot(Vec3.directionFromRotation(0, e.getYHeadRot())) > 0.2;
    }

    private static void tell(LivingEntity e, String msg) {
        if (e instanceof ServerPlayer p) p.displayClientMessage(Component.literal(msg), true);
    }

    private static void clash(ServerLevel level, LivingEntity at, float pitch) {
        clash(level, at, null, pitch);
    }

    /** Blade-colored clash sparks + sound. */
    private static void clash(ServerLevel level, LivingEntity at, LivingEntity other, float pitch) {
        Vec3 p = at.position().add(0, at.getBbHeight() * 0.65, 0).add(Vec3.directionFromRotation(0, at.getYHeadRot()).scale(0.6));
        // both duelists' blades tint the contact point; no blade → soft white-blue sparks
        int rgb = mix(bladeColor(at), other == null ? -1 : bladeColor(other));
        DustParticleOptions dust = new DustParticleOptions(new org.joml.Vector3f(
                ((rgb >> 16) & 255) / 255f, ((rgb >> 8) & 255) / 255f, (rgb & 255) / 255f), 1.3f);
        level.sendParticles(dust, p.x, p.y, p.z, 28, 0.2, 0.25, 0.2, 0.4);
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, p.x, p.y, p.z, 5, 0.15, 0.2, 0.15, 0.35);
        level.sendParticles(ParticleTypes.FLASH, p.x, p.y, p.z, 1, 0, 0, 0, 0);
        level.playSound(null, at.blockPosition(), ModSounds.LIGHTSABER_HIT.get(),
                SoundSource.PLAYERS, 1.2f, pitch);
    }

    private static int bladeColor(LivingEntity e) {
        for (ItemStack st : new ItemStack[]{e.getMainHandItem(), e.getOffhandItem()})
            if (st.getItem() instanceof LightsaberItem && LightsaberItem.isActive(st))
                return LightsaberItem.colorOf(st).getColor();
        return -1;
    }

    /** Blade mixes blend through the RYB (paint) color wheel so additive
     *  RGB light produces the purple you expect (red+blue = purple). */
    private static final float[] RGB_HUE = {0, 60, 120, 240, 360};
    private static final float[] RYB_HUE = {0, 120, 180, 240, 360};

    /**
     * Piecewise-linear map between hue breakpoints. Example: RGB hue 90 sits halfway between 60
     * and 120, so it maps halfway between 120 and 180, giving 150. A hue past the last breakpoint
     * is returned unchanged.
     */
    private static float remap(float h, float[] from, float[] to) {
        for (int i = 0; i < from.length - 1; i++) {
            if (h <= from[i + 1]) {
                float t = (h - from[i]) / (from[i + 1] - from[i]);
                return to[i] + t * (to[i + 1] - to[i]);
            }
        }
        return h;
    }

    /** Mix two hex colors via the RYB wheel; dull/white blades fall back to the other's hue.
     *  No colored blade on either side → soft white-blue fallback. */
    private static int mix(int a, int b) {
        // A negative value means "no lit blade", from bladeColor's -1; real colors are masked to
        // 24 bits and so are never negative.
        if (a < 0 && b < 0) return 0xCFE8FF;          // no lit blade on either side: soft white-blue
        if (a < 0) a = b;                              // only one blade: use its hue
        if (b < 0) b = a;
        float[] ha = java.awt.Color.RGBtoHSB((a >> 16) & 255, (a >> 8) & 255, a & 255, null);
        float[] hb = java.awt.Color.RGBtoHSB((b >> 16) & 255, (b >> 8) & 255, b & 255, null);
        // Low saturation or low brightness counts as having no usable hue, so that blade takes the
        // other blade's color rather than pulling the mix toward an arbitrary hue.
        boolean da = ha[1] < 0.25f || ha[2] < 0.3f;   // white/gray/dark = no real hue
        boolean db = hb[1] < 0.25f || hb[2] < 0.3f;
        if (da && db) return 0xE0E8F0;
        if (da) return b;
        if (db) return a;
        float x = remap(ha[0] * 360, RGB_HUE, RYB_HUE);
        float y = remap(hb[0] * 360, RGB_HUE, RYB_HUE);
        // Adding 540 before the modulo keeps the operand positive, so d lands in [-180, 180).
        // Example: x=350, y=10 gives (10-350+540)%360-180 = 20, a 20-degree arc forward through 0.
        float d = ((y - x + 540) % 360) - 180;        // shortest arc on the RYB wheel
        // The midpoint is taken halfway along the shortest arc and wrapped into [0, 360). Example:
        // x=350, d=20 gives (350+10+360)%360 = 0.
        float m = (x + d / 2 + 360) % 360;
        return java.awt.Color.HSBtoRGB(remap(m, RYB_HUE, RGB_HUE) / 360f, 1f, 1f) & 0xFFFFFF;
    }

    /** The living entity best aligned with the caster's crosshair within range and line of sight.
     *  Scores look-direction alignment first, then distance. Returns null if nothing qualifies. */
    public static net.minecraft.world.entity.LivingEntity crosshairTarget(
            net.minecraft.world.entity.LivingEntity caster, double range, double minDot) {
        Vec3 eye = caster.getEyePosition();
        Vec3 look = caster.getLookAngle();
        net.minecraft.world.entity.LivingEntity best = null;
        double bestScore = -9;
        for (net.minecraft.world.entity.LivingEntity t : caster.level().getEntitiesOfClass(
                net.minecraft.world.entity.LivingEntity.class, caster.getBoundingBox().inflate(range),
                t -> t != caster && t.isAlive() && !t.isSpectator() && !caster.isPassengerOfSameVehicle(t))) {
            Vec3 to = t.position().add(0, t.getBbHeight() / 2f, 0).subtract(eye);
            double d = to.length();
            double dot = to.normalize().dot(look);
            if (d > range || dot < minDot || !caster.hasLineOfSight(t)) continue;
            // Example: dot 0.95 at 5 of 10 blocks scores 1.9 - 0.5 = 1.4. Because dot is weighted
            // twice, aim matters more than distance.
            double score = dot * 2 - d / range;       // alignment dominates; distance breaks ties
            if (score > bestScore) { bestScore = score; best = t; }
        }
        return best;
    }

    public static void setGuard(LivingEntity e, boolean on) {
        State s = of(e);
        // A guard request without a lit blade becomes a drop request, which also clears any
        // existing guard.
        if (on && !hasLitSaber(e)) on = false;      // can only guard with a lit blade
        if (s.guarding == on) return;
        s.guarding = on;
        if (on) {
            s.guardSince = now(e);
            s.blocks = 0;
            if (e instanceof Player pg) {
                com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(pg);
                if (d.getStoryProgress("guard_used") == 0) d.recordStoryProgress("guard_used", 1);
            }
        }

        net.minecraft.world.entity.ai.attributes.AttributeInstance speed = e.getAttribute(Attributes.MOVEMENT_SPEED);
        if (speed != null) {
            // The modifier is removed before it is added again, so toggling never stacks the slow
            // and never throws on a duplicate id.
            speed.removeModifier(GUARD_SLOW);
            if (on)
                speed.addTransientModifier(new net.minecraft.world.entity.ai.attributes.AttributeModifier(
                        GUARD_SLOW, -0.45, net.minecraft.world.entity.ai.attributes.AttributeModifier.Operation.ADD_MULTIPLIED_TOTAL));
        }
        anim(e, on ? Anim.GUARD_ON : Anim.GUARD_OFF);
    }

    public static void stagger(LivingEntity e, int ticks) {
        State s = of(e);
        s.staggerUntil = now(e) + ticks;
        e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, ticks, 3, false, false));
        e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, ticks, 1, false, false));
        if (e instanceof Mob m) m.getNavigation().stop();
        anim(e, Anim.STAGGER);
    }

    public static void breakGuard(LivingEntity e) {
        setGuard(e, false);
        stagger(e, 30);
        if (e.level() instanceof ServerLevel level) {
            clash(level, e, 0.5f);
            level.playSound(null, e.blockPosition(), net.minecraft.sounds.SoundEvents.SHIELD_BREAK, SoundSource.PLAYERS, 1, 0.8f);
        }
        tell(e, "§6⚔ Guard broken!");
    }

    /** Called whenever {@code attacker} swings its lightsaber; returns combo step 1..3. */
    public static int onSaberAttack(LivingEntity attacker) {
        State s = of(attacker);
        long t = now(attacker);
        // Juyo's combo window is longer
        int window = COMBO_WINDOW + (SaberForm.is(attacker, SaberForm.JUYO) ? 12 : 0);
        // Inside the window the combo cycles 1→2→3→1; a longer gap resets it to 1.
        s.combo = (t - s.lastSwing <= window) ? (s.combo % 3) + 1 : 1;
        if (attacker instanceof Player sp) Combat.formXp(sp, 1);    // style xp accrues by swinging
        s.lastSwing = t;
        s.swingTick = t;

        s.swingCombo = s.combo;
        anim(attacker, s.combo == 1 ? Anim.SLASH_R : s.combo == 2 ? Anim.SLASH_L : Anim.OVERHEAD);
        if (s.combo == 3 && attacker.level() instanceof ServerLevel level)
            level.playSound(null, attacker.blockPosition(), ModSounds.LIGHTSABER_SWING.get(), SoundSource.PLAYERS, 1.1f, 0.7f);
        return s.combo;
    }

    /** Players attacking entities with a lightsaber: block while guarding, track the combo. */
    @SubscribeEvent
    public static void onPlayerAttack(AttackEntityEvent e) {
        Player p = e.getEntity();
        if (p.level().isClientSide || !(e.getTarget() instanceof LivingEntity)) return;
        ItemStack held = p.getMainHandItem();
        if (!(held.getItem() instanceof LightsaberItem)) return;
        if (!LightsaberItem.isActive(held)) {  // ignition on first swing
            LightsaberItem.setActive(held, true, p.level().getGameTime());
            p.level().playSound(null, p.blockPosition(), com.pelvinor.registry.ModSounds.LIGHTSABER_OPEN.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 1.0f);
        }
        // Canceled after ignition, so a guarded swing still lights the blade.
        if (isGuarding(p)) { e.setCanceled(true); return; }
        if (isStaggered(p)) { e.setCanceled(true); return; }   // you can't swing at all
        // minecraft's charge meter: undercharged swings don't advance the combo
        if (p.getAttackStrengthScale(0.5f) < 0.6f) return;
        onSaberAttack(p);
    }

    /** Force lightning damage from the caster, flagged so the damage handler can recognize it. */
    private static boolean lightningHit;
    public static void lightningDamage(LivingEntity caster, LivingEntity target, float amount) {
        lightningHit = true;
        try { target.hurt(caster.damageSources().indirectMagic(caster, caster), amount); }
        finally { lightningHit = false; }
    }

    /** Guards, parries, deflects and combo bonuses applied to incoming damage. */
    @SubscribeEvent(priority = net.neoforged.bus.api.EventPriority.HIGH)
    public static void onIncomingDamage(LivingIncomingDamageEvent e) {
        LivingEntity v = e.getEntity();
        if (!(v.level() instanceof ServerLevel level)) return;
        DamageSource src = e.getSource();

        // dodge i-frames or the untouchable shield negate attacks from others and all blaster bolts
        State vs = Combat.of(v);
        long t = level.getGameTime();
        // The self-inflicted check stops i-frames from blocking the entity's own damage. Bolts are
        // always negated, even ones fired by the entity itself.
        if ((vs.dodgeUntil > t || vs.untouchableUntil > t)
                && (src.getEntity() != null && src.getEntity() != v || src.getDirectEntity() instanceof BlasterBolt)) {
            e.setCanceled(true);
            if (src.getDirectEntity() instanceof BlasterBolt b) b.discard();
            if (src.getDirectEntity() instanceof Projectile)
                level.sendParticles(ParticleTypes.ENCHANT, v.getX(), v.getY() + 1, v.getZ(), 5, 0.3, 0.4, 0.3, 0.05);
            return;
        }
        // Tutaminis: absorb blasters and lightning
        if (vs.absorbUntil > t && (src.getDirectEntity() instanceof BlasterBolt || lightningHit)) {
            e.setCanceled(true);
            if (v instanceof Player pl) {
                com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(pl);
                d.setEnergy(Math.min(d.getMaxEnergy(), d.getEnergy() + e.getAmount() * 2f));
            }
            if (src.getDirectEntity() instanceof BlasterBolt b) b.discard();
            level.sendParticles(ParticleTypes.ENCHANT, v.getX(), v.getY() + 1, v.getZ(), 20, 0.4, 0.6, 0.4, 0.6);
            return;
        }
        if (src.getDirectEntity() instanceof BlasterBolt bolt) {
            deflect(e, v, level, bolt);
            // A shot that would fell a player triggers Force Save
            // (repel + untouchable + heal) — otherwise just keep a short beat of untouchability.
            if (!e.isCanceled() && v instanceof net.minecraft.server.level.ServerPlayer sp) {
                // a bolt that wasn't deflected deals half damage to players
                e.setAmount(e.getAmount() * 0.5f);
                if (!checkForceSave(sp, level, vs, t, e))
                    vs.untouchableUntil = Math.max(vs.untouchableUntil, t + 18);
            }
            return;
        }
        // other projectiles: a raised guard facing them flings them back
        if (src.getDirectEntity() instanceof Projectile proj && vs.guarding
                && facing(v, proj.position())) {
            e.setCanceled(true);
            proj.setDeltaMovement(proj.getDeltaMovement().scale(-0.6));   // fling it back the way it came
            proj.hurtMarked = true;
            clash(level, v, 1.5f);
            return;
        }
        // Force lightning against a facing guard is mostly blocked, at an energy cost
        Entity att = src.getEntity();
        if (lightningHit && vs.guarding && att != null && facing(v, att.position())) {
            e.setAmount(e.getAmount() * 0.2f);
            if (v instanceof Player pl) com.pelvinor.force.ForceData.get(pl).consumeEnergy(2f);
            if (level.random.nextInt(3) == 0)
                clash(level, v, att instanceof LivingEntity al ? al : null, 1.6f); // sparks off the ward
            return;
        }
        // Only direct melee from a living attacker continues past this point; projectiles with a
        // shooter, environmental damage and ownerless hits only get the Force Save check.
        if (!(att instanceof LivingEntity a) || src.getDirectEntity() != att) {
            if (v instanceof ServerPlayer sp) checkForceSave(sp, level, vs, t, e);
            return;
        }

        // a sheathed saber doesn't hit: thup
        if (a.getMainHandItem().getItem() instanceof LightsaberItem && !LightsaberItem.isActive(a.getMainHandItem())) {
            e.setAmount(Math.min(e.getAmount(), 2f));
            return;
        }
        State as = of(a);
        // A finisher needs the third combo swing in this exact tick. Finishers can't be parried
        // and also break a blocking guard.
        boolean finisher = as.swingTick == t && as.swingCombo == 3 && Combat.hasLitSaber(a);

        // --- a raised guard against melee ---
        SaberForm vf = SaberForm.of(v), af = SaberForm.of(a);
        float vm = SaberForm.mult(v), am = SaberForm.mult(a);
        boolean allRound = vf == SaberForm.SORESU && SaberForm.rank(v) >= 2;
        if (vs.guarding && (allRound || facing(v, a.position()))) {
            // Example: Makashi with mult 1.5 gives 7 + (int)4.5 = 11 ticks; Soresu gets 9.
            int window = PARRY_WINDOW + (vf == SaberForm.MAKASHI ? (int) (3 * vm) : (vf == SaberForm.SORESU ? 2 : 0));
            float mobParry = vs.parryChance * (vf == SaberForm.MAKASHI || vf == SaberForm.SORESU ? 1.3f : 1.0f);
            // Players parry only by timing, raising guard within the window. Mobs instead roll
            // against parryChance on every guarded hit.
            boolean parry = !finisher && ((t - vs.guardSince <= window) || (!(v instanceof Player) && level.random.nextFloat() < mobParry));
            if (parry) {
                e.setCanceled(true);
                clash(level, v, a, 0.65f);
                anim(v, Anim.PARRY);
                boolean grand = v instanceof Player gp && (com.pelvinor.force.ForceData.get(gp).has(Skill.GRAND_DUELIST) && Rank.bestFormRank(com.pelvinor.force.ForceData.get(gp)) >= 3);
                stagger(a, grand ? 45 : 30);
                a.knockback(0.6, v.getX() - a.getX(), v.getZ() - a.getZ());
                if (v instanceof Player p) {
                    com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
                    d.setEnergy(Math.min(d.getMaxEnergy(), d.getEnergy() + (grand ? 30 : 10)));
                }
                vs.riposteUntil = t + 24;
                // parries earn form xp
                if (v instanceof Player pp) Combat.formXp(pp, 3);
                tell(v, "§b✦ Perfect parry! §7Strike back while they reel.");
                tell(a, "§c✦ Parried!");
                return;
            }

            float cost = v instanceof Player p && com.pelvinor.force.ForceData.get(p).getPlayerClass() == com.pelvinor.force.PlayerClass.GUARDIAN ? 3 : 6;
            // guard energy cost depends on the defender's form
            if (vf == SaberForm.SORESU) cost *= 0.5f / vm;
            else if (vf == SaberForm.MAKASHI) cost *= 0.7f;
            else if (vf == SaberForm.JUYO) cost *= 1.5f;
            if (v instanceof Player p && com.pelvinor.force.ForceData.get(p).formDiscipline()) cost *= 0.85f;
            // Players fail the block when they lack energy; mobs fail after more than 4 blocks (7
            // for Soresu) since the guard was raised, because setGuard resets the counter.
            boolean spent = v instanceof Player p
                    ? com.pelvinor.force.ForceData.get(p).getEnergy() < cost
                    : ++vs.blocks > (vf == SaberForm.SORESU ? 7 : 4);
            if (!finisher && !spent) {
                if (v instanceof Player p) {
                    com.pelvinor.force.ForceData.get(p).consumeEnergy(cost);
                    Combat.formXp(p, 1);
                }
                // Soresu blocks are essentially perfect; others weather the blow
                e.setAmount(e.getAmount() * (vf == SaberForm.SORESU ? Math.max(0.03f, 0.12f - 0.02f * SaberForm.rank(v)) : 0.2f));
                vs.riposteUntil = t + 20;
                clash(level, v, a, 0.9f + level.random.nextFloat() * 0.3f);
                anim(v, Anim.PARRY);
                return;
            }
            breakGuard(v);
            e.setAmount(e.getAmount() * 0.8f);
            return;
        }

        float amount = e.getAmount();

        // --- an open guard: stagger window, pulls, riposte, and per-style duel swings ---
        if (vs.staggerUntil > t) {
            amount *= 1.4f;
            level.sendParticles(ParticleTypes.CRIT, v.getX(), v.getY() + v.getBbHeight() * 0.6, v.getZ(), 10, 0.3, 0.3, 0.3, 0.2);
        }
        if (vs.pulledUntil >= t && vs.pulledBy == a.getId() && Combat.hasLitSaber(a)) {
            amount *= 1.5f;
            vs.pulledUntil = 0;
            level.sendParticles(ParticleTypes.ENCHANTED_HIT, v.getX(), v.getY() + 1, v.getZ(), 14, 0.3, 0.4, 0.3, 0.3);
            tell(a, "§b⚡ Pull strike!");
        }
        if (Combat.hasLitSaber(a) && af != null) {
            if (af == SaberForm.MAKASHI && Combat.hasLitSaber(v)) amount *= 1.0f + 0.2f * am;          // blade versus blade
            if (af == SaberForm.ATARU && !a.onGround()) amount *= 1f + 0.3f * am; // the aerial strike
            if (af == SaberForm.JUYO) amount *= 1f + 0.12f * as.swingCombo * am; // chained fury
            if (af == SaberForm.DJEM_SO && finisher) amount *= 1f + 0.35f * am;  // heavier finisher
            // Shii-Cho: sweep hits everyone around the target
            if (af == SaberForm.SHII_CHO && !sweeping && as.swingTick == t) {
                as.swingTick = 0;
                sweeping = true;
                try {
                    for (LivingEntity o : level.getEntitiesOfClass(LivingEntity.class,
                            v.getBoundingBox().inflate(2.5), o -> o != v && o != a && o.isAlive()
                                    && !(o instanceof Player pp && pp.isCreative()))) {
                        o.hurt(a.damageSources().mobAttack(a), amount * 0.3f * am);
                        level.sendParticles(ParticleTypes.SWEEP_ATTACK, o.getX(), o.getY() + 1, o.getZ(), 1, 0, 0, 0, 0);
                    }
                } finally { sweeping = false; }
            }
        }
        if (as.riposteUntil >= t && Combat.hasLitSaber(a)) {
            as.riposteUntil = 0;
            // Djem So ripostes hit harder and knock further
            amount *= af == SaberForm.DJEM_SO ? 1f + 0.6f * am : 1.25f;
            v.knockback(af == SaberForm.DJEM_SO ? 1.1 : 0.5, a.getX() - v.getX(), a.getZ() - v.getZ());
            level.sendParticles(ParticleTypes.CRIT, v.getX(), v.getY() + 1, v.getZ(), 16, 0.3, 0.4, 0.3, 0.3);
            tell(a, af == SaberForm.DJEM_SO ? "§6⚔ Djem So riposte!" : "§e⚔ Riposte!");
        }
        if (finisher) {
            amount += 4f;
            vs.finisherHitAt = t;  // knockdown window
            v.knockback(0.9, a.getX() - v.getX(), a.getZ() - v.getZ());
            level.sendParticles(ParticleTypes.SWEEP_ATTACK, v.getX(), v.getY() + 1, v.getZ(), 1, 0, 0, 0, 0);
        }
        // players take reduced melee damage from others; Force Save checks the final amount
        if (v instanceof net.minecraft.server.level.ServerPlayer sp && a != sp) {
            amount *= 0.6f;
            e.setAmount(amount);
            if (!checkForceSave(sp, level, vs, t, e))
                vs.untouchableUntil = Math.max(vs.untouchableUntil, t + 16);
            return;
        }
        e.setAmount(amount);
    }

    /**
     * Re-entrancy guard: the sweep's own hurt calls fire onIncomingDamage again, and without this
     * flag each of those hits would spawn a sweep of its own.
     */
    private static boolean sweeping;

    /** Reflect a blaster bolt back at its shooter (or anywhere). Uses a raised guard OR a held
     *  lightsaber; the saber's deflect value decides how often an individual bolt is batted back. */
    private static void deflect(LivingIncomingDamageEvent e, LivingEntity v, ServerLevel level, BlasterBolt bolt) {
        boolean guard = isGuarding(v);
        // a raised guard deflects every bolt in its arc; a lit saber rolls its deflect chance
        float chance = guard ? 1.0f : 0f;
        for (ItemStack s : new ItemStack[]{v.getMainHandItem(), v.getOffhandItem()}) {
            if (!(s.getItem() instanceof LightsaberItem)) continue;
            // players ignite a held saber automatically
            if (!LightsaberItem.isActive(s) && v instanceof Player)
                LightsaberItem.setActive(s, true, level.getGameTime());
            if (!LightsaberItem.isActive(s)) continue;
            // players get a deflect chance of at least 75%
            chance = Math.max(chance, v instanceof Player ? Math.max(0.75f, LightsaberItem.deflectOf(s))
                    : LightsaberItem.deflectOf(s));
        }
        // Players with no saber in either hand auto-select the first one on the hotbar, which
        // makes them deflect with it.
        if (chance <= 0f && v instanceof Player p) {   // grab the first saber from the hotbar
            for (int i = 0; i < 9; i++) {
                ItemStack hot = p.getInventory().getItem(i);
                if (hot.getItem() instanceof LightsaberItem) {
                    if (!LightsaberItem.isActive(hot)) LightsaberItem.setActive(hot, true, level.getGameTime());
                    p.getInventory().selected = i;
                    if (p instanceof ServerPlayer sp)
                        sp.connection.send(new net.minecraft.network.protocol.game.ClientboundSetCarriedItemPacket(i));
                    chance = Math.max(0.75f, LightsaberItem.deflectOf(hot));
                    break;
                }
            }
        }
        if (chance <= 0f) return;
        Vec3 toBolt = bolt.position().subtract(v.getEyePosition()).normalize();
        // players cover a wide arc; mobs only deflect bolts from the front
        double minDot = v instanceof Player ? -0.4 : 0.1;
        // -0.4 lets players deflect bolts up to roughly 114 degrees off their look direction; mobs
        // need the bolt roughly in front.
        if (toBolt.dot(v.getLookAngle()) < minDot) return;       // from behind: not defensible
        if (level.random.nextFloat() > chance) return;           // or you fumbled it

        e.setCanceled(true);
        // A "fresh" deflect needs a guard raised within 10 ticks and a living shooter to aim back
        // at.
        boolean fresh = guard && level.getGameTime() - of(v).guardSince <= 10   // just raised: TIMING it
                && bolt.getOwner() instanceof LivingEntity;
        Vec3 back = fresh && bolt.getOwner() instanceof LivingEntity o
                ? o.getEyePosition().add(0, -0.3, 0).subtract(bolt.position()).normalize()   // aim at the torso
                : guard && v instanceof Player ? v.getLookAngle()     // a guard sends it where you point
                : bolt.getOwner() != null
                ? bolt.getOwner().getEyePosition().subtract(bolt.position()).normalize()     // back at the shooter
                : bolt.getDeltaMovement().scale(-1).normalize();
        // A perfect deflect deals double the incoming damage, at least 16. Otherwise it deals 8
        // with a guard and 6 without.
        var r = new BlasterBolt(level, v, fresh ? 2f * Math.max(8f, e.getAmount()) : (guard ? 8f : 6f));
        r.setPos(bolt.getX(), bolt.getY(), bolt.getZ());
        r.shoot(back.x, back.y, back.z, fresh ? 3.4f : 2.8f, fresh ? 0f : (guard ? 0.5f : 4f));
        if (fresh) {
            tell(v, "§b✦ Perfect deflect!");
            level.sendParticles(ParticleTypes.FLASH, bolt.getX(), bolt.getY(), bolt.getZ(), 1, 0, 0, 0, 0);
            if (v instanceof Player p) formXp(p, 2);
        }
        level.addFreshEntity(r);
        // The incoming bolt is discarded only after the reflected bolt has been spawned from its
        // position.
        bolt.discard();
        level.sendParticles(ParticleTypes.ELECTRIC_SPARK, bolt.getX(), bolt.getY(), bolt.getZ(), 10, 0.1, 0.1, 0.1, 0.3);
        level.playSound(null, v.blockPosition(), ModSounds.LIGHTSABER_HIT.get(),
                SoundSource.PLAYERS, 0.9f, 1.4f);
        if (guard) anim(v, Anim.PARRY);
        else v.swing(v.getMainHandItem().getItem() instanceof LightsaberItem ? net.minecraft.world.InteractionHand.MAIN_HAND : net.minecraft.world.InteractionHand.OFF_HAND, true);
    }

    // --- Force-power hand-offs for multi-step powers ---

    /** Snap a target toward the caster — opens a pull-strike window and breaks guards. */
    public static void forcePull(LivingEntity caster, LivingEntity target) {
        ServerLevel level = (ServerLevel) caster.level();
        Vec3 fwd = Vec3.directionFromRotation(0, caster.getYHeadRot());
        Vec3 dest = caster.position().add(fwd.scale(1.8 + target.getBbWidth() / 2f));
        Vec3 d = dest.subtract(target.position());
        // Full knockback resistance still leaves 40% of the pull.
        double resist = 1.0 - 0.6 * target.getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        target.setDeltaMovement(d.x * 0.3 * resist,
                Math.max(0.3, d.y * 0.25 + 0.35) * resist, d.z * 0.3 * resist); // gentle, no ceiling-zaps
        target.hurtMarked = true;
        State ts = of(target);
        ts.pulledUntil = now(caster) + 35;
        ts.pulledBy = caster.getId();
        if (ts.guarding) breakGuard(target);
        // particle trail from the caster's hands to the target
        Vec3 a = ForceFx.hands(caster);
        Vec3 b = target.position().add(0, target.getBbHeight() / 2f, 0);
        for (int i = 0; i <= 12; i++) {
            Vec3 p = a.lerp(b, i / 12.0);
            level.sendParticles(ParticleTypes.PORTAL, p.x, p.y, p.z, 2, 0.05, 0.05, 0.05, 0.4);
        }
        level.playSound(null, caster.blockPosition(), com.pelvinor.registry.ModSounds.FORCE_PUSH.get(), net.minecraft.sounds.SoundSource.PLAYERS, 1.0f, 0.6f);
    }

    /** Extra effects when a push lands: breaks a guard, or slams a staggered/freshly-finished target.
     *  Always breaks the target's channel. Returns the bonus. */
    public static float onForcePushed(LivingEntity caster, LivingEntity target, Vec3 dir) {
        State ts = of(target);
        long t = now(caster);
        float bonus = 0;
        if (ts.guarding) {
            breakGuard(target);
            bonus += 3;
        } else if (ts.staggerUntil > t || t - ts.finisherHitAt <= 20) {
            target.push(dir.x * 1.6, 0.5, dir.z * 1.6);
            target.hurtMarked = true;
            bonus += 6;
            ((ServerLevel) caster.level()).sendParticles(ParticleTypes.EXPLOSION, target.getX(), target.getY() + 1, target.getZ(), 1, 0, 0, 0, 0);
            tell(caster, "§b⚡ Force slam!");
        }
        ts.channelBroken = true;
        return bonus;
    }

    // --- Leap-strike: airborne charge attack ---

    public static void leap(LivingEntity caster, LivingEntity target, float damage) {
        // leap toward the target (stopping short of it) or 9 blocks ahead, with capped speed
        Vec3 to = target != null
                ? target.position().subtract(caster.position())
                : Vec3.directionFromRotation(0, caster.getYHeadRot()).scale(9);
        Vec3 flat = new Vec3(to.x, 0, to.z);
        // Stops 1.2 blocks short of a target. The 0.1 floor keeps the speed positive even when the
        // caster is already on top of the target.
        double h = Math.max(0.1, flat.length() - (target != null ? 1.2 : 0));
        Vec3 dir = flat.normalize();
        // Example: 9 blocks gives speed 1.0; the 2.2 cap only kicks in beyond 19.8 blocks.
        double speed = Math.min(2.2, h / 9.0);                    // never rocket you into a wall
        caster.setDeltaMovement(dir.x * speed, 0.75 + Math.max(0, to.y) * 0.07,
                dir.z * speed);
        caster.hurtMarked = true;
        caster.fallDistance = 0;
        State s = of(caster);
        s.leapStart = now(caster);
        // If no landing is detected, the leap expires after 3 seconds and the pending damage is
        // dropped.
        s.leapUntil = s.leapStart + 60;
        s.leapDamage = damage;
        anim(caster, Anim.LEAP);
        ((ServerLevel) caster.level()).sendParticles(ParticleTypes.CLOUD, caster.getX(), caster.getY(), caster.getZ(), 14, 0.4, 0.1, 0.4, 0.08);
    }

    // leap landing: area damage and knockback around the caster
    private static void land(LivingEntity c, State s) {
        // Cleared first so this landing can't be processed twice.
        s.leapUntil = 0;
        ServerLevel level = (ServerLevel) c.level();
        anim(c, Anim.OVERHEAD);
        float dmg = s.leapDamage + (Combat.hasLitSaber(c) ? 4 : 0);
        for (LivingEntity t : level.getEntitiesOfClass(LivingEntity.class, c.getBoundingBox().inflate(3.2, 1.5, 3.2),
                t -> t != c && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator())))) {
            t.hurt(c instanceof Player sp ? c.damageSources().playerAttack(sp) : c.damageSources().mobAttack(c), dmg);
            t.knockback(1.0, c.getX() - t.getX(), c.getZ() - t.getZ());
        }
        for (int i = 0; i < 24; i++) {
            double a = i * Math.PI / 12;
            level.sendParticles(ParticleTypes.CLOUD, c.getX() + Math.cos(a) * 1.5, c.getY() + 0.1, c.getZ() + Math.sin(a) * 1.5, 0, Math.cos(a), 0.05, Math.sin(a), 0.3);
        }
        level.sendParticles(ParticleTypes.SWEEP_ATTACK, c.getX(), c.getY() + 0.8, c.getZ(), 3, 1.0, 0.2, 1.0, 0);
        level.playSound(null, c.blockPosition(), SoundEvents.GENERIC_EXPLODE.value(), SoundSource.PLAYERS, 0.6f, 1.4f);
        level.playSound(null, c.blockPosition(), ModSounds.LIGHTSABER_HIT.get(), SoundSource.PLAYERS, 1f, 0.8f);
    }

    /** Throw the lit lightsaber held in the main hand; returns false if there is none. */
    public static boolean throwSaber(LivingEntity caster, float damage) {
        ItemStack saber = caster.getMainHandItem();
        if (!(saber.getItem() instanceof LightsaberItem) || !LightsaberItem.isActive(saber)) return false;
        setGuard(caster, false);
        // The selected slot lets the thrown saber return to where it came from; mobs pass -1.
        int slot = caster instanceof Player p ? p.getInventory().selected : -1;
        ThrownSaberEntity thrown = new ThrownSaberEntity(caster.level(), caster,
                saber.copy(), slot, damage);
        // The hand is emptied only after the entity has taken its own copy of the stack.
        caster.setItemInHand(net.minecraft.world.InteractionHand.MAIN_HAND, ItemStack.EMPTY);
        caster.level().addFreshEntity(thrown);
        anim(caster, Anim.SABER_THROW);
        caster.level().playSound(null, caster.blockPosition(),
                ModSounds.LIGHTSABER_SWING.get(), SoundSource.PLAYERS, 1.2f, 0.6f);
        return true;
    }

    /** Tutaminis: for the given ticks, blaster bolts and lightning are absorbed and feed Force energy. */
    public static void absorb(LivingEntity e, int ticks) {
        Combat.of(e).absorbUntil = now(e) + ticks;
        tell(e, "§b✦ Tutaminis - bolts and lightning feed your Force");
    }

    // --- Form mastery: earned by fighting in your style ---

    /** Bank style experience for your combat form; announces and saves each rank-up. */
    public static void formXp(Player p, int n) {
        com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
        int up = d.addFormXp(n);
        if (up > 0 && p instanceof net.minecraft.server.level.ServerPlayer sp) {
            sp.sendSystemMessage(Component.literal("§b✦ " + d.getSaberForm().title + ": §f"
                    + SaberForm.RANK[up] + " §7(bonuses +" + (25 * up) + "%)"));
            sp.level().playSound(null, sp.blockPosition(), SoundEvents.PLAYER_LEVELUP,
                    SoundSource.PLAYERS, 0.8f, 1.4f);
            d.save(sp);
        }
    }

    // --- Combat roll: a short dash with i-frames in the input direction ---

    public static void dodge(net.minecraft.server.level.ServerPlayer p, float strafe, float forward) {
        State s = of(p);
        long t = now(p);
        // A roll needs the cooldown to have expired, the player on the ground, not riding, and not
        // staggered.
        if (s.dodgeReady > t || !p.onGround() || p.isPassenger() || isStaggered(p)) return;
        com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
        if (d.getEnergy() < 8f) {                 // without energy, hunger is its price
            if (p.getFoodData().getFoodLevel() <= 6) { tell(p, "§7Too tired to roll."); return; }
            p.causeFoodExhaustion(1.5f);
        } else d.consumeEnergy(8f);
        if (Math.abs(strafe) < 0.1f && Math.abs(forward) < 0.1f)     // no input: roll backward
            forward = -1f;
        Vec3 fwd = Vec3.directionFromRotation(0, p.getYRot());
        Vec3 right = Vec3.directionFromRotation(0, p.getYRot() + 90f);
        // strafe input is negated against this "right" vector
        Vec3 dir = fwd.scale(forward).add(right.scale(-strafe)).normalize();
        p.setDeltaMovement(dir.x * 1.05, 0.28, dir.z * 1.05);
        p.hurtMarked = true;
        s.dodgeUntil = t + 8;
        s.dodgeReady = t + 22;
        d.recordStoryProgress("dodges", 1);
        setGuard(p, false);
        ServerLevel level = p.serverLevel();
        level.sendParticles(ParticleTypes.CLOUD, p.getX(), p.getY() + 0.1, p.getZ(), 8, 0.3, 0.05, 0.3, 0.03);
        level.playSound(null, p.blockPosition(), SoundEvents.PLAYER_ATTACK_SWEEP, SoundSource.PLAYERS, 0.5f, 1.6f);
    }

    // --- Force powers ---

    public static void cast(net.minecraft.server.level.ServerPlayer p, ForcePowers power) {
        com.pelvinor.force.ForceData d = com.pelvinor.force.ForceData.get(p);
        State s = of(p);
        long t = now(p);
        // global lockout between casts, plus the power's own cooldown
        if (t - s.lastCast < 5 || s.ready.getOrDefault(power, 0L) > t) return;
        if (!d.getUnlockedPowers().contains(power)) {
            tell(p, "§7You have not learned §f" + power.displayName + "§7 yet.");
            return;
        }
        if (!power.canUse(d)) {
            tell(p, "§9Not enough Force energy.");
            return;
        }
        if (isStaggered(p)) return;
        // Cooldowns and refunds apply only when execute reports success.
        if (!power.execute(p, d)) return;
        // Niman with a lit blade refunds part of the power's energy cost
        if (SaberForm.is(p, SaberForm.NIMAN) && Combat.hasLitSaber(p))
            d.setEnergy(Math.min(d.getMaxEnergy(), d.getEnergy() + power.energyCost * 0.2f * SaberForm.mult(p)));
        s.lastCast = t;
        d.recordStoryProgress("powers_cast", 1);
        int cd = Math.round(power.cooldownTicks * d.cooldownMult());
        s.ready.put(power, t + cd);
        if (power == d.getSelectedPower()) d.setCooldown(cd);
    }

    @SubscribeEvent
    public static void onPlayerTick(PlayerTickEvent.Post e) {
        // Ataru with a lit blade: speed and jump boost
        if (!e.getEntity().level().isClientSide && e.getEntity().tickCount % 20 == 0
                && SaberForm.is(e.getEntity(), SaberForm.ATARU) && Combat.hasLitSaber(e.getEntity())) {
            int r = SaberForm.rank(e.getEntity());
            e.getEntity().addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    MobEffects.MOVEMENT_SPEED, 40, r >= 2 ? 1 : 0, true, false));
            e.getEntity().addEffect(new net.minecraft.world.effect.MobEffectInstance(
                    MobEffects.JUMP, 40, r >= 1 ? 1 : 0, true, false));
        }
        // Lightsaber: crouch to raise a guard, stop crouching to drop it.
        // Only ever releases a guard THIS system raised.
        if (e.getEntity().level().isClientSide) return;
        Player p = e.getEntity();
        // a guard with no lit blade drops instantly
        State s = STATES.get(p);
        if (s != null && s.guarding && !hasLitSaber(p)) setGuard(p, false);
        boolean crouchGuard = p.isShiftKeyDown() && !p.isPassenger() && hasLitSaber(p);
        // A guard raised some other way is not marked guardFromSneak, so releasing crouch won't
        // drop it.
        if (crouchGuard && (s == null || !s.guarding)) {
            setGuard(p, true);
            of(p).guardFromSneak = true;
        } else if (!crouchGuard && s != null && s.guarding && s.guardFromSneak) {
            setGuard(p, false);
            s.guardFromSneak = false;
        }

        // reapply force perks every 2 seconds
        if (p.tickCount % 40 == 0) com.pelvinor.force.ForceMoves.applyPerks(p);
    }

    @SubscribeEvent
    public static void onServerTick(net.neoforged.neoforge.event.tick.ServerTickEvent.Post e) {
        // landings are processed after iteration so we never mutate the map mid-tick
        List<Map.Entry<LivingEntity, State>> landing = new ArrayList<>();
        // Landing is deferred because land() deals damage, which can create new map entries
        // through of() while the map is being iterated.
        for (var en : STATES.entrySet()) {
            State s = en.getValue();
            LivingEntity c = en.getKey();
            if (s.leapUntil == 0) continue;
            long time = now(c);

            if (!c.isAlive() || time > s.leapUntil) s.leapUntil = 0;
            // land only once airborne — or after diving into water
            else if (time - s.leapStart >= 4 && (c.onGround() || c.isInWater())) landing.add(en);
        }
        for (var en : landing) land(en.getKey(), en.getValue());
    }

    @SubscribeEvent
    public static void onFall(LivingFallEvent e) {
        // no fall damage during a leap
        State s = STATES.get(e.getEntity());
        // Fall damage is zeroed while a leap is pending. Falls after the leap expires or lands
        // take normal damage.
        if (s != null && s.leapUntil != 0) e.setDamageMultiplier(0f);
    }
}
