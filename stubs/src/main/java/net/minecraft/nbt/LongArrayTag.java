// Stand-in for the Minecraft/NeoForge host: LongArrayTag.
package net.minecraft.nbt;

public class LongArrayTag implements Tag {
}
