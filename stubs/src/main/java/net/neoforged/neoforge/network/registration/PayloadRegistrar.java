// Stand-in for the Minecraft/NeoForge host: PayloadRegistrar.
package net.neoforged.neoforge.network.registration;

public class PayloadRegistrar {
}
