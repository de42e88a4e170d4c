// Stand-in for the Minecraft/NeoForge host: Commands.
package net.minecraft.commands;

public class Commands {
}
