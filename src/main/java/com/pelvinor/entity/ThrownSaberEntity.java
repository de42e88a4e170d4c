package com.pelvinor.entity;

import com.pelvinor.registry.ModSounds;

import java.util.HashSet;
import java.util.Set;
import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.InteractionHand;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.ClipContext;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

/**
 * Thrown saber: flies forward, slicing any {@link LivingEntity} it passes through for {@code damage},
 * then curves back to the thrower and hands the saber back. If the thrower is gone or it never gets
 * back in time, it drops. Travel and collision are simulated on the server.
 */
public class ThrownSaberEntity extends Entity {
    private static final EntityDataAccessor<ItemStack> SABER =
            SynchedEntityData.defineId(ThrownSaberEntity.class, EntityDataSerializers.ITEM_STACK);

    private static final int OUT_TICKS = 16;        // how long it flies outward before curving back
    private static final int GIVE_UP_TICKS = 200;   // drop if it never reaches the thrower

    private UUID ownerId;
    private LivingEntity owner;
    private int slot = -1;          // the thrower's hotbar slot (-1 = not from the hotbar)
    private int age;
    private float damage = 8F;
    private boolean returning;
    private final Set<Integer> cut = new HashSet<>();   // entity ids already slashed this throw

    public ThrownSaberEntity(EntityType<? extends ThrownSaberEntity> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    public ThrownSaberEntity(Level level, LivingEntity thrower, ItemStack saber, int slot, float damage) {
        this(ModEntities.THROWN_SABER.get(), level);
        this.owner = thrower;
        this.ownerId = thrower.getUUID();
        this.slot = slot;
        this.damage = damage;
        this.entityData.set(SABER, saber);
        Vec3 look = thrower.getLookAngle();
        this.setPos(thrower.getX() + look.x, thrower.getEyeY() - 0.3 + look.y, thrower.getZ() + look.z);
        this.setDeltaMovement(look.scale(1.25));
    }

    public ItemStack saber() {
        return this.entityData.get(SABER);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(SABER, ItemStack.EMPTY);
    }

    private LivingEntity owner() {
        // The cached reference is refreshed by UUID when missing or removed, which restores the
        // thrower after a reload or respawn; lookup is only possible on the server.
        if ((owner == null || owner.isRemoved()) && ownerId != null && level() instanceof ServerLevel sl) {
            Entity e = sl.getEntity(ownerId);
            if (e instanceof LivingEntity le) owner = le;
        }
        // A thrower who is dead, removed or in another dimension is treated as absent, so the
        // saber drops rather than chasing them.
        return (owner != null && owner.isAlive() && !owner.isRemoved() && owner.level() == level()) ? owner : null;
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 movement = getDeltaMovement();

        if (level().isClientSide) { // travel + collision are server-authoritative; just show movement
            this.setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);
            return;
        }

        age++;
        LivingEntity o = owner();
        // With no thrower, the saber still completes its outward flight before dropping;
        // GIVE_UP_TICKS caps any throw, even one chasing a live thrower, at 200 ticks.
        if (age > GIVE_UP_TICKS || (o == null && age > OUT_TICKS)) { drop(); return; }

        // Outward flight until it hits a block or has travelled OUT_TICKS — then curve back.
        if (!returning) {
            // The block check uses the move about to be made, so the saber turns back before
            // entering a wall; noPhysics otherwise lets it pass through blocks.
            HitResult hit = level().clip(new ClipContext(position(), position().add(movement),
                    ClipContext.Block.COLLIDER, ClipContext.Fluid.NONE, this));
            if (age >= OUT_TICKS || hit.getType() == HitResult.Type.BLOCK) {
                returning = true;
                cut.clear();           // it can slash the way it came
            }
        }

        // If the thrower vanishes mid-return, the saber keeps its last velocity until the age
        // check drops it.
        if (returning && o != null) {
            Vec3 target = o.position().add(0, o.getBbHeight() * 0.6, 0).subtract(position());
            // Hand-back happens when within 1.6 blocks of a point 60% up the thrower's body,
            // roughly chest height.
            if (target.length() < 1.6) { giveBack(o); return; }
            // Blending 35% toward a 1.45-speed heading each tick gives a smooth curve instead of
            // an instant U-turn.
            movement = movement.lerp(target.normalize().scale(1.45), 0.35); // curve back toward the thrower
        }
        setDeltaMovement(movement);
        this.setPos(getX() + movement.x, getY() + movement.y, getZ() + movement.z);

        // Slice anything the blade passes through (outbound or inbound).
        for (LivingEntity target : level().getEntitiesOfClass(LivingEntity.class,
                getBoundingBox().inflate(0.5), le -> le != owner && le.isAlive() && !cut.contains(le.getId()))) {
            cut.add(target.getId());
            // Damage is attributed to the thrower when known so kills and aggro credit them;
            // otherwise generic damage is used.
            target.hurt(o instanceof Player p ? damageSources().playerAttack(p)
                    : (o != null ? damageSources().mobAttack(o) : damageSources().generic()), damage);
            ((ServerLevel) level()).sendParticles(ParticleTypes.ELECTRIC_SPARK, target.getX(),
                    target.getY() + target.getBbHeight() * 0.6, target.getZ(), 8, 0.2, 0.2, 0.2, 0.25);
            level().playSound(null, target.blockPosition(), ModSounds.LIGHTSABER_HIT.get(),
                    SoundSource.PLAYERS, 0.9f, 1.1f);
        }
        // Constant blade swoosh so the throw is audible.
        if (age % 5 == 0) {
            level().playSound(null, blockPosition(), ModSounds.LIGHTSABER_SWING.get(),
                    SoundSource.PLAYERS, 0.7f, 1.3f);
        }
    }

