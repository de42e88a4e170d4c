// Stand-in for the Minecraft/NeoForge host: FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
    FormattedCharSequence EMPTY = () -> "";
    String getString();
    static FormattedCharSequence forward(String text) { return () -> text; }
}
