package com.pelvinor.world.structure;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.AtStEntity;
import com.pelvinor.entity.BattleDroidEntity;
import com.pelvinor.entity.DarthVaderBossEntity;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.R2D2Entity;
import com.pelvinor.entity.YodaEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Party;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.MapImporter;
import com.pelvinor.world.Nav;
import com.pelvinor.world.deathstar.DeathStar;

import java.util.HashSet;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

import net.minecraft.core.BlockPos;
import net.minecraft.network.chat.Component;
import net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket;
import net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.Mob;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.item.Items;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.level.storage.LevelResource;

/**
 * Generates the place you arrive on each world and the regional landmarks
 * around it. The arrival site is built once per dimension and remembered in
 * the dimension's StructureState; structures come with chests and NPCs.
 */
public class PlanetaryStructureGenerator {
    private static final Set<ResourceKey<Level>> GENERATED_DIMENSIONS = new HashSet<>();

    /** Returns where the player should arrive, building the arrival site and its extras on first use. */
    public static BlockPos checkAndGenerate(ServerLevel level, BlockPos spawnPos) {
        // The Death Star has its own arrival handling.
        if (level.dimension().equals(ModDimensions.DEATH_STAR)) return DeathStar.arrive(level);
        StructureState state = StructureState.get(level);
        // Imported maps take precedence over the procedural arrival site: the
        // player lands at the import's spawn point.
        var imported = MapImporter.importedSpawn(level);
        // This branch runs only until an arrival has been chosen. After that the stored arrival is
        // reused on every call.
        if (imported != null && state.arrival == null) {
            // Block coordinates shift right by 4 to give chunk coordinates, for example x = -17
            // gives chunk -2. Loading the chunk first makes the block reads below see the real
            // terrain.
            level.getChunk(imported.getX() >> 4, imported.getZ() >> 4); // load the chunk first
            // The import's own spawn is kept only when there are two air blocks over a non-air
            // floor. Otherwise the player is put on the column's surface.
            BlockPos land = level.getBlockState(imported).isAir()
                    && level.getBlockState(imported.above()).isAir()
                    && !level.getBlockState(imported.below()).isAir()
                    ? imported
                    : Build.surface(level, imported.getX(), imported.getZ());
            state.arrival = land;
            // Imported maps skip the procedural expansions.
            state.extra.putInt("Expansion", Expansions.VERSION);
            state.setDirty();
            // Add settlements to the imported terrain.
            Settlements.populate(level, land, level.dimension().location().getPath(), 12, level.random);
            if (!level.dimension().equals(ModDimensions.CORUSCANT)) // Coruscant gets no map residents.
                MapResidents.add(level, land);
        }
        // Build the Coruscant hub once on an imported Coruscant.
        if (imported != null && level.dimension().equals(ModDimensions.CORUSCANT)
                && !state.extra.getBoolean("CoruscantHub") && state.arrival != null) {
            try {
                state.arrival = CoruscantHub.build(level, state, state.arrival,
                        MapImporter.isBundled(level));
                Settlements.populate(level, state.arrival, "coruscant", 8, level.random);
            } catch (Exception e) {
                PelviNor.LOGGER.error("Coruscant hub build failed", e);
                // The flag is set only on failure here, so a hub that throws is not retried on
                // every arrival.
                state.extra.putBoolean("CoruscantHub", true);
            }
            // The arrival may have been moved by the hub build, so the state is saved either way.
            state.setDirty();
        }
        if (state.arrival == null) {
            // A hand-authored landing site replaces the procedural structure when one exists.
            BlockPos set = SetPieces.landingSite(level, spawnPos);
            // With no set piece, the structure is built at spawnPos and the arrival becomes the
            // top of that column. That places the player on the structure, not inside it.
            if (set == null) { generateForDimension(level, spawnPos); set = Build.surface(level, spawnPos.getX(), spawnPos.getZ()); }
            state.arrival = set;
            state.setDirty();
        }
        // Expansion stage below 7: build the missing expansions once around the arrival.
        if (state.extra.getInt("Expansion") < Expansions.VERSION) {
            // The current stage is passed in, so only the stages not yet built are added.
            try { com.pelvinor.world.structure.Expansions.build(level, state.arrival, state.extra.getInt("Expansion")); }
            catch (Exception e) { PelviNor.LOGGER.error("Planet expansion failed for {}", level.dimension().location(), e); }
            // Stage 7 is stored even when the build threw, so a failed expansion is never retried.
            state.extra.putInt("Expansion", Expansions.VERSION); state.setDirty();
        }
        String planet = level.dimension().location().getPath();
        // Tatooine: Jabba's palace is placed once, offset from the arrival.
        if (planet.equals("tatooine") && !state.extra.getBoolean("JabbaPalace")) {
            // The flag is saved before the attempt, so the palace is tried exactly once, whether
            // or not it succeeds.
            state.extra.putBoolean("JabbaPalace", true); state.setDirty();
            // The palace goes 110 blocks west and 90 south of the arrival.
            try { JabbaPalace.place(level, state.arrival.offset(-110, 0, 90)); }
            catch (Exception e) { PelviNor.LOGGER.error("Jabba's palace build failed", e); }
        }

        if ((planet.equals("tatooine") || planet.equals("naboo")) && !state.extra.getBoolean("DeathStar")) {
            // The "DeathStar" flag is only set here when the call throws. On success this call
            // repeats on every arrival unless something else sets the flag.
            try { DeathStarSite.place(level, state.arrival, new BlockPos(150, 140, -120)); }
            catch (Exception e) { PelviNor.LOGGER.error("Death Star build failed", e); state.extra.putBoolean("DeathStar", true); state.setDirty(); }
        }
        // This block is guarded by its own flag, set before the attempt, so the sphere is placed
        // at most once.
        if ((planet.equals("tatooine") || planet.equals("naboo")) && !state.extra.getBoolean("DeathStarClassic")) {
            // Once: clear the old hull from the sky if one was built, then place the sphere.
            state.extra.putBoolean("DeathStarClassic", true); state.setDirty();
            // The old hull was centred 150 east and 120 north of the arrival, the same offset the
            // sphere uses.
            BlockPos old = state.arrival.offset(150, 0, -120);
            try {
                if (state.extra.getBoolean("DeathStarHull"))
                    DeathStar.clearSky(level,
                            new BlockPos(old.getX(), level.getMaxBuildHeight() - 62, old.getZ()), 58);
                DeathStarSite.sphere(level, state.arrival.offset(150, 140, -120));
            } catch (Exception e) { PelviNor.LOGGER.error("Death Star build failed", e); }
        }
        // The result is always the stored arrival, not spawnPos, so repeat visits land at the same
        // place.
        return state.arrival;
    }

