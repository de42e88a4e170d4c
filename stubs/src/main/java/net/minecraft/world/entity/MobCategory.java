// Stand-in for the Minecraft/NeoForge host: MobCategory.
package net.minecraft.world.entity;

/**
 * Lacks AMBIENT and AXOLOTLS, which the game's enum has.
 */
public enum MobCategory {
    CREATURE, MISC, MONSTER, UNDERGROUND_WATER_CREATURE, WATER_AMBIENT, WATER_CREATURE;
}
