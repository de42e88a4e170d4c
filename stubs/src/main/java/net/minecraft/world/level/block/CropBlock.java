// Stand-in for the Minecraft/NeoForge host: CropBlock.
package net.minecraft.world.level.block;

public class CropBlock extends Block {
}
