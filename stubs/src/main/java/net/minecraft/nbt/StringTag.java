// Stand-in for the Minecraft/NeoForge host: StringTag.
package net.minecraft.nbt;

public class StringTag implements Tag {
}
