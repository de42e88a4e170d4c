// Stand-in for the Minecraft/NeoForge host: AdvancementHolder.
package net.minecraft.advancements;

public class AdvancementHolder {
}
