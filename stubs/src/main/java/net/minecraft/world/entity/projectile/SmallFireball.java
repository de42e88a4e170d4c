// Stand-in for the Minecraft/NeoForge host: SmallFireball.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.LivingEntity;
import net.minecraft.world.level.Level;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.EntityHitResult;
import net.minecraft.world.phys.Vec3;

public class SmallFireball extends Projectile {
    public SmallFireball(EntityType<? extends SmallFireball> type, Level level) { super(type, level); }
    public SmallFireball(Level level, LivingEntity owner, Vec3 motion) {
        this(EntityType.SMALL_FIREBALL, level);
        setOwner(owner);
        setPos(owner.getX(), owner.getY(), owner.getZ());
        setDeltaMovement(motion.normalize().scale(0.1));
    }
    public SmallFireball(Level level, double x, double y, double z, Vec3 motion) {
        this(EntityType.SMALL_FIREBALL, level);
        setPos(x, y, z);
        setDeltaMovement(motion.normalize().scale(0.1));
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 200) discard();
    }

    @Override
    protected void onHitEntity(EntityHitResult result) {
        if (result.getEntity().fireImmune()) return;
        result.getEntity().igniteForSeconds(5f);
        // Vanilla uses a fireball damage source naming the fireball and its shooter; onFire names
        // neither.
        result.getEntity().hurt(damageSources().onFire(), 5f);
        discard();
    }

    @Override
    protected void onHitBlock(BlockHitResult result) { discard(); }
}
