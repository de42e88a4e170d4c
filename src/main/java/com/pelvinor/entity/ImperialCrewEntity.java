/*
 * A crew mob whose behaviour is fixed at construction by a Kind. OFFICER gets a blaster pistol, a
 * ranged attack goal and retaliation when hurt; ENGINEER gets avoid and panic goals and no target
 * goals. Goals are added in the constructor after kind is assigned, and registerGoals adds none.
 * Right-clicking sends the player a random line from the kind's pool, on the server only. Crew
 * never despawn for distance.
 */
package com.pelvinor.entity;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.monster.RangedAttackMob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Imperial crew. The "Imperial Officer" carries a blaster pistol and fights
 * back when hurt; the "Technician" is peaceful, avoids undisguised players and
 * panics when hurt.
 */
public class ImperialCrewEntity extends PathfinderMob implements RangedAttackMob {

    /**
     * ENGINEER is the kind that the chat prefix labels as Technician.
     */
    public enum Kind { OFFICER, ENGINEER }
    private final Kind kind;
    public Kind kind() { return kind; }

    private static final String[] OFFICER_LINES = {
            "This station is now the ultimate power in the universe.",
            "Sir, we've analysed their attack. There is a danger.",
            "Keep your comm channel open.",
            "The Emperor is not as forgiving as I am."
    };
    private static final String[] ENGINEER_LINES = {
            "Please, I just maintain the power couplings!",
            "Don't shoot - I'm only a technician!",
            "The reactor output is nominal... I think."
    };

    public ImperialCrewEntity(EntityType<? extends PathfinderMob> type, Level level, Kind kind) {
        super(type, level);
        this.kind = kind;
        // Only officers carry a blaster pistol.
        if (kind == Kind.OFFICER) {
            this.setItemSlot(EquipmentSlot.MAINHAND,
                    new net.minecraft.world.item.ItemStack(com.pelvinor.registry.ModItems.BLASTER_PISTOL.get()));
        }
        // The drop chance is set for both kinds, but for an engineer the constructor puts nothing
        // in that slot.
        this.setDropChance(EquipmentSlot.MAINHAND, 0.1f);
        // Goals go here rather than in registerGoals, because the superclass constructor calls
        // that method before kind is assigned.
        this.goalSelector.addGoal(0, new net.minecraft.world.entity.ai.goal.FloatGoal(this));
        if (kind == Kind.OFFICER) {
            // The officer fires every 28 ticks within 14 blocks and moves at speed 0.9.
            this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.RangedAttackGoal(
                    this, 0.9, 28, 14f));
            // Officers only retaliate; with no nearest-target goal they never pick a fight first.
            this.targetSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal(this));
        } else {
            // The technician flees players within 10 blocks, at 1.1 and at 1.4 when they are near,
            // unless StormtrooperEntity.disguised reports the player as disguised.
            this.goalSelector.addGoal(1, new net.minecraft.world.entity.ai.goal.AvoidEntityGoal<>(
                    this, Player.class, 10f, 1.1, 1.4, p -> !StormtrooperEntity.disguised(p)));
            // The technician runs at speed 1.4 when panicking.
            this.goalSelector.addGoal(2, new net.minecraft.world.entity.ai.goal.PanicGoal(this, 1.4));
        }
        this.goalSelector.addGoal(5, new net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(6, new net.minecraft.world.entity.ai.goal.LookAtPlayerGoal(this, Player.class, 8f));
        this.goalSelector.addGoal(7, new net.minecraft.world.entity.ai.goal.RandomLookAroundGoal(this));
    }

    /** Goals depend on {@link #kind}, so they are added in the constructor instead. */
    @Override
    protected void registerGoals() {
    }

    /**
     * Health depends on kind, so each entity type needs attributes built with its own Kind: 26 for
     * officers and 18 for technicians.
     */
    public static AttributeSupplier.Builder attributes(Kind kind) {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, kind == Kind.OFFICER ? 26.0 : 18.0)
                .add(Attributes.MOVEMENT_SPEED, 0.28)
                .add(Attributes.FOLLOW_RANGE, 24.0);
    }

    @Override
    public void performRangedAttack(LivingEntity target, float power) {
        BlasterBolt bolt = new BlasterBolt(level(), this, 5.0f);
        // The bolt starts slightly below eye height and is aimed straight at the target's eyes
        // with no upward lift. Speed is 3 and inaccuracy 3.5.
        bolt.setPos(getX(), getEyeY() - 0.15, getZ());
        Vec3 v = target.getEyePosition().subtract(bolt.position());
        bolt.shoot(v.x, v.y, v.z, 3.0f, 3.5f);
        level().addFreshEntity(bolt);
        level().playSound(null, blockPosition(),
                com.pelvinor.registry.ModSounds.BLASTER_SHOOT.get(),
                net.minecraft.sounds.SoundSource.HOSTILE, 0.9f, 1.2f);
    }

    @Override
    public net.minecraft.world.InteractionResult mobInteract(net.minecraft.world.entity.player.Player player,
                                                             net.minecraft.world.InteractionHand hand) {
        // The message is sent only on the server so the player sees it once, while both sides
        // still report an interaction result.
        if (!level().isClientSide) {
            // Any kind other than OFFICER uses the engineer pool and the Technician prefix. The §
            // codes color the prefix gray or dark gray and the line white.
            String[] pool = kind == Kind.OFFICER ? OFFICER_LINES : ENGINEER_LINES;
            player.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    (kind == Kind.OFFICER ? "§7[Imperial Officer] §f" : "§8[Technician] §f")
                            + pool[random.nextInt(pool.length)]));
        }
        return net.minecraft.world.InteractionResult.sidedSuccess(level().isClientSide);
    }

    /** Crew never despawn for being far from players. */
    @Override
    public boolean removeWhenFarAway(double distanceToClosestPlayer) {
        return false;
    }
}
