/*
 * A passive NPC that wanders, looks at nearby players and holds a lit lightsaber. A right-click on
 * the server looks up the player's ForceData. The first time, the player gets alignment, Force XP
 * and healing, and progress is recorded so the reward is given once per player. Every click also
 * sends a random quote, a message that depends on whether this was the first lesson, a sound and a
 * burst of particles.
 */
package com.pelvinor.entity;

import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class YodaEntity extends PathfinderMob {
    public YodaEntity(EntityType<? extends PathfinderMob> entityType, Level level) {
        super(entityType, level);
        // Equipping in the constructor gives every instance, including ones loaded from disk, the
        // lit saber.
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.YODA_LIGHTSABER.get())));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 150.0)
                .add(Attributes.MOVEMENT_SPEED, 0.22)
                .add(Attributes.ARMOR, 10.0);
    }

    @Override
    protected void registerGoals() {
        this.goalSelector.addGoal(1, new FloatGoal(this));
        this.goalSelector.addGoal(2, new RandomStrollGoal(this, 0.6));
        this.goalSelector.addGoal(3, new LookAtPlayerGoal(this, Player.class, 8.0F));
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            ForceData data = ForceData.get(player);
            // Progress 0 means the lesson has not been taken. Recording 1 below stops the reward
            // from repeating, since later clicks see a non-zero value.
            boolean firstLesson = data.getStoryProgress("yoda_wisdom") == 0;
            if (firstLesson) {
                data.shiftAlignment(15);
                data.addXp(100);
                player.heal(10.0F);
                data.recordStoryProgress("yoda_wisdom", 1);
                // Saves the changed data back to the player right after the one-time reward.
                data.save(player);
            }

            String[] quotes = {
                "Do. Or do not. There is no try.",
                "Fear is the path to the dark side. Fear leads to anger. Anger leads to hate.",
                "Luminous beings are we, not this crude matter.",
                "Size matters not. Look at me. Judge me by my size, do you?"
            };
            // nextInt(quotes.length) picks an index from 0 to 3, so each quote is equally likely.
            String quote = quotes[random.nextInt(quotes.length)];
            player.sendSystemMessage(Component.literal("§a[Master Yoda] §f\"" + quote + "\""));
            player.sendSystemMessage(Component.literal(
                    firstLesson
                            ? "§b+100 Force XP! Your first lesson is now part of the holocron."
                            : "§7The lesson is familiar, but its meaning has changed."));
            level().playSound(null, getX(), getY(), getZ(),
                    ModSounds.LIGHTSABER_SWING.get(),
                    SoundSource.NEUTRAL, 1.0F, 1.5F);
            // Twenty-five separate calls give 25 particles from the same point, each moving
            // straight up.
            for (int i = 0; i < 25; i++) {
                // count 0 sends the offsets as the particle's velocity
                ((ServerLevel) level()).sendParticles(ParticleTypes.HAPPY_VILLAGER, getX(), getY() + 0.6, getZ(),
                        0, 0.0D, 0.1D, 0.0D, 1.0D);
            }
            return InteractionResult.SUCCESS;
        }
        // Reached only on the client; it reports success there too, so the interaction counts on
        // both sides.
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
