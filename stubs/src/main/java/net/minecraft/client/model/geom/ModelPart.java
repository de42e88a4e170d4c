// Stand-in for the Minecraft/NeoForge host: ModelPart.
package net.minecraft.client.model.geom;

public class ModelPart {
}
