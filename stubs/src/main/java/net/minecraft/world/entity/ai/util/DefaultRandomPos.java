// Stand-in for the Minecraft/NeoForge host: DefaultRandomPos.
package net.minecraft.world.entity.ai.util;

public class DefaultRandomPos {
}
