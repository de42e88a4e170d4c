// Stand-in for the Minecraft/NeoForge host: Style.
package net.minecraft.network.chat;

public class Style {
}
