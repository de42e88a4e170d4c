// Stand-in for the Minecraft/NeoForge host: TriState.
package net.neoforged.neoforge.common.util;

public enum TriState {
    TRUE, DEFAULT, FALSE;
}
