// Stand-in for the Minecraft/NeoForge host: LivingEntity.
package net.minecraft.world.entity;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.damagesource.CombatRules;
import net.minecraft.world.damagesource.DamageSource;
import net.minecraft.world.damagesource.DamageTypes;
import net.minecraft.world.effect.MobEffect;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.ai.attributes.Attribute;
import net.minecraft.world.entity.ai.attributes.AttributeInstance;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.ai.attributes.DefaultAttributes;
import net.minecraft.world.entity.item.ItemEntity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.Vec3;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.living.LivingDeathEvent;
import net.neoforged.neoforge.event.entity.living.LivingDropsEvent;
import net.neoforged.neoforge.event.entity.living.LivingEntityUseItemEvent;
import net.neoforged.neoforge.event.entity.living.LivingFallEvent;
import net.neoforged.neoforge.event.entity.living.LivingIncomingDamageEvent;

public abstract class LivingEntity extends Entity {
    private final Map<Attribute, AttributeInstance> attributes = new LinkedHashMap<>();
    private final AttributeSupplier supplier;
    private final Map<MobEffect, MobEffectInstance> effects = new LinkedHashMap<>();
    private final Map<EquipmentSlot, ItemStack> equipment = new EnumMap<>(EquipmentSlot.class);
    private float health, absorption, speed, lastHurt;
    protected boolean dead;
    public float yBodyRot, yBodyRotO, yHeadRot, yHeadRotO;
    public float xxa, yya, zza;
    public int hurtTime, hurtDuration, deathTime, swingTime;
    public boolean swinging, jumping;
    public InteractionHand swingingArm;
    public final WalkAnimationState walkAnimation = new WalkAnimationState();
    private LivingEntity lastHurtByMob, lastHurtMob;
    private int lastHurtByMobTimestamp, lastHurtMobTimestamp, useItemTicks;
    private InteractionHand usedHand;
    private ItemStack useItem = ItemStack.EMPTY;

    protected LivingEntity(EntityType<? extends LivingEntity> type, Level level) {
        super(type, level);
        this.supplier = DefaultAttributes.getSupplier(type);
        this.health = getMaxHealth();
    }

