// Stand-in for the Minecraft/NeoForge host: ResourceKey.
package net.minecraft.resources;

public class ResourceKey<T> {
}
