// Stand-in for the Minecraft/NeoForge host: Feature.
package net.minecraft.world.level.levelgen.feature;

public abstract class Feature<FC> {
}
