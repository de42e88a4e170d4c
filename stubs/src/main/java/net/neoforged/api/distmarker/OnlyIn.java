// Stand-in for the Minecraft/NeoForge host: OnlyIn.
package net.neoforged.api.distmarker;

public @interface OnlyIn {
}
