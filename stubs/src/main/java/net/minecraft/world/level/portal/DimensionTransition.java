// Stand-in for the Minecraft/NeoForge host: DimensionTransition.
package net.minecraft.world.level.portal;

public record DimensionTransition() {
}
