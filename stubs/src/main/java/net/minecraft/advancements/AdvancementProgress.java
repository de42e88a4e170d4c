// Stand-in for the Minecraft/NeoForge host: AdvancementProgress.
package net.minecraft.advancements;

public class AdvancementProgress {
}
