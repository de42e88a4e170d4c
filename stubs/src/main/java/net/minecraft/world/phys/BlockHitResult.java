// Stand-in for the Minecraft/NeoForge host: BlockHitResult.
package net.minecraft.world.phys;

public class BlockHitResult extends HitResult {
}
