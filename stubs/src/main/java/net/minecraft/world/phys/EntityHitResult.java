// Stand-in for the Minecraft/NeoForge host: EntityHitResult.
package net.minecraft.world.phys;

public class EntityHitResult extends HitResult {
}
