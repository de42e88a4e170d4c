// Stand-in for the Minecraft/NeoForge host: SuggestionProvider.
package com.mojang.brigadier.suggestion;

public interface SuggestionProvider<S> {
}
