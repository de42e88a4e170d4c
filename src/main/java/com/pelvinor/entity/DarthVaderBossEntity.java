/*
 * Builds a saber-wielding boss that fights through SaberDuelGoal and can stage, at most once each,
 * two scripted standoffs before a real fight. tick drives the flow on the server. While sceneTicks
 * is positive it calls holdScene every tick and skips everything else. Otherwise, every 20 ticks,
 * tryStartDuelScene looks for an opponent and for nearby players. When it starts a scene it stores
 * the opponent, loads the countdown, sets a persistent flag and sends the cutscene packet.
 * holdScene freezes both mobs until the count reaches zero, then turns them on each other.
 */
package com.pelvinor.entity;

import com.pelvinor.combat.SaberDuelGoal;
import com.pelvinor.force.ForceData;
import com.pelvinor.item.LightsaberItem;
import com.pelvinor.network.StarWarsNetwork;
import com.pelvinor.registry.ModItems;
import com.pelvinor.registry.ModSounds;

import java.util.List;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.EquipmentSlot;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.goal.FloatGoal;
import net.minecraft.world.entity.ai.goal.LookAtPlayerGoal;
import net.minecraft.world.entity.ai.goal.RandomStrollGoal;
import net.minecraft.world.entity.ai.goal.target.HurtByTargetGoal;
import net.minecraft.world.entity.ai.goal.target.NearestAttackableTargetGoal;
import net.minecraft.world.entity.monster.Monster;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.neoforged.neoforge.network.PacketDistributor;

/**
 * DARTH VADER boss: a heavily armoured saber duelist. When Anakin or Obi-Wan
 * is nearby he plays a one-time duel cutscene to the players watching, and a
 * kyber crystal offered to him pulls the giver toward the Sith path.
 */
public class DarthVaderBossEntity extends Monster {

    /**
     * Counts down one per tick in tick(), stopping at zero; on the server the decrement is skipped
     * on ticks where a scene is being held, because tick returns early.
     */
    private int chokeCooldown = 0;
    /** Cutscene id of the duel with Obi-Wan. */
    public static final String DUEL_SCENE = "duel_anakin_gone";
    /**
     * Loaded into sceneTicks when the Obi-Wan scene starts; holdScene lowers it by one per server
     * tick.
     */
    public static final int DUEL_SCENE_TICKS = 840; // ~42s
    /** Cutscene id of the scene with Anakin. */
    public static final String CHOSEN_SCENE = "duel_chosen_one";
    /**
     * Loaded into sceneTicks when the Anakin scene starts, counted down the same way as
     * DUEL_SCENE_TICKS.
     */
    public static final int CHOSEN_SCENE_TICKS = 880; // ~44s
    public DarthVaderBossEntity(EntityType<? extends Monster> type, Level level) {
        super(type, level);
        setItemSlot(EquipmentSlot.MAINHAND, LightsaberItem.lit(new ItemStack(ModItems.VADER_LIGHTSABER.get())));
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Monster.createMonsterAttributes()
                .add(Attributes.MAX_HEALTH, 350)
                .add(Attributes.MOVEMENT_SPEED, 0.32)
                .add(Attributes.ATTACK_DAMAGE, 18)
                .add(Attributes.ARMOR, 16)
                .add(Attributes.KNOCKBACK_RESISTANCE, 0.95);
    }

    @Override
    protected void registerGoals() {
        goalSelector.addGoal(1, new FloatGoal(this));
        // Priority 2 sits under FloatGoal only, so the duel goal drives movement and attacks
        // whenever he isn't floating; 1.1 is its speed modifier.
        goalSelector.addGoal(2, new SaberDuelGoal(this, 1.1, SaberDuelGoal.VADER));
        goalSelector.addGoal(3, new RandomStrollGoal(this, 0.7));
        goalSelector.addGoal(4, new LookAtPlayerGoal(this, Player.class, 10));
        // Retaliation at priority 1 outranks the player hunt below it.
        targetSelector.addGoal(1, new HurtByTargetGoal(this));
        // Once Vader himself carries the redeemed tag, he no longer hunts players.
        targetSelector.addGoal(2, new NearestAttackableTargetGoal<>(this, Player.class, 10, true, false,
                living -> !getTags().contains("swm_redeemed")));
    }

