// Stand-in for the Minecraft/NeoForge host: EntityModelSet.
package net.minecraft.client.model.geom;

public class EntityModelSet {
}
