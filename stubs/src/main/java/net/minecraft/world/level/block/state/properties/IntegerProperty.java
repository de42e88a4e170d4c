// Stand-in for the Minecraft/NeoForge host: IntegerProperty.
package net.minecraft.world.level.block.state.properties;

public class IntegerProperty {
}
