// Stand-in for the Minecraft/NeoForge host: Level.
package net.minecraft.world.level;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TreeSet;
import java.util.UUID;
import java.util.function.Predicate;
import net.minecraft.core.BlockPos;
import net.minecraft.core.Holder;
import net.minecraft.core.RegistryAccess;
import net.minecraft.core.particles.ParticleOptions;
import net.minecraft.core.registries.Registries;
import net.minecraft.resources.ResourceKey;
import net.minecraft.resources.ResourceLocation;
import net.minecraft.server.MinecraftServer;
import net.minecraft.server.level.ServerLevel;
import net.minecraft.sounds.SoundEvent;
import net.minecraft.sounds.SoundSource;
import net.minecraft.util.RandomSource;
import net.minecraft.world.damagesource.DamageSources;
import net.minecraft.world.entity.Entity;
import net.minecraft.world.entity.player.Player;
import net.minecraft.world.entity.projectile.Projectile;
import net.minecraft.world.item.crafting.RecipeManager;
import net.minecraft.world.level.biome.Biome;
import net.minecraft.world.level.biome.BiomeGenerationSettings;
import net.minecraft.world.level.block.Block;
import net.minecraft.world.level.block.Blocks;
import net.minecraft.world.level.block.EntityBlock;
import net.minecraft.world.level.block.entity.BlockEntity;
import net.minecraft.world.level.block.state.BlockState;
import net.minecraft.world.level.levelgen.Heightmap;
import net.minecraft.world.phys.AABB;
import net.minecraft.world.phys.BlockHitResult;
import net.minecraft.world.phys.HitResult;
import net.minecraft.world.phys.Vec3;
import net.minecraft.world.phys.shapes.VoxelShape;
import net.neoforged.neoforge.common.NeoForge;
import net.neoforged.neoforge.event.entity.EntityJoinLevelEvent;
import net.neoforged.neoforge.event.level.ExplosionEvent;

/**
 * Holds the world in memory, unlike the game's Level: unset blocks read as stone below y 64, or as
 * air in a void world, with no chunks, light, weather or sound.
 */
public abstract class Level implements BlockGetter {
    public enum ExplosionInteraction {
        NONE, TNT;
    }

    public static final ResourceKey<Level> OVERWORLD = key("overworld"), NETHER = key("the_nether"), END = key("the_end");
    private static final Holder<Biome> PLAINS = Holder.direct(new Biome(0.8f, new BiomeGenerationSettings(List.of())));
    public final boolean isClientSide;
    public final RandomSource random = RandomSource.create();
    private final ResourceKey<Level> dimension;
    private final boolean voidWorld;
    private final Map<Long, BlockState> blocks = new HashMap<>();
    private final Map<Long, TreeSet<Integer>> columns = new HashMap<>();
    protected final Map<Long, BlockEntity> blockEntities = new HashMap<>();
    protected final List<Entity> entities = new ArrayList<>();
    private DamageSources damageSources;

    protected Level(ResourceKey<Level> dimension, boolean voidWorld) {
        this.dimension = dimension; this.voidWorld = voidWorld; this.isClientSide = !(this instanceof ServerLevel);
    }

    private static ResourceKey<Level> key(String path) { return ResourceKey.create(Registries.DIMENSION, ResourceLocation.withDefaultNamespace(path)); }

    public ResourceKey<Level> dimension() { return dimension; }
    public boolean isClientSide() { return isClientSide; }
    public RandomSource getRandom() { return random; }
    public MinecraftServer getServer() { return null; }
    /**
     * Game time is the server's tick count, or 0 with no server, and day time equals it; the game
     * keeps both in level data.
     */
    public long getGameTime() { MinecraftServer s = getServer(); return s == null ? 0 : s.getTickCount(); }
    public long getDayTime() { return getGameTime(); }
    public RegistryAccess registryAccess() { return RegistryAccess.BUILTIN; }
    public RecipeManager getRecipeManager() { return getServer().getRecipeManager(); }
    public DamageSources damageSources() { if (damageSources == null) damageSources = new DamageSources(); return damageSources; }
    public int getMinBuildHeight() { return -64; }
    public int getMaxBuildHeight() { return 320; }

    @Override
    public BlockState getBlockState(BlockPos pos) {
        BlockState s = blocks.get(pos.asLong());
        if (s != null) return s;
        return !voidWorld && pos.getY() < 64 && pos.getY() >= getMinBuildHeight() ? Blocks.STONE.defaultBlockState() : Blocks.AIR.defaultBlockState();
    }

