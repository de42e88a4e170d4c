/*
 * Defines a stationary, persistent mob with no attack goals that acts as a trading contact.
 * Talking to it on the server records story progress, saves ForceData and sends the player an
 * OpenCitizenPayload with a random greeting, fixed lore text and encoded trade offers. Incoming
 * damage is halved and a player attacker may be taunted. Zero movement speed, full knockback
 * resistance, no pushing and no despawning keep it in place.
 */
package com.pelvinor.entity;

import com.pelvinor.economy.Trading;
import com.pelvinor.force.ForceData;
import com.pelvinor.network.StarWarsNetwork;

import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.util.RandomSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/** Jabba the Hutt. A stationary, persistent crime lord who opens a trading
 * dialogue when talked to.  */
public class JabbaEntity extends PathfinderMob {

    public JabbaEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
        // Persistence stops normal despawning; removeWhenFarAway returning false covers the
        // distance check too.
        setPersistenceRequired();
    }

    /**
     * With damage halved in hurt, 600 health takes 1200 raw damage to clear, before armor 14
     * reduces it further.
     */
    public static net.minecraft.world.entity.ai.attributes.AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes()
                .add(Attributes.MAX_HEALTH, 600)
                .add(Attributes.MOVEMENT_SPEED, 0.0)
                .add(Attributes.ARMOR, 14)
                .add(Attributes.KNOCKBACK_RESISTANCE, 1.0);
    }

    @Override protected void registerGoals() {
        // This is the only goal: face players within 12 blocks, with probability 1 on each check.
        goalSelector.addGoal(1, new LookAtPlayerGoal(this, Player.class, 12f, 1f));
    }

    public static final String NAME = "Jabba the Hutt";

    private static final String[] GREET = {
            "Bo shuda! (Welcome, pay attention.) Jabba sells anything - for a price.",
            "Ho ho ho... You have credits? Jabba has everything.",
            "Kee chee kolka... (Nobody leaves without buying something.)",
            "Solo! Oh, no... just another customer. Heh heh heh.",
            "Jabba's prices are fair. Hutt fair."
    };

    /**
     * Only the ServerPlayer branch does any work; sidedSuccess returns a success result on both
     * sides either way.
     */
    @Override public InteractionResult mobInteract(Player player, InteractionHand hand) {
        if (player instanceof ServerPlayer sp) {
            RandomSource r = getRandom();
            ForceData fd = ForceData.get(sp);
            // Records talk_jabba with value 1, and the ForceData is saved before the packet goes
            // out.
            fd.recordStoryProgress("talk_jabba", 1);
            fd.save(sp);
            // The payload carries the entity id, name, title, a greeting picked uniformly from
            // GREET, two fixed lore lines, and this entity's trade offers encoded for this player.
            PacketDistributor.sendToPlayer(sp, new StarWarsNetwork.OpenCitizenPayload(
                    getId(), NAME, "Crime Lord of Tatooine",
                    GREET[r.nextInt(GREET.length)],
                    "The palace sits on the edge of the Dune Sea. Every smuggler, bounty hunter and pod-racing fool "
                            + "in the Outer Rim passes through Jabba's throne room sooner or later.",
                    "Jabba keeps his old business partner frozen in carbonite on the wall. Don't owe him money.",
                    Trading.encode(Trading.offersFor(this), sp)
            ));
            level().playSound(null, blockPosition(), SoundEvents.RAVAGER_AMBIENT,
                    getSoundSource(), 0.8f, 0.55f);
        }
        return InteractionResult.sidedSuccess(level().isClientSide);
    }

    @Override public boolean hurt(DamageSource src, float amount) {
        // Sometimes taunts a player attacker; takes only half damage
        if (src.getEntity() instanceof Player p && !level().isClientSide && getRandom().nextInt(3) == 0)
            p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "\u00A76[Jabba] \u00A7f\"Ho ho ho! You will soon learn to appreciate me.\""));
        // For example, a 10-point hit reaches super.hurt as 5. The taunt above fires only on the
        // server, on a 1-in-3 roll, when the source entity is a player.
        return super.hurt(src, amount * 0.5f);
    }

    @Override protected SoundEvent getAmbientSound() {
        // Plays a ravager sound on one ambient call in four and stays silent otherwise;
        // getVoicePitch's 0.5 deepens it.
        return getRandom().nextInt(4) == 0 ? SoundEvents.RAVAGER_AMBIENT : null;
    }

    @Override public float getVoicePitch() { return 0.5f; }
    @Override public boolean isPushable() { return false; }
    @Override public boolean removeWhenFarAway(double d) { return false; }
}
