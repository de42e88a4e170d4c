/*
 * Drives a boss mob's lightsaber fight each tick. tick() works through a fixed priority order:
 * stagger, then an active Force channel, guard, a Force power, disarmed retreat, ignite or
 * sheathe, approach, and finally a swing. useForce launches at most one power per call, chosen
 * from the Style flags and the gap to the target. Choke and lightning only start a channel, which
 * tickChannel then runs on later ticks until it expires or breaks. State is shared through the
 * goal's tick counters and channel fields and through the per-mob Combat.State (stagger time,
 * parry chance, channelBroken). stop() clears any channel and the guard.
 */
package com.pelvinor.combat;

import com.pelvinor.force.ForceFx;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModSounds;

import java.util.EnumSet;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.goal.Goal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.phys.Vec3;

/**
 * The lightsaber exchange: bosses close to mid-swing, strike, and mix in Force attacks
 * from a per-duelist kit — guard, parry, taunt, and ignite/sheathe on their own.
 * Differentiated per-duelist {@link Style}s. Choke and lightning are sustained Force
 * channels that the target can break out of.
 */
public class SaberDuelGoal extends Goal {

    /** Identity tunables. The boolean flags enable which Force powers a boss may use. */
    public record Style(float guard, float parry, int comboPause, boolean push, boolean pull,
                        boolean choke, boolean lightning, boolean saberThrow, boolean leap,
                        boolean sheatheAtRange, float forceDamage, String name, String... taunts) {}

    /**
     * Style arguments are positional: guard, parry, comboPause, then the push, pull, choke,
     * lightning, saberThrow, leap and sheatheAtRange flags, then forceDamage, name and taunts.
     * Vader therefore has push, pull, choke and throw, and pauses 26 ticks after a third combo
     * step. Each name begins with a § colour formatting code.
     */
    public static final Style VADER = new Style(0.45f, 0.30f, 26, true, true, true, false, true, false, false, 11f,
            "§4[Darth Vader]", "I find your lack of faith disturbing.", "You underestimate the power of the Dark Side.", "Impressive. Most impressive.");
    /**
     * Of these presets, only Palpatine has sheatheAtRange set, so he is the only one who dowses
     * his blade when the target is far away.
     */
    public static final Style PALPATINE = new Style(0.35f, 0.25f, 22, true, false, false, true, false, true, true, 14f,
            "§5[Palpatine]", "UNLIMITED POWER!", "Now, young Skywalker... you will die.", "Your feeble skills are no match for the power of the Dark Side.");
    public static final Style SITH = new Style(0.30f, 0.20f, 18, true, true, false, true, true, true, false, 8f,
            "§c[Sith]", "Your journey ends here.", "Feel the power of the Dark Side!");
    public static final Style JEDI = new Style(0.50f, 0.35f, 22, true, true, false, false, false, true, false, 7f,
            "§9[Jedi]", "Stand down. This does not have to end in violence.", "Let go of your hate.");
    public static final Style ANAKIN = new Style(0.35f, 0.30f, 16, true, true, false, false, true, true, false, 9f,
            "§9[Anakin]", "This is where the fun begins.", "You underestimate my power!");
    public static final Style MAUL = new Style(0.30f, 0.25f, 10, true, false, true, false, true, true, false, 10f,
            "§4[Darth Maul]", "At last we will reveal ourselves to the Jedi.", "At last we will have revenge.", "Fear is my ally.");
    public static final Style DOOKU = new Style(0.55f, 0.50f, 22, true, false, false, true, false, false, false, 12f,
            "§6[Count Dooku]", "Twice the pride, double the fall.", "I've been looking forward to this.", "Your swordsmanship is below you.");
    /**
     * Grievous has every Force flag off except leap, and his combo pause of 8 is shorter than the
     * normal 9-tick swing gap.
     */
    public static final Style GRIEVOUS = new Style(0.40f, 0.20f, 8, false, false, false, false, false, true, false, 8f,
            "§7[General Grievous]", "General Kenobi... no. Merely another Jedi pretender.", "Your lightsaber will make a fine addition to my collection.", "*cough* Army or not, you must realise you are doomed.");
    public static final Style FALLEN_ANAKIN = new Style(0.35f, 0.30f, 12, true, true, true, false, true, true, false, 11f,
            "§4[Anakin]", "You underestimate my power!", "From my point of view, the Jedi are evil!", "Don't make me kill you.", "If you're not with me, then you're my enemy.");
    public static final Style OBI_WAN = new Style(0.60f, 0.45f, 24, true, true, false, false, false, false, false, 7f,
            "§b[Obi-Wan]", "It's over. I have the high ground!", "Hello there.");
    public static final Style AHSOKA = new Style(0.40f, 0.30f, 14, true, false, false, false, true, true, false, 7f,
            "§e[Ahsoka]", "I am no Jedi.", "You're not the first I've faced.");

