// Stand-in for the Minecraft/NeoForge host: SharedConstants.
package net.minecraft;

public class SharedConstants {
}
