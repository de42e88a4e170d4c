// Stand-in for the Minecraft/NeoForge host: Fireworks.
package net.minecraft.world.item.component;

public record Fireworks() {
}
