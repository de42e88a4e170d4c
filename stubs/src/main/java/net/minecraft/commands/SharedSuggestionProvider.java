// Stand-in for the Minecraft/NeoForge host: SharedSuggestionProvider.
package net.minecraft.commands;

public interface SharedSuggestionProvider {
}
