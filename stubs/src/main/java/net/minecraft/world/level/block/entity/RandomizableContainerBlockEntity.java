// Stand-in for the Minecraft/NeoForge host: RandomizableContainerBlockEntity.
package net.minecraft.world.level.block.entity;

import net.minecraft.world.Container;

public abstract class RandomizableContainerBlockEntity extends BlockEntity implements Container {
}
