// Stand-in for the Minecraft/NeoForge host: DataComponentType.
package net.minecraft.core.component;

public class DataComponentType<T> {
    private final String name;
    public DataComponentType(String name) { this.name = name; }
    public String toString() { return name; }
}
