// Stand-in for the Minecraft/NeoForge host: LevelStorageSource.
package net.minecraft.world.level.storage;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CompletableFuture;
import java.util.stream.Stream;

public class LevelStorageSource {
    public record LevelCandidates(List<Path> dirs) {
    }

    private final Path savesDir;

    public LevelStorageSource(Path savesDir) { this.savesDir = savesDir; }

    public LevelCandidates findLevelCandidates() {
        if (!Files.isDirectory(savesDir)) return new LevelCandidates(List.of());
        // Takes every subfolder and gives an empty list on an I/O error, where Minecraft lists
        // only folders holding level data.
        try (Stream<Path> s = Files.list(savesDir)) { return new LevelCandidates(s.filter(Files::isDirectory).toList()); }
        catch (IOException e) { return new LevelCandidates(List.of()); }
    }
    public CompletableFuture<List<LevelSummary>> loadLevelSummaries(LevelCandidates candidates) {
        List<LevelSummary> out = new ArrayList<>();
        for (Path d : candidates.dirs()) {
            try { out.add(new LevelSummary(d.getFileName().toString(), Files.getLastModifiedTime(d).toMillis())); }
            catch (IOException ignored) { }
        }
        return CompletableFuture.completedFuture(out);
    }
}
