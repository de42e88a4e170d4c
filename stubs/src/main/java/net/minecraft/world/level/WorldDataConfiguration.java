// Stand-in for the Minecraft/NeoForge host: WorldDataConfiguration.
package net.minecraft.world.level;

public record WorldDataConfiguration() {
}