    /**
     * NONE means no channel is running, so endChannel only resets the animation when a real
     * channel was active.
     */
    private enum Channel { NONE, CHOKE, LIGHTNING }

    private final PathfinderMob mob;
    private final Style style;
    private final double speed;
    private int swingCd;
    /**
     * The first Force power is delayed by 40 ticks after construction; start() does not reset
     * this, so a resumed goal keeps whatever cooldown remains.
     */
    private int forceCd = 40;
    private int guardTicks;
    private int channel;          // ticks remaining in a force channel
    private Channel channelKind = Channel.NONE;
    /**
     * Mob health snapshot taken at channel start; the channel breaks once the mob has lost 10 or
     * more since then.
     */
    private float healthAtChannel;
    /**
     * Counts ticks until the next path refresh toward the target; start() zeroes it so the first
     * approach tick paths immediately.
     */
    private int repath;

    public SaberDuelGoal(PathfinderMob mob, double speed, Style style) {
        this.mob = mob;
        this.speed = speed;
        this.style = style;
        setFlags(EnumSet.of(Flag.MOVE, Flag.LOOK));
    }

    /**
     * A missing or dead target, or a creative or spectator player, yields null; every caller
     * treats null as "no fight".
     */
    private LivingEntity target() {
        LivingEntity t = mob.getTarget();
        return t != null && t.isAlive() && !(t instanceof Player p && (p.isCreative() || p.isSpectator())) ? t : null;
    }

    @Override
    public boolean canUse() { return target() != null; }

    /**
     * The fight continues only while the target is valid and within 48 blocks, compared squared
     * (2304) to avoid a square root.
     */
    @Override
    public boolean canContinueToUse() { return target() != null && mob.distanceToSqr(target()) < 48 * 48; }

    /**
     * Cooldowns, guard and channel are all counted in calls to tick(), so the goal must run every
     * tick.
     */
    @Override
    public boolean requiresUpdateEveryTick() { return true; }

    @Override
    public void start() {
        mob.setAggressive(true);
        repath = 0;
    }

    @Override
    public void stop() {
        mob.setAggressive(false);
        endChannel();
        Combat.setGuard(mob, false);
        ItemStack s = mob.getMainHandItem();
        // Styles that sheathe at range also put the blade away when the goal ends; other styles
        // leave it lit.
        if (style.sheatheAtRange && LightsaberItem.isActive(s)) LightsaberItem.setActive(s, false, mob.level().getGameTime());
    }

    private void ignite(boolean on) {
        ItemStack s = mob.getMainHandItem();
        // Returns early when there is no saber in hand or it is already in the requested state, so
        // the sound plays only on a real change.
        if (!(s.getItem() instanceof LightsaberItem) || LightsaberItem.isActive(s) == on) return;
        LightsaberItem.setActive(s, on, mob.level().getGameTime());
        mob.playSound(on ? ModSounds.LIGHTSABER_OPEN.get() : ModSounds.LIGHTSABER_CLOSE.get(), 1f, 0.9f);
    }