    public static AttributeSupplier.Builder createLivingAttributes() {
        return AttributeSupplier.builder().add(Attributes.MAX_HEALTH).add(Attributes.KNOCKBACK_RESISTANCE).add(Attributes.MOVEMENT_SPEED)
                .add(Attributes.ARMOR).add(Attributes.ARMOR_TOUGHNESS).add(Attributes.STEP_HEIGHT).add(Attributes.GRAVITY)
                .add(Attributes.SAFE_FALL_DISTANCE);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) { if (tag.contains("Health")) health = tag.getFloat("Health"); }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) { tag.putFloat("Health", health); }

    @Override
    public void tick() {
        super.tick();
        yBodyRotO = yBodyRot; yHeadRotO = yHeadRot;
        if (hurtTime > 0) hurtTime--;
        // A swing always lasts six ticks here, unlike Minecraft, where haste and mining fatigue
        // change its length.
        if (swinging && ++swingTime >= 6) { swinging = false; swingTime = 0; }
        if (isUsingItem()) updateUsingItem();
        effects.values().removeIf(e -> !e.tick());
        // Heals every 50 ticks whatever the amplifier, unlike Minecraft, where higher regeneration
        // levels heal more often.
        if (!level().isClientSide && hasEffect(MobEffects.REGENERATION) && tickCount % 50 == 0) heal(1f);
        aiStep();
        if (isDeadOrDying()) tickDeath();
    }

    protected void tickDeath() {
        if (++deathTime >= 20 && !isRemoved() && !(this instanceof Player)) remove(RemovalReason.KILLED);
    }

    public void aiStep() {
        if (isDeadOrDying()) return;
        if (isEffectiveAi()) serverAiStep();
        Vec3 input = new Vec3(xxa, yya, zza);
        if (getControllingPassenger() instanceof Player p && isAlive()) travelRidden(p, input);
        else if (!isPassenger()) travel(input);
        else fallDistance = 0;
    }

    protected boolean isEffectiveAi() { return !level().isClientSide; }
    protected void serverAiStep() { }

    private void travelRidden(Player p, Vec3 input) {
        Vec3 in = getRiddenInput(p, input);
        tickRidden(p, in);
        setSpeed(getRiddenSpeed(p));
        travel(in);
    }

    protected Vec3 getRiddenInput(Player player, Vec3 input) { return input; }
    protected void tickRidden(Player player, Vec3 input) { }
    protected float getRiddenSpeed(Player player) { return getSpeed(); }

    public void travel(Vec3 input) {
        Vec3 m = getDeltaMovement();
        if (input.lengthSqr() > 1.0E-7 && speed > 0) {
            double s = Math.sin(getYRot() * Math.PI / 180), c = Math.cos(getYRot() * Math.PI / 180);
            Vec3 in = input.lengthSqr() > 1 ? input.normalize() : input;
            m = m.add((in.x * c - in.z * s) * speed, in.y * speed, (in.z * c + in.x * s) * speed);
        }
        setDeltaMovement(m);
        move(MoverType.SELF, m);
        m = getDeltaMovement();
        double g = getGravity();
        if (m.y <= 0 && hasEffect(MobEffects.SLOW_FALLING)) { g = Math.min(g, 0.01); fallDistance = 0; }
        // Horizontal damping is a fixed 0.6 here, unlike Minecraft, where it depends on the
        // block's friction, and water, lava and gliding are not handled.
        setDeltaMovement(m.x * 0.6, (m.y - g) * 0.98, m.z * 0.6);
        calculateEntityAnimation(false);
    }

    @Override
    protected double getDefaultGravity() { return getAttributeValue(Attributes.GRAVITY); }
    @Override
    public float maxUpStep() { return (float) getAttributeValue(Attributes.STEP_HEIGHT); }

    @Override
    public boolean causeFallDamage(float distance, float multiplier, DamageSource source) {
        LivingFallEvent ev = NeoForge.EVENT_BUS.post(new LivingFallEvent(this, distance, multiplier));
        if (ev.isCanceled()) return false;
        int dmg = (int) Math.ceil((ev.getDistance() - getAttributeValue(Attributes.SAFE_FALL_DISTANCE)) * ev.getDamageMultiplier());
        return dmg > 0 && hurt(source, dmg);
    }

    public void calculateEntityAnimation(boolean flying) {
        // The flying argument is ignored, unlike Minecraft, where it adds vertical movement to the
        // distance.
        double dx = getX() - xo, dz = getZ() - zo;
        walkAnimation.update((float) Math.min(1.0, Math.sqrt(dx * dx + dz * dz) * 4), 0.4f);
    }

    public float getSpeed() { return speed; }
    public void setSpeed(float s) { speed = s; }
    public boolean onClimbable() { return false; }
    public boolean isBaby() { return false; }
    public float getVoicePitch() { return (random.nextFloat() - random.nextFloat()) * 0.2f + 1f; }
    protected float getSoundVolume() { return 1f; }
    /**
     * Returning null makes this stub silent, unlike Minecraft, whose defaults are the generic hurt
     * and death sounds.
     */
    protected SoundEvent getHurtSound(DamageSource source) { return null; }
    protected SoundEvent getDeathSound() { return null; }
    protected void playStepSound(BlockPos pos, BlockState state) { }

    public AttributeInstance getAttribute(Holder<Attribute> a) {
        // Creates any missing attribute with its default value, unlike Minecraft, where an
        // attribute absent from the entity's supplier has no instance and reading its value
        // throws.
        return attributes.computeIfAbsent(a.value(), k -> new AttributeInstance(a, supplier != null && supplier.hasAttribute(a) ? supplier.getBaseValue(a) : k.getDefaultValue()));
    }
    public double getAttributeValue(Holder<Attribute> a) { return getAttribute(a).getValue(); }

    public float getHealth() { return health; }
    public void setHealth(float h) { health = Math.max(0f, Math.min(h, getMaxHealth())); }
    public float getMaxHealth() { return (float) getAttributeValue(Attributes.MAX_HEALTH); }
    /**
     * No heal event is posted here, unlike NeoForge, which lets listeners change or cancel
     * healing.
     */
    public void heal(float amount) { if (getHealth() > 0) setHealth(getHealth() + amount); }
    public boolean isDeadOrDying() { return health <= 0f; }
    @Override
    public boolean isAlive() { return !isRemoved() && health > 0f; }
    public float getAbsorptionAmount() { return absorption; }
    public void setAbsorptionAmount(float a) { absorption = Math.max(0, a); }
    public int getArmorValue() { return (int) Math.floor(getAttributeValue(Attributes.ARMOR)); }

    public boolean isInvulnerableTo(DamageSource source) {
        return isRemoved() || isInvulnerable() && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.isCreativePlayer();
    }

    @Override
    public boolean hurt(DamageSource source, float amount) {
        if (level().isClientSide || isInvulnerableTo(source) || isDeadOrDying()) return false;
        if (source.is(DamageTypes.ON_FIRE) || source.is(DamageTypes.IN_FIRE) || source.is(DamageTypes.LAVA)) {
            if (hasEffect(MobEffects.FIRE_RESISTANCE) || fireImmune()) return false;
        }
        LivingIncomingDamageEvent ev = NeoForge.EVENT_BUS.post(new LivingIncomingDamageEvent(this, source, amount));
        if (ev.isCanceled()) return false;
        amount = ev.getAmount();
        if (amount <= 0) return false;
        // Unlike Minecraft, this stub applies no shield blocking and no knockback from the
        // attacker.
        if (invulnerableTime > 10) {
            if (amount <= lastHurt) return false;
            actuallyHurt(source, amount - lastHurt);
            lastHurt = amount;
        } else {
            lastHurt = amount;
            invulnerableTime = 20;
            actuallyHurt(source, amount);
            hurtDuration = 10;
            hurtTime = 10;
        }
        if (source.getEntity() instanceof LivingEntity attacker) {
            setLastHurtByMob(attacker);
            attacker.setLastHurtMob(this);
        }
        if (isDeadOrDying()) {
            die(source);
            playSoundIfAny(getDeathSound());
        } else {
            playSoundIfAny(getHurtSound(source));
        }
        return true;
    }

    private void playSoundIfAny(SoundEvent s) { if (s != null) playSound(s, getSoundVolume(), getVoicePitch()); }

    protected void actuallyHurt(DamageSource source, float amount) {
        // A fixed list of damage types stands in for Minecraft's damage-type tags, and enchantment
        // protection is never applied.
        if (!source.is(DamageTypes.MAGIC) && !source.is(DamageTypes.INDIRECT_MAGIC) && !source.is(DamageTypes.STARVE)
                && !source.is(DamageTypes.FELL_OUT_OF_WORLD) && !source.is(DamageTypes.GENERIC_KILL)) {
            amount = CombatRules.getDamageAfterAbsorb(this, amount, source, getArmorValue(), (float) getAttributeValue(Attributes.ARMOR_TOUGHNESS));
            MobEffectInstance res = getEffect(MobEffects.DAMAGE_RESISTANCE);
            if (res != null) amount *= Math.max(0f, 1f - (res.getAmplifier() + 1) * 0.2f);
        }
        float absorbed = Math.min(absorption, amount);
        absorption -= absorbed;
        setHealth(getHealth() - (amount - absorbed));
    }

    public void die(DamageSource source) {
        if (isRemoved() || dead) return;
        if (NeoForge.EVENT_BUS.post(new LivingDeathEvent(this, source)).isCanceled()) return;
        dead = true;
        if (level() instanceof ServerLevel sl) dropAllDeathLoot(sl, source);
    }

    protected void dropAllDeathLoot(ServerLevel level, DamageSource source) {
        List<ItemEntity> drops = new ArrayList<>();
        captureDrops = drops;
        // Minecraft decides this from a recent player hit, and also drops loot-table items and
        // experience, which this stub omits.
        boolean recentlyHit = lastHurtByMob instanceof Player;
        dropCustomDeathLoot(level, source, recentlyHit);
        dropEquipment();
        captureDrops = null;
        if (!NeoForge.EVENT_BUS.post(new LivingDropsEvent(this, source, drops, recentlyHit)).isCanceled())
            for (ItemEntity e : drops) level.addFreshEntity(e);
    }

    private Collection<ItemEntity> captureDrops;

    @Override
    public ItemEntity spawnAtLocation(ItemStack stack, float dy) {
        if (captureDrops == null) return super.spawnAtLocation(stack, dy);
        if (stack.isEmpty()) return null;
        ItemEntity e = new ItemEntity(level(), getX(), getY() + dy, getZ(), stack);
        captureDrops.add(e);
        return e;
    }

    protected void dropCustomDeathLoot(ServerLevel level, DamageSource source, boolean recentlyHit) { }
    protected void dropEquipment() { }

    public void knockback(double strength, double x, double z) {
        // Posts no knockback event, unlike NeoForge, where listeners can change or cancel
        // knockback.
        strength *= 1.0 - getAttributeValue(Attributes.KNOCKBACK_RESISTANCE);
        if (strength <= 0) return;
        hasImpulse = true;
        Vec3 v = getDeltaMovement(), d = new Vec3(x, 0, z).normalize().scale(strength);
        setDeltaMovement(v.x / 2 - d.x, onGround() ? Math.min(0.4, v.y / 2 + strength) : v.y, v.z / 2 - d.z);
    }

    public LivingEntity getLastHurtByMob() { return lastHurtByMob; }
    public void setLastHurtByMob(LivingEntity e) { lastHurtByMob = e; lastHurtByMobTimestamp = tickCount; }
    public int getLastHurtByMobTimestamp() { return lastHurtByMobTimestamp; }
    public LivingEntity getLastHurtMob() { return lastHurtMob; }
    public void setLastHurtMob(Entity e) { if (e instanceof LivingEntity le) { lastHurtMob = le; lastHurtMobTimestamp = tickCount; } }
    public int getLastHurtMobTimestamp() { return lastHurtMobTimestamp; }

    public boolean addEffect(MobEffectInstance e) { return addEffect(e, null); }
    public boolean addEffect(MobEffectInstance e, Entity source) {
        MobEffectInstance old = effects.get(e.getEffect().value());
        if (old != null && !old.update(e)) return false;
        if (old == null) effects.put(e.getEffect().value(), new MobEffectInstance(e));
        // This stub posts no effect events and doesn't check whether the entity can be affected,
        // unlike NeoForge.
        if (e.getEffect().value() == MobEffects.ABSORPTION.value()) setAbsorptionAmount(Math.max(absorption, 4 * (e.getAmplifier() + 1)));
        return true;
    }
    public boolean hasEffect(Holder<MobEffect> e) { return effects.containsKey(e.value()); }
    public MobEffectInstance getEffect(Holder<MobEffect> e) { return effects.get(e.value()); }
    public boolean removeAllEffects() { boolean any = !effects.isEmpty(); effects.clear(); return any; }

    public ItemStack getItemBySlot(EquipmentSlot slot) { return equipment.getOrDefault(slot, ItemStack.EMPTY); }
    public void setItemSlot(EquipmentSlot slot, ItemStack stack) { equipment.put(slot, stack); }
    public ItemStack getMainHandItem() { return getItemBySlot(EquipmentSlot.MAINHAND); }
    public ItemStack getOffhandItem() { return getItemBySlot(EquipmentSlot.OFFHAND); }
    public ItemStack getItemInHand(InteractionHand hand) { return getItemBySlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND); }
    public void setItemInHand(InteractionHand hand, ItemStack stack) { setItemSlot(hand == InteractionHand.MAIN_HAND ? EquipmentSlot.MAINHAND : EquipmentSlot.OFFHAND, stack); }
    /**
     * Always right here, unlike Minecraft, where the method is abstract and mobs can be
     * left-handed.
     */
    public HumanoidArm getMainArm() { return HumanoidArm.RIGHT; }

    public void swing(InteractionHand hand) { swing(hand, false); }
    /**
     * The update flag is ignored, unlike Minecraft, where it sends the swing to watching players.
     */
    public void swing(InteractionHand hand, boolean update) { swinging = true; swingTime = 0; swingingArm = hand; }
    public float getAttackAnim(float partial) { return swinging ? (swingTime + partial) / 6f : 0f; }

    public boolean isUsingItem() { return usedHand != null; }
    public ItemStack getUseItem() { return useItem; }
    public InteractionHand getUsedItemHand() { return usedHand == null ? InteractionHand.MAIN_HAND : usedHand; }
    public int getTicksUsingItem() { return isUsingItem() ? useItemTicks : 0; }
    public void startUsingItem(InteractionHand hand) { usedHand = hand; useItem = getItemInHand(hand); useItemTicks = 0; }
    private void updateUsingItem() {
        if (getItemInHand(getUsedItemHand()) != useItem) { stopUsingItem(); return; }
        if (++useItemTicks < useItem.getUseDuration(this) || level().isClientSide) return;
        ItemStack used = useItem.copy();
        ItemStack result = useItem.finishUsingItem(level(), this);
        result = NeoForge.EVENT_BUS.post(new LivingEntityUseItemEvent.Finish(this, used, 0, result)).getResultStack();
        if (result != useItem) setItemInHand(getUsedItemHand(), result);
        stopUsingItem();
    }
    public void releaseUsingItem() {
        if (isUsingItem()) useItem.getItem().releaseUsing(useItem, level(), this, useItem.getUseDuration(this) - useItemTicks);
        stopUsingItem();
    }
    public void stopUsingItem() { usedHand = null; useItem = ItemStack.EMPTY; useItemTicks = 0; }

    /**
     * Only world and a 128-block range are checked, unlike Minecraft, which also casts a ray and
     * fails if blocks are in the way.
     */
    public boolean hasLineOfSight(Entity e) { return e.level() == level() && distanceToSqr(e) < 128 * 128; }

    @Override
    public float getYHeadRot() { return yHeadRot; }
    @Override
    public void setYHeadRot(float f) { yHeadRot = f; }
    @Override
    public void setYBodyRot(float f) { yBodyRot = f; }
    @Override
    public boolean isPickable() { return !isRemoved(); }
    @Override
    public boolean isPushable() { return isAlive(); }
}
