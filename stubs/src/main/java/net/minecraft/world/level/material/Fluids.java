// Stand-in for the Minecraft/NeoForge host: Fluids.
package net.minecraft.world.level.material;

public class Fluids {
    public static final Fluid EMPTY = new Fluid(), WATER = new Fluid();
}
