// Stand-in for the Minecraft/NeoForge host: DimensionType.
package net.minecraft.world.level.dimension;

import java.nio.file.Path;
import net.minecraft.resources.ResourceKey;
import net.minecraft.world.level.Level;

public record DimensionType() {
    public static Path getStorageFolder(ResourceKey<Level> key, Path root) {
        if (key.equals(Level.OVERWORLD)) return root;
        if (key.equals(Level.NETHER)) return root.resolve("DIM-1");
        if (key.equals(Level.END)) return root.resolve("DIM1");
        return root.resolve("dimensions").resolve(key.location().getNamespace()).resolve(key.location().getPath());
    }
}
