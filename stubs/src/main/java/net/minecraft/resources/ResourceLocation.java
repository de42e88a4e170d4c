// Stand-in for the Minecraft/NeoForge host: ResourceLocation.
package net.minecraft.resources;

public class ResourceLocation {
}
