// Stand-in for the Minecraft/NeoForge host: Mod.
package net.neoforged.fml.common;

public @interface Mod {
}