    /** Back to the thrower — into the original hotbar slot if it is empty, else the inventory, else dropped. */
    private void giveBack(LivingEntity owner) {
        ItemStack saber = saber();
        if (owner instanceof Player p) {
            // Only hotbar slots 0 to 8 are restored directly; an occupied slot falls back to
            // inventory insertion, then to dropping at the player's feet.
            if (slot >= 0 && slot < 9 && p.getInventory().getItem(slot).isEmpty()) {
                p.getInventory().setItem(slot, saber);
            } else if (!p.getInventory().add(saber)) {
                p.drop(saber, false);
            }
        } else if (owner.getMainHandItem().isEmpty()) {
            owner.setItemInHand(InteractionHand.MAIN_HAND, saber);
        }
        level().playSound(null, owner.blockPosition(), ModSounds.LIGHTSABER_OPEN.get(),
                SoundSource.PLAYERS, 0.6f, 1.4f);
        discard();
    }

    private void drop() {
        // A mob thrower's saber is not dropped as an item.
        if (!(owner instanceof Mob) && !saber().isEmpty()) spawnAtLocation(saber());
        discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner");
        // Missing keys read as zero, so an old tag without "Slot" restores slot 0 rather than -1.
        slot = tag.getInt("Slot");
        age = tag.getInt("Age");
        // A tag without "Damage" reloads with 0 damage instead of the default 8.
        damage = tag.getFloat("Damage");
        returning = tag.getBoolean("Returning");
        if (tag.contains("Saber")) entityData.set(SABER, ItemStack.parseOptional(registryAccess(), tag.getCompound("Saber")));
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
        if (ownerId != null) tag.putUUID("Owner", ownerId);
        tag.putInt("Slot", slot);
        tag.putInt("Age", age);
        tag.putFloat("Damage", damage);
        tag.putBoolean("Returning", returning);
        if (!saber().isEmpty()) tag.put("Saber", saber().save(registryAccess()));
    }

    @Override
    public boolean isPickable() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distance) {
        return distance < 128 * 128;
    }
}
