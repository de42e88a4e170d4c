// Stand-in for the Minecraft/NeoForge host: CreativeModeTab.
package net.minecraft.world.item;

public class CreativeModeTab {
}
