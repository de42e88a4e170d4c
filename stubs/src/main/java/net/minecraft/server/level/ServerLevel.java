// Stand-in for the Minecraft/NeoForge host: ServerLevel.
package net.minecraft.server.level;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SplittableRandom;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.resources.ResourceKey;
import net.minecraft.server.MinecraftServer;
import net.minecraft.util.RandomSource;
import net.minecraft.world.Difficulty;
import net.minecraft.world.DifficultyInstance;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.level.ChunkPos;
import net.minecraft.world.level.Level;
import net.minecraft.world.level.WorldGenLevel;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.entity.BlockEntityTicker;
import net.minecraft.world.level.block.entity.BlockEntityType;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.chunk.LevelChunk;
import net.minecraft.world.level.levelgen.placement.PlacedFeature;
import net.minecraft.world.level.storage.DimensionDataStorage;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.tick.EntityTickEvent;
import net.neoforged.neoforge.event.tick.LevelTickEvent;
import net.neoforged.neoforge.event.tick.PlayerTickEvent;

public class ServerLevel extends Level implements WorldGenLevel {
    private static final int VIEW = 8;
    private final MinecraftServer server;
    private final DimensionDataStorage dataStorage = new DimensionDataStorage();
    private final ServerChunkCache chunkSource = new ServerChunkCache();
    private final Set<BlockPos> randomTicking = new HashSet<>();
    private final List<ScheduledTick> scheduled = new ArrayList<>();
    private final Set<Long> decorated = new HashSet<>();
    private Holder<Biome> biome;
    private boolean decorating;

    private record ScheduledTick(BlockPos pos, Block block, long due) {
    }

    public ServerLevel(MinecraftServer server, ResourceKey<Level> dimension, boolean voidWorld) {
        super(dimension, voidWorld);
        this.server = server;
    }

