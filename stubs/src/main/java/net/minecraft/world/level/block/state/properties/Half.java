// Stand-in for the Minecraft/NeoForge host: Half.
package net.minecraft.world.level.block.state.properties;

public enum Half {
    BOTTOM, TOP;
}
