// Stand-in for the Minecraft/NeoForge host: FeaturePlaceContext.
package net.minecraft.world.level.levelgen.feature;

public class FeaturePlaceContext<FC> {
}
