/*
 * A gravity-free arrow subclass used as a blaster shot, carrying a damage value, an optional
 * explosion, a synched heavy flag and a synched kind. An entity hit applies damage and effects
 * that depend on the kind, detonates if explosive, and always discards the bolt. A block hit first
 * checks for a player-owned explosive strike on the exhaust port and reports it to the campaign,
 * then lets the arrow logic run, then detonates and discards if explosive. tick draws a trail for
 * heavy bolts on clients and removes any bolt lying in the ground. Configure it with setExplosive,
 * setHeavy, kind or setBoltDamage before addFreshEntity; blast and breakBlocks are plain fields
 * and are not synched.
 */
package com.pelvinor.entity;

import com.pelvinor.quest.CampaignDirector;
import com.pelvinor.registry.ModBlocks;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.core.registries.Registries;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.tags.TagKey;
import net.minecraft.world.effect.MobEffectInstance;
import net.minecraft.world.effect.MobEffects;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.projectile.AbstractArrow;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;

public class BlasterBolt extends AbstractArrow {

    /**
     * The type constructor keeps this default of 6; the shooter constructor overwrites it.
     */
    private float boltDamage = 6.0f;

    // Explosive ordnance: AoE + optional terrain damage.
    private float blast = 0f;
    /**
     * Only read when blast is above zero; chooses whether the explosion breaks terrain.
     */
    private boolean breakBlocks = false;

    /**
     * A power of zero or less turns detonation off entirely, because detonate and both hit
     * handlers check blast > 0.
     */
    public void setExplosive(float power, boolean breakBlocks) {
        this.blast = power;
        this.breakBlocks = breakBlocks;
    }

