// Stand-in for the Minecraft/NeoForge host: IItemDecorator.
package net.neoforged.neoforge.client;

public interface IItemDecorator {
}
