// Stand-in for the Minecraft/NeoForge host: Projectile.
package net.minecraft.world.entity.projectile;

import java.util.UUID;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;

public abstract class Projectile extends Entity {
    private UUID ownerId;
    private Entity owner;

    protected Projectile(EntityType<? extends Projectile> type, Level level) { super(type, level); }

    public void setOwner(Entity e) { owner = e; ownerId = e == null ? null : e.getUUID(); }
    public Entity getOwner() {
        if ((owner == null || owner.isRemoved()) && ownerId != null && level() instanceof ServerLevel sl) owner = sl.getEntity(ownerId);
        return owner;
    }

    public void shoot(double x, double y, double z, float velocity, float inaccuracy) {
        Vec3 v = new Vec3(x, y, z).normalize().add(random.nextGaussian() * 0.0075 * inaccuracy,
                random.nextGaussian() * 0.0075 * inaccuracy, random.nextGaussian() * 0.0075 * inaccuracy).scale(velocity);
        setDeltaMovement(v);
        setYRot((float) (Math.atan2(v.x, v.z) * 180 / Math.PI));
        setXRot((float) (Math.atan2(v.y, v.horizontalDistance()) * 180 / Math.PI));
        yRotO = getYRot(); xRotO = getXRot();
    }

    @Override
    public void tick() {
        super.tick();
        Vec3 from = position(), m = getDeltaMovement();
        if (!level().isClientSide) {
            HitResult hit = findHit(from, m);
            if (hit != null) onHit(hit);
        }
        // Vanilla Projectile leaves movement to subclasses, but this stub moves every projectile
        // by its motion and subtracts getGravity each tick.
        if (!isRemoved() && !stuck()) { setPos(from.add(m)); setDeltaMovement(getDeltaMovement().add(0, -getGravity(), 0)); }
    }

    protected boolean stuck() { return false; }

    private HitResult findHit(Vec3 from, Vec3 m) {
        Entity own = getOwner();
        int steps = Math.max(1, (int) Math.ceil(m.length() / 0.25));
        for (int i = 1; i <= steps; i++) {
            Vec3 at = from.add(m.scale((double) i / steps));
            for (Entity e : level().getEntitiesOfClass(Entity.class, getBoundingBox().move(at.x - getX(), at.y - getY(), at.z - getZ()),
                    e -> e != this && e != own && (own == null || !own.isPassengerOfSameVehicle(e)) && e.isPickable() && !e.isSpectator()))
                return new EntityHitResult(e, at);
            BlockPos pos = BlockPos.containing(at.x, at.y, at.z);
            // Any non-air block counts as a hit and the face is always UP. Vanilla clips against
            // block shapes and reports the face actually struck.
            if (!level().getBlockState(pos).isAir()) return new BlockHitResult(at, Direction.UP, pos, false);
        }
        return null;
    }

    protected void onHit(HitResult hit) {
        if (hit instanceof EntityHitResult e) onHitEntity(e);
        else if (hit instanceof BlockHitResult b) onHitBlock(b);
    }
    protected void onHitEntity(EntityHitResult result) { }
    protected void onHitBlock(BlockHitResult result) { }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) { }
    @Override
    protected void addAdditionalSaveData(CompoundTag tag) { if (ownerId != null) tag.putUUID("Owner", ownerId); }
    @Override
    protected void readAdditionalSaveData(CompoundTag tag) { if (tag.hasUUID("Owner")) ownerId = tag.getUUID("Owner"); }
}
