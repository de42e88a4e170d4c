// Stand-in for the Minecraft/NeoForge host: ModList.
package net.neoforged.fml;

public class ModList {
}
