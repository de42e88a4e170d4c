// Stand-in for the Minecraft/NeoForge host: Util.
package net.minecraft;

public class Util {
}