    private void taunt(LivingEntity t) {
        // Only players receive taunts, and only on a one-in-three roll.
        if (t instanceof Player p && style.taunts.length > 0 && mob.getRandom().nextInt(3) == 0)
            p.sendSystemMessage(Component.literal(style.name + " §f\"" + style.taunts[mob.getRandom().nextInt(style.taunts.length)] + "\""));
    }

    @Override
    public void tick() {
        LivingEntity t = target();
        if (t == null) return;
        ServerLevel level = (ServerLevel) mob.level();
        mob.getLookControl().setLookAt(t, 30f, 30f);
        // Edge-to-edge gap: centre distance minus half of both widths. With centres 3.0 apart and
        // widths of 0.6 each, the gap is 2.4.
        double dist = Math.sqrt(mob.distanceToSqr(t)) - (t.getBbWidth() + mob.getBbWidth()) / 2.0f;
        boolean sees = mob.hasLineOfSight(t);
        Combat.State me = Combat.of(mob);
        if (swingCd > 0) swingCd--;
        if (forceCd > 0) forceCd--;

        // While staggered, the channel and guard are cancelled and nothing else runs, but both
        // cooldowns have already ticked down above.
        if (me.staggerUntil > level.getGameTime()) { endChannel(); Combat.setGuard(mob, false); return; }

        // channeling a Force power is committal: the wielder holds still and the player must react
        if (channel > 0) { tickChannel(level, t, dist, sees, me); return; }

        // guard handling: hold a set amount, drop when it runs out or the target backs off
        if (guardTicks > 0) {
            guardTicks--;
            // When the guard drops, the tick falls through and the mob may act in the same tick.
            if (guardTicks == 0 || dist > 5.0) { Combat.setGuard(mob, false); guardTicks = 0; }
            else { mob.getNavigation().stop(); return; }
        } else if (dist < 4.0 && t.swinging && mob.getRandom().nextFloat() < style.guard * 0.5f
                && LightsaberItem.isActive(mob.getMainHandItem())) {
            // The per-tick guard chance is half of style.guard, for example 0.30 for Obi-Wan while
            // the target is swinging within 4. The parry chance is set before the guard is raised.
            me.parryChance = style.parry;
            Combat.setGuard(mob, true);
            // The guard is held for 12 to 27 ticks.
            guardTicks = 12 + mob.getRandom().nextInt(16);
            return;
        }

        // ── Force attacks from a per-duelist kit ──
        if (forceCd <= 0 && sees && mob.getMainHandItem().getItem() instanceof LightsaberItem && useForce(level, t, dist)) {
            // The 60 to 109 tick cooldown applies only when a power actually launched; otherwise
            // forceCd stays at or below zero and useForce is retried the next tick.
            forceCd = 60 + mob.getRandom().nextInt(50);
            return;
        }

        boolean saberHome = mob.getMainHandItem().getItem() instanceof LightsaberItem;
        // With no saber in hand, the mob heads to the point mirrored away from the target. A mob
        // at x=10 with the target at x=12 moves toward x=8.
        if (!saberHome) {
            // disarmed: back away from a close target
            if (dist < 4.0) mob.getNavigation().moveTo(mob.getX() + (mob.getX() - t.getX()), mob.getY(),
                    mob.getZ() + (mob.getZ() - t.getZ()), speed);
            return;
        }

        // ── Ignite / sheathe ──
        if (!style.sheatheAtRange || dist < 4.0) ignite(true);
        else if (dist > 6.0) ignite(false);

        // ── Motion ──
        double reach = 1.9;
        // The mob approaches until it is within 1.6 and swings at 1.9 or less, so between 1.6 and
        // 1.9 it both moves and swings. Paths refresh every 5 ticks.
        if (dist > reach - 0.3) {
            if (--repath <= 0) { mob.getNavigation().moveTo(t, speed); repath = 5; }
        } else mob.getNavigation().stop();

        if (dist <= reach && swingCd <= 0 && LightsaberItem.isActive(mob.getMainHandItem())) {
            int step = Combat.onSaberAttack(mob);
            mob.swing(InteractionHand.MAIN_HAND, true);
            mob.doHurtTarget(t);
            // After combo step 3 the wait is style.comboPause (Maul 10, Vader 26); after any other
            // step it is 9 ticks.
            swingCd = step == 3 ? style.comboPause : 9;
        }
    }

