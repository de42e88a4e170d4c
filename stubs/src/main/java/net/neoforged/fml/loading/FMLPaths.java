// Stand-in for the Minecraft/NeoForge host: FMLPaths.
package net.neoforged.fml.loading;

import java.nio.file.Path;

public enum FMLPaths {
    GAMEDIR;
    Path path = Path.of("run").toAbsolutePath();
    public Path get() { return path; }
    public void set(Path path) { this.path = path; }
}
