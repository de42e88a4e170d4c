// Stand-in for the Minecraft/NeoForge host: Tag.
package net.minecraft.nbt;

public interface Tag {
}
