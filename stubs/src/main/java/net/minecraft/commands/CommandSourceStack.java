// Stand-in for the Minecraft/NeoForge host: CommandSourceStack.
package net.minecraft.commands;

public class CommandSourceStack implements SharedSuggestionProvider {
}
