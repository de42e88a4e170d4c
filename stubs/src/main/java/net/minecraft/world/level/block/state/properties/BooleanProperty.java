// Stand-in for the Minecraft/NeoForge host: BooleanProperty.
package net.minecraft.world.level.block.state.properties;

public class BooleanProperty {
}
