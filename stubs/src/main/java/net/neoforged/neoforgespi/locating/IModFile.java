// Stand-in for the Minecraft/NeoForge host: IModFile.
package net.neoforged.neoforgespi.locating;

import java.nio.file.Path;

public interface IModFile {
    Path findResource(String... path);
}
