// Stand-in for the Minecraft/NeoForge host: InteractionResultHolder.
package net.minecraft.world;

public class InteractionResultHolder<T> {
}
