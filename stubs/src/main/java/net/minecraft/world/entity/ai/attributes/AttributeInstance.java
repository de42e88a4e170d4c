// Stand-in for the Minecraft/NeoForge host: AttributeInstance.
package net.minecraft.world.entity.ai.attributes;

public class AttributeInstance {
}
