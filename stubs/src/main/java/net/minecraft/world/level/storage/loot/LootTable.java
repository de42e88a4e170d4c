// Stand-in for the Minecraft/NeoForge host: LootTable.
package net.minecraft.world.level.storage.loot;

public class LootTable {
}
