// Stand-in for the Minecraft/NeoForge host: EntityRendererProvider.
package net.minecraft.client.renderer.entity;

import net.minecraft.world.entity.Entity;

public interface EntityRendererProvider<T extends Entity> {
    public static class Context {
    }
}
