// Stand-in for the Minecraft/NeoForge host: Mob.
package net.minecraft.world.entity;

import java.util.EnumMap;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.InteractionResult;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.control.LookControl;
import net.minecraft.world.entity.ai.goal.GoalSelector;
import net.minecraft.world.entity.ai.navigation.PathNavigation;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.util.RandomSource;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.ServerLevelAccessor;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingChangeTargetEvent;

/**
 * Imitates the host mob base class with a cut-down AI loop; its save data adds only the
 * persistence and no-AI flags, where the game's Mob also writes equipment, drop chances, leash and
 * handedness.
 */
public abstract class Mob extends LivingEntity {
    public final GoalSelector goalSelector = new GoalSelector();
    public final GoalSelector targetSelector = new GoalSelector();
    protected final PathNavigation navigation;
    protected final LookControl lookControl;
    private final Map<EquipmentSlot, Float> dropChances = new EnumMap<>(EquipmentSlot.class);
    private LivingEntity target;
    private boolean noAi, persistenceRequired, aggressive;
    private MobSpawnType spawnType;
    private BlockPos restrictCenter = BlockPos.ZERO;
    private float restrictRadius = -1;
    private int ambientSoundTime;
    protected int xpReward;

    protected Mob(EntityType<? extends Mob> type, Level level) {
        super(type, level);
        this.navigation = new PathNavigation(this);
        this.lookControl = new LookControl(this);
        if (level != null && !level.isClientSide) registerGoals();
    }

    public static AttributeSupplier.Builder createMobAttributes() {
        return LivingEntity.createLivingAttributes().add(Attributes.FOLLOW_RANGE, 16).add(Attributes.ATTACK_KNOCKBACK);
    }

    protected void registerGoals() { }

    /**
     * Always true here, whereas the game checks that the block below is a valid spawn for the
     * type.
     */
    public static boolean checkMobSpawnRules(EntityType<? extends Mob> type, ServerLevelAccessor level, MobSpawnType reason, BlockPos pos, RandomSource random) {
        return true;
    }

    @Override
    protected boolean isEffectiveAi() { return super.isEffectiveAi() && !noAi; }

    @Override
    public void aiStep() {
        if (noAi) return;
        super.aiStep();
    }

    /**
     * The game also ticks sensing, move control and jump control here.
     */
    @Override
    protected void serverAiStep() {
        targetSelector.tick();
        goalSelector.tick();
        navigation.tick();
        lookControl.tick();
    }

    @Override
    public void tick() {
        super.tick();
        if (!level().isClientSide && isAlive() && random.nextInt(1000) < ambientSoundTime++) {
            ambientSoundTime = -getAmbientSoundInterval();
            SoundEvent s = getAmbientSound();
            if (s != null) playSound(s, getSoundVolume(), getVoicePitch());
        }
    }

    public PathNavigation getNavigation() { return navigation; }
    public LookControl getLookControl() { return lookControl; }

    public LivingEntity getTarget() { return target; }
    public void setTarget(LivingEntity t) {
        if (t == target) return;
        LivingChangeTargetEvent ev = NeoForge.EVENT_BUS.post(new LivingChangeTargetEvent(this, t));
        if (!ev.isCanceled()) target = ev.getNewAboutToBeSetTarget();
    }
    public boolean doHurtTarget(Entity t) {
        float dmg = (float) getAttributeValue(Attributes.ATTACK_DAMAGE);
        DamageSource src = damageSources().mobAttack(this);
        boolean hit = t.hurt(src, dmg);
        if (hit) {
            double kb = getAttributeValue(Attributes.ATTACK_KNOCKBACK);
            if (kb > 0 && t instanceof LivingEntity le)
                le.knockback(kb * 0.5, Math.sin(getYRot() * Math.PI / 180), -Math.cos(getYRot() * Math.PI / 180));
            setLastHurtMob(t);
        }
        return hit;
    }
    public void setAggressive(boolean b) { aggressive = b; }
    public boolean isAggressive() { return aggressive; }
    /**
     * Snaps straight to the target and ignores maxYaw and maxPitch, whereas the game turns by at
     * most those limits per call.
     */
    public void lookAt(Entity e, float maxYaw, float maxPitch) {
        double dx = e.getX() - getX(), dz = e.getZ() - getZ(), dy = e.getEyeY() - getEyeY();
        setYRot((float) (Math.atan2(dz, dx) * 180 / Math.PI) - 90f);
        setXRot((float) -(Math.atan2(dy, Math.sqrt(dx * dx + dz * dz)) * 180 / Math.PI));
    }

    public void setNoAi(boolean b) { noAi = b; }
    public boolean isNoAi() { return noAi; }
    public void setPersistenceRequired() { persistenceRequired = true; }
    public boolean isPersistenceRequired() { return persistenceRequired; }
    public boolean removeWhenFarAway(double distanceSqr) { return true; }
    public boolean isLeashed() { return false; }
    public MobSpawnType getSpawnType() { return spawnType; }
    public void setDropChance(EquipmentSlot slot, float chance) { dropChances.put(slot, chance); }

    public void restrictTo(BlockPos center, int radius) { restrictCenter = center; restrictRadius = radius; }
    public boolean hasRestriction() { return restrictRadius != -1; }
    public BlockPos getRestrictCenter() { return restrictCenter; }

    /**
     * Only records the spawn type; the game also adds a random follow-range bonus and may make the
     * mob left-handed.
     */
    public SpawnGroupData finalizeSpawn(ServerLevelAccessor level, DifficultyInstance difficulty, MobSpawnType type, SpawnGroupData data) {
        spawnType = type;
        return data;
    }

    protected SoundEvent getAmbientSound() { return null; }
    public int getAmbientSoundInterval() { return 80; }

    @Override
    public InteractionResult interact(Player player, InteractionHand hand) {
        return isAlive() ? mobInteract(player, hand) : InteractionResult.PASS;
    }
    protected InteractionResult mobInteract(Player player, InteractionHand hand) { return InteractionResult.PASS; }

    @Override
    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) {
        super.dropCustomDeathLoot(level, source, recentlyHit);
        for (EquipmentSlot slot : EquipmentSlot.values()) {
            ItemStack s = getItemBySlot(slot);
            float chance = dropChances.getOrDefault(slot, 0.085f);
            if (!s.isEmpty() && (chance > 1f || recentlyHit && random.nextFloat() < chance)) {
                spawnAtLocation(s);
                setItemSlot(slot, ItemStack.EMPTY);
            }
        }
    }

    @Override
    public void addAdditionalSaveData(CompoundTag tag) {
        super.addAdditionalSaveData(tag);
        tag.putBoolean("PersistenceRequired", persistenceRequired);
        if (noAi) tag.putBoolean("NoAI", true);
    }

    @Override
    public void readAdditionalSaveData(CompoundTag tag) {
        super.readAdditionalSaveData(tag);
        persistenceRequired = tag.getBoolean("PersistenceRequired");
        noAi = tag.getBoolean("NoAI");
    }
}
