// Stand-in for the Minecraft/NeoForge host: SignText.
package net.minecraft.world.level.block.entity;

public class SignText {
}
