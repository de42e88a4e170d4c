// Stand-in for the Minecraft/NeoForge host: IPayloadContext.
package net.neoforged.neoforge.network.handling;

public interface IPayloadContext {
}
