// Stand-in for the Minecraft/NeoForge host: IModFileInfo.
package net.neoforged.neoforgespi.language;

import java.nio.file.Path;
import net.neoforged.neoforgespi.locating.IModFile;

public interface IModFileInfo {
    IModFile getFile();
    static IModFileInfo of(Path root) { return () -> path -> root.resolve(String.join("/", path)); }
}
