// Stand-in for the Minecraft/NeoForge host: ShaderInstance.
package net.minecraft.client.renderer;

public class ShaderInstance {
}
