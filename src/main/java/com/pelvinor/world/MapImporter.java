package com.pelvinor.world;

import com.pelvinor.PelviNor;

import java.io.IOException;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.StandardCopyOption;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.stream.Stream;

import net.minecraft.core.BlockPos;
import net.minecraft.nbt.CompoundTag;
import net.minecraft.nbt.NbtAccounter;
import net.minecraft.nbt.NbtIo;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.world.level.dimension.DimensionType;
import net.minecraft.world.level.storage.LevelResource;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.fml.loading.FMLPaths;
import net.neoforged.neoforge.event.server.ServerAboutToStartEvent;

/**
 * Installs planet maps into the world before the server starts.
 *
 * A map folder in <code>&lt;game&gt;/starwars_maps/</code>, named after the
 * dimension and containing an extracted <code>region/</code> (and optionally
 * <code>entities/</code> and a <code>level.dat</code>), is copied into
 * {@code saves/<world>/dimensions/pelvinor/<dim>/} once. Delete that
 * dimension folder to re-install. Maps bundled in the mod jar are installed
 * for planets that have no such folder.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class MapImporter {

    /** Marker file written into a dimension folder once a map is installed. */
    public static final String MARKER = "starwars_imported_map.txt";

    /**
     * This class only holds static helpers and is never instantiated.
     */
    private MapImporter() {}

    /* -- bundled maps -------------------------------------------------------
     * Shipped as a resource tree under planet_maps/<dim>/ listed by its
     * index.txt and installed on first load.
     * Custom maps in starwars_maps/ take precedence. */
    public static final String[] BUNDLED = {"coruscant", "tatooine", "naboo", "death_star"};

    /**
     * Build packs layered over an existing dimension, keyed by pack name with
     * the target dimension as value. Each is installed once; any region,
     * entity or poi file with a colliding name is moved into a backup folder.
     */
    public static final Map<String, String> OVERLAYS = Map.of(
            "deathstar_exterior", "space");
    /** Bump when the bundled maps change; existing installs on older versions re-install clean. */
    public static final int BUNDLED_VERSION = 2;
    /**
     * A marker from an older BUNDLED_VERSION, a missing marker, or an unreadable marker all count
     * as stale, which triggers a clean reinstall.
     */
    private static boolean current(Path marker) {
        try {
            return Files.readString(marker).contains("bundled " + BUNDLED_VERSION);
        } catch (IOException e) { return false; }
    }

    /** True if starwars_maps/ holds a map folder whose lowercased name is the given planet. */
    private static boolean hasCustomMap(Path maps, String planet) {
        if (!Files.isDirectory(maps)) return false;
        try (Stream<Path> s = Files.list(maps)) {
            return s.anyMatch(p -> p.getFileName().toString().toLowerCase(Locale.ROOT).equals(planet)
                    && Files.isDirectory(p.resolve("region")));
        } catch (IOException e) { return false; }
    }

    @SubscribeEvent
    public static void onServerStarting(ServerAboutToStartEvent event) {
        Path world = event.getServer().getWorldPath(LevelResource.ROOT);
        Path maps = FMLPaths.GAMEDIR.get().resolve("starwars_maps");
        // Bundled maps install from the jar, unless starwars_maps/ supplies
        // its own map for that planet.
        for (String planet : BUNDLED) {
            // A custom map folder for this planet takes precedence. The bundled copy is not
            // installed even if no install exists yet.
            if (hasCustomMap(maps, planet)) continue;
            Path dim = world.resolve("dimensions").resolve("pelvinor").resolve(planet);
            // The bundled map is installed when there is no marker, or when the marker does not
            // carry the current "bundled N" line. A user map's marker never carries that line, so
            // it is replaced as well.
            if (!Files.exists(dim.resolve(MARKER))
                    || !current(dim.resolve(MARKER))) {
                try { installBundled(planet, dim); }
                catch (IOException ex) { PelviNor.LOGGER.error("Could not install bundled {} map", planet, ex); }
            }
        }
        // Overlay packs — at most once each, after the base map is in place.
        OVERLAYS.forEach((bundle, overlayPlanet) -> {
            Path overlayDim = world.resolve("dimensions").resolve("pelvinor").resolve(overlayPlanet);
            // Each overlay is applied once, tracked by its own marker file. Deleting that file
            // re-applies the overlay.
            if (Files.exists(overlayDim.resolve("starwars_overlay_" + bundle + ".txt"))) return;
            try { installOverlay(bundle, overlayDim); }
            catch (IOException ex) { PelviNor.LOGGER.error("Could not install bundled {} overlay", bundle, ex); }
        });
        if (!Files.isDirectory(maps)) return;
        try (Stream<Path> planets = Files.list(maps)) {
            for (Path src : planets.toList()) {
                // Any entry without a region/ subfolder is ignored, including loose files.
                if (!Files.isDirectory(src.resolve("region"))) continue;   // not an extracted map folder
                // Folder names are lowercased, so a folder named "Tatooine" installs into the
                // dimension "tatooine".
                String planet = src.getFileName().toString().toLowerCase(Locale.ROOT);
                Path dim = world.resolve("dimensions").resolve("pelvinor").resolve(planet);
                // Any marker blocks a reinstall, including a bundled one. A custom folder for a
                // bundled planet therefore only installs once the existing dimension folder is
                // deleted.
                if (Files.exists(dim.resolve(MARKER))) continue; // already installed
                install(src, dim, planet);
            }
        } catch (IOException ex) {
            PelviNor.LOGGER.error("Map import failed", ex);
        }
    }

    private static void install(Path src, Path dim, String planet) throws IOException {
        PelviNor.LOGGER.info("Installing custom map for {} from {}", planet, src);
        // Keep any existing dimension folder as a backup.
        if (Files.exists(dim)) {
            // The backup is named with a millisecond timestamp, for example
            // "naboo_backup_1700000000000", so repeated installs do not collide.
            Path backup = dim.resolveSibling(planet + "_backup_" + System.currentTimeMillis());
            Files.move(dim, backup);
        }
        Files.createDirectories(dim);
        copyTree(src.resolve("region"), dim.resolve("region"));
        if (Files.isDirectory(src.resolve("entities"))) {
            copyTree(src.resolve("entities"), dim.resolve("entities"));
        }
        // Read the spawn point from the source level.dat, if there is one.
        int x = 0, y = 100, z = 0;
        Path levelDat = src.resolve("level.dat");
        if (Files.exists(levelDat)) {
            CompoundTag root = NbtIo.readCompressed(levelDat, NbtAccounter.unlimitedHeap());
            CompoundTag data = root.getCompound("Data");
            x = data.getInt("SpawnX"); y = data.getInt("SpawnY"); z = data.getInt("SpawnZ");
        }
        // Mark the install complete and record the landing point.
        Files.writeString(dim.resolve(MARKER), x + " " + y + " " + z + "\n");
        PelviNor.LOGGER.info("Custom {} map installed; landing point {} {} {}", planet, x, y, z);
    }

    /** Installs a built-in map from the mod jar (resources planet_maps/&lt;dim&gt;/). */
    private static void installBundled(String planet, Path dim) throws IOException {
        String base = "/data/pelvinor/planet_maps/" + planet + "/";
        InputStream idx = MapImporter.class.getResourceAsStream(base + "index.txt");
        if (idx == null) return;   // not bundled for this world
        // Line 0 of index.txt is the landing point text. Every later non-blank line is a file path
        // relative to the dimension folder.
        List<String> lines = new String(idx.readAllBytes(), StandardCharsets.UTF_8)
                .lines().filter(l -> !l.isBlank()).toList();
        // The file count excludes the landing line. An index that holds only blank lines throws on
        // lines.get(0) below.
        PelviNor.LOGGER.info("Installing the bundled {} map ({} files)", planet, lines.size() - 1);
        if (Files.exists(dim)) { // keep any prepared world as a backup, then start clean
            Files.move(dim, dim.resolveSibling(planet + "_backup_" + System.currentTimeMillis()));
        }
        for (String entry : lines.subList(1, lines.size())) {
            Path out = dim.resolve(entry);
            Files.createDirectories(out.getParent());
            try (InputStream in = MapImporter.class.getResourceAsStream(base + entry)) {
                // Entries that are listed but missing from the jar are skipped silently.
                // Files.copy fails if the target already exists.
                if (in != null) Files.copy(in, out);
            }
        }
        // The marker keeps the landing line first, so importedSpawn can parse it, followed by the
        // version tag that current() checks.
        Files.writeString(dim.resolve(MARKER), lines.get(0) + "\nbundled " + BUNDLED_VERSION + "\n");
    }

    /** Installs an overlay pack: its files are copied in, moving aside any
     *  region/entities/poi file with the same name so the pack wins the collision. */
    private static void installOverlay(String bundle, Path dim) throws IOException {
        String base = "/data/pelvinor/planet_maps/" + bundle + "/";
        InputStream idx = MapImporter.class.getResourceAsStream(base + "index.txt");
        if (idx == null) return;
        List<String> lines = new String(idx.readAllBytes(), StandardCharsets.UTF_8)
                .lines().filter(l -> !l.isBlank()).toList();
        PelviNor.LOGGER.info("Installing the bundled {} build into {}", bundle, dim.getFileName());
        // A single backup folder is shared by the whole overlay run. It is created only when a
        // file is actually displaced.
        Path backup = dim.resolve(bundle + "_replaced_" + System.currentTimeMillis());
        for (String entry : lines.subList(1, lines.size())) {
            // Collisions are checked by bare file name across all three folders, so a region file
            // name also moves an entity file with the same name.
            String name = Path.of(entry).getFileName().toString();
            for (String folder : new String[]{"region", "entities", "poi"}) {
                Path old = dim.resolve(folder).resolve(name);
                if (Files.exists(old)) {              // keep the replaced file in the backup folder
                    Files.createDirectories(backup.resolve(folder));
                    Files.move(old, backup.resolve(folder).resolve(name));
                }
            }
            Path out = dim.resolve(entry);
            Files.createDirectories(out.getParent());
            try (InputStream in = MapImporter.class.getResourceAsStream(base + entry)) {
                if (in != null) Files.copy(in, out);
            }
        }
        Files.writeString(dim.resolve("starwars_overlay_" + bundle + ".txt"), lines.get(0) + "\n");
    }

    private static void copyTree(Path from, Path to) throws IOException {
        try (Stream<Path> files = Files.walk(from)) {
            for (Path p : files.toList()) {
                Path target = to.resolve(from.relativize(p).toString());
                if (Files.isDirectory(p)) Files.createDirectories(target);
                else Files.copy(p, target, StandardCopyOption.REPLACE_EXISTING);
            }
        }
    }

    /* -- region bounds for imported maps ---------------------------------- */

    private static final Map<String, int[]> BOUNDS = new ConcurrentHashMap<>();

    /** Region bounds (minX,minZ,maxX,maxZ) of an imported world; null if not imported. */
    public static int[] importedBounds(ServerLevel level) {
        BlockPos spawn = importedSpawn(level);
        if (spawn == null) return null;
        String planet = level.dimension().location().getPath();
        // The cache key includes the world path, so different saves in one session keep separate
        // bounds. Bounds are computed once and never refreshed.
        return BOUNDS.computeIfAbsent(level.getServer().getWorldPath(LevelResource.ROOT) + "|" + planet, k -> {
            int[] b = bundledBounds(planet);
            // A user map without bundled region data gets an 801-block square around its spawn.
            // For spawn 100,_,-50 that is -300,-450 to 500,350.
            return b != null ? b : new int[] {spawn.getX() - 400, spawn.getZ() - 400, spawn.getX() + 400, spawn.getZ() + 400};
        });
    }

    /** True if the world was installed from a bundled map, not a user drop-in. */
    public static boolean isBundled(ServerLevel level) {
        Path marker = DimensionType
                .getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT))
                .resolve(MARKER);
        // Any marker mentioning "bundled" counts as bundled, whatever its version.
        try { return Files.readString(marker).contains("bundled"); }
        catch (IOException e) { return false; }
    }

    /** True when a position sits within `margin` blocks of an imported map's area. */
    public static boolean insideImportedMap(ServerLevel level, BlockPos pos, int margin) {
        int[] b = importedBounds(level);
        // A negative margin shrinks the area. A null result means the level is outside every
        // imported map.
        return b != null && pos.getX() >= b[0] - margin && pos.getX() <= b[2] + margin
                && pos.getZ() >= b[1] - margin && pos.getZ() <= b[3] + margin;
    }

    private static int[] bundledBounds(String planet) {
        String base = "/data/pelvinor/planet_maps/" + planet + "/";
        try (InputStream idx = MapImporter.class.getResourceAsStream(base + "index.txt")) {
            if (idx == null) return null;
            int minX = Integer.MAX_VALUE, minZ = Integer.MAX_VALUE, maxX = Integer.MIN_VALUE, maxZ = Integer.MIN_VALUE;
            for (String line : new String(idx.readAllBytes(), StandardCharsets.UTF_8).lines().toList()) {
                if (!line.startsWith("region/")) continue;
                // Region files are named r.X.Z.mca, so parts[1] and parts[2] are the region
                // coordinates. Each region covers 512 blocks, so region -1 spans -512 to -1.
                String[] parts = Path.of(line).getFileName().toString().split("\\.");
                int rx = Integer.parseInt(parts[1]), rz = Integer.parseInt(parts[2]);
                minX = Math.min(minX, rx * 512); minZ = Math.min(minZ, rz * 512);
                maxX = Math.max(maxX, rx * 512 + 511); maxZ = Math.max(maxZ, rz * 512 + 511);
            }
            // An index with no region lines gives null. A malformed name throws and also yields
            // null.
            return minX == Integer.MAX_VALUE ? null : new int[] {minX, minZ, maxX, maxZ};
        } catch (Exception e) { return null; }
    }

    /** Spawn point of an installed map (read from its marker file), or null. */
    public static BlockPos importedSpawn(ServerLevel level) {
        Path dim = DimensionType
                .getStorageFolder(level.dimension(), level.getServer().getWorldPath(LevelResource.ROOT));
        Path marker = dim.resolve(MARKER);
        if (!Files.exists(marker)) return null;   // no map installed for this world
        try {
            // Only the first three whitespace-separated tokens are read, so the trailing "bundled
            // N" line is ignored.
            String[] s = Files.readString(marker).trim().split("\\s+");
            return new BlockPos(Integer.parseInt(s[0]), Integer.parseInt(s[1]), Integer.parseInt(s[2]));
        } catch (Exception ex) {
            return null;
        }
    }
}
