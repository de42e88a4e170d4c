// Stand-in for the Minecraft/NeoForge host: FMLEnvironment.
package net.neoforged.fml.loading;

public class FMLEnvironment {
}
