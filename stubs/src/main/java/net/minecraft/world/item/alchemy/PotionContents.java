// Stand-in for the Minecraft/NeoForge host: PotionContents.
package net.minecraft.world.item.alchemy;

public record PotionContents() {
}
