// Stand-in for the Minecraft/NeoForge host: Container.
package net.minecraft.world;

public interface Container {
}
