// Stand-in for the Minecraft/NeoForge host: ModelLayers.
package net.minecraft.client.model.geom;

public class ModelLayers {
}
