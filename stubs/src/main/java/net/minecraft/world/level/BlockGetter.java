// Stand-in for the Minecraft/NeoForge host: BlockGetter.
package net.minecraft.world.level;

public interface BlockGetter {
}
