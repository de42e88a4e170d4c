// Stand-in for the Minecraft/NeoForge host: MoverType.
package net.minecraft.world.entity;

public enum MoverType {
    PISTON, PLAYER, SELF, SHULKER, SHULKER_BOX;
}
