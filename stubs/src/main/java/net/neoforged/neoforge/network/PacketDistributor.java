// Stand-in for the Minecraft/NeoForge host: PacketDistributor.
package net.neoforged.neoforge.network;

public class PacketDistributor {
}
