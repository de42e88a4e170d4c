// Stand-in for the Minecraft/NeoForge host: KeyMapping.
package net.minecraft.client;

public class KeyMapping implements Comparable<KeyMapping> {
    public int compareTo(KeyMapping o) { return 0; }
}
