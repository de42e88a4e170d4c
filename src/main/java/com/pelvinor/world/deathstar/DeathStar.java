/*
 * Brings players onto a space station by three routes and runs what happens once they are aboard.
 * A server-side player tick handler runs every fifth player tick. In the space dimension it
 * measures distance to the hull and beam; inside the station dimension it handles falls, leaving
 * through the hangar mouth and trooper top-ups; on flagged planets it watches for players nearing
 * a point above the arrival spot. Every route ends in board, which calls arrive to build the
 * interior and garrison it before teleporting the player. Garrison progress, the terminal position
 * and the exhaust port live in the StructureState extra tag, which arrive, regarrison and
 * exhaustPort all read and write.
 */
package com.pelvinor.world.deathstar;

import com.pelvinor.PelviNor;
import com.pelvinor.entity.ModEntities;
import com.pelvinor.entity.StarshipEntity;
import com.pelvinor.force.ForceData;
import com.pelvinor.quest.Party;
import com.pelvinor.registry.ModBlocks;
import com.pelvinor.registry.ModDimensions;
import com.pelvinor.registry.ModItems;
import com.pelvinor.world.dimension.PlanetTeleporter;
import com.pelvinor.world.structure.StructureState;

import java.util.Set;

import net.minecraft.core.BlockPos;
import net.minecraft.core.Direction;
import net.minecraft.core.particles.ParticleTypes;
import net.minecraft.nbt.NbtUtils;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.server.level.ServerPlayer;
import net.minecraft.sounds.SoundEvents;
import net.minecraft.sounds.SoundSource;
import net.minecraft.tags.BlockTags;
import net.minecraft.util.RandomSource;
import net.minecraft.world.entity.EntityType;
import net.minecraft.world.entity.MobSpawnType;
import net.minecraft.world.item.ItemStack;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.ChestBlock;
import net.minecraft.world.level.block.entity.ChestBlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.Vec3;
import net.neoforged.bus.api.SubscribeEvent;
import net.neoforged.fml.common.EventBusSubscriber;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

/**
 * The Death Star: a hull in space with a tractor beam that pulls players aboard, the walkable
 * interior dimension with its garrison, and the pads on planets that board it directly.
 */
@EventBusSubscriber(modid = "pelvinor")
public final class DeathStar {
    private DeathStar() {}

    /** Station centre and radius in the space dimension. */
    public static final Vec3 HULL = new Vec3(-1016, 127, 8);
    /**
     * Used only by exhaustPort, to bound its scan along z and to place the fallback port on the
     * rim.
     */
    public static final double HULL_R = 106;
    /** The tractor beam point, east of the hull; flying into it boards the station. */
    public static final Vec3 BEAM = HULL.add(122, 0, 0);

    public static final BlockPos HANGAR = new BlockPos(660, 25, 575);  // arrival point in the hangar
    public static final BlockPos DETENTION_CELL = Interior.CELL_2187;
    public static final BlockPos CHUTE = new BlockPos(818, 23, 383);   // the refuse chute
    public static final BlockPos TRACTOR_COUPLING = Interior.COUPLING_A;
    public static final BlockPos HANGAR_HALL = new BlockPos(634, 44, 445);
    public static final BlockPos MAIN_HALL = new BlockPos(-62, 122, 2151);
    /**
     * Anchors that populate spreads its guards and chests around, using floor within each call's
     * radius.
     */
    static final BlockPos DETENTION = new BlockPos(-50, 122, 2174);
    static final BlockPos LEVEL_127 = new BlockPos(69, 121, 2120);
    static final BlockPos VAULT = new BlockPos(69, 121, 2078);
    static final BlockPos THRONE = new BlockPos(-1367, 114, -297);

    // A piloted ship inside this box has flown out of the hangar mouth and leaves the station.
    private static final AABB HANGAR_MOUTH = new AABB(540, 10, 300, 720, 100, 496);

    /**
     * Compared with the stored DeathStarPopulated value, and populate runs while the stored value
     * is lower. Raising this makes the next arrival garrison the station again.
     */
    private static final int POPULATION_VERSION = 1;

    public static boolean inside(ServerPlayer p) {
        return p.level().dimension().equals(ModDimensions.DEATH_STAR);
    }

