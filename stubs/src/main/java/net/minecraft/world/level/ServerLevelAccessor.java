// Stand-in for the Minecraft/NeoForge host: ServerLevelAccessor.
package net.minecraft.world.level;

public interface ServerLevelAccessor extends BlockGetter {
}
