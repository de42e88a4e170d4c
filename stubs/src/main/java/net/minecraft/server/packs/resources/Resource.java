// Stand-in for the Minecraft/NeoForge host: Resource.
package net.minecraft.server.packs.resources;

public class Resource {
}
