// Stand-in for the Minecraft/NeoForge host: FireworkRocketEntity.
package net.minecraft.world.entity.projectile;

public class FireworkRocketEntity extends Projectile {
}
