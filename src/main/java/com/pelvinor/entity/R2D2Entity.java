package com.pelvinor.entity;

import com.pelvinor.registry.ModSounds;

import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.entity.AgeableMob;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.TamableAnimal;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.PanicGoal;
import net.minecraft.world.entity.ai.goal.RandomLookAroundGoal;
import net.minecraft.world.entity.ai.goal.WaterAvoidingRandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

/**
 * An R2 astromech. Beeps, slices droid doors, and once tamed (freed from the Death Star's
 * detention block) rolls after its owner.
 */
public class R2D2Entity extends TamableAnimal {

    public R2D2Entity(EntityType<? extends TamableAnimal> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 20.0)
                .add(Attributes.MOVEMENT_SPEED, 0.25);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(0, new FloatGoal(this));
        // Panic on being hurt outranks strolling and looking.
        goalSelector.addGoal(1, new PanicGoal(this, 1.4));
        goalSelector.addGoal(5, new WaterAvoidingRandomStrollGoal(this, 0.7));
        goalSelector.addGoal(6, new LookAtPlayerGoal(this, Player.class, 8f));
        goalSelector.addGoal(7, new RandomLookAroundGoal(this));
    }

    /** A tamed droid that isn't sitting keeps up with its owner, checked every 10 ticks. */
    @Override
    public void tick() {
        super.tick();
        // Server only, every 10 ticks (half a second). Untamed or sitting droids are left to their
        // goals.
        if (level().isClientSide || !isTame() || isOrderedToSit() || tickCount % 10 != 0) return;
        // The owner must be online and in this same level. Otherwise the droid stays where it is.
        Player owner = getOwnerUUID() == null ? null : level().getPlayerByUUID(getOwnerUUID());
        if (owner == null) return;
        double d = distanceTo(owner);
        // Past 36 blocks it catches up at once, one block off the owner, as companions do.
        if (d > 36) { teleportTo(owner.getX() + 1, owner.getY(), owner.getZ() + 1); getNavigation().stop(); }
        else if (d > 5) getNavigation().moveTo(owner, d > 12 ? 1.3 : 1.0);
    }

    /** Droids don't eat, so they can't be fed or bred. */
    @Override
    public boolean isFood(ItemStack stack) { return false; }

    @Override
    public AgeableMob getBreedOffspring(ServerLevel level, AgeableMob partner) { return null; }

    @Override
    protected SoundEvent getAmbientSound() { return ModSounds.R2_BEEP.get(); }

    @Override
    public int getAmbientSoundInterval() { return 240; }
}
