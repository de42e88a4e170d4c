// Stand-in for the Minecraft/NeoForge host: TagParser.
package net.minecraft.nbt;

public class TagParser {
}
