// Stand-in for the Minecraft/NeoForge host: ClickEvent.
package net.minecraft.network.chat;

/**
 * Minecraft also defines URL, file, page and clipboard actions.
 */
public class ClickEvent {
    private final Action action;
    private final String value;
    public ClickEvent(Action action, String value) { this.action = action; this.value = value; }
    public Action getAction() { return action; }
    public String getValue() { return value; }
    public enum Action {
        RUN_COMMAND, SUGGEST_COMMAND;
    }
}