    /**
     * Try to use one of the boss's Force powers. Chooses by distance + {@link #style} capabilities.
     * Returns true if a power was launched (resets the Force cooldown).
     */
    private boolean useForce(ServerLevel level, LivingEntity t, double dist) {
        // Check order sets priority: push, lightning, choke, pull, throw, then leap. Each passing
        // condition consumes a random roll before the next power is tried.
        RandomSource r = mob.getRandom();
        boolean tGuarding = Combat.isGuarding(t);
        // Force Push a guarding or close target
        if (style.push && dist < 3.5 && (tGuarding || r.nextFloat() < 0.35f)) {
            Vec3 dir = t.position().subtract(mob.position()).normalize();
            Combat.anim(mob, Anim.FORCE_PUSH);
            // Damage is half of forceDamage plus the bonus from Combat.onForcePushed, for example
            // 5.5 plus the bonus for Vader.
            float bonus = Combat.onForcePushed(mob, t, dir);
            // hurtMarked makes the changed velocity reach the client.
            t.push(dir.x * 2.0, 0.55, dir.z * 2.0); t.hurtMarked = true;
            t.hurt(mob.damageSources().indirectMagic(mob, mob), style.forceDamage * 0.5f + bonus);
            ForceFx.push(level, ForceFx.hands(mob), dir);
            level.playSound(null, mob.blockPosition(), ModSounds.FORCE_PUSH.get(), SoundSource.HOSTILE, 1.2f, 0.9f);
            return true;
        }
        // Force Lightning (range) — a sustained channel the player must interrupt with a Push
        if (style.lightning && dist > 2.5 && dist < 14 && r.nextFloat() < 0.6f) {
            // The sheathing style dowses the blade to cast, then holds a 34-tick lightning
            // channel.
            if (style.sheatheAtRange) ignite(false);
            startChannel(Channel.LIGHTNING, 34);
            level.playSound(null, mob.blockPosition(), ModSounds.FORCE_LIGHTNING.get(), SoundSource.HOSTILE, 2.0f, 0.8f);
            taunt(t);
            return true;
        }
        // Force Choke (close-mid) — channel too; Force Push knocks them free
        if (style.choke && dist > 2.5 && dist < 12 && !tGuarding && r.nextFloat() < 0.5f) {
            // Choke is never started against a guarding target and runs for 40 ticks.
            startChannel(Channel.CHOKE, 40);
            taunt(t);
            return true;
        }
        // Force Pull (mid) — yank the player in for a free saber swing
        if (style.pull && dist > 5 && dist < 15 && r.nextFloat() < 0.6f) {
            Combat.anim(mob, Anim.FORCE_PULL);
            Combat.forcePull(mob, t);
            // The cooldown is zeroed so the swing after the pull is not delayed.
            swingCd = 0;
            return true;
        }
        // Lightsaber throw (long)
        if (style.saberThrow && dist > 5 && dist < 16 && r.nextFloat() < 0.4f) {
            ignite(true);
            mob.lookAt(t, 180f, 180f);
            // Pitch is the atan2 of the height difference (target eye minus 0.4, minus mob eye)
            // over the gap, with the gap floored at 0.1 and the result negated because negative
            // pitch looks up. throwSaber's result decides whether the cooldown is set.
            mob.setXRot((float) -Math.toDegrees(Math.atan2(t.getEyeY() - 0.4 - mob.getEyeY(), Math.max(0.1, dist))));
            return Combat.throwSaber(mob, style.forceDamage);
        }
        // Jump attack (mid)
        if (style.leap && dist > 5 && dist < 14 && r.nextFloat() < 0.5f && mob.onGround()) {
            ignite(true);
            Combat.leap(mob, t, style.forceDamage * 0.8f);
            return true;
        }
        // Returning false leaves forceCd at zero so another attempt follows next tick.
        return false;
    }

