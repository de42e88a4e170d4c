/*
 * Runs an Obi-Wan Kenobi mob that carries a lit lightsaber, fights Vader and Sith bosses, and
 * gives a small stormtrooper mission. The vanilla target goals pick its targets, and each server
 * tick corrects them: player targets that are not dark-aligned are dropped, and once per second it
 * picks out a nearby player at alignment -35 or below. Right-clicking reads and writes the
 * player's ForceData, and holdForScene pauses the correction for a set number of ticks.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import net.minecraft.network.chat.Component;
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
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class ObiWanEntity extends PathfinderMob {
    public ObiWanEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.OBI_WAN_LIGHTSABER.get())));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
            .add(Attributes.MAX_HEALTH, 220.0).add(Attributes.MOVEMENT_SPEED, 0.33)
            .add(Attributes.ATTACK_DAMAGE, 14.0).add(Attributes.ARMOR, 12.0).add(Attributes.KNOCKBACK_RESISTANCE, 0.8);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Lower numbers win goal conflicts, so swimming outranks the saber duel, which outranks
        // wandering; the duel moves at 1.15 times base speed.
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.15, SaberDuelGoal.OBI_WAN));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        // Retaliation comes first, then Darth Vader bosses, then Sith bosses; player targets
        // chosen here are filtered again in tick.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, DarthVaderBossEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, SithBossEntity.class, true));
    }

    /** Ticks during which targeting logic is paused for a scene. */
    private int sceneHold = 0;
    /**
     * Replaces any hold in progress rather than adding to it.
     */
    public void holdForScene(int ticksLeft) { this.sceneHold = ticksLeft; }

    @Override
    public void tick() {
        super.tick();
        // Drops player targets unless they are dark-aligned or this is a recipe duel; hunts nearby dark players.
        if (sceneHold > 0) { sceneHold--; return; }
        if (!level().isClientSide) {
            boolean friendlyAlly = getTags().contains("swm_quigon_duel") || getTags().contains("swm_ally") || getTags().contains("swm_ep4_vader");
            // A player target is kept only in a recipe duel or against a dark player: alignment
            // -35 keeps it, -34 drops it. Any of the three ally tags drops every player target.
            // Clearing the last attacker stops HurtByTargetGoal from picking the same player
            // straight back up.
            if (getTarget() instanceof Player p && (friendlyAlly || (ForceData.get(p).getAlignment() > -35 && !getTags().contains("swm_recipe_duel")))) {
                setTarget(null);
                setLastHurtByMob(null);
            } else if (!friendlyAlly && tickCount % 20 == 0) {
                Player near = level().getNearestPlayer(this, 14.0);
                if (near != null && ForceData.get(near).getAlignment() <= -35) setTarget(near);
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (!level().isClientSide) {
            ForceData data = ForceData.get(player);
            // Dark players are attacked before any mission logic runs, so they can neither start
            // nor finish the mission.
            if (data.getAlignment() <= -35) {
                setTarget(player);
                player.sendSystemMessage(Component.literal("§b[Obi-Wan] §fYou have chosen aggression. I will not let you harm this temple."));
                return InteractionResult.SUCCESS;
            }
            int state = data.getStoryProgress("obi_mission");
            // State 0 opens the mission and saves ForceData so the progress persists.
            if (state == 0) {
                data.recordStoryProgress("obi_mission", 1);
                data.save(player);
                player.sendSystemMessage(Component.literal("§b[Obi-Wan] §fImperial scouts found this sanctuary. Defeat eight stormtroopers, then return to me."));
                return InteractionResult.SUCCESS;
            }
            // The reward needs eight or more on the obi_troopers counter; it shifts alignment by
            // 10, adds 300 XP and saves, then gives 2 kyber crystals and heals 12 health.
            if (state == 1 && data.getStoryProgress("obi_troopers") >= 8) {
                data.recordStoryProgress("obi_mission", 1);
                data.shiftAlignment(10);
                data.addXp(300);
                data.save(player);
                player.addItem(new ItemStack(ModItems.KYBER_CRYSTAL.get(), 2));
                player.heal(12f);
                player.sendSystemMessage(Component.literal("§b[Obi-Wan] §fYou defended more than stone today. §aMission complete: +300 Force XP, +10 Light, 2 Kyber."));
                return InteractionResult.SUCCESS;
            }
            if (state == 1) {
                // With five troopers recorded, this prints 5/8.
                player.sendSystemMessage(Component.literal("§b[Obi-Wan] §fThe scouts remain. Progress: " + data.getStoryProgress("obi_troopers") + "/8"));
                return InteractionResult.SUCCESS;
            }
            // Any other mission state falls through to a random quote.
            String[] quotes = {
                "Hello there!",
                "The Force will be with you. Always.",
                "In my experience, there is no such thing as luck.",
                "You must do what you feel is right, of course."
            };
            player.sendSystemMessage(Component.literal("§b[Obi-Wan Kenobi] §f\"" + quotes[random.nextInt(quotes.length)] + "\""));
            // A null player makes the sound play for everyone nearby, including the player who
            // clicked.
            level().playSound(null, getX(), getY(), getZ(), ModSounds.LIGHTSABER_SWING.get(), SoundSource.NEUTRAL, 1f, 1.1f);
            // Players at alignment 20 or more also regain 6 health.
            if (data.getAlignment() >= 20) player.heal(6f);
            return InteractionResult.SUCCESS;
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }
}
