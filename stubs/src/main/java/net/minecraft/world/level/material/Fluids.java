// Stand-in for the Minecraft/NeoForge host: Fluids.
package net.minecraft.world.level.material;

public class Fluids {
}
