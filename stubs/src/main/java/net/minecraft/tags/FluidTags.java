// Stand-in for the Minecraft/NeoForge host: FluidTags.
package net.minecraft.tags;

public class FluidTags {
}
