// Stand-in for the Minecraft/NeoForge host: ContainerHelper.
package net.minecraft.world;

public class ContainerHelper {
}