    public static void generateForDimension(ServerLevel level, BlockPos center) {
        ResourceKey<Level> dim = level.dimension();
        // Dimensions not listed get no structure. The caller still records an arrival, so this is
        // not retried.
        if (dim.equals(ModDimensions.MUSTAFAR)) generateFortressVader(level, center);
        else if (dim.equals(ModDimensions.DAGOBAH)) generateYodaSwampHut(level, center);
        else if (dim.equals(ModDimensions.TATOOINE)) generateSandcrawler(level, center);
        else if (dim.equals(ModDimensions.HOTH)) generateEchoBase(level, center);
        else if (dim.equals(ModDimensions.ENDOR)) generateEwokVillage(level, center);
        else if (dim.equals(ModDimensions.CORUSCANT)) generateJediTemple(level, center);
        else if (dim.equals(ModDimensions.KAMINO)) generateCloningPlatform(level, center);
        else if (dim.equals(ModDimensions.NABOO)) generateNabooPalace(level, center);
        else if (dim.equals(ModDimensions.KASHYYYK)) generateWookieeRefuge(level, center);
        else if (dim.equals(ModDimensions.JAKKU)) generateStarshipWreck(level, center);
        else if (dim.equals(ModDimensions.SPACE)) generateSpaceDock(level, center);
    }

    /**
     * Builds one landmark per 512-block region, at the region's centre, the
     * first time a player enters that region, and adds it to the compass of
     * every player who reaches it.
     */
    public static void checkRegionalLandmark(ServerLevel level, ServerPlayer player) {
        BlockPos p = player.blockPosition();
        // floorDiv rounds toward negative infinity, so regions stay 512 wide on both sides of
        // zero. For example, x = -1 gives gx = -1, not 0, and x = 511 gives gx = 0.
        int gx = Math.floorDiv(p.getX(), 512), gz = Math.floorDiv(p.getZ(), 512);
        // The multiplications bind tighter than the XORs, so this is seed ^ (gx * 341873128712) ^
        // (gz * 132897987541) ^ the dimension name's hash. The same region of the same world
        // always gets the same seed, so a rebuilt landmark picks the same layout.
        long h = level.getSeed() ^ gx * 341873128712L ^ gz * 132897987541L ^ level.dimension().location().hashCode();
        String key = level.getServer().getWorldPath(LevelResource.ROOT) + "|"
                + level.dimension().location() + ":" + gx + ":" + gz;
        boolean created;
        // add returns true only for the first caller with this key. The lock is needed because the
        // set is a plain HashSet. The set lives only in memory, so after a restart every region
        // counts as new again. The lodestone check below is what stops a second build in that
        // case.
        synchronized (GENERATED_REGIONS) { created = GENERATED_REGIONS.add(key); }
        // A region already claimed this session may have returned early, for example inside an
        // imported map. Then it has no SITES entry and nothing is added to the compass.
        if (!created) {
            // Every player who reaches an already-built site receives the same compass entry.
            Site known = SITES.get(key);
            if (known != null) Nav.discover(player, known.label(), known.pos());
            return;
        }
        // The centre of region gx is gx * 512 + 256. For example, gx = -1 gives -256 and gx = 0
        // gives 256.
        int x = gx * 512 + 256, z = gz * 512 + 256;
        // Imported maps are left untouched. (The region is still marked
        // generated above so the check costs nothing afterwards.)
        if (MapImporter.insideImportedMap(level, new BlockPos(x, 0, z), 96)) return;
        // Keep landmarks away from Coruscant's temple.
        if (level.dimension().equals(ModDimensions.CORUSCANT) && CoruscantHub.temple(level) != null
                && CoruscantHub.temple(level).distManhattan(new BlockPos(x, 0, z)) < 160) return;
        BlockPos surf = level.getHeightmapPos(Heightmap.Types.WORLD_SURFACE, new BlockPos(x, 0, z));
        // A heightmap at or near the bottom of the world means the column has no blocks at all, so
        // nothing is built.
        if (surf.getY() <= level.getMinBuildHeight() + 1) return; // no ground here
        // WORLD_SURFACE gives the first position above the highest non-air block. below(2) is
        // therefore the block just under the top block, so the marker is buried one block deep.
        BlockPos markerPos = surf.below(2);
        BlockState at = level.getBlockState(markerPos);
        // This check is what survives a restart: a region built in an earlier session is
        // recognised by its lodestone and only re-registered, not built again.
        if (at.is(Blocks.LODESTONE)) {
            SITES.put(key, new Site("Landmark", surf));
            Nav.discover(player, "Landmark", surf);
            return; // a lodestone marker means this region was built before
        }
        String placement = SetPieces.landmark(level, surf, RandomSource.create(h));
        // The marker is set after SetPieces.landmark runs, so the lodestone ends up in place even
        // if the set piece covered that spot.
        level.setBlock(markerPos, Blocks.LODESTONE.defaultBlockState(), 3); // marker for later checks
        SITES.put(key, new Site(placement, surf));
        Nav.discover(player, placement, surf);
        String planet = level.dimension().location().getPath();
        // Each party member gets both counters and their own save.
        Party.share(player, "landmark discovered", q -> {
            ForceData fd = ForceData.get(q);
            fd.recordStoryProgress("landmarks_discovered", 1);
            fd.recordStoryProgress("discover_" + planet, 1);
            fd.save(q);
        });
        player.connection.send(new ClientboundSetTitleTextPacket(
                Component.literal("\u00a76LANDMARK DISCOVERED")));
        player.connection.send(new ClientboundSetSubtitleTextPacket(
                Component.literal("\u00a7f"
                        + placement.toUpperCase(Locale.ROOT) + " \u00a77\u00b7 "
                        + (planet.equals("overworld") ? "HOMEWORLD" : planet.replace('_', ' ').toUpperCase(Locale.ROOT)))));
    }