    // ── Heavy blaster bolts ───────────────────────────────────────────────
    // Synched so clients can draw a trail for them.
    private static final EntityDataAccessor<Boolean> HEAVY =
        SynchedEntityData.defineId(BlasterBolt.class, EntityDataSerializers.BOOLEAN);
    /**
     * Holds the Kind ordinal as a byte; kind() maps out-of-range values back to STANDARD.
     */
    private static final EntityDataAccessor<Byte> KIND =
        SynchedEntityData.defineId(BlasterBolt.class, EntityDataSerializers.BYTE);

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder b) {
        // The superclass must define the arrow's own synched fields before these two are added.
        super.defineSynchedData(b);
        b.define(HEAVY, false);
        b.define(KIND, (byte) 0);
    }

    public void setHeavy(boolean h) { this.entityData.set(HEAVY, h); }
    public boolean isHeavy() { return this.entityData.get(HEAVY); }

    /** Bolt type (byte for net sync). */
    public enum Kind { STANDARD, ION, TIBANNA, REPUBLIC }

    /**
     * Returns this so it can be chained after construction. The stored byte is the ordinal, so
     * reordering the enum changes the meaning of bolts already tagged.
     */
    public BlasterBolt kind(Kind k) { this.entityData.set(KIND, (byte) k.ordinal()); return this; }
    public Kind kind() {
        Kind[] all = Kind.values();
        // The byte is widened with its sign, so any stored value above 127 reads as negative and
        // falls back to STANDARD.
        int i = this.entityData.get(KIND);
        return i >= 0 && i < all.length ? all[i] : Kind.STANDARD;
    }

    // Ion bolts hit 2.5x harder on droids/ships (the "mechanical" set).
    private static final TagKey<EntityType<?>> MECHANICAL =
        TagKey.create(Registries.ENTITY_TYPE,
            ResourceLocation.fromNamespaceAndPath("pelvinor", "mechanical"));

    /**
     * True if either the entity-type tag or one of the listed classes matches; either one is
     * enough.
     */
    public static boolean mechanical(Entity e) {
        return e.getType().is(MECHANICAL) || e instanceof StarshipEntity
            || e instanceof AtAtEntity || e instanceof AtStEntity
            || e instanceof BattleDroidEntity || e instanceof SuperBattleDroidEntity
            || e instanceof DroidekaEntity || e instanceof R2D2Entity
            || e instanceof TurretEntity;
    }

    private void detonate() {
        // Skips both non-explosive bolts and client copies, so the explosion happens once, on the
        // server.
        if (blast <= 0f || level().isClientSide) return;
        // Terrain is only broken when the bolt was set to break blocks.
        level().explode(this, getX(), getY(), getZ(), blast, false,
            breakBlocks ? Level.ExplosionInteraction.TNT : Level.ExplosionInteraction.NONE);
    }

    @Override
    protected void onHitBlock(BlockHitResult hit) {
        // The Death Star's only weakness — shot from a player gunner, advance the campaign.
        if (blast > 0f && !level().isClientSide
                && level().getBlockState(hit.getBlockPos()).is(ModBlocks.EXHAUST_PORT.get())
                && getOwner() instanceof ServerPlayer sp) {
            // Needs all four conditions: an explosive bolt, the server side, the exhaust-port
            // block, and a ServerPlayer owner.
            CampaignDirector.exhaustPortHit(sp, hit.getBlockPos());
        }
        // Runs the normal arrow block-hit handling first. A non-explosive bolt stays and is then
        // removed by the inGround check in tick.
        super.onHitBlock(hit);
        // Explosive bolts go off where they struck and are removed at once instead of sticking.
        if (blast > 0f) { detonate(); this.discard(); }
    }

    /** Constructor used by the entity type */
    public BlasterBolt(EntityType<? extends BlasterBolt> type, Level level) {
        super(type, level);
        // Without gravity, shots fly straight, which is what the eye-to-eye aiming in shooters
        // relies on.
        this.setNoGravity(true);
        this.pickup = Pickup.DISALLOWED;
    }

    /** Spawned from a living entity */
    public BlasterBolt(Level level, LivingEntity shooter, float damage) {
        // The arrow stack only satisfies the superclass constructor; pickup is disallowed, so it
        // is never dropped.
        super(ModEntities.BLASTER_BOLT.get(), shooter, level, new ItemStack(Items.ARROW), null);
        this.boltDamage = damage;
        this.setNoGravity(true);
        this.pickup = Pickup.DISALLOWED;
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (result.getEntity() instanceof LivingEntity target) {
            // Bypass the damage immunity so every bolt hurts
            target.invulnerableTime = 0;
            float dmg = boltDamage;
            Kind k = kind();
            // Ion: crippling against mechanicals (2.5x plus a slowness burst), weak otherwise
            if (k == Kind.ION) dmg *= mechanical(target) ? 2.5F : 0.5F;
            // The shooter is credited only when the owner is a LivingEntity; otherwise the source
            // has no attacker. hit is false when the damage does not apply.
            boolean hit = target.hurt(damageSources().arrow(this, getOwner() instanceof LivingEntity lo ? lo : null), dmg);
            // Tibanna: actually burns — 3 seconds of fire
            if (hit && k == Kind.TIBANNA) target.igniteForSeconds(3.0F);
            // The extra effects only apply if the hurt call actually landed.
            if (hit && k == Kind.ION && mechanical(target)) {
                // Slowness amplifier 3 (level IV) for 60 ticks, three seconds.
                target.addEffect(new MobEffectInstance(
                    MobEffects.MOVEMENT_SLOWDOWN, 60, 3));
                // Fourteen sparks at mid-body height, spread by half the width and a third of the
                // height, sent to clients from the server.
                if (level() instanceof ServerLevel sl) sl.sendParticles(ParticleTypes.ELECTRIC_SPARK,
                    target.getX(), target.getY() + target.getBbHeight() / 2, target.getZ(), 14,
                    target.getBbWidth() / 2, target.getBbHeight() / 3, target.getBbWidth() / 2, 0.2);
            }
        }
        // Bolts are spent on any entity hit
        detonate();
        // Detonation runs first, while the bolt is still in the world at its hit position.
        this.discard();
    }

    @Override
    protected ItemStack getDefaultPickupItem() {
        return new ItemStack(Items.ARROW);
    }

    @Override
    public void tick() {
        super.tick();
        // Heavy bolts leave a smoke and flame trail.
        if (isHeavy() && level().isClientSide) {
            for (int i = 0; i < 3; i++) {
                // The first particle is smoke at the bolt; the next two are flames one third and
                // two thirds of this tick's motion behind it.
                level().addParticle(i == 0 ? ParticleTypes.SMOKE : ParticleTypes.FLAME,
                    getX() - getDeltaMovement().x * i / 3.0,
                    getY() - getDeltaMovement().y * i / 3.0,
                    getZ() - getDeltaMovement().z * i / 3.0, 0, 0, 0);
            }
        }
        // Discard if stuck in ground
        if (this.inGround) {
            // Removes any bolt that has come to rest in a block, so missed shots do not pile up.
            this.discard();
        }
    }

    /** Override damage after construction */
    public void setBoltDamage(float damage) {
        this.boltDamage = damage;
    }
}
