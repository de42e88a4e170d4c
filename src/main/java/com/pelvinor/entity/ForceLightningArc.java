/*
 * A short-lived visual arc entity. spawn places it at the start point and writes the endpoint, as
 * an offset from that point, plus a random seed into synced data; clients read them through end()
 * and seed(). The server discards it after four ticks. It is excluded from saving and discards
 * itself if a saved copy is loaded.
 */
package com.pelvinor.entity;

import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.syncher.EntityDataAccessor;
import net.minecraft.network.syncher.EntityDataSerializers;
import net.minecraft.network.syncher.SynchedEntityData;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

import org.joml.Vector3f;

/**
 * A short-lived Force-lightning arc. Carries its endpoint (relative to its
 * position) and a random seed via synced data. Removes itself after a handful
 * of ticks and is never saved.
 */
public class ForceLightningArc extends Entity {

    /**
     * This holds the offset from the arc's own position to its endpoint as floats, not an absolute
     * position.
     */
    private static final EntityDataAccessor<Vector3f> END =
            SynchedEntityData.defineId(ForceLightningArc.class, EntityDataSerializers.VECTOR3);
    private static final EntityDataAccessor<Integer> SEED =
            SynchedEntityData.defineId(ForceLightningArc.class, EntityDataSerializers.INT);

    /**
     * Remaining lifetime in ticks. It is counted only on the server and is not synced.
     */
    private int life = 4;

    public ForceLightningArc(EntityType<? extends ForceLightningArc> type, Level level) {
        super(type, level);
        this.noPhysics = true;
    }

    /** Convenience: spawn a bolt from {@code start} to {@code end}. */
    public static void spawn(Level level, Vec3 start, Vec3 end) {
        ForceLightningArc arc = new ForceLightningArc(ModEntities.FORCE_LIGHTNING.get(), level);
        arc.setPos(start.x, start.y, start.z);
        arc.entityData.set(END, new Vector3f((float) (end.x - start.x),
                (float) (end.y - start.y), (float) (end.z - start.z)));
        // The seed is set before the entity is added, so every client reads the same value.
        arc.entityData.set(SEED, level.random.nextInt());
        level.addFreshEntity(arc);
    }

    public Vec3 end() {
        Vector3f v = entityData.get(END);
        return new Vec3(v.x, v.y, v.z);
    }

    public int seed() {
        return entityData.get(SEED);
    }

    @Override
    protected void defineSynchedData(SynchedEntityData.Builder builder) {
        builder.define(END, new Vector3f());
        builder.define(SEED, 0);
    }

    @Override
    public void tick() {
        super.tick();
        // The counter is decremented before the comparison, so with life 4 the arc is removed on
        // its fourth server tick.
        if (!level().isClientSide && --life <= 0) discard();
    }

    @Override
    protected void readAdditionalSaveData(CompoundTag tag) {
        // Any saved copy that gets loaded removes itself at once.
        discard();
    }

    @Override
    protected void addAdditionalSaveData(CompoundTag tag) {
    }

    @Override
    public boolean shouldBeSaved() {
        return false;
    }

    @Override
    public boolean shouldRenderAtSqrDistance(double distSq) {
        // The arc renders only within 96 blocks; the squared limit is 9216.
        return distSq < 96.0 * 96.0;
    }
}
