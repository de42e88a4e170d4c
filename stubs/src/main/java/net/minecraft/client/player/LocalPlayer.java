// Stand-in for the Minecraft/NeoForge host: LocalPlayer.
package net.minecraft.client.player;

public class LocalPlayer extends AbstractClientPlayer {
}
