// Stand-in for the Minecraft/NeoForge host: AbstractArrow.
package net.minecraft.world.entity.projectile;

public abstract class AbstractArrow extends Projectile {
}
