// Stand-in for the Minecraft/NeoForge host: Animal.
package net.minecraft.world.entity.animal;

import net.minecraft.world.entity.PathfinderMob;

public abstract class Animal extends PathfinderMob {
}
