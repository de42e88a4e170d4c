// Stand-in for the Minecraft/NeoForge host: DeferredSpawnEggItem.
package net.neoforged.neoforge.common;

import net.minecraft.world.item.SpawnEggItem;

public class DeferredSpawnEggItem extends SpawnEggItem {
}
