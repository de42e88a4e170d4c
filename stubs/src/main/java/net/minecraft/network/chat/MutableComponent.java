// Stand-in for the Minecraft/NeoForge host: MutableComponent.
package net.minecraft.network.chat;

public class MutableComponent implements Component {
}
