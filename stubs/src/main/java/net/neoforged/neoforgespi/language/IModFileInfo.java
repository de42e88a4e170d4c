// Stand-in for the Minecraft/NeoForge host: IModFileInfo.
package net.neoforged.neoforgespi.language;

public interface IModFileInfo {
}
