/*
 * Builds a throwaway game directory with two folders under starwars_maps: "Hoth" holds a region
 * file and a level.dat with a spawn point, while "naboo" holds only a text file. GAMEDIR is
 * pointed at that directory before "play" starts the world, so the importer finds the maps while
 * the world is being created. The tests then look in the world's dimensions/pelvinor folder and
 * land on the planets.
 */
package com.pelvinor.world;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertFalse;
import static org.junit.jupiter.api.Assertions.assertTrue;

import com.pelvinor.Play;
import com.pelvinor.force.ForceData;
import com.pelvinor.world.structure.StructureState;
import host.Launcher;
import java.nio.file.Files;
import java.nio.file.Path;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.fml.loading.FMLPaths;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;

/** Job 47: the map importer installs a user's planet map into the world before it starts, and the planet lands there. */
class MapImporterTest {
    /**
     * Resolved only after play, because the world path exists only once the server is running.
     */
    static Path dims;

    @BeforeAll
    static void dropInMapsThenPlay() throws Exception {
        Path game = Files.createTempDirectory("pelvinor-game");
        // The folder is named "Hoth" but the tests expect the installed planet under "hoth".
        Path hoth = Files.createDirectories(game.resolve("starwars_maps/Hoth/region"));
        // Three arbitrary bytes: the tests check only that the region file is copied, not that it
        // loads.
        Files.write(hoth.resolve("r.0.0.mca"), new byte[] {1, 2, 3});
        CompoundTag data = new CompoundTag();
        // The spawn is stored under a "Data" compound in the root tag, and the marker written by
        // the importer is expected to read "100 64 -50".
        data.putInt("SpawnX", 100);
        data.putInt("SpawnY", 64);
        data.putInt("SpawnZ", -50);
        CompoundTag root = new CompoundTag();
        root.put("Data", data);
        // resolveSibling places level.dat in the Hoth folder itself, next to region.
        NbtIo.writeCompressed(root, hoth.resolveSibling("level.dat"));
        // A folder with files but no region folder, which must not be treated as a map.
        Files.writeString(Files.createDirectories(game.resolve("starwars_maps/naboo")).resolve("notes.txt"), "not a map");
        // Set before play, because the import happens before the world starts.
        FMLPaths.GAMEDIR.set(game);
        Play.run("play");
        // Set after play, because the player exists only once the world has started.
        ForceData.get(Launcher.player).setSagaMode("free");
        dims = Launcher.server.getWorldPath(LevelResource.ROOT).resolve("dimensions/pelvinor");
    }

    @Test
    void aDroppedInMapIsInstalledAndYouLandOnItsSpawn() throws Exception {
        assertEquals("100 64 -50", Files.readString(dims.resolve("hoth/" + MapImporter.MARKER)).trim());
        assertTrue(Files.exists(dims.resolve("hoth/region/r.0.0.mca")));
        String out = Play.run("/starwars planet hoth", "tick 200");
        ServerPlayer p = Launcher.player;
        // Only x and z are checked; the landing height may differ from SpawnY.
        assertEquals(100, p.getBlockX());
        assertEquals(-50, p.getBlockZ());
        // the imported terrain gets no procedural sets and no regional landmark
        assertFalse(StructureState.get(p.serverLevel()).extra.contains("PadGround"));
        assertFalse(out.contains("LANDMARK DISCOVERED"), out);
    }

    @Test
    void aFolderWithoutRegionsIsNoMap() {
        // Nothing was installed for naboo, since its folder has no region folder.
        assertFalse(Files.exists(dims.resolve("naboo")));
        Play.run("/starwars planet naboo");
        // importedSpawn returns null for a planet that was not imported.
        assertEquals(null, MapImporter.importedSpawn(Launcher.player.serverLevel()));
    }
}
