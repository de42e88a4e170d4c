// Stand-in for the Minecraft/NeoForge host: CollisionContext.
package net.minecraft.world.phys.shapes;

public interface CollisionContext {
}
