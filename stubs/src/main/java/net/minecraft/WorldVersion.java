// Stand-in for the Minecraft/NeoForge host: WorldVersion.
package net.minecraft;

public interface WorldVersion {
    String getName();
}
