/*
 * Defines one hostile mob type with four fixed loadouts, chosen by the Kind passed to the
 * constructor. The constructor equips the weapon and adds every goal, so registerGoals stays
 * empty, and attributes(Kind) supplies the matching health, speed, armor and damage. Ranged kinds
 * fire through performRangedAttack, the melee kind applies its slow in doHurtTarget, and
 * commanders rally nearby stormtroopers from tick while they have a target. The nearest-player
 * goal skips players for whom StormtrooperEntity.disguised returns true.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.MeleeAttackGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.SmallFireball;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ItemLike;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/** Imperial trooper variants. One class, four loadouts. */
public class ImperialTrooperEntity extends StormtrooperEntity {

    /**
     * Per-variant stats read by attributes(Kind) and the attack code. fireDelay is the
     * RangedAttackGoal interval in ticks, so PURGE's 0 is never read, because PURGE gets a melee
     * goal instead. INCINERATOR's dmg only feeds the attribute, since its fireballs ignore it.
     */
    public enum Kind {
        DEATH(70, 0.30, 12, 11f, 12),
        COMMANDER(60, 0.28, 10, 9f, 16),
        PURGE(64, 0.33, 12, 13f, 0),
        INCINERATOR(55, 0.26, 10, 4f, 6);
        final double hp, speed; final int armor; final float dmg; final int fireDelay;
        Kind(double hp, double speed, int armor, float dmg, int fireDelay) {
            this.hp = hp; this.speed = speed; this.armor = armor; this.dmg = dmg; this.fireDelay = fireDelay;
        }
    }

    /**
     * Fixed at construction; every behaviour switch in this class reads it.
     */
    private final Kind kind;
    /**
     * Advances only on server ticks where a commander has a target, and each multiple of 100
     * triggers a rally. It is not reset when the target is lost, so counting resumes where it
     * stopped.
     */
    private int rally;

