/*
 * Runs a ranged combat mob that carries a blaster rifle and fires bolts through RangedAttackGoal
 * calling performRangedAttack. Its target goals first retaliate against attackers other than
 * clones, then target players only while the order66 flag is set, then droids, then bosses.
 * executeOrder66 sets the flag unless the clone's persistent data marks it vat-grown. The flag is
 * saved and loaded, and it alone allows the mob to despawn.
 */
package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * A Republic clone trooper armed with a blaster rifle. Fights Separatist droids and bosses;
 * once {@code order66} is set it also targets players. Vat-grown clones (flagged with
 * {@code VAT_GROWN}) ignore the order.
 */
public class CloneTrooperEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * Read live by the player-target predicate and by removeWhenFarAway; within this class only
     * loading can set it back to false.
     */
    private boolean order66;

    public CloneTrooperEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BLASTER_RIFLE.get()));
        // The rifle drops 5% of the time.
        setDropChance(EquipmentSlot.MAINHAND, 0.05F);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 36.0).add(Attributes.MOVEMENT_SPEED, 0.30)
                .add(Attributes.ARMOR, 8.0).add(Attributes.FOLLOW_RANGE, 28.0);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Moves at normal speed and fires every 14 ticks, at targets up to 20 blocks away.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 14, 20.0F));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.8));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 10.0F));
        // Damage from other clone troopers is ignored, so friendly fire does not turn clones on
        // each other.
        targetSelector.addGoal(1, new HurtByTargetGoal(this, CloneTrooperEntity.class));
        // Players need to be visible; the predicate reads order66 on every check, so turning the
        // clone takes effect without re-registering goals.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                t -> order66));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, BattleDroidEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, SuperBattleDroidEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, DroidekaEntity.class, true));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, GrievousEntity.class, true));
        targetSelector.addGoal(4, new NearestAttackableTargetGoal<>(this, DuelistBossEntity.class, true));
    }

    /** Turn them. Vat-grown clones ignore the order. */
    public void executeOrder66() {
        // Checked only at call time; a clone marked vat-grown after it has turned stays turned.
        if (!vatGrown()) order66 = true;
    }

    /**
     * Read from persistent data under VAT_GROWN, so other code marks a clone by setting that
     * boolean.
     */
    public boolean vatGrown() { return getPersistentData().getBoolean(VAT_GROWN); }
    public boolean isOrder66() { return order66; }
    public static final String VAT_GROWN = "sw_vatgrown";

    @Override
    public void addAdditionalSaveData(CompoundTag t) { super.addAdditionalSaveData(t); t.putBoolean("Order66", order66); }
    @Override
    public void readAdditionalSaveData(CompoundTag t) { super.readAdditionalSaveData(t); order66 = t.getBoolean("Order66"); }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        BlasterBolt bolt =
                new BlasterBolt(level(), this, 7.0F)
                        .kind(BlasterBolt.Kind.REPUBLIC);
        // The bolt starts slightly below eye height, and the aim is taken from that point.
        bolt.setPos(getX(), getEyeY() - 0.15, getZ());
        // Aims at the target's eyes from the bolt's own start position rather than from the
        // clone's eyes.
        Vec3 d = target.getEyePosition().subtract(bolt.position());
        // Speed 3.6 with 1.6 inaccuracy, so shots spread a little.
        bolt.shoot(d.x, d.y, d.z, 3.6F, 1.6F);
        level().addFreshEntity(bolt);
        // A null player means every nearby player hears the shot.
        level().playSound(null, blockPosition(), ModSounds.BLASTER_SHOOT.get(),
                SoundSource.NEUTRAL, 0.9F, 1.05F);
    }

    @Override
    public boolean removeWhenFarAway(double d) { return order66 && d > 128 * 128; }
}
