// Stand-in for the Minecraft/NeoForge host: ProjectileUtil.
package net.minecraft.world.entity.projectile;

public class ProjectileUtil {
}