    private static final Set<String> GENERATED_REGIONS = new HashSet<>();
    private record Site(String label, BlockPos pos) {}
    /** world|dimension:gx:gz → built site, so later arrivals get the same compass entry. */
    private static final Map<String, Site> SITES = new ConcurrentHashMap<>();

    /** Outpost: walled square with a barred band and a gate, a supply chest,
     *  and a few guards outside the gate. */
    private static void generateRegionalOutpost(ServerLevel level, BlockPos c) {
        ResourceKey<Level> dim = level.dimension();
        // Hoth uses ice, Mustafar blackstone and the forest worlds dark oak. Every other dimension
        // falls through to cut copper.
        BlockState floor = dim.equals(ModDimensions.HOTH) ? Blocks.PACKED_ICE.defaultBlockState()
                : dim.equals(ModDimensions.MUSTAFAR) ? Blocks.BLACKSTONE.defaultBlockState()
                : (dim.equals(ModDimensions.ENDOR) || dim.equals(ModDimensions.KASHYYYK) || dim.equals(ModDimensions.DAGOBAH))
                        ? Blocks.DARK_OAK_PLANKS.defaultBlockState()
                        : Blocks.CUT_COPPER.defaultBlockState();
        for (int x = -5; x <= 5; x++) for (int z = -5; z <= 5; z++) level.setBlock(c.offset(x, 0, z), floor, 3);
        // wall ring with a gate
        for (int x = -5; x <= 5; x++) for (int y = 1; y <= 4; y++) for (int z = -5; z <= 5; z++)
            if (Math.abs(x) == 5 || Math.abs(z) == 5) level.setBlock(c.offset(x, y, z),
                    y == 3 ? Blocks.IRON_BARS.defaultBlockState() : floor, 3);
        // This cuts a gate 3 wide and 3 high in the north wall (z = -5) after the walls are
        // placed, so it overwrites them.
        for (int x = -1; x <= 1; x++) for (int y = 1; y <= 3; y++) level.setBlock(c.offset(x, y, -5), Blocks.AIR.defaultBlockState(), 3);
        // supply chest
        BlockPos box = c.offset(3, 1, 3);
        level.setBlock(box, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(box) instanceof ChestBlockEntity chest) {
            // Durasteel count is 3 to 8. A kyber crystal is added one time in four.
            chest.setItem(0, new ItemStack(ModItems.DURASTEEL_INGOT.get(), 3 + level.random.nextInt(6)));
            chest.setItem(1, new ItemStack(ModItems.PLASTOID_SHEET.get(), 4));
            if (level.random.nextInt(4) == 0) chest.setItem(2, new ItemStack(ModItems.KYBER_CRYSTAL.get()));
        }
        // a few guards
        int n = 2 + level.random.nextInt(3);
        for (int i = 0; i < n; i++) {
            // Naboo, Kashyyyk and Kamino get battle droids. Everywhere else gets stormtroopers.
            Mob m = dim.equals(ModDimensions.NABOO) || dim.equals(ModDimensions.KASHYYYK)
                    || dim.equals(ModDimensions.KAMINO)
                            ? ModEntities.BATTLE_DROID.get().create(level)
                            : ModEntities.STORMTROOPER.get().create(level);
            // A failed create skips that guard but keeps the others.
            if (m == null) continue;
            // Guards stand in a line two blocks apart at z - 7, two blocks outside the gate wall.
            // For n = 4, the x offsets are -3, -1, 1 and 3.
            m.moveTo(c.getX() - 3 + i * 2, c.getY() + 1, c.getZ() - 7, 0, 0);
            level.addFreshEntity(m);
        }
    }

