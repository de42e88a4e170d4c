// Stand-in for the Minecraft/NeoForge host: AttachFace.
package net.minecraft.world.level.block.state.properties;

public enum AttachFace {
    FLOOR, WALL, CEILING;
}
