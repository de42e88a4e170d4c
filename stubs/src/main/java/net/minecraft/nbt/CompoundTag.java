// Stand-in for the Minecraft/NeoForge host: CompoundTag.
package net.minecraft.nbt;

public class CompoundTag implements Tag {
}
