// Stand-in for the Minecraft/NeoForge host: HangingEntity.
package net.minecraft.world.entity.decoration;

import net.minecraft.world.entity.Entity;

public abstract class HangingEntity extends Entity {
}
