// Stand-in for the Minecraft/NeoForge host: ServerAdvancementManager.
package net.minecraft.server;

import net.minecraft.advancements.AdvancementHolder;
import net.minecraft.resources.ResourceLocation;

public class ServerAdvancementManager {
    /**
     * Always null, unlike the game.
     */
    public AdvancementHolder get(ResourceLocation id) { return null; }
}