    /**
     * Before anything else ticks, chunks within eight chunks of each player are decorated through
     * need, standing in for Minecraft's chunk generation.
     */
    public void hostTick() {
        for (ServerPlayer p : players())
            for (int x = -VIEW; x <= VIEW; x++) for (int z = -VIEW; z <= VIEW; z++) need((p.getBlockX() >> 4) + x, (p.getBlockZ() >> 4) + z);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Pre(this));
        for (ScheduledTick t : List.copyOf(scheduled)) {
            if (t.due() > getGameTime()) continue;
            scheduled.remove(t);
            BlockState s = getBlockState(t.pos());
            if (s.is(t.block())) s.tick(this, t.pos(), random);
        }
        for (BlockPos p : List.copyOf(randomTicking)) {
            BlockState s = getBlockState(p);
            // Each tracked block has a 3 in 4096 chance per tick, near Minecraft's default of
            // three random picks per 16x16x16 section, but only blocks placed through setBlock are
            // tracked.
            if (s.isRandomlyTicking() && random.nextInt(4096) < 3) s.randomTick(this, p, random);
        }
        for (Entity e : List.copyOf(entities)) {
            if (e.isRemoved() || e.level() != this) continue;
            e.hostTick();
            NeoForge.EVENT_BUS.post(new EntityTickEvent.Post(e));
            if (e instanceof Player p) NeoForge.EVENT_BUS.post(new PlayerTickEvent.Post(p));
        }
        entities.removeIf(e -> e.isRemoved() || e.level() != this);
        for (BlockEntity be : List.copyOf(blockEntities.values())) tickBlockEntity(be);
        NeoForge.EVENT_BUS.post(new LevelTickEvent.Post(this));
    }

    @SuppressWarnings("unchecked")
    private <T extends BlockEntity> void tickBlockEntity(T be) {
        BlockState s = getBlockState(be.getBlockPos());
        if (!(s.getBlock() instanceof EntityBlock eb)) return;
        BlockEntityTicker<T> t = eb.getTicker(this, s, (BlockEntityType<T>) be.getType());
        if (t != null) t.tick(this, be.getBlockPos(), s, be);
    }

    /** The first time a chunk is needed, its biome's placed features run once, step by step, each with a seed of the chunk's own. */
    private void need(int cx, int cz) {
        if (decorating || !decorated.add(ChunkPos.asLong(cx, cz))) return;
        decorating = true;
        try {
            BlockPos origin = new BlockPos(cx << 4, getMinBuildHeight(), cz << 4);
            List<List<Holder<PlacedFeature>>> steps = getBiome(origin).value().getGenerationSettings().features();
            for (int s = 0; s < steps.size(); s++)
                for (int i = 0; i < steps.get(s).size(); i++)
                    steps.get(s).get(i).value().place(this, chunkSource.getGenerator(),
                            RandomSource.create(new SplittableRandom(getSeed() + ChunkPos.asLong(cx, cz)).nextLong() + 1000L * s + i), origin);
        } finally {
            decorating = false;
        }
    }
    private void need(BlockPos pos) { need(pos.getX() >> 4, pos.getZ() >> 4); }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        need(pos);
        return super.getBlockState(pos);
    }

    @Override
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        need(pos);
        BlockPos p = new BlockPos(pos.getX(), pos.getY(), pos.getZ());
        if (state.isRandomlyTicking()) randomTicking.add(p); else randomTicking.remove(p);
        return super.setBlock(pos, state, flags);
    }
    @Override public void scheduleTick(BlockPos pos, Block block, int delay) { scheduled.add(new ScheduledTick(new BlockPos(pos.getX(), pos.getY(), pos.getZ()), block, getGameTime() + delay)); }
    public void removeEntityForTravel(Entity e) { entities.remove(e); }

    @Override public MinecraftServer getServer() { return server; }
    @Override public ServerLevel getLevel() { return this; }
    @Override public long getSeed() { return server.hostSeed; }
    public void hostSetBiome(Holder<Biome> biome) { this.biome = biome; }
    @Override public Holder<Biome> getBiome(BlockPos pos) { return biome != null ? biome : super.getBiome(pos); }
    public DimensionDataStorage getDataStorage() { return dataStorage; }
    public ServerChunkCache getChunkSource() { return chunkSource; }
    /**
     * Returns a fresh chunk object on each call rather than a stored chunk.
     */
    public LevelChunk getChunk(int x, int z) { need(x, z); return new LevelChunk(this); }
    public LevelChunk getChunk(BlockPos pos) { return getChunk(pos.getX() >> 4, pos.getZ() >> 4); }
    /**
     * Returns true without forcing anything; chunks here are decorated on demand.
     */
    public boolean setChunkForced(int x, int z, boolean forced) { return true; }
    /**
     * Always true, while Minecraft checks whether the chunk is entity-ticking.
     */
    public boolean isPositionEntityTicking(BlockPos pos) { return true; }
    /**
     * A fixed point here; Minecraft reads the spawn from level data.
     */
    public BlockPos getSharedSpawnPos() { return new BlockPos(0, 64, 0); }
    /**
     * Ignores all its arguments, unlike Minecraft, which stores them in level data.
     */
    public void setWeatherParameters(int clearTime, int weatherTime, boolean raining, boolean thundering) { }
    public Difficulty getDifficulty() { return server.getDifficulty(); }
    @Override public DifficultyInstance getCurrentDifficultyAt(BlockPos pos) { return new DifficultyInstance(getDifficulty(), getDayTime(), 0L, 0f); }

    @Override public List<ServerPlayer> players() { return getPlayers(p -> true); }
    public List<ServerPlayer> getPlayers(Predicate<? super ServerPlayer> test) {
        List<ServerPlayer> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof ServerPlayer p && !p.isRemoved() && test.test(p)) out.add(p);
        return out;
    }
    public Entity getEntity(UUID id) { for (Entity e : entities) if (e.getUUID().equals(id) && !e.isRemoved()) return e; return null; }
    public Iterable<Entity> getAllEntities() { return List.copyOf(entities); }

    /**
     * Sends nothing and returns count, whereas Minecraft returns how many players it sent
     * particles to.
     */
    public <T extends ParticleOptions> int sendParticles(T particle, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return count; }
    public <T extends ParticleOptions> boolean sendParticles(ServerPlayer to, T particle, boolean force, double x, double y, double z, int count, double dx, double dy, double dz, double speed) { return true; }
}
