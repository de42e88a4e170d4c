// Stand-in for the Minecraft/NeoForge host: ButtonBlock.
package net.minecraft.world.level.block;

public class ButtonBlock extends Block {
}
