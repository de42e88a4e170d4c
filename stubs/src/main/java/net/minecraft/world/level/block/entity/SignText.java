// Stand-in for the Minecraft/NeoForge host: SignText.
package net.minecraft.world.level.block.entity;

import net.minecraft.network.chat.Component;
import net.minecraft.world.item.DyeColor;

public class SignText {
    /**
     * Holds one message array and no filtered copy, while Minecraft's getMessage also takes a
     * filtered flag.
     */
    private final Component[] messages;
    private final DyeColor color;
    private final boolean hasGlowingText;

    public SignText() { this(new Component[] {Component.empty(), Component.empty(), Component.empty(), Component.empty()}, DyeColor.BLACK, false); }
    private SignText(Component[] messages, DyeColor color, boolean hasGlowingText) { this.messages = messages; this.color = color; this.hasGlowingText = hasGlowingText; }

    public Component getMessage(int line) { return messages[line]; }
    public SignText setMessage(int line, Component message) {
        Component[] next = messages.clone();
        next[line] = message;
        return new SignText(next, color, hasGlowingText);
    }
    public DyeColor getColor() { return color; }
    public SignText setColor(DyeColor color) { return new SignText(messages, color, hasGlowingText); }
    public boolean hasGlowingText() { return hasGlowingText; }
    public SignText setHasGlowingText(boolean glowing) { return new SignText(messages, color, glowing); }
}
