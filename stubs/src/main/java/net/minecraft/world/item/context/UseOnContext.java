// Stand-in for the Minecraft/NeoForge host: UseOnContext.
package net.minecraft.world.item.context;

public class UseOnContext {
}
