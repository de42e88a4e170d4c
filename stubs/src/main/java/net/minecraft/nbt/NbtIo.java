// Stand-in for the Minecraft/NeoForge host: NbtIo.
package net.minecraft.nbt;

public class NbtIo {
}
