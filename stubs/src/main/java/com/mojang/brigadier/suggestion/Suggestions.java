// Stand-in for the Minecraft/NeoForge host: Suggestions.
package com.mojang.brigadier.suggestion;

import java.util.List;

public record Suggestions(List<String> getList) {
    public boolean isEmpty() { return getList.isEmpty(); }
}
