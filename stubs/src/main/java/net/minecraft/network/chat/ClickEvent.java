// Stand-in for the Minecraft/NeoForge host: ClickEvent.
package net.minecraft.network.chat;

public class ClickEvent {
    public enum Action {
        RUN_COMMAND, SUGGEST_COMMAND;
    }
}
