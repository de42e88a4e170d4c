// Stand-in for the Minecraft/NeoForge host: GlStateManager.
package com.mojang.blaze3d.platform;

public class GlStateManager {
    public enum DestFactor {
        ONE;
    }
    public enum SourceFactor {
        SRC_ALPHA;
    }
}
