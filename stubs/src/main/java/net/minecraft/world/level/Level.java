// Stand-in for the Minecraft/NeoForge host: Level.
package net.minecraft.world.level;

public abstract class Level implements BlockGetter {
    public enum ExplosionInteraction {
        NONE, TNT;
    }
}
