// Stand-in for the Minecraft/NeoForge host: SmallFireball.
package net.minecraft.world.entity.projectile;

public class SmallFireball extends Projectile {
}
