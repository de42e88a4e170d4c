// Stand-in for the Minecraft/NeoForge host: Projectile.
package net.minecraft.world.entity.projectile;

import net.minecraft.world.entity.Entity;

public abstract class Projectile extends Entity {
}
