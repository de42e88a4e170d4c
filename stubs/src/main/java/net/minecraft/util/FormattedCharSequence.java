// Stand-in for the Minecraft/NeoForge host: FormattedCharSequence.
package net.minecraft.util;

public interface FormattedCharSequence {
}
