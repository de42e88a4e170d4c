// Stand-in for the Minecraft/NeoForge host: EntityRenderDispatcher.
package net.minecraft.client.renderer.entity;

public class EntityRenderDispatcher {
}
