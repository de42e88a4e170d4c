// Stand-in for the Minecraft/NeoForge host: Minecraft.
package net.minecraft.client;

public class Minecraft {
}
