// Stand-in for the Minecraft/NeoForge host: HoverEvent.
package net.minecraft.network.chat;

public class HoverEvent {
    public static class Action<T> {
    }
}
