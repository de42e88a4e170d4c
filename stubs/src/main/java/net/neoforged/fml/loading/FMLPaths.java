// Stand-in for the Minecraft/NeoForge host: FMLPaths.
package net.neoforged.fml.loading;

public enum FMLPaths {
    GAMEDIR;
}
