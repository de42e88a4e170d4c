// Stand-in for the Minecraft/NeoForge host: IModInfo.
package net.neoforged.neoforgespi.language;

public interface IModInfo {
    String getModId();
    String getDisplayName();
    String getVersion();
    IModFileInfo getOwningFile();
    static IModInfo of(String modId, String displayName, String version, IModFileInfo file) { return new Info(modId, displayName, version, file); }
    record Info(String getModId, String getDisplayName, String getVersion, IModFileInfo getOwningFile) implements IModInfo {}
}
