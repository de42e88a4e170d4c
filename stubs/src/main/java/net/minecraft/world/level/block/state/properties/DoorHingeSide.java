// Stand-in for the Minecraft/NeoForge host: DoorHingeSide.
package net.minecraft.world.level.block.state.properties;

public enum DoorHingeSide {
    LEFT, RIGHT;
}
