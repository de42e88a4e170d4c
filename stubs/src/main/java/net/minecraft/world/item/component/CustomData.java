// Stand-in for the Minecraft/NeoForge host: CustomData.
package net.minecraft.world.item.component;

public class CustomData {
}
