// Stand-in for the Minecraft/NeoForge host: FireworkRocketEntity.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.EntityType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.Level;

public class FireworkRocketEntity extends Projectile {
    public FireworkRocketEntity(EntityType<? extends FireworkRocketEntity> type, Level level) { super(type, level); }
    /**
     * The stack is ignored here; vanilla reads flight time and explosions from it.
     */
    public FireworkRocketEntity(Level level, double x, double y, double z, ItemStack stack) {
        this(EntityType.FIREWORK_ROCKET, level);
        setPos(x, y, z);
        setDeltaMovement(0, 0.05, 0);
    }

    @Override
    public void tick() {
        super.tick();
        if (tickCount > 30) discard();
    }
}
