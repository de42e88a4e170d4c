// Stand-in for the Minecraft/NeoForge host: AbstractVillager.
package net.minecraft.world.entity.npc;

import net.minecraft.world.entity.PathfinderMob;

public abstract class AbstractVillager extends PathfinderMob {
}
