// Stand-in for the Minecraft/NeoForge host: Attributes.
package net.minecraft.world.entity.ai.attributes;

public class Attributes {
}
