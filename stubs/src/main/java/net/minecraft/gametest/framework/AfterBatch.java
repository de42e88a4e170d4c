// Stand-in for the Minecraft/NeoForge host: AfterBatch.
package net.minecraft.gametest.framework;

public @interface AfterBatch {
}