    /**
     * Flags are ignored and no neighbour updates happen; it always returns true, even for an
     * unchanged state, where the game returns false.
     */
    public boolean setBlock(BlockPos pos, BlockState state, int flags) {
        long k = pos.asLong();
        BlockState old = getBlockState(pos);
        blocks.put(k, state);
        TreeSet<Integer> col = columns.computeIfAbsent(ChunkPos.asLong(pos.getX(), pos.getZ()), c -> new TreeSet<>());
        if (state.isAir()) col.remove(pos.getY()); else col.add(pos.getY());
        if (old != state) old.onRemove(this, pos, state, false);
        if (old.getBlock() != state.getBlock()) {
            blockEntities.remove(k);
            if (state.getBlock() instanceof EntityBlock eb) {
                BlockEntity be = eb.newBlockEntity(pos, state);
                if (be != null) setBlockEntity(be);
            }
        }
        return true;
    }
    public boolean destroyBlock(BlockPos pos, boolean drop, Entity by) {
        if (getBlockState(pos).isAir()) return false;
        return setBlock(pos, Blocks.AIR.defaultBlockState(), 3);
    }

    @Override
    public BlockEntity getBlockEntity(BlockPos pos) { return blockEntities.get(pos.asLong()); }
    public void setBlockEntity(BlockEntity be) { be.setLevel(this); blockEntities.put(be.getBlockPos().asLong(), be); }

    /**
     * The heightmap type is ignored; every type gives one above the top non-air block.
     */
    public int getHeight(Heightmap.Types type, int x, int z) {
        TreeSet<Integer> col = columns.get(ChunkPos.asLong(x, z));
        int y = voidWorld ? getMinBuildHeight() - 1 : 63;
        if (col != null && !col.isEmpty() && col.last() >= y) return col.last() + 1;
        BlockPos.MutableBlockPos m = new BlockPos.MutableBlockPos();
        while (y >= getMinBuildHeight() && getBlockState(m.set(x, y, z)).isAir()) y--;
        return y + 1;
    }
    public BlockPos getHeightmapPos(Heightmap.Types type, BlockPos pos) { return new BlockPos(pos.getX(), getHeight(type, pos.getX(), pos.getZ()), pos.getZ()); }
    public boolean canSeeSky(BlockPos pos) { return pos.getY() >= getHeight(Heightmap.Types.WORLD_SURFACE, pos.getX(), pos.getZ()); }
    /**
     * Every position counts as loaded, plains, dry and fully lit here.
     */
    public boolean isLoaded(BlockPos pos) { return true; }
    public Holder<Biome> getBiome(BlockPos pos) { return PLAINS; }
    public boolean isRainingAt(BlockPos pos) { return false; }
    public int getBrightness(LightLayer layer, BlockPos pos) { return 15; }
    public int getRawBrightness(BlockPos pos, int darken) { return 15; }
    public float getTimeOfDay(float partialTick) { return (getDayTime() % 24000L) / 24000f; }
    public float getStarBrightness(float partialTick) { return 0; }

    /**
     * Any non-air block stops the ray whatever its shape, and the hit gives the block centre and
     * face UP, not the exact point and side.
     */
    public HitResult clip(ClipContext ctx) {
        BlockHitResult hit = BlockGetter.traverseBlocks(ctx.getFrom(), ctx.getTo(), this,
                (l, p) -> l.getBlockState(p).isAir() ? null : new BlockHitResult(Vec3.atCenterOf(p), net.minecraft.core.Direction.UP, p, false), l -> null);
        return hit != null ? hit : BlockHitResult.miss(ctx.getTo(), net.minecraft.core.Direction.UP, BlockPos.containing(ctx.getTo()));
    }

