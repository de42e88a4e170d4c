// Stand-in for the Minecraft/NeoForge host: DataComponents.
package net.minecraft.core.component;

public class DataComponents {
}
