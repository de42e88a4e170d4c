// Stand-in for the Minecraft/NeoForge host: BuiltInRegistries.
package net.minecraft.core.registries;

public class BuiltInRegistries {
}
