// Stand-in for the Minecraft/NeoForge host: PlayerSkin.
package net.minecraft.client.resources;

public record PlayerSkin() {
    public enum Model {
        SLIM, WIDE;
    }
}