    public boolean addFreshEntity(Entity entity) {
        if (NeoForge.EVENT_BUS.post(new EntityJoinLevelEvent(entity, this)).isCanceled()) return false;
        if (!entities.contains(entity)) entities.add(entity);
        return true;
    }
    public Entity getEntity(int id) { for (Entity e : entities) if (e.getId() == id) return e; return null; }
    public List<Entity> getEntities(Entity except, AABB box, Predicate<? super Entity> test) {
        List<Entity> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities)) if (e != except && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(e)) out.add(e);
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box, Predicate<? super T> test) {
        List<T> out = new ArrayList<>();
        for (Entity e : List.copyOf(entities))
            if (type.isInstance(e) && !e.isRemoved() && e.getBoundingBox().intersects(box) && test.test(type.cast(e))) out.add(type.cast(e));
        return out;
    }
    public <T extends Entity> List<T> getEntitiesOfClass(Class<T> type, AABB box) { return getEntitiesOfClass(type, box, e -> true); }
    public boolean noCollision(Entity entity) { return noCollision(entity, entity.getBoundingBox()); }
    /**
     * Only block boxes count; entities and the world border are not checked as in the game.
     */
    public boolean noCollision(Entity entity, AABB box) {
        for (AABB b : hostCollisionBoxes(box)) if (b.intersects(box)) return false;
        return true;
    }
    /** The collision boxes of the blocks in the box and the layer just below it. */
    public List<AABB> hostCollisionBoxes(AABB box) {
        List<AABB> out = new ArrayList<>();
        BlockPos.MutableBlockPos p = new BlockPos.MutableBlockPos();
        for (int x = (int) Math.floor(box.minX); x < Math.ceil(box.maxX); x++)
            for (int y = (int) Math.floor(box.minY) - 1; y < Math.ceil(box.maxY); y++)
                for (int z = (int) Math.floor(box.minZ); z < Math.ceil(box.maxZ); z++) {
                    BlockState s = getBlockState(p.set(x, y, z));
                    if (s.isAir()) continue;
                    VoxelShape shape = s.getCollisionShape(this, p);
                    if (!shape.isEmpty()) out.add(shape.bounds().move(x, y, z));
                }
        return out;
    }
    public List<? extends Player> players() {
        List<Player> out = new ArrayList<>();
        for (Entity e : entities) if (e instanceof Player p && !p.isRemoved()) out.add(p);
        return out;
    }
    public Player getPlayerByUUID(UUID id) { for (Player p : players()) if (p.getUUID().equals(id)) return p; return null; }
    public Player getNearestPlayer(double x, double y, double z, double range, boolean creativeToo) {
        Player best = null;
        double bestD = range < 0 ? Double.MAX_VALUE : range * range;
        for (Player p : players()) {
            double d = p.distanceToSqr(x, y, z);
            if (d < bestD && (creativeToo || !p.isCreative() && !p.isSpectator())) { best = p; bestD = d; }
        }
        return best;
    }
    public Player getNearestPlayer(Entity from, double range) { return getNearestPlayer(from.getX(), from.getY(), from.getZ(), range, false); }
    public void broadcastEntityEvent(Entity entity, byte event) { }

    /**
     * Blocks are chosen by distance and resistance alone, without rays or drops; fire is ignored
     * and entities take damage without knockback or exposure.
     */
    public void explode(Entity source, double x, double y, double z, float radius, boolean fire, ExplosionInteraction interaction) {
        List<BlockPos> affected = new ArrayList<>();
        if (interaction != ExplosionInteraction.NONE) {
            int r = (int) Math.ceil(radius);
            for (BlockPos p : BlockPos.betweenClosed(BlockPos.containing(x - r, y - r, z - r), BlockPos.containing(x + r, y + r, z + r))) {
                BlockState s = getBlockState(p);
                double left = radius - Vec3.atCenterOf(p).distanceTo(new Vec3(x, y, z));
                if (!s.isAir() && (s.getBlock().properties().explosionResistance() + 0.3) * 0.3 < left) affected.add(new BlockPos(p.getX(), p.getY(), p.getZ()));
            }
        }
        if (NeoForge.EVENT_BUS.post(new ExplosionEvent.Detonate(this, affected)).isCanceled()) return;
        for (BlockPos p : affected) setBlock(p, Blocks.AIR.defaultBlockState(), 3);
        double reach = radius * 2;
        Entity causing = source instanceof Projectile pr ? pr.getOwner() : source;
        for (Entity e : getEntities(source, new AABB(x - reach, y - reach, z - reach, x + reach, y + reach, z + reach), en -> true)) {
            double impact = 1 - Math.sqrt(e.distanceToSqr(x, y, z)) / reach;
            if (impact > 0) e.hurt(damageSources().explosion(source, causing), (float) ((impact * impact + impact) / 2 * 7 * reach + 1));
        }
    }

    /**
     * Sounds, particles and scheduled ticks do nothing here.
     */
    public void playSound(Player except, BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playSound(Player except, double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch) { }
    public void playLocalSound(BlockPos pos, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void playLocalSound(double x, double y, double z, SoundEvent sound, SoundSource source, float volume, float pitch, boolean distanceDelay) { }
    public void addParticle(ParticleOptions particle, double x, double y, double z, double dx, double dy, double dz) { }
    public void scheduleTick(BlockPos pos, Block block, int delay) { }
}
