/*
 * Defines each power as an enum constant that carries its display name, level, alignment, energy
 * cost, cooldown and optional class lock, and holds both the gate and the effect. canUse decides
 * from ForceData whether the player may fire a power. execute runs only on the server: it plays a
 * cast animation, then applies the effect itself or hands it to Combat or ForceMoves, and finally
 * charges energy and grants XP. execute does not recheck canUse, so gating has to happen before it
 * is called. canUse reads alignment, and several light and dark powers shift it in execute.
 */
package com.pelvinor.force;

import com.pelvinor.combat.Anim;
import com.pelvinor.registry.ModSounds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;

public enum ForcePowers {
    //              name                lvl align  energy cd   description
    PUSH            ("Force Push",       1,   0,    25,    30,  "Knocks enemies backward violently."),
    JUMP            ("Force Jump",       1,   0,    15,    20,  "Leaps high into the air with slow fall."),
    PULL            ("Force Pull",       2,   0,    25,    30,  "Yanks distant targets toward you."),
    SPEED           ("Force Speed",      3,   0,    20,    60,  "Bursts of blinding agility and haste."),
    HEAL            ("Force Heal",       2,  10,    35,   100,  "Channels the Light Side to restore vitality."),
    STUN            ("Force Stun",       4,  30,    40,   120,  "Paralyzes all surrounding adversaries."),
    SHIELD          ("Force Shield",     6,  50,    50,   200,  "Envelops yourself in pure defensive light."),
    CHOKE           ("Force Choke",      4, -10,    30,    80,  "Crushes the windpipe of your victim."),
    LIGHTNING       ("Force Lightning",  4, -30,    45,   100,  "Unleashes crackling sith electricity."),
    DRAIN           ("Force Drain",      6, -50,    50,   160,  "Siphons the life force from enemies to heal you."),
    SABER_THROW     ("Saber Throw",      4,   0,    30,    70,  "Hurl your ignited saber: it cuts through everything in its path and returns."),
    LEAP_STRIKE     ("Force Leap Strike",2,   0,    25,    60,  "Leap onto the foe in your sights and land with a crushing blow."),
    FORCE_SENSE     ("Force Sense",      1,   0,    15,   300,  "Feel every living thing nearby through walls, and hear kyber singing in the rock. Quest targets glow green."),
    FORCE_STASIS    ("Force Stasis",     4,   0,    35,   160,  "Freeze your target - or the blaster bolts in front of you - for four seconds."),
    TUTAMINIS       ("Tutaminis",        4,   0,    20,   200,  "For five seconds, drink in blaster bolts and lightning as Force energy."),
    FORCE_REPULSE   ("Force Repulse",    5,   0,    50,   200,  "A shockwave in every direction: hurls enemies, shatters glass and droids."),
    BATTLE_MEDITATION("Battle Meditation",6,  40,    60,   900,  "Your allies within 24 blocks fight harder, faster and tougher for 30 seconds."),

    // class powers
    TAUNT          ("Guardian's Challenge", 1, 0, 10, 160, "Every enemy within 12 blocks turns on you.", PlayerClass.GUARDIAN),
    QUICK_DRAW     ("Quick Draw",           1, 0, 15, 300, "Your next three blaster shots are guaranteed critical hits.", PlayerClass.SMUGGLER),
    SQUAD_SHIELD   ("Squad Shield",         1, 0, 30, 400, "Project an energy shield over your squad: resistance and a damage buffer.", PlayerClass.COMMANDO),
    THERMAL_ORDNANCE("Thermal Ordnance",    1, 0, 20, 120, "Lob a thermal detonator from your bandolier.", PlayerClass.COMMANDO);

    public final String displayName;
    public final int requiredLevel;
    /**
     * A positive value requires at least this alignment, a negative value requires at most this
     * alignment, and zero sets no requirement; canUse applies the rule.
     */
    public final int requiredAlignment;
    public final int energyCost;
    public final int cooldownTicks;
    public final String description;
    public final PlayerClass onlyFor; // null = any

    ForcePowers(String name, int lvl, int align, int energy, int cooldown, String desc) {
        this.displayName = name;
        this.requiredLevel = lvl;
        this.requiredAlignment = align;
        this.energyCost = energy;
        this.cooldownTicks = cooldown;
        this.description = desc;
        this.onlyFor = null;
    }

    ForcePowers(String name, int lvl, int align, int energy, int cooldown, String desc, PlayerClass only) {
        this.displayName = name;
        this.requiredLevel = lvl;
        this.requiredAlignment = align;
        this.energyCost = energy;
        this.cooldownTicks = cooldown;
        this.description = desc;
        this.onlyFor = only;
    }

