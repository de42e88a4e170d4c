// Stand-in for the Minecraft/NeoForge host: LightTexture.
package net.minecraft.client.renderer;

public class LightTexture {
    public static final int FULL_BRIGHT = 0xF000F0;

    public static int pack(int block, int sky) { return block << 4 | sky << 20; }
}
