// Stand-in for the Minecraft/NeoForge host: CommonHooks.
package net.neoforged.neoforge.common;

public class CommonHooks {
}
