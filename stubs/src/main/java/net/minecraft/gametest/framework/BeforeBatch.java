// Stand-in for the Minecraft/NeoForge host: BeforeBatch.
package net.minecraft.gametest.framework;

public @interface BeforeBatch {
}
