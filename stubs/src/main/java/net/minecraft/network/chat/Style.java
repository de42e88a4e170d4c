// Stand-in for the Minecraft/NeoForge host: Style.
package net.minecraft.network.chat;

import net.minecraft.ChatFormatting;

/**
 * Compared by identity only; Minecraft's Style overrides equals.
 */
public class Style {
    public static final Style EMPTY = new Style(null, null, null, null, null, null);
    private final ChatFormatting color;
    private final Boolean bold, italic, underlined;
    private final ClickEvent clickEvent;
    private final HoverEvent hoverEvent;
    private Style(ChatFormatting color, Boolean bold, Boolean italic, Boolean underlined, ClickEvent click, HoverEvent hover) {
        this.color = color; this.bold = bold; this.italic = italic; this.underlined = underlined; clickEvent = click; hoverEvent = hover;
    }
    public ChatFormatting getColor() { return color; }
    public boolean isEmpty() { return this == EMPTY; }
    public Style withColor(ChatFormatting c) { return new Style(c != null && c.isColor() ? c : null, bold, italic, underlined, clickEvent, hoverEvent); }
    public Style withBold(Boolean b) { return new Style(color, b, italic, underlined, clickEvent, hoverEvent); }
    public Style withItalic(Boolean b) { return new Style(color, bold, b, underlined, clickEvent, hoverEvent); }
    public Style withUnderlined(Boolean b) { return new Style(color, bold, italic, b, clickEvent, hoverEvent); }
    public Style withClickEvent(ClickEvent e) { return new Style(color, bold, italic, underlined, e, hoverEvent); }
    public Style withHoverEvent(HoverEvent e) { return new Style(color, bold, italic, underlined, clickEvent, e); }
    public Style applyFormat(ChatFormatting f) {
        return switch (f) {
            case BOLD -> withBold(true);
            case ITALIC -> withItalic(true);
            case UNDERLINE -> withUnderlined(true);
            case RESET -> EMPTY;
            default -> f.isColor() ? withColor(f) : this;
        };
    }
    public Style applyFormats(ChatFormatting... fs) { Style s = this; for (ChatFormatting f : fs) s = s.applyFormat(f); return s; }
}
