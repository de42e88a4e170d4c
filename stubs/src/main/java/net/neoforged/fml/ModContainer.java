// Stand-in for the Minecraft/NeoForge host: ModContainer.
package net.neoforged.fml;

public class ModContainer {
}
