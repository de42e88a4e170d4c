// Stand-in for the Minecraft/NeoForge host: Shapes.
package net.minecraft.world.phys.shapes;

public class Shapes {
}