    // ── Force channels: the boss roots and drains the player until the channel breaks or runs out ──
    private void startChannel(Channel kind, int ticks) {
        channelKind = kind;
        channel = ticks;
        healthAtChannel = mob.getHealth();
        // Clears any stale break flag so a previous break cannot end the new channel at once.
        Combat.of(mob).channelBroken = false;
        Combat.setGuard(mob, false);
        mob.getNavigation().stop();
        Combat.anim(mob, kind == Channel.CHOKE ? Anim.FORCE_CHOKE : Anim.FORCE_LIGHTNING);
    }

    private void endChannel() {
        if (channelKind != Channel.NONE) Combat.anim(mob, Anim.NONE);
        channel = 0;
        channelKind = Channel.NONE;
    }

    /** Drives an in-progress channel: damage the victim on a timer, lift them (choke), and end on a break or expiry. */
    private void tickChannel(ServerLevel level, LivingEntity t, double dist, boolean sees, Combat.State me) {
        channel--;
        mob.getNavigation().stop();
        // The channel breaks on the break flag, a health loss of 10 or more (150 falling to 140
        // counts), lost line of sight, or a gap over 16. A break sets a 50-tick cooldown.
        boolean broken = me.channelBroken || healthAtChannel - mob.getHealth() >= 10f
                || !sees || dist > 16;
        if (broken) { me.channelBroken = false; if (t instanceof Player p) p.displayClientMessage(Component.literal("§b✦ You broke free!"), true); endChannel(); forceCd = 50; return; }

        if (channelKind == Channel.CHOKE) {
            // lift the victim and squeeze
            double lift = t.getY() + (channel > 30 ? 0.12 : 0.0);
            t.setDeltaMovement(t.getDeltaMovement().x * 0.2, lift - t.getY() + 0.04, t.getDeltaMovement().z * 0.2);
            t.hurtMarked = true; t.fallDistance = 0;
            // Hits land at 30, 20, 10 and 0, four in total. Clearing invulnerableTime lets each
            // one land; at 0.3 × 11, Vader deals 3.3 per hit, 13.2 overall.
            if (channel % 10 == 0) { t.invulnerableTime = 0; t.hurt(mob.damageSources().indirectMagic(mob, mob), style.forceDamage * 0.3f); }
            if (channel % 4 == 0) level.sendParticles(ParticleTypes.SMOKE, t.getX(), t.getEyeY(), t.getZ(), 2, 0.15, 0.1, 0.15, 0.01);
            if (channel % 20 == 0 && t instanceof Player p) p.displayClientMessage(Component.literal("§4You are being choked! §7Force Push the caster to break free"), true);
        } else {
            // sustained lightning arcing to the victim
            Vec3 hit = t.position().add(0, t.getBbHeight() * 0.6, 0);
            ForceFx.lightning(level, ForceFx.hands(mob), hit);
            if (channel % 2 == 0) ForceFx.lightning(level, ForceFx.hands(mob).add(0, -0.2, 0), hit);
            // Counting down from 33, hits land at 30, 25, 20, 15, 10, 5 and 0, seven in total.
            // Palpatine at 0.25 × 14 deals 3.5 per hit, 24.5 overall, and each hit slows the
            // victim to 40% speed.
            if (channel % 5 == 0) { t.invulnerableTime = 0; Combat.lightningDamage(mob, t, style.forceDamage * 0.25f); t.setDeltaMovement(t.getDeltaMovement().scale(0.4)); }
            if (channel % 10 == 0) Combat.anim(mob, Anim.FORCE_LIGHTNING);
        }
        // The channel ends only after the final damage tick at zero has run.
        if (channel == 0) endChannel();
    }
}
