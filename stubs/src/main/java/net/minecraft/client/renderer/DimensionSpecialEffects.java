// Stand-in for the Minecraft/NeoForge host: DimensionSpecialEffects.
package net.minecraft.client.renderer;

public abstract class DimensionSpecialEffects {
}
