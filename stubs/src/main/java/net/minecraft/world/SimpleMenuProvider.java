// Stand-in for the Minecraft/NeoForge host: SimpleMenuProvider.
package net.minecraft.world;

public class SimpleMenuProvider {
}
