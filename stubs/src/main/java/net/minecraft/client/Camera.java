// Stand-in for the Minecraft/NeoForge host: Camera.
package net.minecraft.client;

public class Camera {
}
