// Stand-in for the Minecraft/NeoForge host: EquipmentSlotGroup.
package net.minecraft.world.entity;

/**
 * Only MAINHAND is defined here, while Minecraft has more groups.
 */
public enum EquipmentSlotGroup {
    MAINHAND;
}