    /** Pull the player into the hangar, with the tractor beam title for the party around them. */
    public static void board(ServerPlayer p) {
        // getLevel gives null when the station dimension is absent, and then nothing happens: no
        // teleport and no titles.
        ServerLevel ds = p.server.getLevel(ModDimensions.DEATH_STAR);
        if (ds == null) return;
        // Runs before the teleport so the interior exists and is garrisoned before the player
        // lands.
        arrive(ds);
        PlanetTeleporter.travelTo(p, ModDimensions.DEATH_STAR, Vec3.atBottomCenterOf(HANGAR));
        // Only p is moved; the titles and the alarm go to each player that Party.around returns.
        for (ServerPlayer o : Party.around(p)) {
            o.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§cTRACTOR BEAM")));
            o.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§7We're caught... it's pulling us in")));
        }
        for (ServerPlayer o : Party.around(p)) ImperialAlarm.cover(o);
        p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                "§8[Death Star] §7The §fblast door in the hangar's east wall§7 leads into the "
                        + "station; turbolift pads take you between levels. §fFly out of the hangar mouth§7 (north) to escape, or jump to hyperspace."));
    }

    /** Garrison the Death Star again and return how many tagged station entities are alive. */
    public static int regarrison(ServerLevel ds) {
        // Resetting the counter to 0 makes arrive run populate again. Earlier entities are not
        // removed, so the returned count includes them. Entity queries only see loaded chunks, so
        // unloaded parts of the box are not counted.
        StructureState st = StructureState.get(ds);
        st.extra.putInt("DeathStarPopulated", 0);
        st.setDirty();
        arrive(ds);
        return ds.getEntitiesOfClass(net.minecraft.world.entity.Entity.class,
                new AABB(-3000, -64, -3000, 3000, 400, 3000),
                en -> en.isAlive() && en.getTags().contains("swm_deathstar")).size();
    }

    /** Make sure the interior exists, garrison it once, and hand back the hangar arrival point. */
    public static BlockPos arrive(ServerLevel ds) {
        StructureState st = StructureState.get(ds);
        Interior.ensure(ds);
        // The flag is stored before populate runs, so a populate that throws is logged and not
        // retried on later arrivals.
        if (st.extra.getInt("DeathStarPopulated") < POPULATION_VERSION) {
            st.extra.putInt("DeathStarPopulated", POPULATION_VERSION);
            st.arrival = HANGAR;
            st.setDirty();
            try { populate(ds); } catch (Exception e) { PelviNor.LOGGER.error("Death Star garrison failed", e); }
        }
        // Runs on every arrival, in its own try, so a prisoner failure neither blocks the garrison
        // nor the returned hangar point.
        try { Prisoners.ensure(ds); } catch (Exception e) { PelviNor.LOGGER.error("Death Star prisoners failed", e); }
        return HANGAR;
    }

    /** Every 5 ticks: beam checks in space, station checks aboard, pad checks on planets. */
    @SubscribeEvent
    public static void tick(PlayerTickEvent.Post e) {
        // The planet branch also needs tickCount divisible by 10, so it runs every other pass;
        // tickCount 15 passes the first check but skips the planet check.
        if (!(e.getEntity() instanceof ServerPlayer p) || p.isSpectator() || p.tickCount % 5 != 0) return;
        ServerLevel level = p.serverLevel();
        if (level.dimension().equals(ModDimensions.SPACE)) spaceTick(p, level);
        else if (level.dimension().equals(ModDimensions.DEATH_STAR)) insideTick(p, level);
        else if (p.tickCount % 10 == 0 && padSendsHere(level)) skyTick(p, level);
    }

    /** On a planet with the classic setup: coming close to the spot above the arrival boards the station. */
    private static void skyTick(ServerPlayer p, ServerLevel level) {
        StructureState st = StructureState.get(level);
        if (st.arrival == null || !st.extra.getBoolean("DeathStarClassic")) return;
        // The trigger point is 150 east, 140 up and 120 north of the arrival spot. The squared
        // comparison means within 62 blocks, since 62 × 62 = 3844.
        BlockPos c = st.arrival.offset(150, 140, -120);
        if (p.position().distanceToSqr(Vec3.atCenterOf(c)) > 62 * 62) return;
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1F, 1.4F);
        board(p);
    }

    private static void spaceTick(ServerPlayer p, ServerLevel level) {
        // Players farther than 700 blocks from the hull get no effects, no sighting and no beam
        // check.
        double d = p.position().distanceTo(HULL);
        if (d > 700) return;
        // The tick handler only runs on multiples of 5, so this fires once in every four calls.
        if (p.tickCount % 20 == 0) beamFx(level);
        ForceData fd = ForceData.get(p);
        // Progress is recorded and saved before the titles are sent, so each player sees the
        // sighting once.
        if (fd.getStoryProgress("deathstar_sighted") == 0) {
            fd.recordStoryProgress("deathstar_sighted", 1);
            fd.save(p);
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§7That's no moon...")));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§8It's a space station")));
            p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§8[Death Star] §7A tractor beam glows on the equator's east face. Fly into it to be pulled aboard."));
        }
        // Within 18 blocks of the beam point, the player is boarded through board.
        if (p.position().distanceTo(BEAM) < 18) board(p);
    }

    /** Particle line from the beam point to the hull surface, plus a glow at the beam point. */
    private static void beamFx(ServerLevel level) {
        // Fifteen points run from the beam point to 104 blocks east of the hull centre, 18 blocks
        // apart in all, so each step is 18/14 ≈ 1.29 blocks.
        for (int i = 0; i <= 14; i++) {
            Vec3 q = BEAM.lerp(HULL.add(104, 0, 0), i / 14.0);
            level.sendParticles(ParticleTypes.END_ROD, q.x, q.y, q.z, 3, 2.5, 2.5, 2.5, 0.01);
        }
        level.sendParticles(ParticleTypes.GLOW, BEAM.x, BEAM.y, BEAM.z, 30, 6.0, 6.0, 6.0, 0.02);
    }

    private static void insideTick(ServerPlayer p, ServerLevel level) {
        ForceData fd = ForceData.get(p);
        if (fd.getStoryProgress("deathstar_boarded") == 0) {
            // The callback records and saves boarded progress for each player Party.share hands
            // it, skipping those already marked.
            Party.share(p, "boarded the Death Star", o -> {
                ForceData od = ForceData.get(o);
                if (od.getStoryProgress("deathstar_boarded") == 0) od.recordStoryProgress("deathstar_boarded", 1);
                od.save(o);
            });
            p.sendSystemMessage(net.minecraft.network.chat.Component.literal(
                    "§8This Death Star interior is a map compilation (\"Death Star Map\": exterior MapAuthorA, vehicles MapAuthorB); the hull in space is by MapAuthorC \u2014 mapauthorc.example/map/death-star/"));
        }
        // fell out of the station: back to the hangar
        if (p.getY() < -20) {
            // The hangar column centre is used with the player's yaw. Resetting fallDistance stops
            // the drop from dealing fall damage, and the return skips the ship and garrison checks
            // for this tick.
            p.teleportTo(level, HANGAR.getX() + 0.5, HANGAR.getY(), HANGAR.getZ() + 0.5, Set.of(), p.getYRot(), 0F);
            p.fallDistance = 0F;
            p.displayClientMessage(net.minecraft.network.chat.Component.literal(
                    "§7A maintenance droid hauls you back into the hangar."), true);
            return;
        }
        // Only the piloting rider counts, and only when the ship's position lies in HANGAR_MOUTH.
        if (p.getVehicle() instanceof StarshipEntity ship && ship.isPilot(p) && HANGAR_MOUTH.contains(ship.position())) {
            // Landing 40 blocks east of the beam point is outside the 18-block boarding radius, so
            // spaceTick does not pull the pilot straight back aboard.
            PlanetTeleporter.travelTo(p, ModDimensions.SPACE, BEAM.add(40, 0, 0));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetTitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§bCLEAR OF THE STATION")));
            p.connection.send(new net.minecraft.network.protocol.game.ClientboundSetSubtitleTextPacket(
                    net.minecraft.network.chat.Component.literal("§7Punch it before the TIEs scramble")));
        }
        // 1200 is a multiple of 5, so this is reached once every 1200 ticks, one minute at 20
        // ticks per second.
        if (p.tickCount % 1200 == 0) garrison(p, level);
    }

    /** The exhaust port on the hull: placed once and remembered in the structure state. */
    public static BlockPos exhaustPort(ServerLevel space) {
        StructureState st = StructureState.get(space);
        // A stored port is returned as is. A tag that cannot be read as a position gives null.
        if (st.extra.contains("DeathStarPort")) return NbtUtils.readBlockPos(st.extra, "DeathStarPort").orElse(null);
        BlockPos port = null;
        // first non-air block scanning from beyond the rim towards the centre
        for (int z = (int) (HULL.z + HULL_R + 12); z > HULL.z; z--) {
            BlockPos q = new BlockPos((int) HULL.x, (int) HULL.y - 1, z);
            // Loading the chunk first makes getBlockState read the real block, not air from an
            // unloaded chunk.
            space.getChunk(q.getX() >> 4, q.getZ() >> 4);
            if (!space.getBlockState(q).isAir()) { port = q; break; }
        }
        // With no hull block found, the port goes at the rim, (−1016, 126, 114).
        if (port == null) port = BlockPos.containing(HULL.add(0, -1, HULL_R));
        // The port is a 2×2 square in the x–y plane, placed with flag 3 so neighbours update and
        // clients receive it.
        for (int x = 0; x <= 1; x++)
            for (int y = 0; y <= 1; y++)
                space.setBlock(port.offset(x, y, 0), ModBlocks.EXHAUST_PORT.get().defaultBlockState(), 3);
        st.extra.put("DeathStarPort", NbtUtils.writeBlockPos(port));
        st.setDirty();
        return port;
    }

    // ---- Garrison ----

    private static void populate(ServerLevel l) {
        // The fixed seed makes the random spot choices repeat for the same blocks.
        RandomSource r = RandomSource.create(42);
        PelviNor.LOGGER.info("Garrisoning the Death Star");
        // Parked ships in the hangar: the Falcon, TIE fighters and interceptors
        parkShip(l, ModEntities.FALCON.get(), new Vec3(620, 24.1, 672), 0);
        // Five fighters sit 13 blocks apart along x, from 582 to 634.
        for (int k = 0; k < 5; k++)
            parkShip(l, ModEntities.TIE_FIGHTER.get(), new Vec3(582 + k * 13, 24.1, 616), 180);
        parkShip(l, ModEntities.TIE_INTERCEPTOR.get(), new Vec3(655, 24.1, 530), 180);
        parkShip(l, ModEntities.TIE_INTERCEPTOR.get(), new Vec3(675, 24.1, 530), 180);

        for (int k = 0; k < 6; k++) guard(l, ModEntities.STORMTROOPER.get(), HANGAR, 18, r);
        for (int k = 0; k < 3; k++) guard(l, ModEntities.STORMTROOPER.get(), HANGAR_HALL, 8, r);
        for (int k = 0; k < 4; k++) guard(l, ModEntities.STORMTROOPER.get(), MAIN_HALL, 10, r);
        for (int k = 0; k < 3; k++) guard(l, ModEntities.STORMTROOPER.get(), LEVEL_127, 10, r);
        for (int k = 0; k < 2; k++) guard(l, ModEntities.STORMTROOPER.get(), DETENTION, 8, r);

        // Throne room: Palpatine and his guards
        guard(l, ModEntities.PALPATINE.get(), THRONE, 4, r);
        for (int k = 0; k < 2; k++) guard(l, ModEntities.STORMTROOPER.get(), THRONE, 8, r);

        // Vault: the Imperial terminal with a loot chest beside it
        BlockPos term = floor(l, VAULT, 8, r);
        if (term != null) {
            l.setBlock(term, ModBlocks.IMPERIAL_TERMINAL.get().defaultBlockState(), 3);
            StructureState st = StructureState.get(l);
            st.extra.put("Terminal", NbtUtils.writeBlockPos(term));
            st.setDirty();
            // loot nearby
            BlockPos box = floor(l, term, 5, r);
            if (box != null) chest(l, box,
                    new ItemStack(ModItems.CREDIT_CASE.get(), 2),
                    new ItemStack(ModItems.KYBER_CRYSTAL.get(), 2),
                    new ItemStack(ModItems.THERMAL_DETONATOR.get(), 3));
        }
        for (int k = 0; k < 2; k++) guard(l, ModEntities.STORMTROOPER.get(), VAULT, 10, r);
        // The armory chest goes within 12 blocks of the main hall. Items fill slots 0, 3, 6 and 9.
        BlockPos armory = floor(l, MAIN_HALL, 12, r);
        if (armory != null) chest(l, armory,
                new ItemStack(ModItems.BLASTER_RIFLE.get()),
                new ItemStack(ModItems.STORMTROOPER_HELMET.get()),
                new ItemStack(ModItems.STORMTROOPER_CHESTPLATE.get()),
                new ItemStack(ModItems.BACTA_PATCH.get(), 3));

    }

    static void parkShip(ServerLevel l, EntityType<? extends StarshipEntity> type, Vec3 at, float yaw) {
        // Loads the target chunk so the collision checks below see real blocks.
        l.getChunk(BlockPos.containing(at));
        StarshipEntity s = type.create(l);
        if (s == null) return;
        // find a free spot near the target (multiple copies of a type land side by side)
        Vec3 spot = null;
        for (int t = 0; t < 40 && spot == null; t++) {
            // x offsets run −6 to 6 in steps of 2, z offsets −3, 0, 3, and y rises by 1 from t =
            // 20. The target itself is tried at t = 10, after ten offset spots, and the first box
            // that noCollision accepts wins.
            Vec3 q = at.add((t % 7 - 3) * 2.0, t / 20, (t / 7 % 3 - 1) * 3.0);
            if (l.noCollision(s, type.getDimensions().makeBoundingBox(q))) spot = q;
        }
        if (spot == null) { PelviNor.LOGGER.warn("No room to park a {} at {}", type, at); return; }
        s.moveTo(spot.x, spot.y, spot.z, yaw, 0);
        s.setPersistenceRequired();
        // Tagged like the guards so regarrison counts parked ships too.
        s.park();
        s.addTag("swm_deathstar");
        l.addFreshEntity(s);
    }

    static net.minecraft.world.entity.Mob guard(ServerLevel l, EntityType<? extends net.minecraft.world.entity.Mob> type,
                        BlockPos near, int radius, RandomSource r) {
        // Returns null when floor finds no spot or the type cannot be created. The mob stands at
        // the block centre with a random yaw.
        BlockPos at = floor(l, near, radius, r);
        if (at == null) return null;
        net.minecraft.world.entity.Mob m = type.create(l);
        if (m == null) return null;
        m.moveTo(at.getX() + 0.5, at.getY(), at.getZ() + 0.5, r.nextFloat() * 360, 0);
        m.finalizeSpawn(l, l.getCurrentDifficultyAt(at), MobSpawnType.STRUCTURE, null);
        m.setPersistenceRequired();
        // The tag is what regarrison and garrison count by.
        m.addTag("swm_deathstar");
        l.addFreshEntity(m);
        return m;
    }

    /** A standable spot near the point: solid or carpeted floor, clear above, no fluid, chest or terminal. */
    static BlockPos floor(ServerLevel l, BlockPos near, int radius, RandomSource r) {
        // Loads the 3×3 chunks around the centre before sampling.
        for (int dx = -1; dx <= 1; dx++)
            for (int dz = -1; dz <= 1; dz++)
                l.getChunk((near.getX() >> 4) + dx, (near.getZ() >> 4) + dz);
        for (int t = 0; t < 300; t++) {
            // A radius of 0 or less is treated as 1. With radius 8, x and z offsets are
            // nextInt(17) − 8, so −8 to 8, and y is always −4 to 4.
            int rr = Math.max(1, radius);
            BlockPos p = near.offset(r.nextInt(2 * rr + 1) - rr, r.nextInt(9) - 4, r.nextInt(2 * rr + 1) - rr);
            if (standable(l, p)) return p;
        }
        // After 300 failed samples only the centre itself is tried, and null comes back when it
        // fails too.
        return standable(l, near) ? near : null;
    }

    private static boolean standable(ServerLevel l, BlockPos p) {
        BlockState below = l.getBlockState(p.below());
        // a carpet counts as floor, and a carpet in the spot itself does not block it
        boolean carpet = l.getBlockState(p).is(BlockTags.WOOL_CARPETS);
        boolean floor = carpet || below.is(BlockTags.WOOL_CARPETS)
                || below.isFaceSturdy(l, p.below(), Direction.UP);
        // Rejects fluid in the floor or the spot, any collision at head height and an existing
        // chest or terminal in the spot, so repeated placements do not stack on each other.
        return floor && below.getFluidState().isEmpty()
                && (carpet || l.getBlockState(p).getCollisionShape(l, p).isEmpty())
                && l.getBlockState(p.above()).getCollisionShape(l, p.above()).isEmpty()
                && l.getBlockState(p).getFluidState().isEmpty()
                && !l.getBlockState(p).is(Blocks.CHEST)
                && !l.getBlockState(p).is(ModBlocks.IMPERIAL_TERMINAL.get());
    }

    private static void chest(ServerLevel l, BlockPos at, ItemStack... items) {
        // Flag 3 updates neighbours and sends the block to clients. If no chest block entity
        // results, the chest stays empty.
        l.setBlock(at, Blocks.CHEST.defaultBlockState().setValue(ChestBlock.FACING, Direction.NORTH), 3);
        if (!(l.getBlockEntity(at) instanceof ChestBlockEntity c)) return;
        // Items go three slots apart, so up to nine fit in the 27 slots; populate passes three or
        // four.
        for (int i = 0; i < items.length; i++) c.setItem(i * 3, items[i]);
    }

    // ---- Ongoing garrison: tops up troopers near the player ----

    private static void garrison(ServerPlayer p, ServerLevel l) {
        if (p.isCreative()) return; // creative players are left alone
        // Counts only tagged entities that are Monster instances within 40 blocks of the player's
        // box.
        int near = l.getEntitiesOfClass(net.minecraft.world.entity.monster.Monster.class,
                p.getBoundingBox().inflate(40), m -> m.getTags().contains("swm_deathstar")).size();
        RandomSource r = l.random;
        // Spawns up to 4 minus the count. A failed attempt is not retried, so with 1 nearby at
        // most 3 appear and possibly fewer.
        for (int k = near; k < 4; k++) {
            BlockPos at = floor(l, p.blockPosition(), 26, r);
            // 196 is 14², so spots within 14 blocks of the player are skipped.
            if (at == null || at.distSqr(p.blockPosition()) <= 196) continue; // not on top of them
            // Values 6 to 9 each pick a special trooper, one in ten each; 0 to 5 give a plain
            // stormtrooper, six in ten.
            EntityType<? extends net.minecraft.world.entity.Mob> t = switch (r.nextInt(10)) {
                case 6 -> ModEntities.DEATH_TROOPER.get();
                case 7 -> ModEntities.INCINERATOR_TROOPER.get();
                case 8 -> ModEntities.PURGE_TROOPER.get();
                case 9 -> ModEntities.TROOPER_COMMANDER.get();
                default -> ModEntities.STORMTROOPER.get();
            };
            // Radius 1 lets guard sample again within one block and four levels of the chosen
            // spot.
            guard(l, t, at, 1, r);
        }
    }

    /** Clears every non-air block in a cube of half-size {@code r} around the centre. */
    public static void clearSky(ServerLevel planet, BlockPos center, int r) {
        // The cube has side 2r + 1, so r = 10 visits 21³ = 9261 positions, loading each column's
        // chunk first.
        for (int x = -r; x <= r; x++)
            for (int z = -r; z <= r; z++) {
                planet.getChunk((center.getX() + x) >> 4, (center.getZ() + z) >> 4);
                for (int y = -r; y <= r; y++) {
                    BlockPos q = center.offset(x, y, z);
                    // Positions at or above the build limit are skipped. Flag 18 sends the change
                    // to clients without notifying neighbour blocks.
                    if (q.getY() < planet.getMaxBuildHeight() && !planet.getBlockState(q).isAir())
                        planet.setBlock(q, Blocks.AIR.defaultBlockState(), 18);
                }
            }
    }

    /** Whether a pad on this planet boards the Death Star: Tatooine or Naboo with the station flag set. */
    public static boolean padSendsHere(ServerLevel level) {
        // getBoolean gives false when the DeathStar flag is absent, so only flagged Tatooine or
        // Naboo levels qualify.
        return (level.dimension().equals(ModDimensions.TATOOINE) || level.dimension().equals(ModDimensions.NABOO))
                && StructureState.get(level).extra.getBoolean("DeathStar");
    }

    /** Stepping on a pad from a planet: sound and particles, then boarding. */
    public static void stepOnPad(ServerPlayer p) {
        // The sound and particles play even if board then finds no station dimension.
        p.serverLevel().playSound(null, p.blockPosition(), SoundEvents.BEACON_ACTIVATE, SoundSource.PLAYERS, 1F, 1.4F);
        p.serverLevel().sendParticles(ParticleTypes.END_ROD,
                p.getX(), p.getY() + 1, p.getZ(), 40, 0.4, 1.2, 0.4, 0.05);
        board(p);
    }

}
