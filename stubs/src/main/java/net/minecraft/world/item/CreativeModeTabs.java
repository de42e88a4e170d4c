// Stand-in for the Minecraft/NeoForge host: CreativeModeTabs.
package net.minecraft.world.item;

public class CreativeModeTabs {
}
