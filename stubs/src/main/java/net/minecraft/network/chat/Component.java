// Stand-in for the Minecraft/NeoForge host: Component.
package net.minecraft.network.chat;

public interface Component {
}
