// Stand-in for the Minecraft/NeoForge host: EquipmentSlot.
package net.minecraft.world.entity;

public enum EquipmentSlot {
    CHEST, FEET, HEAD, LEGS, MAINHAND, OFFHAND;
}
