// Stand-in for the Minecraft/NeoForge host: IClientItemExtensions.
package net.neoforged.neoforge.client.extensions.common;

public interface IClientItemExtensions {
}
