// Stand-in for the Minecraft/NeoForge host: Holder.
package net.minecraft.core;

public interface Holder<T> {
}
