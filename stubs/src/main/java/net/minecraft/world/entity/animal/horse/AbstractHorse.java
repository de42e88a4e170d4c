// Stand-in for the Minecraft/NeoForge host: AbstractHorse.
package net.minecraft.world.entity.animal.horse;

import net.minecraft.world.entity.animal.Animal;

public abstract class AbstractHorse extends Animal {
}
