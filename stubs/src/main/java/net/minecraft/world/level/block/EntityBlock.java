// Stand-in for the Minecraft/NeoForge host: EntityBlock.
package net.minecraft.world.level.block;

public interface EntityBlock {
}
