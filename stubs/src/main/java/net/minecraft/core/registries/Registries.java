// Stand-in for the Minecraft/NeoForge host: Registries.
package net.minecraft.core.registries;

public class Registries {
}
