// Stand-in for the Minecraft/NeoForge host: NbtUtils.
package net.minecraft.nbt;

public class NbtUtils {
}
