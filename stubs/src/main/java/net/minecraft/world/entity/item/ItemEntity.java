// Stand-in for the Minecraft/NeoForge host: ItemEntity.
package net.minecraft.world.entity.item;

import net.minecraft.world.entity.Entity;

public class ItemEntity extends Entity {
}
