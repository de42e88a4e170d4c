// Stand-in for the Minecraft/NeoForge host: SimpleContainer.
package net.minecraft.world;

public class SimpleContainer implements Container {
}
