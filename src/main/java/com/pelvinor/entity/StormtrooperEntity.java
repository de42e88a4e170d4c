package com.pelvinor.entity;

import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;
import com.pelvinor.world.deathstar.ImperialAlarm;

import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.RangedAttackGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * The basic Imperial stormtrooper: a blaster rifle and one bolt per shot. Players in a
 * stormtrooper helmet and chestplate pass as one of them until they open fire.
 * {@link ImperialTrooperEntity} builds its variants on this class.
 */
public class StormtrooperEntity extends Monster implements RangedAttackMob {

    public StormtrooperEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        // Every stormtrooper, and every subclass that keeps this constructor, starts with a
        // blaster rifle.
        setItemSlot(EquipmentSlot.MAINHAND, new ItemStack(ModItems.BLASTER_RIFLE.get()));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 24.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.ARMOR, 6.0)
                .add(Attributes.FOLLOW_RANGE, 32.0);
    }

    /** Subclasses that need their own state before goals exist override this and add goals later. */
    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // EnemyRoles removes this goal from snipers and flametroopers, whose role tick fires instead.
        goalSelector.addGoal(2, new RangedAttackGoal(this, 1.0, 20, 16f));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10f));
        // Hurt-by comes first, so a disguised player who strikes a trooper is targeted despite the
        // armour.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Rescans about every 10 ticks and needs sight but not a path. Disguised players are
        // skipped, and once revealed they are picked up on a later scan.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                p -> !disguised(p)));
    }

    @Override
    public void performRangedAttack(LivingEntity t, float p) {
        BlasterBolt bolt = new BlasterBolt(level(), this, 6f);
        // The bolt starts 0.15 below the eyes, and the aim is taken from that start so the shot
        // lines up with the target's eyes.
        bolt.setPos(getX(), getEyeY() - 0.15, getZ());
        Vec3 d = t.getEyePosition().subtract(bolt.position());
        // Speed 3.2 with inaccuracy 2.5, looser than the Mandalorian's 1.0. The power argument is
        // ignored.
        bolt.shoot(d.x, d.y, d.z, 3.2f, 2.5f);
        level().addFreshEntity(bolt);
        level().playSound(null, blockPosition(), ModSounds.BLASTER_SHOOT.get(), SoundSource.HOSTILE, 1f, 1f);
    }

    /**
     * True while the player wears a stormtrooper helmet and chestplate and has not been revealed
     * by attacking an Imperial (see {@link ImperialAlarm#isRevealed}).
     */
    public static boolean disguised(LivingEntity p) {
        // Both pieces are needed, and being revealed overrides the armour.
        return p.getItemBySlot(EquipmentSlot.HEAD).is(ModItems.STORMTROOPER_HELMET.get())
                && p.getItemBySlot(EquipmentSlot.CHEST).is(ModItems.STORMTROOPER_CHESTPLATE.get())
                && !ImperialAlarm.isRevealed(p);
    }

    /** The same check as {@link #disguised}, under the name the Death Star alarm uses. */
    public static boolean disguisedByArmor(LivingEntity p) {
        // Must stay identical to disguised, so the alarm and the troopers agree on who passes.
        return disguised(p);
    }
}
