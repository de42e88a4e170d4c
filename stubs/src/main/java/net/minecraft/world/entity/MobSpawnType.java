// Stand-in for the Minecraft/NeoForge host: MobSpawnType.
package net.minecraft.world.entity;

/**
 * Lacks values such as SPAWNER and BREEDING, unlike the game.
 */
public enum MobSpawnType {
    CHUNK_GENERATION, DISPENSER, EVENT, MOB_SUMMONED, NATURAL, REINFORCEMENT, SPAWN_EGG, STRUCTURE;
}
