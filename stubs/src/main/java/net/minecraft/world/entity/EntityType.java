// Stand-in for the Minecraft/NeoForge host: EntityType.
package net.minecraft.world.entity;

public class EntityType<T extends Entity> {
    public static class Builder<T extends Entity> {
    }
}
