// Stand-in for the Minecraft/NeoForge host: FireworkExplosion.
package net.minecraft.world.item.component;

public record FireworkExplosion() {
    public enum Shape {
        STAR;
    }
}
