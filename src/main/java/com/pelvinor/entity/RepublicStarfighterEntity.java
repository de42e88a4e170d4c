package com.pelvinor.entity;

import com.pelvinor.registry.ModSounds;
import com.pelvinor.ship.ShipLayouts;

import java.util.UUID;

import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.network.chat.Component;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.entity.MoverType;
import net.minecraft.world.entity.PathfinderMob;
import net.minecraft.world.entity.ai.attributes.AttributeSupplier;
import net.minecraft.world.entity.ai.attributes.Attributes;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.Vec3;

/**
 * Republic starfighter — the X-wing.
 * <ul>
 *   <li>The first player to board as pilot registers as its owner; only the owner can pilot it.</li>
 *   <li><b>Runner mode</b>: after {@link #makeRunner(int)}, while nobody pilots it, the ship flies on by
 *       itself, weaving and firing at TIEs ahead of it, then jumps to hyperspace when the time runs out.</li>
 * </ul>
 */
public class RepublicStarfighterEntity extends StarshipEntity {
    private UUID owner;
    private int runnerTicks;          // >0 = autopilot runner
    private float weave;

    public RepublicStarfighterEntity(EntityType<? extends PathfinderMob> type, Level level) {
        super(type, level);
    }

    public static AttributeSupplier.Builder createAttributes() {
        return Mob.createMobAttributes().add(Attributes.MAX_HEALTH, 320).add(Attributes.ARMOR, 14)
                .add(Attributes.ARMOR_TOUGHNESS, 6).add(Attributes.MOVEMENT_SPEED, 0.1);
    }

    @Override protected float maxSpeed() { return 1.9F; }
    // 4 laser cannons on the wings.
    @Override protected Vec3[] gunOffsets() {
        return new Vec3[]{new Vec3(-3.3, 1.1, 2.8), new Vec3(3.3, 1.1, 2.8),
                          new Vec3(-3.3, -0.7, 2.8), new Vec3(3.3, -0.7, 2.8)};
    }
    @Override public ShipLayouts layout() { return ShipLayouts.XWING; }
    /**
     * An unowned ship can be piloted by anyone; ownership is set in onBoarded when the first pilot
     * boards.
     */
    @Override public boolean canPilot(Player player) { return owner == null || owner.equals(player.getUUID()); }
    @Override protected void onBoarded(Player player, StarshipEntity.Role role) {
        if (role == StarshipEntity.Role.PILOT && owner == null) {
            owner = player.getUUID();
            player.sendSystemMessage(Component.literal("§bX-wing registered to you."));
        }
    }

    /** Makes this ship a runner that autopilots for {@code ticks}. */
    public void makeRunner(int ticks) { this.runnerTicks = ticks; }

    /**
     * A runner counts as AI-piloted even while the base class would say otherwise, and stops
     * counting once runnerTicks reaches zero.
     */
    @Override protected boolean isAiPiloted() { return runnerTicks > 0 || super.isAiPiloted(); }

    @Override
    public void travel(Vec3 input) {
        if (runnerTicks > 0 && getControllingPassenger() == null) {
            // Clients only replay the synced motion; the weave, countdown and firing run on the
            // server alone, so client state never drifts from it.
            if (level().isClientSide) { move(MoverType.SELF, getDeltaMovement()); return; }
            // The pre-decrement means a runner given N ticks flies N-1 autopilot ticks and jumps
            // on the Nth; a pilot taking the seat pauses the countdown, since this branch is
            // skipped.
            if (--runnerTicks == 0 && level() instanceof ServerLevel sl) {     // jumps to hyperspace
                sl.sendParticles(ParticleTypes.END_ROD, getX(), getY(), getZ(), 40, 1, 1, 1, 0.6);
                sl.playSound(null, blockPosition(), ModSounds.HYPERSPACE_JUMP.get(), SoundSource.NEUTRAL, 2f, 1f);
                discard();
                return;
            }
            // Fly on along the current heading, weaving to dodge.
            weave += 0.05F;
            // The yaw offset accumulates each tick, so the heading swings about the original
            // course; with weave stepping 0.05, one full swing takes about 126 ticks.
            float yaw = getYRot() + (float) Math.sin(weave) * 2.2F;
            // Pitch is absolute, not accumulated, so it stays within plus or minus 12 degrees
            // around level flight.
            float pitch = (float) Math.sin(weave * 0.7F) * 12F;
            this.setYRot(yaw); this.setXRot(pitch); this.yHeadRot = yaw; this.yBodyRot = yaw;
            Vec3 v = Vec3.directionFromRotation(pitch, yaw).scale(1.15);
            this.setDeltaMovement(v);
            this.move(MoverType.SELF, v);
            this.speed = 1.15F;
            // Shoot when roughly pointed at any nearby TIE.
            for (TieFighterEntity tie : level().getEntitiesOfClass(TieFighterEntity.class, getBoundingBox().inflate(50))) {
                Vec3 toward = tie.position().subtract(position()).normalize();
                // A dot product above 0.96 means the TIE lies within about 16 degrees of the nose;
                // only one shot is fired per tick however many TIEs qualify.
                if (Vec3.directionFromRotation(getXRot(), getYRot()).dot(toward) > 0.96) { fire(); break; }
            }
            return;
        }
        super.travel(input);
    }

    // --- Pilot persistence ---
    public void setOwner(UUID uuid) { this.owner = uuid; }
    public UUID getOwner() { return owner; }
    @Override
    public void addAdditionalSaveData(CompoundTag tag) { super.addAdditionalSaveData(tag); if (owner != null) tag.putUUID("Pilot", owner); }
    @Override
    public void readAdditionalSaveData(CompoundTag tag) { super.readAdditionalSaveData(tag); if (tag.hasUUID("Pilot")) owner = tag.getUUID("Pilot"); }
}
