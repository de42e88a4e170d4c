/*
 * Defines a server-side NPC who fights with two lit lightsabers and runs a short quest. A
 * once-per-second check in tick and every right-click both read the player's Force alignment from
 * ForceData. A player at -45 or below is made her target. Other players move through the mission
 * by talking to her, with the counters kept under the story keys "ahsoka_mission" and
 * "ahsoka_droids". Each change to a counter is saved back to the player before any reply is sent.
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

/** Ahsoka Tano: players deep on the dark side are attacked; everyone else can take her mission for a white lightsaber. */
public class AhsokaEntity extends PathfinderMob {
    /**
     * Both hands start with a lit Ahsoka lightsaber, each made from its own fresh ItemStack.
     */
    public AhsokaEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.AHSOKA_LIGHTSABER.get())));
        setItemSlot(EquipmentSlot.OFFHAND, LightsaberItem.lit(new ItemStack(ModItems.AHSOKA_LIGHTSABER.get())));
    }

    /**
     * Sets her base stats: 200 health, 0.38 speed, 15 attack damage and 10 armor, on top of the
     * default mob attributes.
     */
    public static AttributeSupplier.Builder createAttributes() {
        return PathfinderMob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 200.0).add(Attributes.MOVEMENT_SPEED, 0.38)
                .add(Attributes.ATTACK_DAMAGE, 15.0).add(Attributes.ARMOR, 10.0);
    }

    /**
     * A lower number means a higher priority, so floating in water comes before the saber duel,
     * and the duel comes before strolling or looking at players. Targets come from retaliation
     * first, then stormtroopers, then the Vader boss.
     */
    @Override protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.25, SaberDuelGoal.AHSOKA));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.8));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 8.0f));
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, StormtrooperEntity.class, true));
        targetSelector.addGoal(3, new NearestAttackableTargetGoal<>(this, DarthVaderBossEntity.class, true));
    }

    // Once a second: target a nearby dark-side player, or drop a player target whose alignment has recovered.
    @Override
    public void tick() {
        super.tick();
        // Runs only on the server and only when tickCount is a multiple of 20, which is once a
        // second at the normal tick rate.
        if (!level().isClientSide && tickCount % 20 == 0) {
            Player p = level().getNearestPlayer(this, 14.0);
            // Choosing a target needs -45 or below, but releasing one needs a value above -25. The
            // gap keeps a chase going: a targeted player who climbs to -30 stays the target until
            // they pass -25.
            if (p != null && ForceData.get(p).getAlignment() <= -45) {
                setTarget(p);
            } else if (getTarget() instanceof Player t && ForceData.get(t).getAlignment() > -25) {
                setTarget(null);
            }
        }
    }

    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        // The client only reports success, and all quest state changes happen on the server.
        if (level().isClientSide) return InteractionResult.sidedSuccess(level().isClientSide);
        ForceData data = ForceData.get(player);
        // The dark-side check comes before any mission step, so a player at -45 or below is
        // attacked instead of being offered or rewarded the mission.
        if (data.getAlignment() <= -45) {
            setTarget(player);
            player.sendSystemMessage(Component.literal("§e[Ahsoka Tano] §fI know what the dark side does to people. This ends here."));
            return InteractionResult.SUCCESS;
        }
        int state = data.getStoryProgress("ahsoka_mission");
        if (state == 0) {
            data.recordStoryProgress("ahsoka_mission", 1);
            data.save(player);
            player.sendSystemMessage(Component.literal("§e[Ahsoka Tano] §fA Separatist cell is rebuilding battle droids. Disable ten and return to me."));
            return InteractionResult.SUCCESS;
        }
        // The reward branch needs both a state of 1 and at least ten recorded droids. With fewer
        // droids, control falls through to the progress report below, for example "Battle droids
        // disabled: 7/10".
        if (state == 1 && data.getStoryProgress("ahsoka_droids") >= 10) {
            data.recordStoryProgress("ahsoka_mission", 1);
            data.addXp(350);
            data.save(player);
            player.addItem(new ItemStack(ModItems.WHITE_LIGHTSABER.get()));
            player.sendSystemMessage(Component.literal("§e[Ahsoka Tano] §aMission complete: +350 Force XP and a white lightsaber."));
            return InteractionResult.SUCCESS;
        }
        if (state == 1) {
            player.sendSystemMessage(Component.literal("§e[Ahsoka Tano] §fStay focused. Battle droids disabled: "
                    + data.getStoryProgress("ahsoka_droids") + "/10"));
            return InteractionResult.SUCCESS;
        }
        // Any state other than 0 or 1 gets this closing line and a lightsaber sound, pitched up to
        // 1.4.
        player.sendSystemMessage(Component.literal("§e[Ahsoka Tano] §fThe Order does not define you. Your choices do."));
        level().playSound(null, getX(), getY(), getZ(), ModSounds.LIGHTSABER_OPEN.get(), SoundSource.NEUTRAL, 1f, 1.4f);
        return InteractionResult.SUCCESS;
    }
}