    public ImperialTrooperEntity(EntityType<? extends Monster> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        // PURGE fights with an empty hand and COMMANDER with a pistol; DEATH and INCINERATOR fall
        // to the default rifle.
        ItemStack weapon = switch (kind) {
            case COMMANDER -> new ItemStack(ModItems.BLASTER_PISTOL.get());
            case PURGE -> ItemStack.EMPTY;                  // bare-handed melee
            default -> new ItemStack(ModItems.BLASTER_RIFLE.get());
        };
        setItemSlot(EquipmentSlot.MAINHAND, weapon);

        goalSelector.addGoal(1, new FloatGoal(this));
        // PURGE charges at 1.25 speed and keeps chasing without line of sight (true). Every other
        // kind stands off with RangedAttackGoal, using kind.fireDelay as its attack interval and a
        // range of 7 blocks for INCINERATOR or 18 for the rest.
        if (kind == Kind.PURGE)
            goalSelector.addGoal(2, new MeleeAttackGoal(this, 1.25, true));
        else
            goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, kind.fireDelay,
                    kind == Kind.INCINERATOR ? 7f : 18f));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Looks for players at a random interval based on 10, requires line of sight, and rejects
        // anyone StormtrooperEntity.disguised reports.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !StormtrooperEntity.disguised(p)));
        this.xpReward = 15;
    }

    public Kind kind() { return kind; }

    @Override protected void registerGoals() {
        // Goals are added in the constructor, once the kind is known.
    }

    /**
     * Builds the attribute set for one kind; for example, DEATH gets 70 health, 0.30 speed, armor
     * 12 and 11 attack damage, and every kind gets follow range 32.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder attributes(Kind k) {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, k.hp)
                .add(Attributes.MOVEMENT_SPEED, k.speed)
                .add(Attributes.ARMOR, k.armor)
                .add(Attributes.ATTACK_DAMAGE, k.dmg)
                .add(Attributes.FOLLOW_RANGE, 32);
    }

    @Override public void performRangedAttack(LivingEntity t, float p) {
        // INCINERATOR fires three small fireballs along the normalised eye-to-eye direction, each
        // jittered by Gaussian noise scaled by 0.08 per axis, so they spread into a cone.
        if (kind == Kind.INCINERATOR) {
            Vec3 d = t.getEyePosition().subtract(getEyePosition());
            for (int i = 0; i < 3; i++) {
                SmallFireball fb = new SmallFireball(level(), this, d.normalize()
                        .add(random.nextGaussian() * 0.08, random.nextGaussian() * 0.08, random.nextGaussian() * 0.08));
                // Each fireball spawns 0.3 below eye height at the trooper's own x and z.
                fb.setPos(getX(), getEyeY() - 0.3, getZ());
                level().addFreshEntity(fb);
            }
            ((ServerLevel) level()).sendParticles(ParticleTypes.FLAME,
                    getX(), getEyeY() - 0.3, getZ(), 12, 0.2, 0.2, 0.2, 0.08);
            level().playSound(null, blockPosition(), SoundEvents.BLAZE_SHOOT, SoundSource.HOSTILE, 1f, 0.7f);
            // Returning early keeps the incinerator from also firing a blaster bolt.
            return;
        }
        // The other ranged kinds fire one bolt carrying kind.dmg. The bolt's position is set
        // first, because the aim vector below runs from that spawn point to the target's eyes.
        BlasterBolt bolt = new BlasterBolt(level(), this, kind.dmg);
        bolt.setPos(getX(), getEyeY() - 0.15, getZ());
        Vec3 d = t.getEyePosition().subtract(bolt.position());
        // DEATH troopers shoot faster (4.2 vs 3.2) and with far less spread (0.4 vs 2), and their
        // shot sound drops to pitch 0.8.
        bolt.shoot(d.x, d.y, d.z, kind == Kind.DEATH ? 4.2f : 3.2f, kind == Kind.DEATH ? 0.4f : 2f);
        level().addFreshEntity(bolt);
        level().playSound(null, blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1f,
                kind == Kind.DEATH ? 0.8f : 1f);
    }

    /**
     * The normal melee hit runs first. The PURGE extra applies only when that hit lands on a
     * living target: Slowness amplifier 2 (level III) for 30 ticks, plus sparks and a sound.
     */
    @Override public boolean doHurtTarget(Entity target) {
        boolean hit = super.doHurtTarget(target);
        if (hit && kind == Kind.PURGE && target instanceof LivingEntity l) {
            l.addEffect(new MobEffectInstance(MobEffects.MOVEMENT_SLOWDOWN, 30, 2));
            ((ServerLevel) level()).sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    l.getX(), l.getY() + 1, l.getZ(), 14, 0.3, 0.5, 0.3, 0.3);
            level().playSound(null, blockPosition(), SoundEvents.BEACON_POWER_SELECT,
                    SoundSource.HOSTILE, 0.8f, 1.8f);
        }
        return hit;
    }

    /** Commanders periodically rally nearby troopers onto their target. */
    @Override public void tick() {
        super.tick();
        if (!level().isClientSide && kind == Kind.COMMANDER && getTarget() != null && ++rally % 100 == 0) {
            for (StormtrooperEntity s : level().getEntitiesOfClass(StormtrooperEntity.class,
                    getBoundingBox().inflate(16), s -> s != this)) {
                s.addEffect(new MobEffectInstance(MobEffects.DAMAGE_BOOST, 120, 0));
                // Idle troopers adopt the commander's target, while ones already fighting keep
                // theirs.
                if (s.getTarget() == null) s.setTarget(getTarget());
            }
            // The shout goes only to a player target and is shown on the action bar (true).
            if (getTarget() instanceof Player p)
                p.displayClientMessage(Component.literal("\u00A76[Commander] \u00A7f\"Close the blast doors! Don't let them get away!\""), true);
        }
    }
}
