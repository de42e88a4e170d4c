// Stand-in for the Minecraft/NeoForge host: FMLEnvironment.
package net.neoforged.fml.loading;

import net.neoforged.api.distmarker.Dist;

public class FMLEnvironment {
    /**
     * Fixed to CLIENT unless set.
     */
    public static Dist dist = Dist.CLIENT;
}
