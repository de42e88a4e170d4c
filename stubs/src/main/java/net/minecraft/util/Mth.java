// Stand-in for the Minecraft/NeoForge host: Mth.
package net.minecraft.util;

public class Mth {
}
