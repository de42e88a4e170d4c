// Stand-in for the Minecraft/NeoForge host: Dist.
package net.neoforged.api.distmarker;

public enum Dist {
    CLIENT;
}
