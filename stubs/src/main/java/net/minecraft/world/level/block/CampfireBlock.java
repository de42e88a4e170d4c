// Stand-in for the Minecraft/NeoForge host: CampfireBlock.
package net.minecraft.world.level.block;

public class CampfireBlock extends Block {
}