    // ===== the held duel =====
    // While a cutscene plays, Vader and his opponent stand still facing each
    // other; when it ends they target each other.

    private int sceneTicks = 0;
    /**
     * Set by tryStartDuelScene and read only by holdScene, which runs only while sceneTicks is
     * positive.
     */
    private PathfinderMob sceneOpponent;

    /** True while the duel cutscene holds the pair still. */
    public boolean inScene() { return sceneTicks > 0; }

    /** Skip handler: cut the wait short, turn the goal loose. */
    public void endScene() { if (sceneTicks > 1) sceneTicks = 1; }

    /**
     * Runs every 20 server ticks while no scene is active. The Anakin scene is tried first. If its
     * flag is set, or no Anakin or watcher is found, the same call falls through to the Obi-Wan
     * check.
     */
    private void tryStartDuelScene() {
        // Chosen-one scene first: needs Anakin nearby and in sight.
        if (!getPersistentData().getBoolean("ChosenSceneDone")) {
            // The inflated box reaches 14 blocks out on every axis, so it is a cube rather than a
            // sphere; Anakin must also be alive and visible.
            List<AllyNpcEntity> anakins = level().getEntitiesOfClass(AllyNpcEntity.class,
                    getBoundingBox().inflate(14),
                    a -> a.kind() == AllyNpcEntity.Kind.ANAKIN && a.isAlive() && hasLineOfSight(a));
            // Squared distance against 40 * 40 = 1600 keeps players within 40 blocks; the
            // ServerLevel cast holds because tick calls this only when not client side.
            List<ServerPlayer> watchers = ((ServerLevel) level()).getPlayers(
                    p -> p.distanceToSqr(this) < 40 * 40 && !p.isSpectator());
            if (!anakins.isEmpty() && !watchers.isEmpty()) {
                // If several Anakins qualify, the first in the returned list becomes the opponent.
                sceneOpponent = anakins.get(0);
                sceneTicks = CHOSEN_SCENE_TICKS;
                // The flag lives in persistent data and is set as the scene starts, so this Vader
                // never plays it again.
                getPersistentData().putBoolean("ChosenSceneDone", true);
                // Only players within range at this moment receive the cutscene; anyone arriving
                // later sees nothing.
                for (ServerPlayer p : watchers) PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload(CHOSEN_SCENE));
                // Returning keeps both scenes from starting in one call; the Obi-Wan scene can
                // still start on a later check.
                return;
            }
        }
        // Duel scene: needs only Obi-Wan nearby.
        if (getPersistentData().getBoolean("DuelSceneDone")) return;
        // Unlike the Anakin search, this one adds no alive or line-of-sight filter.
        List<ObiWanEntity> obis = level().getEntitiesOfClass(ObiWanEntity.class, getBoundingBox().inflate(14));
        if (obis.isEmpty()) return;
        List<ServerPlayer> watchers = ((ServerLevel) level()).getPlayers(
                p -> p.distanceToSqr(this) < 40 * 40 && !p.isSpectator());
        // Leaving before the flag is set means the scene is retried 20 ticks later, once a player
        // comes near.
        if (watchers.isEmpty()) return;
        sceneOpponent = obis.get(0);
        sceneTicks = DUEL_SCENE_TICKS;
        getPersistentData().putBoolean("DuelSceneDone", true);
        for (ServerPlayer p : watchers) PacketDistributor.sendToPlayer(p, new StarWarsNetwork.PlayCutscenePayload(DUEL_SCENE));
    }

    /**
     * The decrement comes first, so the call that reaches zero also hands over targets. For
     * example, endScene sets the count to 1, and the next call drops it to 0 and starts the fight.
     */
    private void holdScene() {
        sceneTicks--;
        PathfinderMob opponent = sceneOpponent;
        // With the opponent gone the count is zeroed without a handover, and normal AI resumes on
        // the next tick.
        if (opponent == null || !opponent.isAlive()) { sceneTicks = 0; return; }
        // super.tick() has already run AI for this tick, so clearing targets and navigation here
        // overrides anything the goals just chose. Vertical speed is kept so both mobs can still
        // fall.
        for (Mob m : new Mob[]{this, opponent}) {
            m.setTarget(null);
            m.getNavigation().stop();
            m.setDeltaMovement(0, m.getDeltaMovement().y, 0);
            m.setAggressive(false);
        }
        getLookControl().setLookAt(opponent, 30f, 30f);
        opponent.getLookControl().setLookAt(this, 30f, 30f);
        // Only ObiWanEntity is told the remaining count; an Anakin ally is held only by the loop
        // above.
        if (opponent instanceof ObiWanEntity ow) ow.holdForScene(sceneTicks);
        if (sceneTicks == 0) { // the curtain falls: now it's real
            setTarget(opponent);
            opponent.setTarget(this);
        }
        // Every 60 ticks (3 s). Since 840 and 880 are both multiples of 20, the final tick at 0
        // also plays a breath.
        if (sceneTicks % 60 == 0) {
            level().playSound(null, getX(), getY(), getZ(), ModSounds.VADER_BREATH.get(), SoundSource.HOSTILE, 1f, 1f);
        }
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide) {
            // Returning here also skips the chokeCooldown decrement for as long as the scene
            // lasts.
            if (sceneTicks > 0) { holdScene(); return; }
            if (tickCount % 20 == 0) tryStartDuelScene();
        }
        if (chokeCooldown > 0) chokeCooldown--;
        // A one-in-fifteen roll per client tick spawns the smoke and flame pair.
        if (level().isClientSide && random.nextInt(15) == 0) {
            // Smoke and soul-fire wisps
            level().addParticle(ParticleTypes.SMOKE, getX(), getY() + 1.5, getZ(), 0, 0.05, 0);
            level().addParticle(ParticleTypes.SOUL_FIRE_FLAME, getX(), getY() + 0.2, getZ(), 0, 0.02, 0);
        }
    }

    /**
     * Hand him a kyber crystal. The first offering shifts the giver's
     * alignment toward the Sith and grants Force XP; later ones grant nothing.
     */
    @Override
    public InteractionResult mobInteract(Player player, InteractionHand hand) {
        ItemStack held = player.getItemInHand(hand);
        if (!held.isEmpty() && held.is(ModItems.KYBER_CRYSTAL.get())) {
            // The client reports success without changing anything; the crystal is taken and
            // rewards applied only on the server.
            if (level().isClientSide) return InteractionResult.sidedSuccess(level().isClientSide);
            held.shrink(1);
            ForceData data = ForceData.get(player);
            // A stored progress of 0 marks a player who has never offered; recording 1 below makes
            // every later offering skip the rewards.
            boolean firstOffering = data.getStoryProgress("vader_offering") == 0;
            if (firstOffering) {
                data.shiftAlignment(-25);
                data.addXp(250);
                data.recordStoryProgress("vader_offering", 1);
                data.save(player);
            }
            // This only clears the current target; his target goals are free to pick one again on
            // later ticks.
            setTarget(null);
            player.sendSystemMessage(Component.literal("§4[Darth Vader] §c\"You have accepted your true destiny. The Dark Side is strong in you.\""));
            player.sendSystemMessage(Component.literal(firstOffering
                    ? "§c+250 Force XP! -25 Alignment (Sith Path)"
                    : "§7Vader accepts the crystal, but grants no further power."));
            level().playSound(null, getX(), getY(), getZ(), ModSounds.LIGHTSABER_OPEN.get(), SoundSource.HOSTILE, 1.2f, 0.5f);
            // Any other held item, or an empty hand, falls through to the default interaction
            // below.
            return InteractionResult.SUCCESS;
        }
        return super.mobInteract(player, hand);
    }

    @Override protected SoundEvent getAmbientSound() { return ModSounds.VADER_BREATH.get(); }
    /**
     * An 80-tick interval for the Mob ambient-sound timer that plays the breathing sound.
     */
    @Override public int getAmbientSoundInterval() { return 80; }
}
