// Stand-in for the Minecraft/NeoForge host: BlockTags.
package net.minecraft.tags;

public class BlockTags {
}
