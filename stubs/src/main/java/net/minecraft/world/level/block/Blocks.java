// Stand-in for the Minecraft/NeoForge host: Blocks.
package net.minecraft.world.level.block;

public class Blocks {
}
