// Stand-in for the Minecraft/NeoForge host: IModInfo.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
}