    /** Mustafar — FORTRESS VADER: blackstone foundation, twin obsidian towers
     *  with lava streams, a throne hall, a loot chest and Darth Vader. */
    public static void generateFortressVader(ServerLevel level, BlockPos center) {
        PelviNor.LOGGER.info("Generating Fortress Vader at {}", center);
        BlockState obsidian = Blocks.CRYING_OBSIDIAN.defaultBlockState();
        BlockState blackstone = Blocks.POLISHED_BLACKSTONE_BRICKS.defaultBlockState();
        BlockState magma = Blocks.MAGMA_BLOCK.defaultBlockState();
        BlockState lava = Blocks.LAVA.defaultBlockState();

        int baseY = center.getY();

        // Floor foundation (21x21 base, 4 blocks deep)
        for (int x = -10; x <= 10; x++) {
            for (int z = -10; z <= 10; z++) {
                for (int y = -3; y <= 0; y++) {
                    level.setBlock(center.offset(x, y, z), blackstone, 3);
                }
            }
        }

        // Twin tapering towers centred at x = -8 and x = +8
        for (int y = 1; y <= 24; y++) {
            // The radius shrinks by one every 6 levels: y 1-5 gives 4, y 6-11 gives 3, y 12-17
            // gives 2, and y 18-24 gives 1. The max keeps the top at 1 instead of 0.
            int radius = Math.max(1, 4 - (y / 6));
            for (int dx = -radius; dx <= radius; dx++) {
                for (int dz = -radius; dz <= radius; dz++) {
                    level.setBlock(center.offset(-8 + dx, y, dz), obsidian, 3);
                    level.setBlock(center.offset(8 + dx, y, dz), obsidian, 3);
                }
            }
        }

        // Lava streams running down tower faces
        for (int y = 20; y >= 1; y--) {
            // The streams run at z = 4. That is on the tower's outer face only while the radius is
            // 4 (y up to 5); above that they stand clear of the narrower tower.
            level.setBlock(center.offset(-8, y, 4), lava, 3);
            level.setBlock(center.offset(8, y, 4), lava, 3);
        }

        // Interior hall (13x13)
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                for (int y = 1; y <= 8; y++) {
                    if (Math.abs(x) == 6 || Math.abs(z) == 6 || y == 8) {
                        level.setBlock(center.offset(x, y, z), blackstone, 3);
                    } else {
                        level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // Throne pathway (red carpet over magma)
        for (int z = -5; z <= 4; z++) {
            // This runs after the hall, so the magma replaces the blackstone foundation under the
            // aisle.
            level.setBlock(center.offset(0, 0, z), magma, 3);
            level.setBlock(center.offset(0, 1, z), Blocks.RED_CARPET.defaultBlockState(), 3);
        }

        // Vader's Throne
        BlockPos thronePos = center.offset(0, 1, 4);
        // The throne sits at the aisle's last square, z = 4, and replaces the carpet there.
        level.setBlock(thronePos, Blocks.POLISHED_BLACKSTONE_STAIRS.defaultBlockState(), 3);
        level.setBlock(thronePos.above(), obsidian, 3);

        // Treasure chest
        BlockPos chestPos = center.offset(2, 1, 4);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.RED_LIGHTSABER.get()));
            chest.setItem(1, new ItemStack(ModItems.CROSSGUARD_RED_LIGHTSABER.get()));
            chest.setItem(2, new ItemStack(ModItems.KYBER_CRYSTAL.get(), 4));
            chest.setItem(3, new ItemStack(ModItems.DURASTEEL_INGOT.get(), 8));
            chest.setItem(4, new ItemStack(ModItems.THERMAL_DETONATOR.get(), 4));
        }

