// Stand-in for the Minecraft/NeoForge host: SlabType.
package net.minecraft.world.level.block.state.properties;

public enum SlabType {
    TOP, BOTTOM, DOUBLE;
}