    /**
     * The checks return false at the first failure, in this order: class lock, level, skill-tree
     * gate, alignment, then energy. Skill.unlocking returning null means no skill is needed.
     * Energy is compared against data.powerCost rather than the raw energyCost, so any cost
     * changes made there count.
     */
    public boolean canUse(ForceData data) {
        // class restriction
        if (onlyFor != null && data.getPlayerClass() != onlyFor) return false;
        // level check
        if (data.getLevel() < requiredLevel) return false;
        // skill-tree gate
        Skill gate = Skill.unlocking(this);
        if (gate != null && !data.has(gate)) return false;
        // alignment check
        if (requiredAlignment > 0 && data.getAlignment() < requiredAlignment) return false;
        if (requiredAlignment < 0 && data.getAlignment() > requiredAlignment) return false;
        // energy check
        return data.getEnergy() >= data.powerCost(this);
    }

    /**
     * Returns true on the client without doing anything, so effects, energy and XP come only from
     * the server call. It returns false only when a saber throw cannot start, and then nothing is
     * charged.
     */
    public boolean execute(Player player, ForceData data) {
        if (player.level().isClientSide) return true;
        if (!(player.level() instanceof ServerLevel level)) return true;

        net.minecraft.world.phys.Vec3 look = player.getLookAngle();

        // Powers with their own movement or item action get NONE. Stasis and repulse reuse the
        // push gesture, and every other power uses the generic channel pose.
        Anim swing = switch (this) {
            case PUSH -> com.pelvinor.combat.Anim.FORCE_PUSH;
            case PULL -> com.pelvinor.combat.Anim.FORCE_PULL;
            case CHOKE -> com.pelvinor.combat.Anim.FORCE_CHOKE;
            case LIGHTNING -> com.pelvinor.combat.Anim.FORCE_LIGHTNING;
            case JUMP, SABER_THROW, LEAP_STRIKE, QUICK_DRAW, THERMAL_ORDNANCE -> com.pelvinor.combat.Anim.NONE;
            case FORCE_STASIS, FORCE_REPULSE -> com.pelvinor.combat.Anim.FORCE_PUSH;
            default -> com.pelvinor.combat.Anim.FORCE_CHANNEL;
        };
        com.pelvinor.combat.Combat.anim(player, swing);

        switch (this) {
            case PUSH -> {
                // Cone test: within a box grown by 6 blocks, the direction from the eyes to a
                // target's mid-body must have a dot product above 0.5 with the look vector, which
                // is within about 60 degrees.
                AABB area = player.getBoundingBox().inflate(6);
                Vec3 eye = player.getEyePosition();
                // only push what you're facing
                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e != player && player.hasLineOfSight(e)
                                && e.position().add(0, e.getBbHeight() / 2, 0).subtract(eye).normalize().dot(look) > 0.5);
                for (LivingEntity e : targets) {
                    // hurtMarked makes the new velocity reach the client. Combat.onForcePushed can
                    // add bonus damage, so a level 5 caster deals 4 + 5 + bonus.
                    e.push(look.x * 2.5, 0.6, look.z * 2.5);
                    e.hurtMarked = true;
                    float bonus = com.pelvinor.combat.Combat.onForcePushed(player, e, look);
                    e.hurt(level.damageSources().indirectMagic(player, player), 4.0f + data.getLevel() + bonus);
                    ForceFx.impact(level, e.position().add(0, e.getBbHeight() / 2, 0));
                }
                ForceFx.push(level, eye.add(0, -0.25, 0), look);
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.FORCE_PUSH.get(), SoundSource.PLAYERS, 1.2f, 1.0f);
            }
            case JUMP -> {
                // Replaces only the vertical speed: level 3 gives 1.2 + 0.3 = 1.5. Resetting
                // fallDistance and adding 60 ticks of slow falling soften the landing.
                player.setDeltaMovement(player.getDeltaMovement().x, 1.2 + data.getLevel() * 0.1,
                        player.getDeltaMovement().z);
                player.fallDistance = 0;
                player.addEffect(new MobEffectInstance(MobEffects.SLOW_FALLING, 60, 0));
                level.sendParticles(ParticleTypes.CLOUD, player.getX(), player.getY(), player.getZ(),
                        15, 0.3, 0.1, 0.3, 0.1);
            }
            case PULL -> {
                // pull your actual target when you're aiming at one
                LivingEntity focus = com.pelvinor.combat.Combat.crosshairTarget(player, 16, 0.90);
                // A crosshair target within 16 blocks goes to Combat.forcePull. Otherwise, every
                // visible entity in a 10-block box whose direction from the player's feet is
                // within about 60 degrees of the look is launched toward the player at 1.2
                // horizontal speed with 0.4 lift.
                if (focus != null) {
                    com.pelvinor.combat.Combat.forcePull(player, focus);
                } else {
                    List<LivingEntity> entities = level.getEntitiesOfClass(LivingEntity.class,
                            player.getBoundingBox().inflate(10),
                            e -> e != player && player.hasLineOfSight(e)
                                    && e.position().subtract(player.position()).normalize().dot(look) > 0.5);
                    for (LivingEntity e : entities) {
                        Vec3 toPlayer = player.position().subtract(e.position()).normalize().scale(1.2);
                        e.setDeltaMovement(toPlayer.x, 0.4, toPlayer.z);
                        e.hurtMarked = true;
                    }
                }
                for (int i = 0; i < 20; i++) {
                    level.sendParticles(ParticleTypes.PORTAL,
                            player.getX(), player.getY() + 1, player.getZ(), 1, 0.5, 0.5, 0.5, 0.1);
                }
            }
            case SPEED -> {
                player.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SPEED, 140, 2));
                player.addEffect(new MobEffectInstance(MobEffects.DIG_SPEED, 140, 1));
                level.sendParticles(ParticleTypes.FIREWORK,
                        player.getX(), player.getY() + 0.5, player.getZ(), 10, 0.2, 0.2, 0.2, 0.05);
            }
            case HEAL -> {
                // perk: Healing Light heals more; Consular heals allies nearby too
                float healAmount = (6 + data.getLevel() * 1.5f) * (data.has(com.pelvinor.force.Skill.HEALING_LIGHT) ? 1.4f : 1f);
                player.heal(healAmount);
                if (data.getPlayerClass() == com.pelvinor.force.PlayerClass.CONSULAR && player instanceof ServerPlayer sp) {
                    for (ServerPlayer ally : level.getPlayers(o -> o != player && o.distanceToSqr(player) < 144)) {
                        ally.heal(healAmount * 0.75f);
                        level.sendParticles(ParticleTypes.HEART, ally.getX(), ally.getY() + 1.5, ally.getZ(), 5, 0.3, 0.3, 0.3, 0.1);
                    }
                }
                level.sendParticles(ParticleTypes.HEART,
                        player.getX(), player.getY() + 1.5, player.getZ(), 8, 0.4, 0.4, 0.4, 0.1);
                data.shiftAlignment(1);
            }
            case STUN -> {
                AABB area = player.getBoundingBox().inflate(7);
                // Affects every living entity within 7 blocks except the caster, with no
                // line-of-sight or facing test. Each gets Slowness V and Weakness III for 100
                // ticks.
                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e != player);
                for (LivingEntity e : targets) {
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 100, 4));
                    e.addEffect(new MobEffectInstance(MobEffects.WEAKNESS, 100, 2));
                }
                level.sendParticles(ParticleTypes.END_ROD,
                        player.getX(), player.getY() + 1, player.getZ(), 30, 1, 0.5, 1, 0.1);
                data.shiftAlignment(2);
            }
            case SHIELD -> {
                // Resistance III lasts 200 ticks, the same 200 sent in ShieldFxPayload to the
                // caster and everyone tracking them. Absorption lasts longer, at 300 ticks. The
                // false flags hide the effects' own particles but keep their icons.
                player.addEffect(new MobEffectInstance(MobEffects.DAMAGE_RESISTANCE, 200, 2, false, false, true));
                player.addEffect(new MobEffectInstance(MobEffects.ABSORPTION, 300, 2, false, false, true));
                net.neoforged.neoforge.network.PacketDistributor.sendToPlayersTrackingEntityAndSelf(player,
                        new com.pelvinor.network.StarWarsNetwork.ShieldFxPayload(player.getId(), 200));
                level.playSound(null, player.blockPosition(), net.minecraft.sounds.SoundEvents.BEACON_ACTIVATE,
                        SoundSource.PLAYERS, 1f, 1.6f);
                level.sendParticles(ParticleTypes.ENCHANTED_HIT,
                        player.getX(), player.getY() + 1, player.getZ(), 25, 0.5, 0.8, 0.5, 0.2);
                data.shiftAlignment(3);
            }
            case CHOKE -> {
                Vec3 eye = player.getEyePosition(1);
                Vec3 reach = eye.add(look.scale(10));
                // The fallback box spans the 10-block look ray, widened by 1.5 on every side.
                AABB area = new AABB(player.getEyePosition(1), reach).inflate(1.5);
                LivingEntity aimed = com.pelvinor.combat.Combat.crosshairTarget(player, 10, 0.93);
                // A crosshair hit within 10 blocks wins. Otherwise the first entity the box query
                // returns is taken, so at most one victim is choked.
                List<LivingEntity> targets = aimed != null ? List.of(aimed)
                        : level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e != player);
                if (!targets.isEmpty()) {
                    LivingEntity e = targets.get(0);
                    // Breaks the victim's guard before the damage; level 4 deals 8 + 6 = 14 magic
                    // damage. With no target, energy and XP are still charged below, but alignment
                    // does not shift.
                    if (com.pelvinor.combat.Combat.isGuarding(e)) com.pelvinor.combat.Combat.setGuard(e, false);
                    e.setDeltaMovement(0, 0.2, 0);
                    e.hurt(level.damageSources().magic(), 8.0f + data.getLevel() * 1.5f);
                    e.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
                    level.sendParticles(ParticleTypes.SMOKE,
                            e.getX(), e.getY() + 1.5, e.getZ(), 15, 0.2, 0.2, 0.2, 0.05);
                    data.shiftAlignment(-2);
                }
            }
            case LIGHTNING -> {
                level.playSound(null, player.getX(), player.getY(), player.getZ(),
                        ModSounds.FORCE_LIGHTNING.get(), SoundSource.PLAYERS, 1.3f, 1.0f);
                AABB area = player.getBoundingBox().inflate(8);
                // Every visible entity within 8 blocks takes 10 + 2 per level through
                // Combat.lightningDamage and burns for 60 ticks. Two arcs are drawn from the
                // hands, offset 0.15 apart.
                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e != player && player.hasLineOfSight(e));
                for (LivingEntity e : targets) {
                    com.pelvinor.combat.Combat.lightningDamage(player, e, 10.0f + data.getLevel() * 2);
                    e.setRemainingFireTicks(60);
                    Vec3 hit = e.position().add(0, e.getBbHeight() * 0.6, 0);
                    ForceFx.lightning(level, ForceFx.hands(player), hit);
                    ForceFx.lightning(level, ForceFx.hands(player).add(0, -0.15, 0), hit);
                }
                data.shiftAlignment(-3);
            }
            case DRAIN -> {
                AABB area = player.getBoundingBox().inflate(6);
                List<LivingEntity> targets = level.getEntitiesOfClass(LivingEntity.class, area,
                        e -> e != player);
                // Each target takes 6 magic damage and adds 3 to the heal, which is capped at 12,
                // so four or more targets give the full heal. The tally counts targets, not damage
                // actually dealt, and alignment shifts even when no target is found.
                float drained = 0;
                for (LivingEntity e : targets) {
                    e.hurt(level.damageSources().magic(), 6.0f);
                    drained += 3.0f;
                    level.sendParticles(ParticleTypes.DAMAGE_INDICATOR,
                            e.getX(), e.getY() + 1, e.getZ(), 5, 0.2, 0.2, 0.2, 0.1);
                }
                if (drained > 0) player.heal(Math.min(12.0f, drained));
                data.shiftAlignment(-4);
            }
            case SABER_THROW -> {
                // Combat.throwSaber gets 8 + 1.5 per level as damage. A false result means no
                // ignited saber is held in the main hand.
                if (!com.pelvinor.combat.Combat.throwSaber(player, 8.0f + data.getLevel() * 1.5f)) {
                    player.displayClientMessage(net.minecraft.network.chat.Component.literal(
                            "§7Ignite a lightsaber in your main hand to throw it."), true);
                    return false; // not executed - no energy or XP spent
                }
            }
            case LEAP_STRIKE -> {
                // The crosshair target may be null and is passed to Combat.leap as is, with 6 +
                // 1.5 per level as damage.
                com.pelvinor.combat.Combat.leap(player,
                        com.pelvinor.combat.Combat.crosshairTarget(player, 16, 0.90),
                        6.0f + data.getLevel() * 1.5f);
            }
            case FORCE_SENSE -> com.pelvinor.force.ForceMoves.sense(player, level);
            case FORCE_STASIS -> com.pelvinor.force.ForceMoves.stasis(player, level);
            case TUTAMINIS -> com.pelvinor.combat.Combat.absorb(player, 100);
            case FORCE_REPULSE -> com.pelvinor.force.ForceMoves.repulse(player, level, 8.0f + data.getLevel() * 1.5f);
            case BATTLE_MEDITATION -> com.pelvinor.force.ForceMoves.battleMeditation(player, level);
            case TAUNT -> com.pelvinor.force.ForceMoves.taunt(player, level);
            case QUICK_DRAW -> {
                // Sets the Quick Draw counter in Combat's per-player state to 3 shots.
                com.pelvinor.combat.Combat.of(player).quickDraw = 3;
                player.displayClientMessage(net.minecraft.network.chat.Component.literal("§6✦ Quick Draw: next 3 shots crit"), true);
            }
            case SQUAD_SHIELD -> com.pelvinor.force.ForceMoves.squadShield(player, level);
            case THERMAL_ORDNANCE -> com.pelvinor.force.ForceMoves.thermal(player, level);
        }

        // Every power reaches this point except a failed saber throw. powerCost is used again, so
        // the charge matches what canUse checked. Each successful cast grants a flat 15 XP.
        data.consumeEnergy(data.powerCost(this));
        data.addXp(15);
        return true;
    }
}