        // Spawn Darth Vader guardian
        DarthVaderBossEntity vader = ModEntities.DARTH_VADER.get().create(level);
        if (vader != null) {
            // Yaw 180 turns Vader to face the door at the negative-z end of the aisle.
            vader.moveTo(center.getX() + 0.5, baseY + 1.0, center.getZ() + 3.0, 180, 0);
            level.addFreshEntity(vader);
        }
    }

    /** Dagobah — YODA'S HUT: a hollow mud and root dome on a mud disc under a
     *  mangrove canopy, with a campfire, a loot chest and Yoda. */
    public static void generateYodaSwampHut(ServerLevel level, BlockPos center) {
        PelviNor.LOGGER.info("Generating Yoda's Hut at {}", center);
        BlockState mud = Blocks.MUD_BRICKS.defaultBlockState();
        BlockState roots = Blocks.MANGROVE_ROOTS.defaultBlockState();
        BlockState leaves = Blocks.MANGROVE_LEAVES.defaultBlockState();

        int baseY = center.getY();

        // Mud disc (radius 5)
        for (int x = -5; x <= 5; x++) {
            for (int z = -5; z <= 5; z++) {
                int distSq = x * x + z * z;
                if (distSq <= 25) {
                    level.setBlock(center.offset(x, 0, z), Blocks.MUD.defaultBlockState(), 3);
                }
            }
        }

        // Hollow dome of mud bricks topped with roots
        for (int x = -4; x <= 4; x++) {
            for (int z = -4; z <= 4; z++) {
                for (int y = 1; y <= 5; y++) {
                    // The vertical term is doubled, so the dome narrows quickly with height. At y
                    // = 1 the shell covers x²+z² from 10 to 18. At y = 3 it adds 8, so the shell
                    // is x²+z² from 2 to 10 and the hollow closes.
                    int distSq = x * x + z * z + (y - 1) * (y - 1) * 2; // Taper the roots
                    // The shell is mud up to y = 3 and roots above that.
                    if (distSq <= 18 && distSq >= 10) {
                        level.setBlock(center.offset(x, y, z), y > 3 ? roots : mud, 3);
                    } else if (distSq < 10 && y >= 1) {
                        // Hollow inside the dome
                        level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // Carve the doorway
        level.setBlock(center.offset(0, 1, -4), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(center.offset(0, 2, -4), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(center.offset(0, 1, -3), Blocks.AIR.defaultBlockState(), 3);
        level.setBlock(center.offset(0, 2, -3), Blocks.AIR.defaultBlockState(), 3);

        // Mangrove leaf canopy
        for (int x = -6; x <= 6; x++) {
            for (int z = -6; z <= 6; z++) {
                for (int y = 5; y <= 8; y++) {
                    // Each canopy block is placed with 65% chance, so no two huts get the same
                    // canopy.
                    if (level.random.nextFloat() < 0.65f) {
                        level.setBlock(center.offset(x, y, z), leaves, 3);
                    }
                }
            }
        }

        // Campfire and seating area
        level.setBlock(center.offset(0, 1, 0), Blocks.CAMPFIRE.defaultBlockState(), 3);
        level.setBlock(center.offset(-2, 1, 2), Blocks.MOSS_CARPET.defaultBlockState(), 3);

        // Lantern
        level.setBlock(center.offset(0, 4, 0), Blocks.LANTERN.defaultBlockState(), 3);

        // Treasure chest
        BlockPos chestPos = center.offset(2, 1, 2);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.GREEN_LIGHTSABER.get()));
            chest.setItem(1, new ItemStack(ModItems.KYBER_CRYSTAL.get(), 6));
            chest.setItem(2, new ItemStack(Items.GOLDEN_APPLE, 3));
            chest.setItem(3, new ItemStack(ModItems.QUEST_BOOK.get()));
        }

        // Spawn Yoda Mentor
        YodaEntity yoda = ModEntities.YODA.get().create(level);
        if (yoda != null) {
            yoda.moveTo(center.getX() - 1.5, baseY + 1.0, center.getZ() + 1.5, 45, 0);
            level.addFreshEntity(yoda);
        }
    }

    /** Tatooine — SANDCRAWLER: a hull on two tracks with a windshield, a rear
     *  bay door, a cargo chest, a workshop corner, R2-D2 and a battle droid. */
    public static void generateSandcrawler(ServerLevel level, BlockPos center) {
        PelviNor.LOGGER.info("Generating Sandcrawler at {}", center);
        BlockState brownHull = Blocks.BROWN_CONCRETE.defaultBlockState();
        BlockState rustTerracotta = Blocks.TERRACOTTA.defaultBlockState();
        BlockState durasteel = ModBlocks.DURASTEEL_BLOCK.get().defaultBlockState();
        BlockState track = Blocks.POLISHED_BLACKSTONE.defaultBlockState();

        int baseY = center.getY();

        // Tracks on both sides: x in {-5, -4, 4, 5}
        for (int z = -8; z <= 8; z++) {
            for (int y = 0; y <= 2; y++) {
                level.setBlock(center.offset(-5, y, z), track, 3);
                level.setBlock(center.offset(-4, y, z), track, 3);
                level.setBlock(center.offset(4, y, z), track, 3);
                level.setBlock(center.offset(5, y, z), track, 3);
            }
        }

        // Main hull (7x17)
        for (int x = -3; x <= 3; x++) {
            for (int z = -8; z <= 8; z++) {
                for (int y = 2; y <= 7; y++) {
                    // Every outer face is wall, including the floor at y = 2 and the roof at y =
                    // 7. Wall layers alternate: even y is brown concrete and odd y is terracotta.
                    boolean isWall = Math.abs(x) == 3 || z == -8 || z == 8 || y == 7 || y == 2;
                    if (isWall) {
                        level.setBlock(center.offset(x, y, z), (y % 2 == 0) ? brownHull : rustTerracotta, 3);
                    } else {
                        level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // Front windshield
        for (int x = -2; x <= 2; x++) {
            for (int y = 5; y <= 7; y++) {
                // The windshield is at z = 9, one block beyond the hull's front wall at z = 8. It
                // stands against the wall, not in it.
                level.setBlock(center.offset(x, y, 9), Blocks.ORANGE_STAINED_GLASS.defaultBlockState(), 3);
            }
        }

        // Loading ramp / rear bay door
        for (int x = -1; x <= 1; x++) {
            for (int y = 2; y <= 4; y++) {
                // The bay door is cut after the hull, so it opens the rear wall from the floor up
                // to y = 4.
                level.setBlock(center.offset(x, y, -8), Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // Treasure chest / Cargo
        BlockPos chestPos = center.offset(2, 3, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.PLASTOID_SHEET.get(), 12));
            chest.setItem(1, new ItemStack(ModItems.DURASTEEL_INGOT.get(), 6));
            chest.setItem(2, new ItemStack(ModItems.BLASTER_PISTOL.get()));
            chest.setItem(3, new ItemStack(ModItems.HYPERSPACE_BEACON.get()));
        }

        // Engineering bays
        level.setBlock(center.offset(-2, 3, 0), Blocks.ANVIL.defaultBlockState(), 3);
        level.setBlock(center.offset(-2, 3, 1), Blocks.BLAST_FURNACE.defaultBlockState(), 3);

        // Spawn R2-D2
        R2D2Entity r2 = ModEntities.R2D2.get().create(level);
        if (r2 != null) {
            // R2-D2 is placed at y + 3, on the hull floor (y = 2).
            r2.moveTo(center.getX() + 0.5, baseY + 3.0, center.getZ() + 2.0, 0, 0);
            level.addFreshEntity(r2);
        }

        // Spawn battle droid guard
        BattleDroidEntity droid = ModEntities.BATTLE_DROID.get().create(level);
        if (droid != null) {
            // The droid stands outside the rear door, facing away from the crawler.
            droid.moveTo(center.getX() + 0.5, baseY + 1.0, center.getZ() - 10.0, 180, 0);
            level.addFreshEntity(droid);
        }
    }

    /** Hoth — ECHO BASE: an ice hall with a snow roof, durasteel blast doors,
     *  a control mast, a gear chest and an AT-ST outside. */
    public static void generateEchoBase(ServerLevel level, BlockPos center) {
        PelviNor.LOGGER.info("Generating Echo Base at {}", center);
        BlockState snow = Blocks.SNOW_BLOCK.defaultBlockState();
        BlockState ice = Blocks.PACKED_ICE.defaultBlockState();
        BlockState durasteel = ModBlocks.DURASTEEL_BLOCK.get().defaultBlockState();

        int baseY = center.getY();

        // Ice hall (15x15)
        for (int x = -7; x <= 7; x++) {
            for (int z = -7; z <= 7; z++) {
                for (int y = 0; y <= 5; y++) {
                    // The floor (y = 0) and walls are ice. Only the roof at y = 5 is snow.
                    boolean isWall = Math.abs(x) == 7 || Math.abs(z) == 7 || y == 5 || y == 0;
                    if (isWall) {
                        level.setBlock(center.offset(x, y, z), y == 5 ? snow : ice, 3);
                    } else {
                        level.setBlock(center.offset(x, y, z), Blocks.AIR.defaultBlockState(), 3);
                    }
                }
            }
        }

        // Blast Doors
        for (int x = -2; x <= 2; x++) {
            for (int y = 1; y <= 3; y++) {
                // This replaces the south wall between x = -2 and 2 with a durasteel frame: posts
                // at x = ±2 and a lintel at y = 3, around a 3-wide, 2-high opening.
                level.setBlock(center.offset(x, y, -7), (Math.abs(x) == 2 || y == 3) ? durasteel : Blocks.AIR.defaultBlockState(), 3);
            }
        }

        // Control Tower
        for (int y = 6; y <= 10; y++) {
            level.setBlock(center.offset(0, y, 0), Blocks.IRON_BARS.defaultBlockState(), 3);
        }
        level.setBlock(center.offset(0, 11, 0), Blocks.SEA_LANTERN.defaultBlockState(), 3);

        // Treasure chest
        BlockPos chestPos = center.offset(4, 1, 4);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.BLASTER_RIFLE.get()));
            chest.setItem(1, new ItemStack(ModItems.HEAVY_BLASTER.get()));
            chest.setItem(2, new ItemStack(ModItems.CLONE_TROOPER_CHESTPLATE.get()));
            chest.setItem(3, new ItemStack(ModItems.CLONE_TROOPER_HELMET.get()));
            chest.setItem(4, new ItemStack(ModItems.THERMAL_DETONATOR.get(), 6));
        }

        // Spawn an AT-ST outside the base
        AtStEntity atSt = ModEntities.AT_ST.get().create(level);
        if (atSt != null) {
            atSt.moveTo(center.getX() + 10.0, baseY + 1.0, center.getZ() - 8.0, 220, 0);
            level.addFreshEntity(atSt);
        }
    }

    /** Endor — EWOK VILLAGE: three spruce trees with fenced platforms, hay huts
     *  and campfires, a bridge between the first two trees, and a loot chest
     *  on the first platform. */
    public static void generateEwokVillage(ServerLevel level, BlockPos center) {
        PelviNor.LOGGER.info("Generating Ewok Village at {}", center);
        BlockState wood = Blocks.SPRUCE_WOOD.defaultBlockState();
        BlockState leaves = Blocks.SPRUCE_LEAVES.defaultBlockState();
        BlockState planks = Blocks.SPRUCE_PLANKS.defaultBlockState();

        int baseY = center.getY();

        // Three platform-hosting pine trees (trunks and canopies)
        BlockPos[] trees = {
            center.offset(-6, 0, -4),
            center.offset(6, 0, -4),
            center.offset(0, 0, 8)
        };

        for (BlockPos tree : trees) {
            // Pine Trunks (2x2)
            for (int y = 0; y <= 16; y++) {
                // Each trunk is 2x2, covering the tree position and the +x and +z neighbours.
                level.setBlock(tree.offset(0, y, 0), wood, 3);
                level.setBlock(tree.offset(1, y, 0), wood, 3);
                level.setBlock(tree.offset(0, y, 1), wood, 3);
                level.setBlock(tree.offset(1, y, 1), wood, 3);
            }

            // Tree Canopy foliage
            for (int lx = -3; lx <= 4; lx++) {
                for (int lz = -3; lz <= 4; lz++) {
                    for (int ly = 14; ly <= 18; ly++) {
                        if (level.random.nextFloat() < 0.7f) {
                            level.setBlock(tree.offset(lx, ly, lz), leaves, 3);
                        }
                    }
                }
            }

            // Platform deck (6x6 spruce planks at y=10)
            for (int px = -2; px <= 3; px++) {
                // The deck spans -2 to 3 around the trunk's corner, so the 2x2 trunk sits in its
                // middle. The fence stands only on the deck's edge.
                for (int pz = -2; pz <= 3; pz++) {
                    level.setBlock(tree.offset(px, 10, pz), planks, 3);
                    if (px == -2 || px == 3 || pz == -2 || pz == 3) {
                        level.setBlock(tree.offset(px, 11, pz), Blocks.SPRUCE_FENCE.defaultBlockState(), 3);
                    }
                }
            }

            // Hut on platform
            level.setBlock(tree.offset(0, 11, -1), Blocks.HAY_BLOCK.defaultBlockState(), 3);
            level.setBlock(tree.offset(1, 11, -1), Blocks.HAY_BLOCK.defaultBlockState(), 3);
            level.setBlock(tree.offset(0, 12, -1), Blocks.HAY_BLOCK.defaultBlockState(), 3);

            // Ewok Campfire on platform
            level.setBlock(tree.offset(0, 11, 2), Blocks.CAMPFIRE.defaultBlockState(), 3);
        }

        // Rope bridge connecting tree 1 and tree 2 (x = -4 to 4 at y=10)
        for (int bx = -4; bx <= 4; bx++) {
            // The bridge spans x = -4 to 4 at deck height, joining the two northern platforms,
            // which reach x = -3 and x = 4. The fences stand one block to each side.
            level.setBlock(center.offset(bx, 10, -4), planks, 3);
            level.setBlock(center.offset(bx, 11, -4), Blocks.AIR.defaultBlockState(), 3);
            level.setBlock(center.offset(bx, 11, -3), Blocks.SPRUCE_FENCE.defaultBlockState(), 3);
            level.setBlock(center.offset(bx, 11, -5), Blocks.SPRUCE_FENCE.defaultBlockState(), 3);
        }

        // Treasure Chest on platform 1
        BlockPos chestPos = trees[0].offset(2, 11, 0);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.BLUE_LIGHTSABER.get()));
            chest.setItem(1, new ItemStack(ModItems.THERMAL_DETONATOR.get(), 4));
            chest.setItem(2, new ItemStack(Items.BOW));
            chest.setItem(3, new ItemStack(Items.ARROW, 32));
        }
    }

    /** Coruscant — JEDI TEMPLE: a quartz hall on a plaza with four striped
     *  spires, a carpeted aisle, Jedi NPCs and a Republic starfighter. */
    public static void generateJediTemple(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Generating Coruscant Jedi Temple at {}", c);
        BlockState stone = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        BlockState accent = Blocks.CUT_COPPER.defaultBlockState();
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++) level.setBlock(c.offset(x, 0, z), stone, 3);
        for (int x = -9; x <= 9; x++) for (int z = -9; z <= 9; z++) for (int y = 1; y <= 8; y++) {
            if (Math.abs(x) == 9 || Math.abs(z) == 9 || y == 8) level.setBlock(c.offset(x, y, z), stone, 3);
        }
        // Four striped spires
        for (int[] p : new int[][]{{-8,-8},{8,-8},{-8,8},{8,8}}) for (int y = 1; y <= 18; y++)
            level.setBlock(c.offset(p[0], y, p[1]), y % 5 == 0 ? accent : stone, 3);
        // Meditation aisle + enchanting table
        for (int z = -8; z <= 8; z++) level.setBlock(c.offset(0, 1, z), Blocks.LIGHT_BLUE_CARPET.defaultBlockState(), 3);
        // The table is placed after the aisle, so it replaces the centre carpet.
        level.setBlock(c.offset(0, 1, 0), Blocks.ENCHANTING_TABLE.defaultBlockState(), 3);
        // Guardian + the masters
        var jedi = ModEntities.JEDI_BOSS.get().create(level);
        if (jedi != null) { jedi.moveTo(c.getX() + 0.5, c.getY() + 1, c.getZ() + 4.5, 180, 0); level.addFreshEntity(jedi); }
        var obiWan = ModEntities.OBI_WAN.get().create(level);
        if (obiWan != null) { obiWan.moveTo(c.getX() - 4.5, c.getY() + 1, c.getZ(), 90, 0); level.addFreshEntity(obiWan); }
        var ahsoka = ModEntities.AHSOKA.get().create(level);
        if (ahsoka != null) { ahsoka.moveTo(c.getX() + 4.5, c.getY() + 1, c.getZ(), -90, 0); level.addFreshEntity(ahsoka); }
        var fighter = ModEntities.REPUBLIC_STARFIGHTER.get().create(level);
        if (fighter != null) { fighter.moveTo(c.getX() + 15, c.getY() + 1, c.getZ(), 90, 0); level.addFreshEntity(fighter); }
    }

    /** Kamino — TIPOCA CLONING PLATFORM: a round quartz platform with a
     *  glass-topped ring wall, a central iron column and a supply chest. */
    public static void generateCloningPlatform(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Generating Tipoca cloning platform at {}", c);
        BlockState hull = Blocks.SMOOTH_QUARTZ.defaultBlockState();
        BlockState glass = Blocks.LIGHT_BLUE_STAINED_GLASS.defaultBlockState();
        // Circular platform, 27 across
        for (int x = -13; x <= 13; x++) for (int z = -13; z <= 13; z++)
            if (x*x + z*z <= 169) level.setBlock(c.offset(x, 0, z), hull, 3);
        for (int x = -10; x <= 10; x++) for (int z = -10; z <= 10; z++) for (int y = 1; y <= 6; y++) {
            int r2 = x*x + z*z;
            // The wall is the ring with x²+z² from 81 to 110, roughly radius 9 to 10.5. It is
            // quartz for two levels, then glass up to y = 6.
            if (r2 >= 81 && r2 <= 110) level.setBlock(c.offset(x, y, z), y > 2 ? glass : hull, 3);
        }
        // Central iron column
        for (int y = 1; y <= 14; y++) level.setBlock(c.offset(0, y, 0), Blocks.IRON_BLOCK.defaultBlockState(), 3);
        BlockPos vault = c.offset(3, 1, 0);
        level.setBlock(vault, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(vault) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.CLONE_TROOPER_HELMET.get()));
            chest.setItem(1, new ItemStack(ModItems.PLASTOID_SHEET.get(), 16));
        }
    }

    /** Naboo — ROYAL SANCTUARY: a sandstone pavilion with a copper roof, a
     *  water channel down the middle and flowering azaleas. */
    public static void generateNabooPalace(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Generating Naboo royal sanctuary at {}", c);
        BlockState wall = Blocks.SANDSTONE.defaultBlockState();
        BlockState roof = Blocks.OXIDIZED_COPPER.defaultBlockState();
        // Pavilion floor and walls
        for (int x = -11; x <= 11; x++) for (int z = -8; z <= 8; z++) for (int y = 0; y <= 7; y++) {
            if (y == 0 || Math.abs(x) == 11 || Math.abs(z) == 8) level.setBlock(c.offset(x, y, z), wall, 3);
        }
        // Round copper roof
        for (int x = -11; x <= 11; x++) for (int z = -8; z <= 8; z++)
            if (x * x + z * z < 90) level.setBlock(c.offset(x, 8, z), roof, 3);
        // Water channel
        for (int z = -7; z <= 7; z++) level.setBlock(c.offset(0, 1, z), Blocks.WATER.defaultBlockState(), 3);
        level.setBlock(c.offset(-5, 1, 0), Blocks.FLOWERING_AZALEA.defaultBlockState(), 3);
        level.setBlock(c.offset(5, 1, 0), Blocks.FLOWERING_AZALEA.defaultBlockState(), 3);
    }

    /** Kashyyyk — WROSHYR REFUGE: a thick tree trunk with a round fenced
     *  platform halfway up and a leaf canopy above. */
    public static void generateWookieeRefuge(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Generating Kashyyyk wroshyr refuge at {}", c);
        BlockState trunk = Blocks.DARK_OAK_WOOD.defaultBlockState();
        BlockState deck = Blocks.DARK_OAK_PLANKS.defaultBlockState();
        // huge trunk
        for (int y = 0; y <= 28; y++) for (int x = -2; x <= 2; x++) for (int z = -2; z <= 2; z++)
            if (x*x + z*z <= 5) level.setBlock(c.offset(x, y, z), trunk, 3);
        // great treetop platform, 25 across
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++)
            if (x*x + z*z <= 144) level.setBlock(c.offset(x, 15, z), deck, 3);
        // The fence ring (x²+z² over 110, up to 160) overlaps the deck edge (up to 144). Any fence
        // points outside the deck stand on nothing.
        for (int x = -12; x <= 12; x++) for (int z = -12; z <= 12; z++)
            if (x*x + z*z > 110 && x*x + z*z <= 160) level.setBlock(c.offset(x, 16, z), Blocks.DARK_OAK_FENCE.defaultBlockState(), 3);
        // leaf canopy overhead
        for (int x = -8; x <= 8; x++) for (int z = -8; z <= 8; z++)
            if (level.random.nextFloat() < 0.45f) level.setBlock(c.offset(x, 25, z), Blocks.JUNGLE_LEAVES.defaultBlockState(), 3);
    }

    /** Jakku — STARSHIP WRECK: a hull section tapering towards both ends, a
     *  cleared lane along its floor and a salvage chest. */
    public static void generateStarshipWreck(ServerLevel level, BlockPos c) {
        PelviNor.LOGGER.info("Generating Jakku starship wreck at {}", c);
        BlockState hull = Blocks.IRON_BLOCK.defaultBlockState();
        BlockState rust = Blocks.EXPOSED_COPPER.defaultBlockState();
        // hull section along Z, narrowing towards both ends
        for (int z = -18; z <= 18; z++) {
            // The half-width shrinks by one every 4 blocks from the middle: z = 0 gives 7, |z| = 4
            // gives 6, and |z| = 18 gives 3. The max of 2 is never reached within ±18.
            int w = Math.max(2, 7 - Math.abs(z) / 4);
            for (int x = -w; x <= w; x++) for (int y = 0; y <= w; y++) {
                if (Math.abs(x) == w || y == 0 || y == w)
                    level.setBlock(c.offset(x, y, z), ((x + z) % 3 == 0) ? rust : hull, 3);
            }
        }
        // clear a lane down the floor
        for (int z = -15; z <= 12; z++) for (int x = -2; x <= 2; x++) level.setBlock(c.offset(x, 1, z), Blocks.AIR.defaultBlockState(), 3);
        BlockPos chestPos = c.offset(0, 1, 10);
        level.setBlock(chestPos, Blocks.CHEST.defaultBlockState(), 3);
        if (level.getBlockEntity(chestPos) instanceof ChestBlockEntity chest) {
            chest.setItem(0, new ItemStack(ModItems.DURASTEEL_INGOT.get(), 12));
            chest.setItem(1, new ItemStack(ModItems.HYPERSPACE_BEACON.get()));
        }
    }

    /** Space — a docking deck with a red border, a light column and a
     *  Republic starfighter. */
    public static void generateSpaceDock(ServerLevel level, BlockPos c) {
        BlockState hull = Blocks.IRON_BLOCK.defaultBlockState();
        for (int x = -14; x <= 14; x++) for (int z = -8; z <= 8; z++) {
            // The border ring (|x| = 14 or |z| = 8) is red concrete. The rest of the deck is iron.
            level.setBlock(c.offset(x, 0, z), (Math.abs(x) == 14 || Math.abs(z) == 8) ? Blocks.RED_CONCRETE.defaultBlockState() : hull, 3);
        }
        for (int y = 1; y <= 8; y++) level.setBlock(c.offset(0, y, 0), Blocks.SEA_LANTERN.defaultBlockState(), 3);
        var fighter = ModEntities.REPUBLIC_STARFIGHTER.get().create(level);
        if (fighter != null) { fighter.moveTo(c.getX() + 6, c.getY() + 1, c.getZ(), 90, 0); level.addFreshEntity(fighter); }
    }
}
