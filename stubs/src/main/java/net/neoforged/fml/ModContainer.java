// Stand-in for the Minecraft/NeoForge host: ModContainer.
package net.neoforged.fml;

import net.neoforged.fml.config.ModConfig;
import net.neoforged.neoforge.common.ModConfigSpec;
import net.neoforged.neoforgespi.language.IModInfo;

public class ModContainer {
    final IModInfo info;
    public ModContainer(IModInfo info) { this.info = info; }
    public String getModId() { return info.getModId(); }
    public IModInfo getModInfo() { return info; }
    /**
     * Does nothing here; NeoForge registers and loads the config.
     */
    public void registerConfig(ModConfig.Type type, ModConfigSpec spec) {}
}
