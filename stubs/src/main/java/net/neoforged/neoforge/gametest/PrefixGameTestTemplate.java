// Stand-in for the Minecraft/NeoForge host: PrefixGameTestTemplate.
package net.neoforged.neoforge.gametest;

public @interface PrefixGameTestTemplate {
}
