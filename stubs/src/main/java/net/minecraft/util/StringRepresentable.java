// Stand-in for the Minecraft/NeoForge host: StringRepresentable.
package net.minecraft.util;

public interface StringRepresentable {
    String getSerializedName();
}
