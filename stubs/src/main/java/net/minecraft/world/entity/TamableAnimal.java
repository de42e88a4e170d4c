// Stand-in for the Minecraft/NeoForge host: TamableAnimal.
package net.minecraft.world.entity;

import net.minecraft.world.entity.animal.Animal;

public abstract class TamableAnimal extends Animal implements OwnableEntity {
}
