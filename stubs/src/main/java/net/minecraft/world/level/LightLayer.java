// Stand-in for the Minecraft/NeoForge host: LightLayer.
package net.minecraft.world.level;

public enum LightLayer {
    /**
     * Only BLOCK exists here; Minecraft also has SKY.
     */
    BLOCK;
}
