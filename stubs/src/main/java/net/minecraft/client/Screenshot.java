// Stand-in for the Minecraft/NeoForge host: Screenshot.
package net.minecraft.client;

public class Screenshot {
}
